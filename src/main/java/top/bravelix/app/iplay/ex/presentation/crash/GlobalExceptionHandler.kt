package top.bravelix.app.iplay.ex.presentation.crash

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import top.bravelix.app.iplay.ex.di.logger
import kotlin.system.exitProcess

/**
 * Shows [targetActivity] with the stack trace of any uncaught exception, then ends the process as
 * Android's own handler would.
 */
class GlobalExceptionHandler(
    private val context: Context,
    private val targetActivity: Class<*>,
) : Thread.UncaughtExceptionHandler {
    private val log by logger()

    // The one installed before this (the platform's), for when the crash screen can't be started.
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        log.error("Uncaught exception in thread ${thread.name}", throwable)
        try {
            val intent = Intent(context, targetActivity)
                .putExtra(EXTRA_STACK_TRACE, throwable.stackTraceToString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            log.error("Could not start the crash screen", e)
            previousHandler?.uncaughtException(thread, throwable)
            return
        }
        Process.killProcess(Process.myPid())
        // Robolectric runs the app inside the test JVM: there killProcess is only recorded, and exiting
        // would end the tests.
        if (Build.FINGERPRINT != "robolectric") exitProcess(10)
    }

    companion object {
        const val EXTRA_STACK_TRACE = "stack_trace"
    }
}
