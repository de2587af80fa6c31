/*
 * Shows a crash screen built with Compose from one stack-trace string taken from the launching
 * intent. onCreate reads and logs the trace once, then the layout passes that same string to the
 * copy, email and share helpers, and each of them hands it to a system service or another app. Two
 * buttons act on app state instead: one deletes each database that databaseList reports, and the
 * other relaunches the app's launch activity in a fresh task and closes this screen.
 */
package top.bravelix.app.iplay.ex.presentation.crash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import org.slf4j.Logger
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.theme.iPlayTheme
import top.bravelix.app.iplay.ex.ui.utils.getLocalized

/**
 * Declared at top level, so one logger serves the whole file rather than one per activity
 * instance.
 */
private val log: Logger by logger()

/**
 * Shows the stack trace GlobalExceptionHandler passed on, with ways to copy or share it and to start
 * the app again.
 */
class CrashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which orEmpty turns into an empty string, so the screen
        // still opens with an empty log box, and copy, email and share send that empty text.
        val trace = intent.getStringExtra(GlobalExceptionHandler.EXTRA_STACK_TRACE).orEmpty()
        // Logged before setContent, so the trace reaches the log even if building the UI fails.
        log.error("Showing crash screen:\n$trace")
        setContent {
            // Not the settings' dark mode: the crash may have come from the settings or their wiring.
            iPlayTheme(darkTheme = isSystemInDarkTheme()) {
                Scaffold(topBar = { CustomTopAppBar({ Text(getLocalized(R.string.crash_screen_title)) }) }) { padding ->
                    Column(
                        modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(stringResource(R.string.crash_screen_subtitle))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) makes the heading take the row's spare width, which
                            // pushes the two icon buttons to the right edge.
                            Text(
                                stringResource(R.string.crash_screen_logs_title),
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.weight(1f),
                            )
                            // Copy and email use the whole trace captured in onCreate, not any
                            // text the user selected.
                            IconButton(onClick = { copyTrace(trace) }) {
                                Icon(Icons.Default.ContentCopy, contentDescription = null)
                            }
                            IconButton(onClick = { emailTrace(trace) }) {
                                Icon(Icons.Default.Email, contentDescription = null)
                            }
                        }
                        // weight(1f) gives the log box whatever height the column has left after
                        // the fixed rows, and the two separate scroll states let long traces and
                        // long lines scroll inside it rather than stretching the layout.
                        SelectionContainer(
                            modifier = Modifier.weight(1f).fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                                .horizontalScroll(rememberScrollState()),
                        ) {
                            Text(trace, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                        }
                        Text(stringResource(R.string.crash_screen_database_hint), style = MaterialTheme.typography.bodySmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Passed as function references, so these two run on click without the
                            // trace.
                            OutlinedButton(onClick = ::deleteDatabases) {
                                Text(stringResource(R.string.crash_screen_fix_crash))
                            }
                            OutlinedButton(onClick = { shareTrace(trace) }) {
                                Text(stringResource(R.string.crash_screen_share))
                            }
                            Button(onClick = ::restart) {
                                Text(stringResource(R.string.crash_screen_restart))
                            }
                        }
                    }
                }
            }
        }
    }

    private fun copyTrace(trace: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is labelled with the crash screen title, and only the trace goes into the clip
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.crash_screen_title), trace))
    }

    private fun shareTrace(trace: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.crash_screen_title))
            .putExtra(Intent.EXTRA_TEXT, trace)
        // The chooser makes the user pick a target each time; any app that takes ACTION_SEND with
        // text/plain can receive the trace.
        startActivity(Intent.createChooser(send, getString(R.string.crash_screen_share)))
    }

    private fun emailTrace(trace: String) {
        // ACTION_SENDTO with a bare mailto: URI is aimed at mail apps with no recipient filled in;
        // the subject and body come from the extras.
        val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.crash_screen_title))
            .putExtra(Intent.EXTRA_TEXT, trace)
        // If no app handles mailto:, startActivity throws; runCatching turns that into a warning
        // log so the crash screen itself keeps running.
        runCatching { startActivity(email) }.onFailure { log.warn("No mail app", it) }
    }

    // A broken database is the usual cause of a crash at every start; the app rebuilds it empty.
    private fun deleteDatabases() {
        // Each name from databaseList is deleted, and the toast shows once afterwards, even when
        // the list was empty.
        databaseList().forEach { deleteDatabase(it) }
        Toast.makeText(this, R.string.crash_screen_database_deleted, Toast.LENGTH_SHORT).show()
    }

    private fun restart() {
        // getLaunchIntentForPackage can return null, for example when the app has no launcher
        // activity; then nothing is started and the activity only finishes.
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            // NEW_TASK with CLEAR_TASK clears the activities left in the app's task, so the app
            // starts again from its launch screen.
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        // Runs whether or not a launch intent was found, so the restart button always closes this
        // screen.
        finish()
    }
}
