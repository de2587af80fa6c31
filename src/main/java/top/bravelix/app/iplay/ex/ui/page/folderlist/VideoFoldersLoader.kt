/*
 * Keeps search data and input focus in step with the searching flag. Entering search loads the
 * videos of all listed folders once, and leaving search discards them. While searching, the field
 * is focused and the keyboard shown. All inputs and results pass through Compose states.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder

internal class VideoFoldersLoader(
    private val context: Context,
    private val focusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
    private val isSearchingState: MutableState<Boolean>,
    private val videosLoadedState: MutableState<Boolean>,
    private val videoFoldersState: State<List<VideoFolder>>,
    private val allVideosState: MutableState<List<Video>>
) {
    suspend fun load() {
        // The loaded flag stops repeated calls from reloading the same videos while search stays
        // active.
        if (isSearchingState.value && !videosLoadedState.value) {
            val folders = videoFoldersState.value
            val bucketIds = folders.map { it.bucketId }.toSet()
            val videos = MediaFileRepository.getVideosForBuckets(context, bucketIds)
            allVideosState.value = videos
            videosLoadedState.value = true
        }
        // Resetting the loaded flag makes the next search reload from the folders listed at that
        // time.
        if (!isSearchingState.value) {
            videosLoadedState.value = false
            allVideosState.value = emptyList()
        }
        if (isSearchingState.value) {
            // Focus is requested after any loading, and the keyboard is shown only if a controller
            // exists.
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
}
