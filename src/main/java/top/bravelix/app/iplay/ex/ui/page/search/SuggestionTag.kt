/*
 * Draws one suggestion as a single-line text pill with a 16 dp rounded background and a 1 dp
 * border, which can be clicked and focused. Colors arrive as packed ARGB Ints and are wrapped in
 * Compose Color. The background and border default to the text color when they are not given.
 */
package top.bravelix.app.iplay.ex.ui.page.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun SuggestionTag(
    text: String,
    textColor: Int,
    backgroundColor: Int = textColor,
    borderColor: Int = textColor,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Set from onFocusChanged below each time the tag gains or loses focus.
    var isFocused by remember { mutableStateOf(false) }

    val bgColor = Color(backgroundColor)
    val txtColor = Color(textColor)
    val strokeColor = Color(borderColor)

    Text(
        text = text,
        color = txtColor,
        style = MaterialTheme.typography.bodyMedium,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(bgColor)
            .border(BorderStroke(1.dp, strokeColor), RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .focusable()
            .onFocusChanged { focusState ->
                isFocused = focusState.isFocused
            }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
