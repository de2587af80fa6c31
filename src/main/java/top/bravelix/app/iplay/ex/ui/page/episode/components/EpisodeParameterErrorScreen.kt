/*
 * A full-screen error page: a top bar with a back arrow, and a centered red message above a Go
 * Back button. Both controls call the same onBack, so the caller decides where back leads. The
 * page offers no retry.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Shown instead of the episode list when the route's ids or title fail validation; the only way
 * on is back.
 */
@Composable
fun EpisodeParameterErrorScreen(
    errorMessage: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scaffold padding is applied before the extra 32dp, so the content clears the top bar first
    // and is then inset.
    Scaffold(
        modifier = modifier,
        topBar = {
            CustomTopAppBar(
                title = { Text(text = "Parameter Error") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The arrow is a Fluent drawable turned into a vector by getVector. It
                        // uses the shared back string as its content description.
                        Icon(
                            imageVector = getVector(drawable.ic_fluent_arrow_left_24_filled),
                            contentDescription = stringResource(R.string.back),
                        )
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The message is shown as given, centered and in the error color; the caller supplies
            // its full text.
            Text(
                text = errorMessage,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
            // This button does the same as the top bar arrow, so the user has a second, larger way
            // out.
            Button(onClick = onBack) { Text(text = "Go Back") }
        }
    }
}
