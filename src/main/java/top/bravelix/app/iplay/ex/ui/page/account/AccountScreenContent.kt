/*
 * Shows the account screen, which lists saved sites in a grid and opens add, edit, delete and info
 * dialogs for them. A view model built through an application-scoped factory exposes several state
 * flows; the screen collects each one and recomposes when any changes. User input goes back either
 * as AccountAction values through handleAction or through direct calls such as showSiteInfo and
 * confirmDeleteSite. The body switches on AccountUiState. The dialogs are drawn outside the
 * Scaffold and are gated only by view model flags, so they can overlay any body state. The column
 * count is computed once per screen width and shared by the success and error grids.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.page.LocalPageProps
import top.bravelix.app.iplay.ex.ui.page.account.components.EmptyStateView
import top.bravelix.app.iplay.ex.ui.page.account.components.SiteEditSheet
import top.bravelix.app.iplay.ex.ui.page.account.components.SiteInfoDialog
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountAction
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountUiState
import top.bravelix.app.iplay.ex.ui.page.home.navigationAccessibility
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginSheet
import top.bravelix.app.iplay.ex.ui.page.preferences.PreferencesScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.R

/**
 * Entry composable for the page. The navigation icon decides between opening preferences and going
 * back by checking whether the back stack holds exactly one entry.
 */
@Composable
fun AccountScreenContent() {
    val context = LocalContext.current
    val stack = LocalBackStack.current
    
    // viewModel() returns the instance already stored for the current owner when there is one, so
    // the factory only matters the first time the screen is composed in that owner.
    val factory = AccountViewModel.factory(context.applicationContext as Application)
    val model: AccountViewModel = viewModel(factory = factory)
    
    // Each flow is collected with lifecycle awareness, so collection pauses while the lifecycle is
    // below STARTED and a stale value may show briefly on return.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val showAddSiteDialog by model.showAddSiteDialog.collectAsStateWithLifecycle()
    val addSiteDialogKey by model.addSiteDialogKey.collectAsStateWithLifecycle()
    val showEditSiteDialog by model.showEditSiteDialog.collectAsStateWithLifecycle()
    val showDeleteConfirmation by model.showDeleteConfirmation.collectAsStateWithLifecycle()
    val siteToDelete by model.siteToDelete.collectAsStateWithLifecycle()
    val siteInfoState by model.siteInfoState.collectAsStateWithLifecycle()
    
    // Calculate optimal grid columns
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // screenWidthDp comes from the current Configuration, so rotation or a window resize gives a
    // new width and re-runs the remembered column calculation.
    val screenWidth = configuration.screenWidthDp.dp
    // Keyed on the width, so the column count is recalculated only when the width changes; for
    // example, 411dp gives 2 columns.
    val optimalColumns = remember(screenWidth) {
        calculateOptimalColumns(screenWidth)
    }
    
    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            CustomTopAppBar(
                title = { Text(stringResource(R.string.account_page)) },
                navigationIcon = {
                    IconButton(
                        modifier = Modifier.navigationAccessibility(
                            stringResource(R.string.account_settings_page),
                            stringResource(R.string.account_settings_description)
                        ) {
                            // The accessibility action repeats the onClick logic below; both must
                            // stay in sync, or screen-reader users and touch users would navigate
                            // differently.
                            if (stack.size == 1) {
                                stack.add(PreferencesScreen)
                            } else {
                                stack.removeLastOrNull()
                            }
                        },
                        onClick = {
                            if (stack.size == 1) {
                                stack.add(PreferencesScreen)
                            } else {
                                stack.removeLastOrNull()
                            }
                        }
                    ) {
                        // Uses the same stack-size test as the click handler, so the settings icon
                        // shows only when the click would push preferences and the back arrow only
                        // when it would pop.
                        val icon = if (stack.size == 1) {
                            drawable.ic_fluent_settings_24_filled
                        } else {
                            drawable.ic_fluent_arrow_left_24_filled
                        }
                        Icon(
                            imageVector = icon.getVector(),
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { model.handleAction(AccountAction.ShowAddSiteForm) }) {
                        // Sends the same action as the empty-state button, so both entry points
                        // open the add-site sheet through one path.
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.add_site))
                    }
                }
            )
        }
    ) { paddingValues ->
        val modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
        
        // Branches exhaustively on the UI state; a new AccountUiState subtype needs a branch here.
        when (uiState) {
            is AccountUiState.Loading -> {
                LoadingContent(modifier = modifier)
            }
            
            is AccountUiState.Empty -> {
                EmptyStateView(
                    onAdd = { model.handleAction(AccountAction.ShowAddSiteForm) },
                    modifier = modifier
                )
            }
            
            is AccountUiState.Success -> {
                // The explicit cast is needed because uiState is a delegated property, which
                // Kotlin cannot smart-cast after the is check. In the callbacks below, a site with
                // a null id is switched to using an empty string.
                val state = uiState as AccountUiState.Success
                SiteGridContent(
                    sites = state.sites,
                    currentSiteId = state.currentSiteId,
                    isRefreshing = state.isRefreshing,
                    optimalColumns = optimalColumns,
                    onRefresh = { model.handleAction(AccountAction.RefreshSites) },
                    onSwitchToSite = { site -> model.handleAction(AccountAction.SwitchToSite(site.id ?: "")) },
                    onEditSite = { site -> model.handleAction(AccountAction.EditSite(site)) },
                    onVerifySite = { site -> model.showSiteInfo(site) },
                    onDeleteSite = { site -> model.handleAction(AccountAction.DeleteSite(site)) },
                    modifier = modifier
                )
            }
            
            is AccountUiState.Error -> {
                // Passes null for currentSiteId in the error layout instead of taking a value from
                // the state, and uses the non-refreshing ErrorContent with its own retry and
                // clear-error buttons.
                val state = uiState as AccountUiState.Error
                ErrorContent(
                    message = state.message,
                    sites = state.sites,
                    currentSiteId = null,
                    optimalColumns = optimalColumns,
                    onRetry = { model.handleAction(AccountAction.Retry) },
                    onClearError = { model.handleAction(AccountAction.ClearError) },
                    onSwitchToSite = { site -> model.handleAction(AccountAction.SwitchToSite(site.id ?: "")) },
                    onEditSite = { site -> model.handleAction(AccountAction.EditSite(site)) },
                    onVerifySite = { site -> model.showSiteInfo(site) },
                    onDeleteSite = { site -> model.handleAction(AccountAction.DeleteSite(site)) },
                    modifier = modifier
                )
            }
        }
    }
    
    // Dialogs
    if (showDeleteConfirmation && siteToDelete != null) {
        // The !! depends on the null check in the enclosing condition; both read the same
        // collected value during this composition.
        DeleteConfirmationDialog(
            model = siteToDelete!!,
            onConfirm = { model.confirmDeleteSite() },
            onDismiss = { model.hideDeleteConfirmation() }
        )
    }
    
    // Site Info Dialog
    siteInfoState?.let { infoState ->
        SiteInfoDialog(
            state = infoState,
            onDismiss = { model.hideSiteInfo() }
        )
    }
    
    // Add site dialog, recreated whenever the dialog key changes
    if (showAddSiteDialog) {
        // Wrapping the sheet in key means a new addSiteDialogKey from the view model discards all
        // state remembered inside SiteLoginSheet and starts a fresh form. The added site passed to
        // onSiteAdded is ignored; only a refresh is requested.
        key(addSiteDialogKey) {
            SiteLoginSheet(
                onDismiss = { model.handleAction(AccountAction.HideAddSiteForm) },
                onSiteAdded = { site ->
                    model.handleAction(AccountAction.RefreshSites)
                }
            )
        }
    }
    
    // The edit sheet needs both the flag and a non-null siteToEdit. If the flag is true while
    // siteToEdit is null, nothing is drawn.
    if (showEditSiteDialog) {
        // siteToEdit is collected only while the edit flag is set, so its collection starts and
        // stops with the dialog.
        val siteToEdit by model.siteToEdit.collectAsStateWithLifecycle()
        siteToEdit?.let { site ->
            SiteEditSheet(
                site = site,
                onDismiss = { model.hideEditSiteDialog() },
                onSiteUpdated = { updatedSite ->
                    model.handleAction(AccountAction.UpdateSite(updatedSite))
                }
            )
        }
    }
}

/**
 * Centers a spinner in the padded body area while the state is Loading.
 */
@Composable
private fun LoadingContent(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Shows the site grid inside a pull-to-refresh container. PullRefreshBox receives a MutableState,
 * so a local copy of isRefreshing is kept and updated.
 */
@Composable
private fun SiteGridContent(
    sites: List<top.bravelix.app.iplay.model.SiteModel>,
    currentSiteId: String?,
    isRefreshing: Boolean,
    optimalColumns: Int,
    onRefresh: () -> Unit,
    onSwitchToSite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    onEditSite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    onVerifySite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    onDeleteSite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // The page-level safe content padding supplies the bottom inset that is added to the grid
    // padding below.
    val pageProps = LocalPageProps.current
    // Track pull-to-refresh state
    val refreshing = remember { mutableStateOf(isRefreshing) }
    
    // remember captures only the first isRefreshing value, so this effect copies each later
    // parameter value into the local state; without it, the indicator would never follow view
    // model updates.
    LaunchedEffect(isRefreshing) {
        refreshing.value = isRefreshing
    }

    PullRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { onRefresh() },
        modifier = modifier
    ) {
        // The 16dp side padding and 16dp horizontal spacing here must match the padding and
        // spacing constants in calculateOptimalColumns, or the computed column count could leave
        // cards narrower than 160dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(optimalColumns),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp,
                bottom = 16.dp + pageProps.safeContentPadding.calculateBottomPadding()
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.Start)
        ) {
            // No key is given here, so cards are identified by position. Inserting or removing a
            // site shifts the remembered state of later cards, unlike the keyed grid in
            // ErrorContent.
            items(sites) { site ->
                SiteCard(
                    site = site,
                    currentSiteId = currentSiteId,
                    onSwitchToSite = onSwitchToSite,
                    onEditSite = onEditSite,
                    onVerifySite = onVerifySite,
                    onDeleteSite = onDeleteSite
                )
            }
        }
        // Adds a spacer as tall as the safe bottom inset after the grid; where it ends up depends
        // on how PullRefreshBox lays out its content.
        Spacer(modifier = Modifier.height(pageProps.safeContentPadding.calculateBottomPadding()))
    }
}

/**
 * Shows an error card with the message and retry and clear-error buttons, then a grid of any sites
 * still available. This layout has no pull-to-refresh, and its grid padding does not include the
 * safe bottom inset.
 */
@Composable
private fun ErrorContent(
    message: String,
    sites: List<top.bravelix.app.iplay.model.SiteModel>,
    currentSiteId: String?,
    optimalColumns: Int,
    onRetry: () -> Unit,
    onClearError: () -> Unit,
    onSwitchToSite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    onEditSite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    onVerifySite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    onDeleteSite: (top.bravelix.app.iplay.model.SiteModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // Stacks the error card above the grid, and the grid's fillMaxSize takes the height that
    // remains.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Error card
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                Text(
                    text = stringResource(R.string.account_error_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
                
                Spacer(modifier = Modifier.height(16.dp))
                
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Retry and ClearError are separate actions; the view model decides what each
                    // does with the current error state.
                    TextButton(onClick = onRetry) {
                        Text(stringResource(R.string.account_retry))
                    }
                    TextButton(onClick = onClearError) {
                        Text(stringResource(R.string.account_clear_error))
                    }
                }
            }
        }
        
        // Show sites if available
        if (sites.isNotEmpty()) {
            // The grid is skipped entirely for an empty list, so in that case only the error card
            // shows.
            LazyVerticalGrid(
                columns = GridCells.Fixed(optimalColumns),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.Start)
            ) {
                // Lazy grid keys must be unique, so no two sites may share an id. A site without
                // an id falls back to its hashCode, which mixes String and Int keys in the same
                // grid.
                items(sites, key = { site -> site.id ?: site.hashCode() }) { site ->
                    SiteCard(
                        site = site,
                        currentSiteId = currentSiteId,
                        onSwitchToSite = onSwitchToSite,
                        onEditSite = onEditSite,
                        onVerifySite = onVerifySite,
                        onDeleteSite = onDeleteSite
                    )
                }
            }
        }
    }
}

/**
 * Asks for confirmation before deleting a site. Confirm and dismiss only forward to the callbacks;
 * deletion itself happens in the view model.
 */
@Composable
private fun DeleteConfirmationDialog(
    model: top.bravelix.app.iplay.model.SiteModel,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as Cancel. The site
    // label in the message uses the remark first, then the endpoint base URL, then the literal
    // "Unknown".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.error
                )
            ) {
                Text(stringResource(R.string.account_delete_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.account_cancel))
            }
        },
        title = {
            Text(stringResource(R.string.account_delete_site_title))
        },
        text = {
            Text(
                stringResource(
                    R.string.account_delete_site_message,
                    model.remark ?: model.endpoint?.baseUrl ?: "Unknown"
                )
            )
        }
    )
}

/**
 * Calculate optimal number of grid columns based on screen width
 */
private fun calculateOptimalColumns(screenWidth: Dp): Int {
    // Minimum card width
    val minCardWidth = 160.dp
    // Padding and spacing
    val padding = 16.dp
    // These constants mirror the grid's 16dp content padding and 16dp spacing; changing either in
    // the grid requires changing it here.
    val spacing = 16.dp
    
    // n columns fit when n·160 + (n−1)·16 ≤ available, which rearranges to n ≤ (available + 16) /
    // 176. For 360dp, available is 328 and 344/176 = 1.95, which gives 1 column. For 800dp,
    // 784/176 = 4.45, which gives 4 columns. Widths under 192dp give 0, and the coercion raises
    // that to 1.
    val availableWidth = screenWidth - (padding * 2)
    
    // Calculate how many columns can fit with minimum width
    val maxColumns = ((availableWidth + spacing) / (minCardWidth + spacing)).toInt()
    
    // Ensure at least 1 column
    return maxColumns.coerceAtLeast(1)
}
