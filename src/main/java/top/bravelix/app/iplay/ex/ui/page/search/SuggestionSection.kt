/*
 * Shows media suggestions as a wrapping row of clickable tags that fade and slide in from above
 * while visible is true. Each tag gets its colors from the shared color scheme or from fixed
 * values, depending on the randomTagColor setting in the injected AppearancePreferences. Clicking
 * a tag passes the suggestion's name to onSuggestionClick, or an empty string when the name is
 * null.
 */
package top.bravelix.app.iplay.ex.ui.page.search

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import top.bravelix.app.iplay.common.model.ColorScheme
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.model.MediaModel

@Composable
fun SuggestionSection(
    suggestions: List<MediaModel>,
    visible: Boolean,
    onSuggestionClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val preferences = koinInject<AppearancePreferences>()
    // The slide lambdas return -it, the negative full height, so the content enters from above its
    // own top edge and leaves upward the same way. Fades and slides both last 300 ms.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(300)) +
                slideInVertically(animationSpec = tween(300)) { -it },
        exit = fadeOut(animationSpec = tween(300)) +
            slideOutVertically(animationSpec = tween(300)) { -it },
        modifier = modifier
    ) {
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val scheme = ColorScheme.shared.scheme
            // Tags are only shown once a color scheme is available
            if (scheme != null) {
                // The keys are copied into a list so each tag's position can pick one by index.
                // For example, with 5 keys the seventh tag (index 6) uses key 6 % 5 = 1, and the
                // colors repeat after every fifth tag.
                val keys = scheme.keys.toList()
                suggestions.forEachIndexed { index, suggestion ->
                    val (backgroundColor, borderColor, textColor) = with(preferences) {
                        if (randomTagColor.get()) {
                            // A key with no entry gives null, and then all three colors fall back
                            // to the same opaque constant.
                            val color = scheme.get(keys[index % keys.size])
                            Triple(
                                color?.backgroundColor() ?: 0xFF6200EE.toInt(),
                                color?.borderColor() ?: 0xFF6200EE.toInt(),
                                color?.textColor() ?: 0xFF6200EE.toInt()
                            )
                        } else {
                            // With the setting off, all tags share one triple. The background and
                            // border use the text color's RGB with an alpha byte of 0x33 instead
                            // of 0xFF.
                            Triple(
                                0x336200EE,
                                0x336200EE,
                                0xFF6200EE.toInt()
                            )
                        }
                    }

                    // A null name becomes an empty string in both the label and the click
                    // callback, so a nameless tag still renders and still reports a click.
                    SuggestionTag(
                        text = suggestion.name ?: "",
                        textColor = textColor,
                        backgroundColor = backgroundColor,
                        borderColor = borderColor,
                        onClick = {
                            onSuggestionClick(suggestion.name ?: "")
                        }
                    )
                }
            }
        }
    }
}
