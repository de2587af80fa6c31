/*
 * Lays out the gesture settings in three groups (double tap, media and view), with each row bound
 * to one GesturePreferences field. One list of SingleActionGesture entries serves as the choices
 * for all six action rows, labelled through titleRes. The two number rows use parsers that yield
 * null for input outside their rules.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.SingleActionGesture
import top.bravelix.app.iplay.ex.presentation.Screen

@Serializable
object GesturePreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<GesturePreferences>()
        val actions = SingleActionGesture.entries
        PreferencesPage(R.string.pref_gesture) {
            preferenceCategory("double_tap", title = { Text(stringResource(R.string.pref_gesture_double_tap_title)) })
            // The seek duration must be a positive Int. The text is not trimmed, so "10" gives 10
            // while " 10" or "0" give null.
            item("seek_duration") { TextRow(prefs.doubleTapToSeekDuration, R.string.pref_player_double_tap_seek_duration) { it.toIntOrNull()?.takeIf { s -> s > 0 } } }
            // The width must be 1 to 50 inclusive: "50" gives 50, while "51" and "0" give null.
            // This row's title is a literal rather than a resource.
            item("seek_area_width") { TextRow(prefs.doubleTapSeekAreaWidth, "Double Tap Seek Area Width") { it.toIntOrNull()?.takeIf { w -> w in 1..50 } } }
            item("double_tap_left") { ListRow(prefs.leftSingleActionGesture, actions, R.string.pref_gesture_double_tap_left_title) { stringResource(it.titleRes) } }
            item("double_tap_center") { ListRow(prefs.centerSingleActionGesture, actions, R.string.pref_gesture_double_tap_center_title) { stringResource(it.titleRes) } }
            item("double_tap_right") { ListRow(prefs.rightSingleActionGesture, actions, R.string.pref_gesture_double_tap_right_title) { stringResource(it.titleRes) } }
            // This switch belongs to the double-tap group only by its place before the media
            // header.
            item("single_tap_center") {
                SwitchRow(prefs.useSingleTapForCenter, R.string.pref_gesture_use_single_tap_for_center_title, R.string.pref_gesture_use_single_tap_for_center_summary)
            }
            preferenceCategory("media", title = { Text(stringResource(R.string.pref_gesture_media_title)) })
            // The media rows offer the same action list as the double-tap rows.
            item("media_previous") { ListRow(prefs.mediaPreviousGesture, actions, R.string.pref_gesture_media_previous) { stringResource(it.titleRes) } }
            item("media_play") { ListRow(prefs.mediaPlayGesture, actions, R.string.pref_gesture_media_play) { stringResource(it.titleRes) } }
            item("media_next") { ListRow(prefs.mediaNextGesture, actions, R.string.pref_gesture_media_next) { stringResource(it.titleRes) } }
            preferenceCategory("view", title = { Text(stringResource(R.string.pref_gesture_view_title)) })
            item("tap_thumbnail") {
                SwitchRow(prefs.tapThumbnailToSelect, R.string.pref_gesture_tap_thumbnail_to_select_title, R.string.pref_gesture_tap_thumbnail_to_select_summary)
            }
        }
    }
}
