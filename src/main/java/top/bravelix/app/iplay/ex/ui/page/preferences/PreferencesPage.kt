/*
 * Gives the settings screens a shared scaffold and rows bound straight to a stored Preference.
 * Each row collects its preference as state and passes set as its change callback, so the stored
 * value stays the one source of truth and the row redraws when it changes from anywhere. The Int
 * overloads resolve string resources and delegate to the String overloads. PreferencesPage wraps
 * the caller's rows in ProvidePreferenceLocals, so the library's preference composables inside the
 * LazyColumn have their locals.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import me.zhanghai.compose.preference.ListPreference
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.SwitchPreference
import me.zhanghai.compose.preference.TextFieldPreference
import androidx.compose.ui.text.input.TextFieldValue
import top.bravelix.app.iplay.ex.preferences.preference.Preference
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * The frame every settings sub-screen shares: a top bar whose arrow pops the screen, and the rows.
 */
@Composable
internal fun PreferencesPage(
    title: Int,
    actions: @Composable RowScope.() -> Unit = {},
    content: LazyListScope.() -> Unit,
) {
    // The back stack is read here as a composition local and captured by the arrow's click.
    // removeLastOrNull pops the top screen and does nothing on an empty stack instead of throwing.
    val backStack = LocalBackStack.current
    // The transparent container lets whatever is drawn behind the page show through.
    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            CustomTopAppBar(
                title = { Text(stringResource(title)) },
                navigationIcon = {
                    IconButton(onClick = { backStack.removeLastOrNull() }) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
                    }
                },
                actions = actions,
            )
        }
    ) { padding ->
        ProvidePreferenceLocals {
            // padding is the Scaffold's inner padding, which keeps the rows clear of the top bar.
            // content is the caller's LazyListScope block, so callers add item and
            // preferenceCategory entries directly.
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), content = content)
        }
    }
}

// The rows below show a stored setting and write each change straight back to it.

@Composable
internal fun SwitchRow(pref: Preference<Boolean>, title: Int, summary: Int? = null) =
    SwitchRow(pref, stringResource(title), summary?.let { stringResource(it) })

@Composable
internal fun SwitchRow(pref: Preference<Boolean>, title: String, summary: String? = null) {
    // A toggle writes through set, and the new value flows back here through collectAsState before
    // the switch shows it.
    val value by pref.collectAsState()
    // A null summary passes no summary slot at all rather than an empty Text.
    SwitchPreference(
        value = value,
        onValueChange = pref::set,
        title = { Text(title) },
        summary = summary?.let { { Text(it) } },
    )
}

@Composable
internal fun <T> ListRow(pref: Preference<T>, values: List<T>, title: Int, label: @Composable (T) -> String) {
    val value by pref.collectAsState()
    // labels is built once per composition, so the summary and the dialog show the same strings. A
    // stored value that is not in values shows an empty label through orEmpty.
    val labels = values.associateWith { label(it) }
    ListPreference(
        value = value,
        onValueChange = pref::set,
        values = values,
        title = { Text(stringResource(title)) },
        summary = { Text(labels[value].orEmpty()) },
        valueToText = { AnnotatedString(labels[it].orEmpty()) },
    )
}

/** A text row; [parse] answering null leaves the stored value as it was. */
@Composable
internal fun <T : Any> TextRow(
    pref: Preference<T>,
    title: Int,
    textField: TextFieldContent? = null,
    parse: (String) -> T?,
) = TextRow(pref, stringResource(title), textField, parse)

/**
 * The two branches differ only in passing textField. Leaving it out lets TextFieldPreference use
 * its own default field.
 */
@Composable
internal fun <T : Any> TextRow(
    pref: Preference<T>,
    title: String,
    textField: TextFieldContent? = null,
    parse: (String) -> T?,
) {
    // The summary shows toString of the stored value, so a String preference shows its text as it
    // is.
    val value by pref.collectAsState()
    if (textField == null) {
        TextFieldPreference(
            value = value,
            onValueChange = pref::set,
            title = { Text(title) },
            textToValue = parse,
            summary = { Text(value.toString()) },
        )
    } else {
        TextFieldPreference(
            value = value,
            onValueChange = pref::set,
            title = { Text(title) },
            textToValue = parse,
            summary = { Text(value.toString()) },
            textField = textField,
        )
    }
}

/** The dialog content of a text row: the field's value, its change, and OK. */
internal typealias TextFieldContent = @Composable (TextFieldValue, (TextFieldValue) -> Unit, () -> Unit) -> Unit
