package top.bravelix.app.iplay.common.type

/**
 * The kind of server or drive a site or drive talks to. Stored by name in the saved store.
 */
enum class ServerType {
    None,
    Emby,
    Jellyfin,
    Plex,
    OneDrive,
    WebDAV,
    Alist,
    IPTV,
    iPlay,
    PageSource,
    Cloud189,
    Local
}
