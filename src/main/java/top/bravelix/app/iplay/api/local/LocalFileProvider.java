/*
 * Serves the device's external storage as a file source: it lists a directory's entries, returns a
 * file's own path as its link, and reads and writes whole files as UTF-8 text. The storage root is
 * taken once at construction. A path of "/" in listFiles and any relative path in read or write
 * resolve against that root, while other absolute paths are used as given.
 */
package top.bravelix.app.iplay.api.local;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.bravelix.app.iplay.api.file.FileProvider;
import top.bravelix.app.iplay.api.file.FileType;
import top.bravelix.app.iplay.model.drive.LocalDriveModel;

public class LocalFileProvider implements FileProvider {
  private static final Logger log = LoggerFactory.getLogger(LocalFileProvider.class);
  /**
   * Kept here only for the construction log line.
   */
  LocalDriveModel drive;
  /**
   * The external storage directory; it is the base for "/" listings and for relative paths.
   */
  File root;

  public LocalFileProvider(LocalDriveModel drive) {
    this.drive = drive;
    log.info("local drive: {}", drive);
    this.root = Environment.getExternalStorageDirectory();
  }

  @Override
  public void listFiles(String path, Consumer<List<top.bravelix.app.iplay.api.file.File>> callback) {
    boolean isSub = true;
    // "/" stands for the storage root and is the only case without a ".." entry.
    if (path.equals("/")) {
      path = root.getAbsolutePath();
      isSub = false;
    }
    if (root != null && root.isDirectory() && root.canRead()) {
      File file = new File(path);
      File[] children = file.listFiles();
      // File.listFiles returns null for a non-directory or an I/O error, so that case becomes an
      // empty listing.
      var files = Arrays.stream(children == null ? new File[0] : children)
          .map(item -> top.bravelix.app.iplay.api.file.File.builder()
              .type(item.isFile() ? FileType.FILE : item.isDirectory() ? FileType.DIRECTORY : FileType.UNKNOWN)
              .name(item.getName())
              .path(item.getAbsolutePath())
              .build()
          )
          .collect(Collectors.toList());
      // For a sub-path the first entry is "..", a LINK of size 0 to the parent, so listing /a/b
      // starts with ".." pointing at /a.
      if (isSub) {
        files.add(0, new top.bravelix.app.iplay.api.file.File("..", file.getParentFile()
            .getAbsolutePath(), FileType.LINK, 0L, null, null));
      }
      callback.accept(files);
    }
  }

  @Override
  public void link(top.bravelix.app.iplay.api.file.File file, Consumer<String> callback) {
    // Local files need no download URL, so the absolute path itself serves as the link.
    callback.accept(file.getPath());
  }

  @Override
  public void write(String path, String content, Consumer<Boolean> callback) {
    // A relative path is taken from the storage root; folders above the file are made.
    File file = resolve(path);
    file.getParentFile().mkdirs();
    try {
      // Files.write truncates an existing file; null content leaves an empty file, and any I/O
      // failure is reported as false instead of thrown.
      Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
      callback.accept(true);
    } catch (IOException e) {
      log.warn("write {} failed", file, e);
      callback.accept(false);
    }
  }

  @Override
  public void read(String path, Consumer<Object> callback) {
    File file = resolve(path);
    try {
      // The whole file is loaded into memory, and a missing or unreadable file gives null.
      callback.accept(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    } catch (IOException e) {
      callback.accept(null);
    }
  }

  private File resolve(String path) {
    // For example, "notes/a.txt" becomes root/notes/a.txt, while "/x" stays /x.
    return path.startsWith("/") ? new File(path) : new File(root, path);
  }
}
