/*
 * Holds a set of fixed composable lambdas that each draw a single Text from a string resource, or
 * one back-arrow icon, for the appearance preferences screen. They sit as vals on one object, so
 * each lambda is built once when the object loads and the same instance is handed out every time
 * it is read. Nothing here holds state or depends on call order. Each lambda looks up its string
 * through stringResource while it composes, so the shown text follows the current locale and
 * configuration.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.R

internal object ComposableSingletonsAppearancePreferencesScreen {
  /**
   * Each field's name ends in a number that does not reflect its content; the resource id inside
   * the body is the only guide to which text it draws.
   */
  internal val lambda_674613294: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.setting_item_theme))
  }

  /**
   * Passing a null contentDescription gives accessibility services no label for this icon, so any
   * spoken label has to come from whatever control wraps it.
   */
  internal val lambda_638461764: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
  }

  /**
   * Draws the theme category heading, which is separate from the theme item text drawn by the
   * first lambda.
   */
  internal val lambda_1464046967: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_category_theme))
  }

  /**
   * Draws the title of the AMOLED mode setting; the next lambda draws its summary.
   */
  internal val lambda_819926831: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_amoled_mode_title))
  }

  internal val lambda_637306419: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_amoled_mode_summary))
  }

  internal val lambda_938461350: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_material_you_title))
  }

  /**
   * Draws the title of the tag colour setting; the next lambda draws its description.
   */
  internal val lambda_1572760359: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.tag_color))
  }

  internal val lambda_2126763733: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.tag_color_desc))
  }

  internal val lambda_2087907928: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_artwork_card_colors_title))
  }

  internal val lambda_1492464724: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_artwork_card_colors_summary))
  }

  /**
   * Draws the heading of the backdrop category.
   */
  internal val lambda_1462621422: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_category_backdrop))
  }

  internal val lambda_1453608919: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_unlimited_name_lines_title))
  }

  internal val lambda_858165715: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_unlimited_name_lines_summary))
  }

  internal val lambda_819309910: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_hide_player_buttons_background_title))
  }

  internal val lambda_223866706: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id =
        R.string.pref_appearance_hide_player_buttons_background_summary))
  }

  /**
   * Draws the heading of the file browser category; the hidden-files and unplayed-video items
   * follow it.
   */
  internal val lambda_2096920431: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_category_file_browser))
  }

  internal val lambda_185010901: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_show_hidden_files_title))
  }

  internal val lambda_410432303: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_show_hidden_files_summary))
  }

  internal val lambda_449288108: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_show_unplayed_old_video_label_title))
  }

  internal val lambda_1044731312: @Composable () -> Unit = @Composable {
    Text(text =
        stringResource(id = R.string.pref_appearance_show_unplayed_old_video_label_summary))
  }

  /**
   * Draws only a title for the unplayed old video days setting, since this object has no summary
   * lambda for it.
   */
  internal val lambda_1224592542: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.pref_appearance_unplayed_old_video_days_title))
  }
}
