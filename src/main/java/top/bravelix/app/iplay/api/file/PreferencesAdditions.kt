package top.bravelix.app.iplay.api.file

import java.util.concurrent.ThreadPoolExecutor
import top.bravelix.app.iplay.api.alist.AlistFileProvider
import top.bravelix.app.iplay.api.cloud189.Cloud189FileProvider
import top.bravelix.app.iplay.api.local.LocalFileProvider
import top.bravelix.app.iplay.api.webdav.WebDavFileProvider
import top.bravelix.app.iplay.model.drive.AlistDriveModel
import top.bravelix.app.iplay.model.drive.Cloud189Model
import top.bravelix.app.iplay.model.drive.Drive
import top.bravelix.app.iplay.model.drive.LocalDriveModel
import top.bravelix.app.iplay.model.drive.WebDAVModel
import top.bravelix.app.iplay.module.Bean

/**
 * The file provider for a drive. OneDrive has none (its sign-in flow is not in the app), so it
 * answers null, which callers treat as "no usable drive".
 */
object FileProviderFactory {
    fun create(drive: Drive?): FileProvider? = when (drive) {
        is LocalDriveModel -> LocalFileProvider(drive)
        is WebDAVModel -> WebDavFileProvider(drive)
        is AlistDriveModel -> AlistFileProvider(drive)
        is Cloud189Model -> Cloud189FileProvider(drive)
        else -> null
    }
}

/** Network providers answer from the app's shared pool, never on the caller's thread. */
internal fun inBackground(work: () -> Unit) {
    Bean.XGET(ThreadPoolExecutor::class.java).execute(work)
}
