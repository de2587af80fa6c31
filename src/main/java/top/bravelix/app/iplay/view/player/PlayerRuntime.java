/*
 * Process-wide player settings kept in volatile static fields, which configure writes and any
 * thread may read. A helper runs work on the Android main thread.
 */
package top.bravelix.app.iplay.view.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public final class PlayerRuntime {
    private static volatile boolean debug;
    private static volatile PlayerDecoderMode decoderMode = PlayerDecoderMode.Auto;
    private static volatile String fontDirectory;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private PlayerRuntime() {
    }

    public static void configure(boolean debug, PlayerDecoderMode decoderMode, String fontDirectory) {
        PlayerRuntime.debug = debug;
        // A null mode becomes Auto, so decoderMode() never returns null.
        PlayerRuntime.decoderMode = decoderMode == null ? PlayerDecoderMode.Auto : decoderMode;
        PlayerRuntime.fontDirectory = fontDirectory;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static PlayerDecoderMode decoderMode() {
        return decoderMode;
    }

    public static String fontDirectory(Context context) {
        if (fontDirectory != null && !fontDirectory.isBlank()) {
            return fontDirectory;
        }
        // A null or blank configured path falls back to a "font" folder under external app
        // storage, or under internal storage when the external directory is unavailable.
        var root = context.getExternalFilesDir("");
        return new File(root == null ? context.getFilesDir() : root, "font").getPath();
    }

    public static void runOnUiThread(Runnable action) {
        if (action == null) {
            return;
        }
        // On the main thread the action runs at once; from any other thread it is queued on the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }

}
