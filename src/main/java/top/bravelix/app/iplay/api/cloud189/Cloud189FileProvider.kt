/*
 * Maps FileProvider calls onto Cloud189Api, which knows folders only by id. Each path is split
 * into names and followed from the root folder, one listing per level, before the real request is
 * made. Every call runs inside inBackground and reports through its callback, and any exception
 * becomes an empty list, null or false. Only write creates missing folders; the other calls give
 * up when a name is not found.
 */
package top.bravelix.app.iplay.api.cloud189

import java.util.function.Consumer
import org.json.JSONObject
import top.bravelix.app.iplay.api.file.File
import top.bravelix.app.iplay.api.file.FileProvider
import top.bravelix.app.iplay.api.file.FileType
import top.bravelix.app.iplay.api.file.inBackground
import top.bravelix.app.iplay.model.drive.Cloud189Model

/**
 * A 189 cloud drive's files through Cloud189Api, with the cookie the login gave. The service
 * knows folders by id: a path is followed by name from the root folder. Listed entries keep
 * their id in ref.
 */
class Cloud189FileProvider(drive: Cloud189Model) : FileProvider {
    /**
     * The cookie is copied once, at construction. The drive itself is not kept, so a later change
     * to its cookie does not reach this instance.
     */
    private val api = Cloud189Api().apply { setCookie(drive.cookie) }

    override fun listFiles(path: String, callback: Consumer<List<File>>) = inBackground {
        callback.accept(runCatching {
            // A folder that is not found gives an empty list rather than an error.
            val folder = folderId(parts(path), create = false) ?: return@runCatching emptyList()
            val listing = api.listFiles(folder)
            // The path is rebuilt from the names, so "a//b/" lists as "/a/b" and the entries get
            // clean paths.
            val base = "/" + parts(path).joinToString("/")
            // Folders come first, then files, each in the order the service answered.
            entries(listing, "folderList").map { entry(base, it, FileType.DIRECTORY) } +
                entries(listing, "fileList").map { entry(base, it, FileType.FILE) }
        }.getOrDefault(emptyList()))
    }

    override fun link(file: File, callback: Consumer<String?>) = inBackground {
        // Listed entries carry their id in ref. Otherwise the id is looked up by path, and a
        // missing file fails the !!, which gives null.
        callback.accept(runCatching { api.getFileDownloadUrl(file.ref as? String ?: fileId(file.path)!!) }.getOrNull())
    }

    override fun write(path: String, content: String?, callback: Consumer<Boolean>) = inBackground {
        callback.accept(runCatching {
            // Folders above the file are created when missing. An empty path has no last name, so
            // last() throws and false is reported.
            val parent = folderId(parts(path).dropLast(1), create = true)!!
            api.uploadFile(parent, parts(path).last(), content.orEmpty().toByteArray())
        }.isSuccess)
    }

    override fun read(path: String, callback: Consumer<Any?>) = inBackground {
        callback.accept(runCatching {
            // A file that is not found gives null. The downloaded bytes are decoded as UTF-8.
            fileId(path)?.let { String(api.download(api.getFileDownloadUrl(it))) }
        }.getOrNull())
    }

    private fun fileId(path: String): String? {
        val folder = folderId(parts(path).dropLast(1), create = false) ?: return null
        // Only fileList is searched, so a folder with that name does not match. The first exact
        // name match wins.
        return entries(api.listFiles(folder), "fileList").firstOrNull { it.getString("name") == parts(path).last() }
            ?.getString("id")
    }

    // Follows the folder names from the root; with create, a missing folder is made.
    private fun folderId(names: List<String>, create: Boolean): String? {
        var id = Cloud189Api.ROOT
        for (name in names) {
            // For "a/b" with create: the root is listed and a's id is taken, or a is created, then
            // the same is done for b under it. Without create, the first missing name returns
            // null.
            id = entries(api.listFiles(id), "folderList").firstOrNull { it.getString("name") == name }?.getString("id")
                ?: if (create) api.createFolder(id, name) else return null
        }
        return id
    }

    private fun parts(path: String) = path.split('/').filter { it.isNotEmpty() }

    private fun entries(listing: JSONObject, key: String): List<JSONObject> =
        listing.optJSONArray(key)?.let { list -> (0 until list.length()).map { list.getJSONObject(it) } } ?: emptyList()

    /**
     * Folder entries have no size, so optLong gives them 0.
     */
    private fun entry(base: String, json: JSONObject, type: FileType): File = File.builder()
        .name(json.getString("name")).path(base.trimEnd('/') + "/" + json.getString("name"))
        .type(type).size(json.optLong("size")).ref(json.getString("id")).build()
}
