package top.bravelix.app.iplay.api.file;

/**
 * What a listed entry is; LINK marks the ".." entry that leads to the parent folder.
 */
public enum FileType {
    FILE,
    DIRECTORY,
    LINK,
    UNKNOWN
}
