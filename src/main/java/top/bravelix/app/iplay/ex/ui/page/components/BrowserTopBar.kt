/*
 * Renders the top bar for browser pages in one of two layouts, chosen by the selection flag. In
 * the normal layout, a tap on the title switches the dark-mode preference taken from the Koin
 * scope, and a long press goes to the caller. In the selection layout, the title shows the
 * selected and total counts and opens a dropdown of up to three bulk-selection entries, while
 * leading icons expose the item actions. Each optional button or menu entry is shown only when its
 * callback is non-null; a null callback hides it rather than disabling it.
 */
package top.bravelix.app.iplay.ex.ui.page.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DriveFileRenameOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.koin.compose.currentKoinScope
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.theme.DarkMode

/**
 * 统一的浏览器页面顶部栏
 * 支持多选模式、普通模式
 */
@Composable
fun BrowserTopBar(
    title: String,
    selectionMode: Boolean,
    selectedCount: Int,
    totalCount: Int,
    onCancelSelection: () -> Unit,
    modifier: Modifier = Modifier,
    // 普通模式下的操作
    onBack: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null,
    onShare: (() -> Unit)? = null,
    onMore: (() -> Unit)? = null,
    // 多选模式下的操作
    onDelete: (() -> Unit)? = null,
    onRename: (() -> Unit)? = null,
    selectionEnabled: Boolean = false,
    onInfo: (() -> Unit)? = null,
    onExport: (() -> Unit)? = null,
    onSelectAll: (() -> Unit)? = null,
    // 下拉菜单选项（多选模式）
    onMenuItem1: (() -> Unit)? = null,
    onMenuItem2: (() -> Unit)? = null,
    onMenuItem3: (() -> Unit)? = null,
    // 额外的操作按钮
    actions: @Composable RowScope.() -> Unit = {},
    onTitleClick: (() -> Unit)? = null,
    removable: Boolean = false
) {
    // Only selectionMode picks the layout. While it is true, title, back, search, share, more,
    // actions and onTitleClick are ignored. While it is false, the selection callbacks and
    // removable are ignored.
    if (selectionMode) {
        // selectionEnabled arrives as enabled, which only the rename and info buttons honour.
        SelectionTopBar(
            selectedCount = selectedCount,
            totalCount = totalCount,
            onCancelSelection = onCancelSelection,
            onDelete = onDelete,
            onRename = onRename,
            onInfo = onInfo,
            onExport = onExport,
            onSelectAll = onSelectAll,
            enabled = selectionEnabled,
            onMenuItem1 = onMenuItem1,
            onMenuItem2 = onMenuItem2,
            onMenuItem3 = onMenuItem3,
            modifier = modifier,
            removable = removable
        )
    } else {
        NormalTopBar(
            title = title,
            onBack = onBack,
            onSearch = onSearch,
            onShare = onShare,
            onMore = onMore,
            actions = actions,
            modifier = modifier,
            onTitleClick = onTitleClick
        )
    }
}

/**
 * The opt-in is needed for combinedClickable, which gives the title separate tap and long-press
 * handlers.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NormalTopBar(
    title: String,
    onBack: (() -> Unit)?,
    onSearch: (() -> Unit)?,
    onShare: (() -> Unit)?,
    onMore: (() -> Unit)?,
    actions: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onTitleClick: (() -> Unit)?,
) {
    val scope = currentKoinScope()
    // The preferences object is resolved once per Koin scope. collectAsState turns the stored mode
    // into Compose state, so the title tap reads the current value and the bar recomposes when it
    // changes.
    val preferences = remember(scope) { scope.get<AppearancePreferences>() }
    val darkMode = preferences.darkMode.collectAsState()
    // The device theme decides where a tap leads, so the same stored value moves to different
    // targets on light and dark systems.
    val isSystemDark = isSystemInDarkTheme()
    val context = LocalContext.current

    // The title clickable passes a null indication, so taps show no ripple. Its interaction source
    // is remembered so it survives recomposition.
    CustomTopAppBar(
        title = {
            val interactionSource = remember { MutableInteractionSource() }
            Text(
                text = title,
                modifier = Modifier.combinedClickable(
                    interactionSource,
                    indication = null,
                    onLongClick = onTitleClick,
                    onClick = {
                        val darkModeValue = darkMode.value

                        when (darkModeValue) {
                            // Each tap flips the theme the user actually sees. On a dark system,
                            // Light goes to System, which looks dark, and both System and Dark go
                            // to Light. On a light system, Light and System go to Dark, and Dark
                            // goes to System, which looks light. Repeated taps on a light system
                            // run Light, Dark, System, Dark, System.
                            DarkMode.Light -> {
                                preferences.darkMode.set(if (isSystemDark) DarkMode.System else DarkMode.Dark)
                            }
                            // System looks like the device theme, so the jump goes to the explicit
                            // opposite of it.
                            DarkMode.System -> {
                                preferences.darkMode.set(if (isSystemDark) DarkMode.Light else DarkMode.Dark)
                            }
                            // On a light system, returning to System already looks light, so the
                            // preference goes back to following the device rather than pinning
                            // Light.
                            DarkMode.Dark -> {
                                preferences.darkMode.set(if (isSystemDark) DarkMode.Light else DarkMode.System)
                            }
                        }
                    }
                ),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.ExtraBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
        modifier = modifier,
        navigationIcon = {
            if (onBack != null) {
                // With onBack null the navigation slot stays empty.
                IconButton(onClick = onBack, modifier = Modifier.padding(horizontal = 2.dp)) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
        },
        actions = {
            actions()

            // 显示更多
            if (onMore != null) {
                // These buttons follow the caller's actions in the fixed order more, search,
                // share.
                IconButton(onClick = onMore) {
                    Icon(
                        imageVector = Icons.Filled.MoreVert,
                        contentDescription = null
                    )
                }
            }
            if (onSearch != null) {
                IconButton(onClick = onSearch) {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = null
                    )
                }
            }
            //  分享
            if (onShare != null) {
                IconButton(onClick = onShare) {
                    Icon(
                        imageVector = Icons.Filled.Share,
                        contentDescription = null
                    )
                }
            }
        }
    )
}

/**
 * Builds the selection layout from three parts. The title row opens a dropdown, a close button
 * always calls onCancelSelection, and a row of leading icons holds the item actions.
 */
@Composable
private fun SelectionTopBar(
    selectedCount: Int,
    totalCount: Int,
    onCancelSelection: () -> Unit,
    onDelete: (() -> Unit)?,
    onRename: (() -> Unit)?,
    enabled: Boolean,
    onInfo: (() -> Unit)?,
    onExport: (() -> Unit)?,
    onSelectAll: (() -> Unit)?,
    onMenuItem1: (() -> Unit)?,
    onMenuItem2: (() -> Unit)?,
    onMenuItem3: (() -> Unit)?,
    modifier: Modifier = Modifier,
    removable: Boolean = false
) {
    // The menu state lives only while this branch is composed, so the menu starts closed each time
    // selection mode is entered.
    var showMenu by remember { mutableStateOf(false) }

    CustomTopAppBar(
        title = {
            Row(
                modifier = Modifier.clickable(onClick = { showMenu = true }),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // selected_items is formatted with the selected count first and the total second,
                // for example 3 then 10.
                Text(
                    text = stringResource(
                        R.string.selected_items,
                        selectedCount,
                        totalCount
                    ),
                    color = MaterialTheme.colorScheme.primary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = stringResource(R.string.selection_options),
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                // The menu sits inside the clickable row so it anchors to the title. Dismissing it
                // only closes it and calls no callback.
                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false }
                ) {
                    if (onMenuItem1 != null) {
                        // Each entry runs its callback before closing the menu. The row still
                        // opens the menu even when all three callbacks are null.
                        DropdownMenuItem(
                            text = selectAllText,
                            onClick = { onMenuItem1(); showMenu = false }
                        )
                    }
                    if (onMenuItem2 != null) {
                        DropdownMenuItem(
                            text = invertSelectionText,
                            onClick = { onMenuItem2(); showMenu = false }
                        )
                    }
                    if (onMenuItem3 != null) {
                        DropdownMenuItem(
                            text = deselectAllText,
                            onClick = { onMenuItem3(); showMenu = false }
                        )
                    }
                }
            }
        },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onCancelSelection, modifier = Modifier.padding(horizontal = 2.dp)) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        },
        leadingActions = {
            when {
                // Each single-branch when acts as an if. The icons appear in the order select all,
                // rename, info, export, delete.
                onSelectAll != null -> IconButton(onClick = onSelectAll, modifier = Modifier.padding(horizontal = 2.dp)) {
                    Icon(
                        imageVector = Icons.Filled.Layers,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
            when {
                // Rename and info pass enabled to the button, so taps are ignored while it is
                // false. Their tint then drops to onSurface at 0.38 alpha.
                onRename != null -> IconButton(
                    onClick = onRename,
                    enabled = enabled,
                    modifier = Modifier.padding(horizontal = 2.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.DriveFileRenameOutline,
                        contentDescription = stringResource(R.string.rename),
                        modifier = Modifier.size(24.dp),
                        tint = if (enabled) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.onSurface.copy(
                            alpha = 0.38f
                        )
                    )
                }
            }
            when {
                onInfo != null -> IconButton(
                    onClick = onInfo,
                    enabled = enabled,
                    modifier = Modifier.padding(horizontal = 2.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Info,
                        contentDescription = stringResource(R.string.info),
                        modifier = Modifier.size(24.dp),
                        tint = if (enabled) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.onSurface.copy(
                            alpha = 0.38f
                        )
                    )
                }
            }
            when {
                // Export, like select all and delete, stays tappable whenever its callback is set,
                // whatever enabled says.
                onExport != null -> IconButton(onClick = onExport, modifier = Modifier.padding(horizontal = 2.dp)) {
                    Icon(
                        imageVector = Icons.Filled.Download,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
            when {
                onDelete != null -> IconButton(onClick = onDelete, modifier = Modifier.padding(horizontal = 2.dp)) {
                    // removable only swaps the trash icon for a minus circle. The click still
                    // calls onDelete, and both icons use the error colour.
                    if (removable) {
                        Icon(
                            imageVector = Icons.Filled.RemoveCircle,
                            contentDescription = stringResource(R.string.delete),
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.error
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Filled.Delete,
                            contentDescription = stringResource(R.string.delete),
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    )
}
