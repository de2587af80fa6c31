package top.bravelix.app.iplay.api.pagesource

import android.os.FileObserver

class SourceFileObserver(
    private val filename: String,
    private val repository: PageSourceApiRepository,
    path: String,
) : FileObserver(
    path,
    MODIFY or CLOSE_WRITE or MOVED_FROM or MOVED_TO or DELETE or DELETE_SELF,
) {
    /**
     * A null path, such as from DELETE_SELF, still invalidates the source.
     */
    override fun onEvent(event: Int, path: String?) {
        // Events on other files in the watched directory are ignored.
        if (path != null && path != filename) return
        repository.invalidateSource()
    }
}
