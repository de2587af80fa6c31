/*
 * Maps FileProvider calls onto AlistApi for one drive. Each call turns its path into an absolute
 * one and does its blocking work inside inBackground. It reports through its callback, and any
 * exception becomes an empty list, null or false. The drive's server and token are read again on
 * every call.
 */
package top.bravelix.app.iplay.api.alist

import java.util.function.Consumer
import top.bravelix.app.iplay.api.file.File
import top.bravelix.app.iplay.api.file.FileProvider
import top.bravelix.app.iplay.api.file.FileType
import top.bravelix.app.iplay.api.file.inBackground
import top.bravelix.app.iplay.model.drive.AlistDriveModel

/**
 * An Alist drive's files through AlistApi, with the token the login gave. Paths are taken from the
 * drive's root ("iPlay/backup.json" is "/iPlay/backup.json").
 */
class AlistFileProvider(private val drive: AlistDriveModel) : FileProvider {
    /**
     * A null server becomes an empty string. Its request fails, and that failure is reported as
     * the empty, null or false result.
     */
    private val server get() = drive.server.orEmpty()

    override fun listFiles(path: String, callback: Consumer<List<File>>) = inBackground {
        val folder = absolute(path)
        callback.accept(runCatching {
            AlistApi.list(server, drive.token, folder).map {
                // At the root, folder is "/", so trimEnd leaves "" and a child named a gets the
                // path "/a", not "//a".
                File.builder().name(it.getString("name"))
                    .path(folder.trimEnd('/') + "/" + it.getString("name"))
                    .type(if (it.optBoolean("is_dir")) FileType.DIRECTORY else FileType.FILE)
                    .size(it.optLong("size")).build()
            }
        }.getOrDefault(emptyList()))
    }

    override fun link(file: File, callback: Consumer<String?>) = inBackground {
        callback.accept(runCatching { AlistApi.rawUrl(server, drive.token, absolute(file.path)) }.getOrNull())
    }

    override fun write(path: String, content: String?, callback: Consumer<Boolean>) = inBackground {
        callback.accept(runCatching {
            // Null content is stored as an empty file.
            AlistApi.put(server, drive.token, absolute(path), content.orEmpty().toByteArray())
        }.isSuccess)
    }

    override fun read(path: String, callback: Consumer<Any?>) = inBackground {
        // Two requests are made: one for the raw_url, then a GET of it. The body is handed back as
        // a String.
        callback.accept(runCatching { AlistApi.download(AlistApi.rawUrl(server, drive.token, absolute(path))) }.getOrNull())
    }

    /**
     * Slashes are trimmed from both ends and one is put in front, so "iPlay/" and "/iPlay" both
     * become "/iPlay" and "" becomes "/".
     */
    private fun absolute(path: String) = "/" + path.trim('/')
}
