/*
 * Sets up the app's Koin dependency graph and chooses how uncaught exceptions are handled. The
 * companion's config(context) builds the Koin configuration. The instance reads
 * AdvancedPreferences through injection, so Koin must be started with that configuration before
 * any member is used. handleCrash reads verboseLogging and takes one of two paths. Either it
 * installs a process-wide handler that leads to CrashActivity, or it keeps the main thread running
 * and shows a toast through handleByEnvironment. sharedKV picks a key-value storage implementation
 * from the kvImpl preference.
 */
package top.bravelix.app.iplay

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.dsl.koinConfiguration
import org.slf4j.Logger
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.bean.factory.IKVStorageFactory
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.di.databaseModule
import top.bravelix.app.iplay.ex.di.fileManagerModule
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.di.networkModule
import top.bravelix.app.iplay.ex.di.preferencesModule
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.presentation.crash.CrashActivity
import top.bravelix.app.iplay.ex.presentation.crash.GlobalExceptionHandler
import top.bravelix.app.iplay.module.Bean

class AppHelper : KoinComponent {
    /**
     * Both properties are delegated and resolve on first access, so the injection behind config
     * runs only when a method first reads it.
     */
    val log: Logger by logger()
    val config: AdvancedPreferences by inject()

    companion object {
        // Only builds the configuration and leaves starting Koin to the caller; androidContext is
        // what lets the four modules obtain a Context.
        fun config(context: Context) = koinConfiguration {
            androidContext(context)
            modules(preferencesModule, databaseModule, fileManagerModule, networkModule)
        }
    }

    fun sharedKV(): IKVStorage {
        // The implementation is chosen from kvImpl's value at each call, so a changed preference
        // applies to later calls.
        return IKVStorageFactory.create(config.kvImpl.get())
    }

    fun handleCrash(context: Context) {
        // The two paths are exclusive: with verboseLogging on, exceptions reach the crash screen,
        // otherwise the main thread absorbs them.
        if (config.verboseLogging.get()) {
            this.crash(context)
            return
        }
        this.nonCrash()
    }

    fun crash(applicationContext: Context) {
        // Setting the default handler covers every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(
            GlobalExceptionHandler(
                applicationContext,
                CrashActivity::class.java
            )
        )
    }

    // Keeps the main looper running after an uncaught exception instead of crashing the app
    fun nonCrash() {
        // The posted block runs on the main thread and calls Looper.loop() again from inside it,
        // so the main queue is drained by this nested loop from then on. An exception from any
        // message escapes loop(), lands in the catch, and the while loop re-enters loop() to keep
        // processing.
        Handler(Looper.getMainLooper()).post {
            while (true) {
                try {
                    Looper.loop()
                } catch (e: Throwable) {
                    log.error("main thread exception: ${e.message}")
                    // A toast is shown only when Bean.XGET returns a value for MainActivity; with
                    // null the error is only logged.
                    Bean.XGET(MainActivity::class.java)?.run {
                        e.handleByEnvironment(this)
                    }
                }
            }
        }
    }

}
