/*
 * Holds the fixed composable content that the advanced preferences screen plugs into its page,
 * items and dialogs: titles, summaries, icons and two text editors. Each value is a lambda created
 * once and kept in this object, so every recomposition passes the same instance rather than
 * building a new one. Most labels resolve string resources while composing, so they follow the
 * current locale. A few use fixed English text instead.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

// Shared composable content used by the advanced preferences screen.
internal object `ComposableSingletons$AdvancedPreferencesScreenKt` {
   /**
    * Page title for the advanced preferences screen.
    */
   internal val `lambda$1662081426`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced))
   }

   /**
    * Back-arrow icon, taken from the Fluent drawable set through getVector. With a null content
    * description, accessibility services get no label from the icon itself.
    */
   internal val `lambda$1955254788`: @Composable () -> Unit = {
      Icon(getVector(drawable.ic_fluent_arrow_left_24_filled), contentDescription = null)
   }

   /**
    * Label for the setting that chooses where the mpv config is stored.
    */
   internal val `lambda$_412698391`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_mpv_conf_storage_location))
   }

   /**
    * Clear icon, also drawn without a content description.
    */
   internal val `lambda$_1332476344`: @Composable () -> Unit = {
      Icon(Icons.Default.Clear, contentDescription = null)
   }

   /**
    * Title for the mpv config editor.
    */
   internal val `lambda$_1435425076`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_mpv_conf))
   }

   // Multi-line editor that invokes onOk on the keyboard "done" action.
   internal val `lambda$1908190722`: @Composable (TextFieldValue, (TextFieldValue) -> Unit, () -> Unit) -> Unit =
      { value, onValueChange, onOk ->
         OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            keyboardActions = KeyboardActions(onDone = { onOk() }),
            maxLines = Int.MAX_VALUE,
         )
      }

   /**
    * Title for the input config editor.
    */
   internal val `lambda$_1699035005`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_input_conf))
   }

   /**
    * Works the same as the mpv config editor above. The caller owns the text state: each change
    * goes only to onValueChange, so the caller must feed the new value back or typing shows no
    * effect.
    */
   internal val `lambda$_1119790535`: @Composable (TextFieldValue, (TextFieldValue) -> Unit, () -> Unit) -> Unit =
      { value, onValueChange, onOk ->
         OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            keyboardActions = KeyboardActions(onDone = { onOk() }),
            maxLines = Int.MAX_VALUE,
         )
      }

   /**
    * Title and summary pair for the log dump action.
    */
   internal val `lambda$1241533849`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_dump_logs_title))
   }

   internal val `lambda$902295965`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_dump_logs_summary))
   }

   /**
    * Title and summary pair for the verbose logging switch.
    */
   internal val `lambda$_1903267985`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_verbose_logging_title))
   }

   internal val `lambda$_1700528013`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_verbose_logging_summary))
   }

   /**
    * Label and summary for choosing the JavaScript engine used for page sources.
    */
   internal val `lambda$_1730237862`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_page_source_js_engine))
   }

   internal val `lambda$1349299294`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_page_source_js_engine_summary))
   }

   /**
    * Label and summary for turning on automatic upgrades.
    */
   internal val `lambda$_324504474`: @Composable () -> Unit = {
      Text(stringResource(R.string.autoupgrade_turn_on))
   }

   internal val `lambda$1235080298`: @Composable () -> Unit = {
      Text(stringResource(R.string.autoupgrade_turn_on_summary))
   }

   internal val `lambda$_1826918384`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_clear_playback_history))
   }

   /**
    * Fixed English text, so it is not translated with the other labels.
    */
   internal val `lambda$752450321`: @Composable () -> Unit = {
      Text("Clear config cache")
   }

   internal val `lambda$_963148270`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_advanced_clear_fonts_cache))
   }

   /**
    * Title and summary for clearing cached subtitles. Both are fixed English text.
    */
   internal val `lambda$1616220435`: @Composable () -> Unit = {
      Text("Clear subtitle cache")
   }

   internal val `lambda$2026128407`: @Composable () -> Unit = {
      Text("Delete all cached external subtitle files")
   }

   /**
    * Label for the key-value storage setting.
    */
   internal val `lambda$1195200951`: @Composable () -> Unit = {
      Text(stringResource(R.string.pref_kv_impl))
   }
}
