/*
 * Holds fixed composable lambdas that draw the titles, summaries, a back icon and dialog button
 * labels for the gesture preferences screen. Each lambda is created once as a field of this
 * object, so callers can pass the same instance as a slot on every recomposition. Most slots read
 * a string resource each time they are composed; two draw literal text instead.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Stateless composable slots shared by the gesture preferences screen.
 */
internal object ComposableSingletonsGesturePreferencesScreen {
    internal val gestureTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture))
    }

    /**
     * Draws the left-arrow vector from the Fluent icon set with a null content description, so
     * accessibility services get no label for the icon itself.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(getVector(drawable.ic_fluent_arrow_left_24_filled), null)
    }

    internal val doubleTapTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_double_tap_title))
    }

    internal val seekDurationTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_player_double_tap_seek_duration))
    }

    /**
     * The RowScope receiver lets this and the cancel label be passed straight to slots that take
     * row-scoped content, such as Material 3 button content.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.generic_ok))
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.generic_cancel))
    }

    /**
     * Shows the same resource as seekDurationTitle but is kept as a separate field for the
     * dialog's title slot.
     */
    internal val seekDurationDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_player_double_tap_seek_duration))
    }

    /**
     * Literal text rather than a string resource, so it shows the same words in every locale.
     */
    internal val secondsLabel: @Composable () -> Unit = {
        Text("Seconds")
    }

    internal val seekAreaWidthTitle: @Composable () -> Unit = {
        Text("Double Tap Seek Area Width")
    }

    internal val doubleTapLeftTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_double_tap_left_title))
    }

    internal val doubleTapRightTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_double_tap_right_title))
    }

    internal val singleTapCenterTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_use_single_tap_for_center_title))
    }

    internal val singleTapCenterSummary: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_use_single_tap_for_center_summary))
    }

    internal val mediaTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_media_title))
    }

    /**
     * The previous, play and next labels name the media actions that the tap gestures can be set
     * to.
     */
    internal val mediaPrevious: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_media_previous))
    }

    internal val mediaPlay: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_media_play))
    }

    internal val mediaNext: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_media_next))
    }

    internal val viewTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_view_title))
    }

    internal val tapThumbnailTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_tap_thumbnail_to_select_title))
    }

    internal val tapThumbnailSummary: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_tap_thumbnail_to_select_summary))
    }
}
