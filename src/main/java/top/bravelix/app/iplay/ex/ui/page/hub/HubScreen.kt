/*
 * Shows a hub page as a two-column grid of cards, one for each page item in the view model's UI
 * state. Tapping a card pushes its page onto the shared back stack, and the close action pops the
 * top entry. The view model comes from its factory with the application context. Its uiState flow
 * is collected with lifecycle awareness, so the grid recomposes when the list changes. Pulling
 * down calls the model's refresh.
 */
package top.bravelix.app.iplay.ex.ui.page.hub

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.page.LocalPageProps
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Being a serializable object lets this screen be stored as an entry on the back stack, like the
 * pages it opens.
 */
@Serializable
object HubScreen : Screen {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        // Both the close button and the card taps work on this one stack, so opening and closing
        // pages stay in a single navigation history.
        val backStack = LocalBackStack.current
        // The factory is built again on every recomposition, but viewModel returns the instance
        // already kept for this owner, so the factory only matters the first time.
        val factory = HubViewModel.factory(context.applicationContext as Application)
        val model = viewModel<HubViewModel>(factory = factory)
        // The pages list is read through this delegate, so a new list from the model recomposes
        // the grid.
        val uiState by model.uiState.collectAsStateWithLifecycle()
        // The state is remembered across recompositions and passed to PullRefreshBox as its
        // refreshing flag.
        val state = remember { mutableStateOf(false) }
        val props = LocalPageProps.current

        Scaffold(
            topBar = {
                CustomTopAppBar(title = {
                    Text(
                        text = getLocalized(R.string.menu_hub),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }, actions = {
                    IconButton(
                        onClick = {
                            backStack.removeLastOrNull()
                        }
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Menu")
                    }
                })
            },
            containerColor = Color.Transparent,
        ) { paddingValues ->
            PullRefreshBox(
                isRefreshing = state,
                onRefresh = model::refresh,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
            ) {
                // Grid padding and spacing are each 16dp, and every card adds its own 8dp outer
                // padding. The visible gap between two card surfaces is therefore 8 + 16 + 8 =
                // 32dp.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.Start),
                ) {
                    // Keys come from the page's hashCode, and the lazy grid rejects duplicate
                    // keys. Two items whose pages hash alike cannot both be listed.
                    items(
                        items = uiState.pages,
                        key = { it.page.hashCode() }
                    ) { item ->
                        PageGridCard(item) {
                            // The item's page object is pushed as is, so it must be a valid back
                            // stack entry.
                            backStack.add(item.page)
                        }
                    }
                }
                // This adds blank space equal to the bottom safe-content padding from the page
                // props.
                Spacer(Modifier.height(props.safeContentPadding.calculateBottomPadding()))
            }
        }

    }

    /**
     * Draws one tappable card showing the item's icon above its localized name, and hands the tap
     * to the caller.
     */
    @Composable
    fun PageGridCard(page: PageItem, onClick: () -> Unit) {
        // The modifier clips to the rounded shape before painting the gradient, so the gradient
        // keeps the 12dp corners. The transparent container color lets the gradient show through.
        Card(
            onClick = onClick,
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Red.copy(alpha = 0.15f),
                            Color.Magenta.copy(alpha = 0.1f),
                        )
                    )
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Transparent,
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon takes 35% of the column's inner width and is kept square by the 1:1
                // ratio. For a 200dp inner width it is 70dp by 70dp.
                Icon(
                    imageVector = page.icon.getVector(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth(0.35f)
                        .aspectRatio(1.0f)
                )
                // The name is resolved through getLocalized, so it follows the current locale.
                Text(
                    text = page.name.getLocalized(),
                )
            }
        }
    }
}
