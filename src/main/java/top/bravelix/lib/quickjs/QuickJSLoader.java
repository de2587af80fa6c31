/*
 * Loads the quickjs-wrapper native library once; synchronized, so concurrent callers cannot load
 * it twice.
 */
package top.bravelix.lib.quickjs;

public class QuickJSLoader {
    private static boolean isLoaded;

    public static synchronized void init() {
        if (!isLoaded) {
            System.loadLibrary("quickjs-wrapper");
            // The flag is set only after loading, so a failed load throws and a later call
            // retries.
            isLoaded = true;
        }
    }
}
