/*
 * Selects whether casting gives renderers a proxy link or the raw video URL.
 */
package top.bravelix.app.iplay.ex.cast.dlna

enum class DlnaPlaybackLinkMode {
  Proxy,
  Direct
}
