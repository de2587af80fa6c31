/*
 * A serializable screen that shows the file system browser for the directory given by path.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen

@Serializable
data class FileSystemDirectoryScreen(val path: String) : Screen {
    @Composable
    override fun Content() {
        FileSystemBrowserScreen(path)
    }
}
