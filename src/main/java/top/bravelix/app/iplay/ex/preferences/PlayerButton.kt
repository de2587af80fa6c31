/*
 * Lists the buttons that can be placed in the player's control regions, each paired with the icon
 * and short text label the controls draw for it.
 */
package top.bravelix.app.iplay.ex.preferences

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Audiotrack
import androidx.compose.material.icons.outlined.AspectRatio
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.ScreenRotation
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.ui.graphics.vector.ImageVector

/** A button the player's controls can show in one of their regions. */
enum class PlayerButton(val icon: ImageVector, val label: String) {
    /**
     * Saved region layouts refer to these constants by name, and names that no longer match are
     * dropped when read. Renaming or removing a constant therefore takes it out of every saved
     * layout.
     */
    BACK_ARROW(Icons.AutoMirrored.Outlined.ArrowBack, "Back"),
    PLAYBACK_SPEED(Icons.Outlined.Speed, "Speed"),
    DECODER(Icons.Outlined.Memory, "Decoder"),
    AUDIO_TRACK(Icons.Outlined.Audiotrack, "Audio"),
    SUBTITLES(Icons.Outlined.Subtitles, "Subtitles"),
    DANMAKU(Icons.AutoMirrored.Outlined.Comment, "Danmaku"),
    ASPECT_RATIO(Icons.Outlined.AspectRatio, "Aspect ratio"),
    SCREEN_ROTATION(Icons.Outlined.ScreenRotation, "Rotation"),
    LOCK_CONTROLS(Icons.Outlined.Lock, "Lock"),
    SNAPSHOT(Icons.Outlined.CameraAlt, "Snapshot"),
    FRAME_NAVIGATION(Icons.Outlined.SkipNext, "Frames"),
    /**
     * Lookups go by name, not position, so reordering the constants leaves saved layouts intact.
     */
    MORE_OPTIONS(Icons.Outlined.MoreVert, "More"),
}
