package top.bravelix.app.iplay.api.onedrive;

/**
 * Single-hook listener that receives an OneDriveAuth; the empty default makes overriding optional.
 */
public interface OneDriveAction {
  
  default void onedriveReadyUpdate(OneDriveAuth oneDriveAuth) {
  }
  
}
