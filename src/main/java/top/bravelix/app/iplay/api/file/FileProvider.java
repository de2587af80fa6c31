package top.bravelix.app.iplay.api.file;

import java.util.List;
import java.util.function.Consumer;

/**
 * Browses and reads a drive. Answers come through the callbacks, possibly on another thread.
 */
public interface FileProvider {

    void listFiles(String path, Consumer<List<File>> callback);

    /**
     * An address the player can open for the file.
     */
    void link(File file, Consumer<String> callback);

    /**
     * Stores content at path and answers whether it was stored; a drive that cannot write answers
     * false.
     */
    default void write(String path, String content, Consumer<Boolean> callback) {
        callback.accept(false);
    }

    /**
     * The content at path, or null when the drive cannot read it.
     */
    default void read(String path, Consumer<Object> callback) {
        callback.accept(null);
    }
}
