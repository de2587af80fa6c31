package top.bravelix.app.iplay.api.file

import top.bravelix.app.iplay.api.local.LocalFileProvider
import top.bravelix.app.iplay.model.drive.Drive
import top.bravelix.app.iplay.model.drive.LocalDriveModel

/**
 * The file provider for a drive. Only drives whose provider class exists get one; for the others
 * (WebDAV, Alist, 189, OneDrive) it answers null, which callers treat as "no usable drive".
 */
object FileProviderFactory {
    fun create(drive: Drive?): FileProvider? = when (drive) {
        is LocalDriveModel -> LocalFileProvider(drive)
        else -> null
    }
}
