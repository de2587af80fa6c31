/*
 * Holds a fixed set of parameterless composable lambdas, each emitting a single Text or Icon,
 * gathered as vals of one object so the same lambda instances are reused wherever they are
 * referenced instead of being recreated. Most of them resolve their label through stringResource
 * during composition, so the text follows the current configuration's locale; three render literal
 * text instead. Nothing here keeps state or needs a call order, but every lambda must be invoked
 * from a composable context, because both stringResource and Icon are composable functions.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.R

/**
 * As a Kotlin object this is created lazily on first access, and its vals are then initialized
 * once, in declaration order, and shared by every caller.
 */
object ComposableSingletonsPlayerPreferencesScreen {
  /**
   * Only the lambda is created at initialization; stringResource runs each time the lambda is
   * composed, so a locale change picks up the new text without touching this object.
   */
  internal val lambda1340027406: @Composable () -> Unit = { Text(text = stringResource(R.string.setting_item_video)) }

  /**
   * Passing null as the content description makes accessibility services treat the arrow as
   * decorative and announce nothing for it, so any spoken label has to come from the control that
   * hosts this icon.
   */
  internal val lambda2030284956: @Composable () -> Unit =
      { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null) }

  internal val lambda997236887: @Composable () -> Unit = {
    Text(text = stringResource(R.string.select_player_kernel))
  }

  internal val lambda261179150: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_nearby_playback_title))
  }

  internal val lambda2086315441: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_nearby_playback_play_first_title))
  }

  internal val lambda1676407469: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_nearby_playback_play_first_summary))
  }

  internal val lambda1048953530: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_nearby_playback_link_mode_title))
  }

  internal val lambda1100799107: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_nearby_devices_summary))
  }

  internal val lambda1291371668: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_nearby_devices_empty))
  }

  internal val lambda1578734479: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_orientation))
  }

  internal val lambda494826182: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_save_position_on_quit))
  }

  internal val lambda942941767: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_close_after_eof))
  }

  /**
   * Uses a literal string rather than a resource, so this label reads the same in every locale.
   */
  internal val lambda1391057352: @Composable () -> Unit = { Text(text = "Playlist Mode") }

  internal val lambda1839172937: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_remember_brightness))
  }

  internal val lambda709294735: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_seeking_title))
  }

  internal val lambda2007678774: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_gestures_seek))
  }

  internal val lambda1559563189: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_show_seekbar_when_seeking))
  }

  internal val lambda1111447604: @Composable () -> Unit = {
    Text(text = stringResource(R.string.show_splash_ovals_on_double_tap_to_seek))
  }

  internal val lambda663332019: @Composable () -> Unit = {
    Text(text = stringResource(R.string.show_time_on_double_tap_to_seek))
  }

  internal val lambda215216434: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_use_precise_seeking))
  }

  /**
   * This lambda and the next also render literal English text, so neither changes with the locale
   * the way the resource-backed entries do.
   */
  internal val lambda165138194: @Composable () -> Unit = { Text(text = "Use wavy seekbar") }

  internal val lambda811233130: @Composable () -> Unit = {
    Text(text = "Disable to show a normal seekbar instead of the animated wavy seekbar")
  }

  internal val lambda1157410320: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_gestures))
  }

  internal val lambda282977391: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_gestures_brightness))
  }

  internal val lambda731092976: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_gestures_volume))
  }

  internal val lambda1179208561: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_gestures_pinch_to_zoom))
  }

  internal val lambda1743515326: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_gestures_hold_for_multiple_speed))
  }

  internal val lambda1605525905: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_controls))
  }

  internal val lambda1627324146: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_controls_allow_gestures_in_panels))
  }

  internal val lambda2075439731: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_controls_display_volume_as_percentage))
  }

  internal val lambda1771411980: @Composable () -> Unit = {
    Text(text = stringResource(R.string.swap_the_volume_and_brightness_slider))
  }

  internal val lambda1323296395: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_controls_show_loading_circle))
  }

  internal val lambda2053641490: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_display))
  }

  internal val lambda875180810: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_display_show_status_bar))
  }

  internal val lambda427065225: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_display_reduce_player_animation))
  }

  /**
   * Callers refer to each lambda only by its val name, so a new label means adding a new val with
   * a distinct name here rather than changing an existing one.
   */
  internal val lambda1130618894: @Composable () -> Unit = {
    Text(text = stringResource(R.string.pref_player_display_hide_player_control_time))
  }
}
