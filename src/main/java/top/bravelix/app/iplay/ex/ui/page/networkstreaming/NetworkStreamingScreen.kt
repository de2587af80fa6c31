/*
 * Shows a screen of saved network connections, topped by a field where a stream URL can be typed
 * or pasted and played. Content gets a view model, collects its connection list and per-connection
 * status map as Compose state, and renders both in one lazy list whose scroll direction decides
 * whether the add button is shown. Local state tracks whether the add sheet is open and which
 * connection is being edited. Card callbacks forward connect, disconnect, delete and auto-connect
 * changes to the view model. A tap on a card pushes a browser screen onto the back stack only when
 * that connection reports connected.
 */
package top.bravelix.app.iplay.ex.ui.page.networkstreaming

import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.cards.NetworkConnectionCard
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.dialogs.AddConnectionSheet
import top.bravelix.app.iplay.ex.ui.page.dialogs.EditConnectionSheet
import top.bravelix.app.iplay.ex.ui.page.preferences.PreferencesScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.utils.media.MediaUtils
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

/**
 * A single stateless instance: all UI state lives in Compose state inside Content or in the view
 * model, so nothing is kept on the object itself.
 */
@Serializable
object NetworkStreamingScreen: Screen {
    @Composable
    override fun Content() {
        val stack = LocalBackStack.current
        val context = LocalContext.current
        // viewModel() returns the instance already held by the current owner and uses the factory
        // only when none exists yet, so the Application is read once per owner.
        val vm: NetworkStreamingViewModel = viewModel(
            factory = NetworkStreamingViewModel.factory(context.applicationContext as Application)
        )

        // Both flows become Compose state, so any emission recomposes the list; connectionStatuses
        // is looked up by connection id further down.
        val connections by vm.connections.collectAsState()
        val connectionStatuses by vm.connectionStatuses.collectAsState()

        // A non-null editingConnection is what shows the edit sheet; setting it back to null on
        // dismiss or save removes the sheet from composition.
        var showAddSheet by remember { mutableStateOf(false) }
        var editingConnection by remember { mutableStateOf<NetworkConnection?>(null) }

        // 滚动状态，用于控制 FAB 的显示/隐藏
        val listState = rememberLazyListState()
        // These two values hold the scroll position seen on the previous evaluation of fabVisible,
        // so each new position can be compared with the last one.
        var lastIndex by remember { mutableIntStateOf(0) }
        var lastOffset by remember { mutableIntStateOf(0) }

        // Re-evaluated whenever the list's first visible index or offset changes. For example,
        // with last 3/40: now 3/60 hides the button, now 2/90 shows it, and an unchanged 3/40 also
        // hides it because both comparisons are strict.
        val fabVisible by remember {
            derivedStateOf {
                val currentIndex = listState.firstVisibleItemIndex
                val currentOffset = listState.firstVisibleItemScrollOffset

                // 在顶部始终显示
                if (currentIndex == 0 && currentOffset == 0) {
                    // This early return skips the update of lastIndex and lastOffset. So after
                    // returning to the top from index 5, a later move to 0/30 still compares
                    // against 5 and keeps the button shown.
                    return@derivedStateOf true
                }

                // 如果滚动方向向下（内容向上滚动），隐藏 FAB
                val shouldShow = currentIndex < lastIndex ||
                        (currentIndex == lastIndex && currentOffset < lastOffset)

                // The stored position is updated only after shouldShow is computed, so the
                // comparison always uses the previous position and never the current one.
                lastIndex = currentIndex
                lastOffset = currentOffset

                shouldShow
            }
        }

        // With a transparent container, whatever is drawn behind this screen shows through. Both
        // connection sheets are composed inside the content lambda, after the list.
        Scaffold(
            topBar = {
                BrowserTopBar(
                    title = getLocalized(R.string.page_title_network),
                    selectionMode = false,
                    selectedCount = 0,
                    totalCount = connections.size,
                    onCancelSelection = {},
                    onBack = { stack.removeLastOrNull() },
                    onMore = { stack.add(PreferencesScreen) }
                )
            },
            floatingActionButton = {
                if (fabVisible) {
                    // The 80 dp bottom padding lifts the button. The list's 96 dp bottom content
                    // padding leaves room below the last item.
                    Box(modifier = Modifier.padding(bottom = 80.dp)) {
                        ExtendedFloatingActionButton(
                            onClick = { showAddSheet = true },
                            icon = {
                                Icon(
                                    Icons.Default.Add,
                                    contentDescription = "添加连接"
                                )
                            },
                            text = {
                                Text("添加连接")
                            }
                        )
                    }
                }
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    end = 16.dp,
                    top = 16.dp,
                    bottom = 96.dp
                )
            ) {
                // 串流链接播放区域
                item {
                    // Each submitted link goes straight to MediaUtils.playFile with the
                    // "network_stream" tag; the screen itself keeps no record of it.
                    StreamLinkSection(
                        onPlayLink = { url ->
                            MediaUtils.playFile(url, context, "network_stream")
                        }
                    )
                }

                // 网络连接列表
                item {
                    // This heading is shown whether or not any connections exist; only the items
                    // below it switch between the placeholder and the cards.
                    Text(
                        text = "网络连接",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )
                }

                // An empty list renders a single placeholder item instead of cards, so the heading
                // is never followed by blank space.
                if (connections.isEmpty()) {
                    item {
                        EmptyConnectionState(
                            modifier = Modifier.padding(vertical = 32.dp)
                        )
                    }
                } else {
                    // The list is captured once, so count, key and item content all index the same
                    // snapshot. Keys are connection ids, which LazyColumn requires to be unique
                    // within the list.
                    val connectionsList = connections
                    items(
                        count = connectionsList.size,
                        key = { connectionsList[it].id }
                    ) { index ->
                        val connection = connectionsList[index]
                        // When the map has no entry for this id, status is null. The card then
                        // shows as not connected, not connecting and with no error, and taps do
                        // nothing.
                        val status = connectionStatuses[connection.id]
                        NetworkConnectionCard(
                            connection = connection,
                            onConnect = { vm.connect(it) },
                            onDisconnect = { vm.disconnect(it) },
                            onEdit = { editingConnection = it },
                            onDelete = { vm.deleteConnection(it) },
                            onClick = { conn ->
                                if (status?.isConnected == true) {
                                    // The status checked here is the one read when this item was
                                    // last composed. The browser opens at the root path "/", using
                                    // the tapped connection's id and name.
                                    stack.add(
                                        NetworkBrowserScreen(
                                            connectionId = conn.id,
                                            connectionName = conn.name,
                                            currentPath = "/"
                                        )
                                    )
                                }
                            },
                            onToggleAutoConnect = { connection, enabled ->
                                vm.updateConnection(connection.copy(autoConnect = enabled))
                            },
                            modifier = Modifier.padding(bottom = 16.dp),
                            isConnected = status?.isConnected ?: false,
                            isConnecting = status?.isConnecting ?: false,
                            errorMessage = status?.error
                        )
                    }
                }
            }

            // 添加连接对话框
            AddConnectionSheet(
                show = showAddSheet,
                onDismiss = { showAddSheet = false },
                onCreate = { connection ->
                    vm.addConnection(connection)
                    showAddSheet = false
                }
            )

            // 编辑连接对话框
            editingConnection?.let { connection ->
                EditConnectionSheet(
                    connection = connection,
                    show = true,
                    onDismiss = { editingConnection = null },
                    onSave = { updatedConnection ->
                        vm.updateConnection(updatedConnection)
                        editingConnection = null
                    }
                )
            }
        }
    }
}

/**
 * Lets the user type or paste a stream URL and hands each non-blank entry to onPlayLink. The section
 * keeps no list of what it has submitted.
 */
@Composable
private fun StreamLinkSection(onPlayLink: (String) -> Unit) {
    // The context is needed only to reach the clipboard service in the Paste handler.
    val context = LocalContext.current
    // rememberSaveable keeps the typed link across configuration changes and process recreation;
    // it starts out empty.
    var link by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Stream Link",
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With singleLine set, the field does not accept new lines, so a pasted or typed
                // URL stays on one line.
                OutlinedTextField(
                    value = link,
                    onValueChange = { link = it },
                    label = { Text("Stream URL") },
                    placeholder = { Text("https://media.example/stream.m3u") },
                    singleLine = true,
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null
                        )
                    },
                    modifier = Modifier.fillMaxWidth()
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalAlignment = Alignment.Top
                ) {
                    // Reads only the first clip item. A missing clipboard service (the safe cast
                    // gives null), an empty clip, or blank text all leave the current link
                    // unchanged.
                    FilledTonalButton(
                        onClick = {
                            val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            val data = manager?.primaryClip
                            if (data != null && data.itemCount > 0) {
                                // Items without text give null, which orEmpty turns into an empty
                                // string. That empty string then fails the blank check below.
                                val text = data.getItemAt(0).text?.toString().orEmpty()
                                if (text.isNotBlank()) {
                                    link = text
                                }
                            }
                        },
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = MaterialTheme.colorScheme.secondaryContainer,
                            contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                        )
                    ) {
                        Text(text = "Paste")
                    }

                    // The button is disabled while the field is blank. The check inside onClick
                    // repeats the same condition, so nothing is submitted even if a click is
                    // delivered.
                    FilledTonalButton(
                        enabled = link.isNotBlank(),
                        onClick = {
                            if (link.isNotBlank()) {
                                // The link is passed untrimmed, so surrounding spaces reach
                                // onPlayLink. Submit runs before the reset, and the field is cleared
                                // only after a non-blank submit.
                                onPlayLink(link)
                                link = ""
                            }
                        },
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer,
                            contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    ) {
                        Text(text = "Add Stream")
                    }
                }
            }
        }
    }
}
