/*
 * Adapts WebDavFileApi's blocking calls to the callback-based FileProvider. Listing, writing and
 * reading run through inBackground, and any thrown failure becomes an empty list, false or null.
 */
package top.bravelix.app.iplay.api.webdav

import java.util.function.Consumer
import top.bravelix.app.iplay.api.file.File
import top.bravelix.app.iplay.api.file.FileProvider
import top.bravelix.app.iplay.api.file.FileType
import top.bravelix.app.iplay.api.file.inBackground
import top.bravelix.app.iplay.model.drive.WebDAVModel

/**
 * A WebDAV drive's files through WebDavFileApi. Paths are relative to the drive's address; listed
 * entries carry their server path, which is taken back as given.
 */
class WebDavFileProvider(drive: WebDAVModel) : FileProvider {
    /**
     * Null drive fields become empty strings, so an unset address fails only when a call builds
     * its URL.
     */
    private val api = WebDavFileApi(drive.serverUrl.orEmpty(), drive.username.orEmpty(), drive.password.orEmpty())

    override fun listFiles(path: String, callback: Consumer<List<File>>) = inBackground {
        callback.accept(runCatching {
            api.list(path).map {
                File.builder().name(it.name).path(it.path).size(it.size)
                    .type(if (it.isDirectory) FileType.DIRECTORY else FileType.FILE).build()
            }
        }.getOrDefault(emptyList()))
    }

    /**
     * Runs on the caller's thread with nothing caught: link only builds a URL, and an unparsable
     * address throws here.
     */
    override fun link(file: File, callback: Consumer<String>) = callback.accept(api.link(file.path))

    override fun write(path: String, content: String?, callback: Consumer<Boolean>) = inBackground {
        callback.accept(runCatching { api.put(path, content.orEmpty()) }.getOrDefault(false))
    }

    override fun read(path: String, callback: Consumer<Any?>) = inBackground {
        callback.accept(runCatching { api.get(path) }.getOrNull())
    }
}
