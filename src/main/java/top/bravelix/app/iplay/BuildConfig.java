package top.bravelix.app.iplay;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "top.bravelix.app.icast";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "foss";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0";

  public static final String GIT_SHA = "player-page";

  public static final int GIT_COUNT = 1;

  public static final String LIBRARY_PACKAGE_NAME = "top.bravelix.app.iplay";
}
