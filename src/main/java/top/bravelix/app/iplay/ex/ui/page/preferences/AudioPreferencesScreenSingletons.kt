/*
 * Holds composable lambdas for the audio preferences screen, each created once as a field of this
 * object so that every use shares the same instance. Most of them only render one string resource
 * as Text, one draws a back-arrow icon, and one builds a labelled text field.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue

import com.microsoft.fluent.mobile.icons.R as FluentIconsR
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

internal object AudioPreferencesScreenSingletons {
    val lambda1: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.setting_item_audio))
    }
    val lambda2: @Composable () -> Unit = @Composable {
        // The icon gets a null contentDescription, so it carries no accessibility label of its
        // own.
        Icon(imageVector = getVector(FluentIconsR.drawable.ic_fluent_arrow_left_24_filled), contentDescription = null)
    }
    val lambda3: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.pref_preferred_languages))
    }
    /**
     * Renders a label above a full-width TextField that shows the given value and forwards each
     * edit to onValueChange; the third callback fits the slot type but is never invoked.
     */
    val lambda4: @Composable (TextFieldValue, (TextFieldValue) -> kotlin.Unit, () -> kotlin.Unit) -> Unit = @Composable { value, onValueChange, _ ->
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(stringResource(R.string.pref_audio_preferred_language))
            // The caller owns the text state, so an edit appears on screen only after
            // onValueChange updates the value passed in on the next composition.
            TextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
    val lambda5: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.pref_audio_pitch_correction_title))
    }
    val lambda6: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.pref_audio_pitch_correction_summary))
    }
    val lambda7: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.pref_audio_channels))
    }
    val lambda8: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.pref_audio_volume_boost_cap))
    }
}
