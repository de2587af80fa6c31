/*
 * Registers the app's preference groups with Koin as singletons that share one PreferenceStore
 * built on the application context.
 */
package top.bravelix.app.iplay.ex.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.AudioPreferences
import top.bravelix.app.iplay.ex.preferences.DecoderPreferences
import top.bravelix.app.iplay.ex.preferences.FoldersPreferences
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences
import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

val preferencesModule = module {
    // Koin resolves get when an instance is created, so the definition order doesn't matter. Every
    // group below receives this same store instance, so all their settings share its storage.
    single { PreferenceStore(androidContext()) }
    single { AppearancePreferences(get()) }
    single { PlayerPreferences(get()) }
    single { AdvancedPreferences(get()) }
    single { AudioPreferences(get()) }
    single { DecoderPreferences(get()) }
    single { SubtitlesPreferences(get()) }
    single { FoldersPreferences(get()) }
    single { GesturePreferences(get()) }
}
