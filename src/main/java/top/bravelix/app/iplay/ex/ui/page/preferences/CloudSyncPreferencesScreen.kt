/*
 * Renders the cloud sync page from CloudSyncViewModel's uiState. It shows a spinner while loading
 * and a message with a retry button on error. Otherwise it shows WebDAV drive selection with
 * upload and download buttons, followed by a local backup section. Most clicks call view model
 * methods directly. Local import and export work in two steps: the click first calls
 * startLocalImport or startLocalExport and then opens a system document picker, and the picker's
 * result callback does the file work and reports back through completeLocalImport or
 * completeLocalExport, also on cancel and failure. Success messages clear themselves after three
 * seconds, while error messages stay until the status changes.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import android.app.Application
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.PreferenceCategory
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.model.drive.Drive
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.util.DeviceUtil
import top.bravelix.app.iplay.util.PathUtil
import java.io.BufferedOutputStream
import java.time.Instant
import kotlin.text.Charsets
import kotlinx.coroutines.delay

/**
 * Screen entry whose content is CloudSyncScreenContent with its default view model.
 */
@Serializable
object CloudSyncPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        CloudSyncScreenContent()
    }
}

/**
 * The default model comes from viewModel with a factory built from the application context, so it
 * belongs to the current ViewModelStoreOwner and outlives recompositions and configuration
 * changes.
 */
@Composable
fun CloudSyncScreenContent(
    model: CloudSyncViewModel = viewModel(
        factory = CloudSyncViewModel.factory(
            LocalContext.current.applicationContext as Application
        )
    )
) {
    val nav = LocalBackStack.current
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, and the last value stays on screen.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // isTV only changes sizes and spacing below, not which sections appear.
    val isTV = DeviceUtil.isTV

    // Local backup launchers
    val importLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                // Any exception from opening, reading or applying the file lands in the catch,
                // which reports failure with the exception's message and shows it in a toast.
                try {
                    // openInputStream may return null, so `it` is nullable here.
                    context.contentResolver.openInputStream(uri).use {
                        val content = PathUtil.getContent(it)
                        // The app store is looked up through Bean and handed the file's text;
                        // success is reported only if fromSiteJSON returns without throwing.
                        val appStore = Bean.XGET(IAppStore::class.java)
                        appStore.fromSiteJSON(content)
                        model.completeLocalImport(success = true)
                        Toast.makeText(context, R.string.local_sync_success, Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    model.completeLocalImport(success = false, errorMessage = e.message)
                    Toast.makeText(
                        context,
                        "Import failed: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // A cancelled picker returns null, which is reported as a failed import.
                model.completeLocalImport(success = false, errorMessage = "No file selected")
            }
        }
    )

    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocumentTree(),
        onResult = { folderUri ->
            if (folderUri != null) {
                try {
                    // A null tree leaves documentFile null, which is reported as "Failed to create
                    // file".
                    val documentDir = DocumentFile.fromTreeUri(context, folderUri)
                    // Instant.now() prints as an ISO-8601 UTC timestamp, so each export gets its
                    // own file name.
                    val fileName = "iPlay_backup_${Instant.now()}.json"
                    // createFile returns null when the provider refuses to create the document.
                    val documentFile = documentDir?.createFile("application/json", fileName)

                    if (documentFile != null) {
                        val outputStream = context.contentResolver.openOutputStream(documentFile.uri)
                        val bufferedStream = BufferedOutputStream(outputStream)
                        // Closing the buffered stream flushes it into the provider's stream and closes that too.
                        bufferedStream.use {
                            val appStore = Bean.XGET(IAppStore::class.java)
                            // If toSiteJSON returns null, an empty file is written and the export
                            // still counts as a success.
                            val json = appStore.toSiteJSON(false)
                            bufferedStream.write(json?.toByteArray(Charsets.UTF_8) ?: ByteArray(0))
                        }
                        // Reached only after use has closed the stream, so the data has already
                        // been handed to the provider.
                        model.completeLocalExport(success = true)
                        Toast.makeText(context, R.string.local_sync_success, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        model.completeLocalExport(success = false, errorMessage = "Failed to create file")
                    }
                } catch (e: Exception) {
                    model.completeLocalExport(success = false, errorMessage = e.message)
                    Toast.makeText(
                        context,
                        "Export failed: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // A cancelled folder picker returns null, which is reported as a failed export.
                model.completeLocalExport(success = false, errorMessage = "No folder selected")
            }
        }
    )

    // The transparent container lets whatever is drawn behind the page show through.
    Scaffold(
        topBar = {
            CustomTopAppBar(
                title = { Text("Cloud Sync") },
                navigationIcon = {
                    IconButton(onClick = { nav.removeLastOrNull() }) {
                        // The back button pops the top entry of the shared back stack;
                        // removeLastOrNull does nothing when the stack is empty.
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back")
                    }
                }
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        ProvidePreferenceLocals {
            // Binding uiState to a local lets each branch use the smart-cast subtype; the when
            // covers the whole sealed class, so a new state has to be handled here.
            when (val state = uiState) {
                is CloudSyncUiState.Loading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is CloudSyncUiState.Success -> {
                    // Each launcher runs only from its click lambda, after start has marked the
                    // operation as running; the import picker lists only application/json
                    // documents, and the export picker opens at no set folder.
                    CloudSyncSuccessContent(
                        state = state,
                        onDriveSelected = model::selectDrive,
                        onUpload = model::uploadToCloud,
                        onDownload = model::downloadFromCloud,
                        onLocalImport = {
                            model.startLocalImport()
                            importLauncher.launch(arrayOf("application/json"))
                        },
                        onLocalExport = {
                            model.startLocalExport()
                            exportLauncher.launch(null)
                        },
                        onClearSyncStatus = model::clearSyncStatus,
                        onClearLocalStatus = model::clearLocalOperationStatus,
                        isTV = isTV,
                        modifier = Modifier.padding(padding)
                    )
                }

                is CloudSyncUiState.Error -> {
                    // Retry calls refreshDrives, which is expected to move the state out of Error.
                    CloudSyncErrorContent(
                        state = state,
                        onRetry = model::refreshDrives,
                        modifier = Modifier.padding(padding)
                    )
                }
            }
        }
    }
}

/**
 * Lays out one scrolling column. It shows the drive picker and transfer row when hasValidDrive is
 * set, or else the add-drive prompt. The tutorial link and the local backup section follow. TV
 * gets larger padding and spacing.
 */
@Composable
private fun CloudSyncSuccessContent(
    state: CloudSyncUiState.Success,
    onDriveSelected: (Drive) -> Unit,
    onUpload: () -> Unit,
    onDownload: () -> Unit,
    onLocalImport: () -> Unit,
    onLocalExport: () -> Unit,
    onClearSyncStatus: () -> Unit,
    onClearLocalStatus: () -> Unit,
    isTV: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(if (isTV) 24.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(if (isTV) 20.dp else 16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        PreferenceCategory(
            title = { Text(text = "Cloud Sync") }
        )

        // WebDAV sync section
        if (state.hasValidDrive) {
            // The choice rests on the hasValidDrive flag, not on whether drives is empty.
            DriveSelectionSection(
                drives = state.drives,
                selectedDrive = state.selectedDrive,
                onDriveSelected = onDriveSelected
            )

            // Operations section
            CloudSyncOperationsSection(
                isUploading = state.isUploading,
                isDownloading = state.isDownloading,
                syncStatus = state.syncStatus,
                onUpload = onUpload,
                onDownload = onDownload,
                onClearStatus = onClearSyncStatus,
                isTV = isTV
            )
        } else {
            AddDriveSection()
        }

        TutorialSection()

        Spacer(modifier = Modifier.height(16.dp))

        PreferenceCategory(
            title = { Text(text = "Local Backup") }
        )

        // Local backup section
        LocalBackupSection(
            state = state.localBackupState,
            onImport = onLocalImport,
            onExport = onLocalExport,
            onClearStatus = onClearLocalStatus,
            isTV = isTV
        )
    }
}

/**
 * Centers the error message above a retry button; the drives and backup state carried by Error are
 * not shown.
 */
@Composable
private fun CloudSyncErrorContent(
    state: CloudSyncUiState.Error,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Error: ${state.message}",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(modifier = Modifier.height(16.dp))
        Button(onClick = onRetry) {
            Text("Retry")
        }
    }
}

/**
 * A read-only dropdown whose field shows the current selection and whose menu lists every drive;
 * choosing one reports it and closes the menu. A drive whose remark is null is labelled by its
 * type's toString instead.
 */
@Composable
private fun DriveSelectionSection(
    drives: List<Drive>,
    selectedDrive: Drive?,
    onDriveSelected: (Drive) -> Unit
) {
    // The open flag is local to this composable and is not saved across configuration changes.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {
        // readOnly together with an empty onValueChange makes the field display-only; the
        // PrimaryNotEditable anchor makes a tap on it toggle the menu.
        OutlinedTextField(
            value = if (selectedDrive != null) {
                selectedDrive.remark ?: selectedDrive.type.toString()
            } else {
                "No drive selected"
            },
            onValueChange = {},
            readOnly = true,
            label = { Text("Select drive") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // An empty drive list opens an empty menu.
            drives.forEach { drive ->
                DropdownMenuItem(
                    text = { Text(drive.remark ?: drive.type.toString()) },
                    onClick = {
                        onDriveSelected(drive)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Both buttons are disabled while either transfer runs, so upload and download cannot overlap from
 * this screen; the running button swaps its icon for a 16 dp spinner.
 */
@Composable
private fun CloudSyncOperationsSection(
    isUploading: Boolean,
    isDownloading: Boolean,
    syncStatus: SyncStatus?,
    onUpload: () -> Unit,
    onDownload: () -> Unit,
    onClearStatus: () -> Unit,
    isTV: Boolean = false
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(if (isTV) 20.dp else 16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Upload button with responsive height
        Button(
            onClick = onUpload,
            modifier = Modifier
                .weight(1f)
                .then(if (isTV) Modifier.height(56.dp) else Modifier),
            enabled = !isUploading && !isDownloading
        ) {
            if (isUploading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .height(16.dp)
                        .width(16.dp)
                )
            } else {
                androidx.compose.material3.Icon(Icons.Outlined.CloudUpload, null)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(stringResource(R.string.to_webdav))
        }

        // Download button with responsive height
        Button(
            onClick = onDownload,
            modifier = Modifier
                .weight(1f)
                .then(if (isTV) Modifier.height(56.dp) else Modifier),
            enabled = !isUploading && !isDownloading
        ) {
            if (isDownloading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .height(16.dp)
                        .width(16.dp)
                )
            } else {
                androidx.compose.material3.Icon(Icons.Outlined.CloudDownload, null)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(stringResource(R.string.from_webdav))
        }
    }

    // Show status
    when (syncStatus) {
        is SyncStatus.Success -> {
            Text(
                text = stringResource(R.string.webdav_sync_success),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
            // Auto-clear success status after 3 seconds
            LaunchedEffect(syncStatus) {
                // The effect is keyed on the status object, so a new Success value restarts the
                // wait, and leaving this branch cancels it, so a replaced status is never cleared
                // by a stale timer.
                delay(3000)
                onClearStatus()
            }
        }

        is SyncStatus.Error -> {
            // An error is not cleared here; it stays until the view model replaces or clears it.
            Text(
                text = stringResource(R.string.webdav_sync_failed) + ": ${syncStatus.message}",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        is SyncStatus.InProgress -> {
            // InProgress shows an inline spinner with a fixed label.
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .height(16.dp)
                        .width(16.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("Syncing...", style = MaterialTheme.typography.bodyMedium)
            }
        }

        // No status shows nothing below the buttons.
        null -> Unit
    }
}

/**
 * Prompt shown in place of the sync controls when the state has no valid drive.
 */
@Composable
private fun AddDriveSection() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("No cloud drives configured", style = MaterialTheme.typography.bodyLarge)
        Spacer(modifier = Modifier.height(8.dp))
        Button(
            onClick = { }
        ) {
            Text("Add Drive")
        }
    }
}

/**
 * Styles the whole tutorial string as a link, and any tap on it opens the tutorial page through
 * the platform URI handler; the tapped offset is ignored.
 */
@Composable
private fun TutorialSection() {
    val uriHandler = LocalUriHandler.current

    val annotatedString = buildAnnotatedString {
        withStyle(
            style = SpanStyle(
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(stringResource(R.string.webdav_sync_tutorial))
        }
    }

    ClickableText(
        text = annotatedString,
        style = MaterialTheme.typography.bodyMedium,
        onClick = {
            uriHandler.openUri("https://docs.app.example/article/iplay-webdav-sync/")
        }
    )
}

/**
 * Mirrors the sync row. Export and import are disabled while either one runs, and the running
 * button shows a spinner. A Success status clears itself after three seconds, while an Error
 * stays.
 */
@Composable
private fun LocalBackupSection(
    state: LocalBackupState,
    onImport: () -> Unit,
    onExport: () -> Unit,
    onClearStatus: () -> Unit,
    isTV: Boolean = false
) {
    // Local backup buttons
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(if (isTV) 20.dp else 16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Export to local button with responsive height
        Button(
            onClick = onExport,
            modifier = Modifier
                .weight(1f)
                .then(if (isTV) Modifier.height(56.dp) else Modifier),
            enabled = !state.exporting && !state.importing
        ) {
            if (state.exporting) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .height(16.dp)
                        .width(16.dp)
                )
            } else {
                androidx.compose.material3.Icon(Icons.Outlined.FileUpload, null)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(stringResource(R.string.to_local))
        }

        // Import from local button with responsive height
        Button(
            onClick = onImport,
            modifier = Modifier
                .weight(1f)
                .then(if (isTV) Modifier.height(56.dp) else Modifier),
            enabled = !state.exporting && !state.importing
        ) {
            if (state.importing) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .height(16.dp)
                        .width(16.dp)
                )
            } else {
                androidx.compose.material3.Icon(Icons.Outlined.FileDownload, null)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(stringResource(R.string.from_local))
        }
    }

    // Show local operation status
    when (val status = state.status) {
        is LocalOperationStatus.Success -> {
            Text(
                text = stringResource(R.string.local_sync_success),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
            // Auto-clear success status after 3 seconds
            LaunchedEffect(status) {
                // Keyed on the status object, with the same restart and cancel behaviour as the
                // sync status timer.
                delay(3000)
                onClearStatus()
            }
        }

        is LocalOperationStatus.Error -> {
            // The message comes straight from the Error status, which can carry the exception's
            // text or a fixed reason.
            Text(
                text = "Local operation failed: ${status.message}",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // No status shows nothing below the buttons.
        null -> Unit
    }
}
