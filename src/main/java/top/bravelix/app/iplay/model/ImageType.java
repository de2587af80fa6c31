/*
 * Four image-type constants; their declaration order fixes their ordinal values.
 */
package top.bravelix.app.iplay.model;

public enum ImageType {
    None,
    Emby,
    Jellyfin,
    Plex
}
