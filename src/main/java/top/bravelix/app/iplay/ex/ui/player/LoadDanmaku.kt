/*
 * Downloads and parses danmaku into the view model, and clears the loaded URL if that fails.
 */
package top.bravelix.app.iplay.ex.ui.player

import top.bravelix.app.iplay.ex.ui.player.danmaku.DanmakuDownloader

internal suspend fun loadDanmaku(list: List<String>, newUrl: String, model: PlayerViewModel) {
    runCatching {
        // Reads the list as name, value pairs; an unpaired trailing entry is dropped, and a
        // repeated name keeps its last value.
        val headers = list.asSequence().chunked(2).filter { it.size == 2 }.map { (k, v) -> k to v }.toMap()
        DanmakuDownloader.downloadAndParse(newUrl, headers)
    }.onSuccess {
        model._danmakuComments.value = it
    }.onFailure {
        model.loadedDanmakuUrl = null
        log.error("Failed to load danmaku: $newUrl", it)
    }
}
