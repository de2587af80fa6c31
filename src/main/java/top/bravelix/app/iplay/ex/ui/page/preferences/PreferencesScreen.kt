/*
 * Shows the top-level settings menu: a top app bar with a back button, above a scrolling list of
 * entries that each open a settings subpage. Navigation goes through the back stack taken from
 * LocalBackStack, which is read once at the start of Content. Each entry appends its screen object
 * to that stack, and the back button removes the last element. The list sits inside
 * ProvidePreferenceLocals so the preference rows can find the composition locals they read. The
 * Scaffold's inner padding keeps the list below the app bar.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.preference
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

@Serializable
object PreferencesScreen: Screen {
    @Composable
    override fun Content() {
        // Read here because composition locals can only be read during composition. The click
        // lambdas below capture this value and use it later, outside composition.
        val backstack = LocalBackStack.current
        // A transparent container lets whatever is drawn behind the page show through instead of a
        // filled background.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                CustomTopAppBar(
                    title = {
                        Text(stringResource(R.string.player_page))
                    }, navigationIcon = {
                        IconButton(
                            onClick = {
                                backstack.removeLastOrNull()
                            }
                        ) {
                            // Back arrow for the button whose click pops the last back stack
                            // entry. It uses removeLastOrNull, which leaves an empty list
                            // untouched instead of throwing.
                            Icon(painterResource(R.drawable.ic_back), contentDescription = "")
                        }
                    }
                )
            }
        ) {
            // Supplies the locals read by the preference library's composables. It must therefore
            // wrap the LazyColumn whose items call preference.
            ProvidePreferenceLocals {
                // padding(it) applies the Scaffold content padding, so the first row is not drawn
                // under the top bar.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(it)
                ) {
                    // Each preference call adds one lazy list item, and its key must be unique
                    // within this list. The click appends the target screen object to the end of
                    // the back stack, the same end the back button removes from.
                    preference(
                        key = "appearance",
                        title = {
                            Text(stringResource(R.string.pref_appearance_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_appearance_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_pref_appearance), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(AppearancePreferencesScreen)
                        }
                    )

                    // Opens PlayerPreferencesScreen, the page with the kernel, speed, nearby
                    // playback, seeking, gesture, control and display rows.
                    preference(
                        key = "player",
                        title = {
                            Text(stringResource(R.string.pref_player_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_player_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_settings), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(PlayerPreferencesScreen)
                        }
                    )

                    // Opens PlayerControlsPreferencesScreen. This is a different object from the
                    // player page above, even though that page has its own controls category.
                    preference(
                        key = "player_controls",
                        title = {
                            Text(stringResource(R.string.pref_player_controls_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_player_controls_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_pref_preview), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(PlayerControlsPreferencesScreen)
                        }
                    )

                    // Same shape as the entries above: a key, title and summary strings, an icon,
                    // and a click that pushes one screen object.
                    preference(
                        key = "folders",
                        title = {
                            Text(stringResource(R.string.pref_folders_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_folders_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_folder), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(FoldersPreferencesScreen)
                        }
                    )

                    // Opens GesturePreferencesScreen. Its key lives in this list only, so it does
                    // not clash with the gestures category key on the player page.
                    preference(
                        key = "gesture",
                        title = {
                            Text(stringResource(R.string.pref_gesture_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_gesture_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_system_navbar), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(GesturePreferencesScreen)
                        }
                    )

                    preference(
                        key = "decoder",
                        title = {
                            Text(stringResource(R.string.pref_decoder_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_decoder_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_pref_format), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(DecoderPreferencesScreen)
                        }
                    )

                    preference(
                        key = "subtitles",
                        title = {
                            Text(stringResource(R.string.pref_subtitle_setting_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_subtitle_setting_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_subtitle), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(SubtitlesPreferencesScreen)
                        }
                    )

                    preference(
                        key = "audio",
                        title = {
                            Text(stringResource(R.string.pref_audio_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_audio_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_pref_audio), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(AudioPreferencesScreen)
                        }
                    )

                    preference(
                        key = "cloud_sync",
                        title = {
                            Text(stringResource(R.string.pref_cloud_sync_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_cloud_sync_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_pref_sync), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(CloudSyncPreferencesScreen)
                        }
                    )

                    preference(
                        key = "advanced",
                        title = {
                            Text(stringResource(R.string.pref_advanced_title))
                        },
                        summary = {
                            Text(stringResource(R.string.pref_advanced_summary))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_pref_advanced), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(AdvancedPreferencesScreen)
                        }
                    )

                    // The title and summary each join two resource strings with a single space. In
                    // both, the app name follows the about text.
                    preference(
                        key = "about",
                        title = {
                            Text(stringResource(R.string.about) + " " + stringResource(R.string.app_name))
                        },
                        summary = {
                            Text(stringResource(R.string.about_summary) + " " + stringResource(R.string.app_name))
                        },
                        icon = {
                            Icon(painterResource(R.drawable.ic_app_info), contentDescription = "")
                        },
                        onClick = {
                            backstack.add(AboutScreen)
                        }
                    )
                }
            }
        }
    }
}
