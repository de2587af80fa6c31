/*
 * Holds fixed composable slot contents for the subtitles preferences screen: text labels, tinted
 * icons, placeholders and two input bodies that each put a prompt above a text field. Each value
 * is one lambda instance stored as a property of this object. The two input bodies do not keep any
 * text state themselves. They show whatever TextFieldValue they are handed and pass every edit
 * back through the supplied callback.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R

internal object `ComposableSingletons$SubtitlesPreferencesScreenKt` {
  internal val `lambda$-128865024`: @Composable () -> Unit = {
    Text(stringResource(R.string.pref_subtitles))
  }

  internal val `lambda$-1857105678`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, null)
  }

  internal val `lambda$-2124402715`: @Composable () -> Unit = {
    Text(stringResource(R.string.general),
        style = MaterialTheme.typography.titleMedium)
  }

  internal val `lambda$-420277318`: @Composable () -> Unit = {
    Text(stringResource(R.string.pref_preferred_languages))
  }

  internal val `lambda$-874189473`: @Composable () -> Unit = {
    Text(stringResource(R.string.language_codes_placeholder))
  }

  /**
   * The third, no-argument callback is ignored. Only value and onValueChange reach the field, so
   * the caller decides what an edit does.
   */
  internal val `lambda$158967152`: @Composable (TextFieldValue, (TextFieldValue) -> Unit, () -> Unit) -> Unit
      = {
    value,
    onValueChange,
    _ ->
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(stringResource(R.string.enter_language_codes))
        // Uses the language-codes placeholder lambda defined above as its placeholder slot instead
        // of building a new one.
        TextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), placeholder = `lambda$-874189473`)
    }
    Unit
  }

  internal val `lambda$954253213`: @Composable () -> Unit = {
    Text(stringResource(R.string.pref_subtitles_autoload_title))
  }

  internal val `lambda$-1781129311`: @Composable () -> Unit = {
    Text(stringResource(R.string.pref_subtitles_autoload_summary))
  }

  /**
   * This label and the next placeholder are literal strings rather than string resources, so they
   * stay the same whatever the app language.
   */
  internal val `lambda$-346348623`: @Composable () -> Unit = { Text("Subdl API Key") }

  internal val `lambda$1530734614`: @Composable () -> Unit = { Text("Enter API key") }

  /**
   * Has the same parameter shape as the language-codes body. It also pads 8dp vertically, spaces
   * its children 16dp apart and keeps the key on a single line.
   */
  internal val `lambda$-2038161433`: @Composable (TextFieldValue, (TextFieldValue) -> Unit, () -> Unit) -> Unit
      = {
    value,
    onValueChange,
    _ ->
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(
        16.dp), horizontalAlignment = Alignment.Start) {
        Text(text = "Get your free API key from subdl", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        TextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), placeholder = `lambda$1530734614`, singleLine = true)
    }
    Unit
  }

  internal val `lambda$1245374922`: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, stringResource(R.string.reload_fonts), tint = MaterialTheme.colorScheme.primary)
  }

  /**
   * This icon and the next both draw Clear with the tertiary tint. Only their content descriptions
   * tell the two actions apart.
   */
  internal val `lambda$-448563418`: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, stringResource(R.string.clear_font_directory), tint = MaterialTheme.colorScheme.tertiary)
  }

  internal val `lambda$48459613`: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, stringResource(R.string.reset_to_default_font), tint = MaterialTheme.colorScheme.tertiary)
  }

  /**
   * Its RowScope receiver means it can only run inside a Row scope, such as a button's content
   * slot.
   */
  internal val `lambda$-1989125264`: @Composable RowScope.()
      -> Unit = {
    Text(stringResource(R.string.generic_cancel))
  }

  internal val `lambda$927533065`: @Composable () -> Unit = {
    Text(stringResource(R.string.player_sheets_sub_typography_font))
  }
}
