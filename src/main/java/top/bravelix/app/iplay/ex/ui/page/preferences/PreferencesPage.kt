package top.bravelix.app.iplay.ex.ui.page.preferences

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
import top.bravelix.app.iplay.ex.preferences.preference.Preference
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

/**
 * The frame every settings sub-screen shares: a top bar whose arrow pops the screen, and the rows.
 */
@Composable
internal fun PreferencesPage(title: Int, content: LazyListScope.() -> Unit) {
    val backStack = LocalBackStack.current
    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            CustomTopAppBar(
                title = { Text(stringResource(title)) },
                navigationIcon = {
                    IconButton(onClick = { backStack.removeLastOrNull() }) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        ProvidePreferenceLocals {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), content = content)
        }
    }
}

// The rows below show a stored setting and write each change straight back to it.

@Composable
internal fun SwitchRow(pref: Preference<Boolean>, title: Int, summary: Int? = null) {
    val value by pref.collectAsState()
    SwitchPreference(
        value = value,
        onValueChange = pref::set,
        title = { Text(stringResource(title)) },
        summary = summary?.let { { Text(stringResource(it)) } },
    )
}

@Composable
internal fun <T> ListRow(pref: Preference<T>, values: List<T>, title: Int, label: @Composable (T) -> String) {
    val value by pref.collectAsState()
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
internal fun <T : Any> TextRow(pref: Preference<T>, title: Int, parse: (String) -> T?) =
    TextRow(pref, stringResource(title), parse)

@Composable
internal fun <T : Any> TextRow(pref: Preference<T>, title: String, parse: (String) -> T?) {
    val value by pref.collectAsState()
    TextFieldPreference(
        value = value,
        onValueChange = pref::set,
        title = { Text(title) },
        textToValue = parse,
        summary = { Text(value.toString()) },
    )
}
