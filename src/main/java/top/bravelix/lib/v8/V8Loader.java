/*
 * Loads the native v8-wrapper library once, with synchronized init serializing the flag check.
 */
package top.bravelix.lib.v8;

public class V8Loader {
    private static boolean isLoaded = false;

    public static synchronized void init() {
        if (!isLoaded) {
            System.loadLibrary("v8-wrapper");
            isLoaded = true;
        }
    }
}
