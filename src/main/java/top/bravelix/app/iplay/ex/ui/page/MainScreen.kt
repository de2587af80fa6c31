/*
 * Builds the app's main screen: three tab pages (home, favourites, account), a floating bottom bar
 * and two optional bottom sheets. The page content is drawn inside a layer that records the chosen
 * background (solid colour, image or transparent) beneath it, and every glass-style control in the
 * bar samples that same layer for its blur, vibrancy and lens effects. Tab selection lives in
 * remembered state and is copied into an object-level field, so a later composition starts on the
 * last tab. Bar buttons either change that tab state, open the site menu or nearby sheet, or push
 * screens onto the navigation back stack.
 */
package top.bravelix.app.iplay.ex.ui.page

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.fontscaling.MathUtils
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.navigation3.runtime.NavKey
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.microsoft.fluent.mobile.icons.R as FluentR
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.account.AccountScreen
import top.bravelix.app.iplay.ex.ui.page.home.HomeScreen
import top.bravelix.app.iplay.ex.ui.page.home.NearbyDevicesSheet
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginSheet
import top.bravelix.app.iplay.ex.ui.page.hub.HubScreen
import top.bravelix.app.iplay.ex.ui.page.musicplayer.BottomNowPlayingBar
import top.bravelix.app.iplay.ex.ui.page.musicplayer.MusicPlayerScreen
import top.bravelix.app.iplay.ex.ui.page.search.SearchScreen
import top.bravelix.app.iplay.ex.ui.page.star.StarScreen
import top.bravelix.app.iplay.ex.ui.theme.BackdropMode
import top.bravelix.app.iplay.ex.ui.theme.GlobalThemeManager
import top.bravelix.app.iplay.ex.ui.utils.localBackStack
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

@Serializable
object MainScreen: Screen {
    var persistentSelectedTab = 0

    /**
     * One bottom navigation entry: a label plus the icons used when the tab is or is not selected.
     */
    private data class BottomNavItem(
        val label: String,
        val selectedIcon: ImageVector,
        val unselectedIcon: ImageVector
    )

    /**
     * Wires the shared backdrop, bottom bar state, tab pages and sheets together; all local UI
     * state is remembered here and read by the nested lambdas below.
     */
    @Composable
    override fun Content() {
        val feedback = LocalHapticFeedback.current
        val context = LocalContext.current
        /**
         * Appearance preferences come from Koin; only backdropMode is read, to decide what the
         * shared background is.
         */
        val preferences: AppearancePreferences = koinInject()
        /**
         * The feedback lambda is created once and keeps the haptic feedback and context from the
         * first composition. Each call fires a Compose haptic event and also a direct vibrator
         * pulse, so one tap can produce both.
         */
        val vibrate = remember {
            {
                // Any exception from the haptic call, service lookup or vibration is caught and
                // ignored, so tab clicks still go through when vibration fails.
                try {
                    feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    
                    // From API 31 (Build.VERSION_CODES.S) the default vibrator comes from
                    // VibratorManager; older releases use the deprecated VIBRATOR_SERVICE lookup.
                    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        vibratorManager.defaultVibrator
                    } else {
                        @Suppress("DEPRECATION")
                        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    }
                    
                    // The pulse is only requested when the device reports vibrator hardware.
                    if (vibrator.hasVibrator()) {
                        // One-shot pulse of 25 ms at amplitude 100, on the platform's 1 to 255
                        // amplitude scale.
                        vibrator.vibrate(VibrationEffect.createOneShot(
                            25L, 
                            100
                        ))
                    }
                } catch (e: Exception) {
                }
            }
        }
        val tabIndex = remember { mutableIntStateOf(persistentSelectedTab) }
        var siteMenuExpanded by remember { mutableStateOf(false) }
        var loginSheetShown by remember { mutableStateOf(false) }
        var nearbySheetShown by remember { mutableStateOf(false) }
        /**
         * The store is looked up once and kept across recompositions. The `!!` makes composition
         * throw NullPointerException if the lookup returns null.
         */
        val store = remember { Bean.XGET(IAppStore::class.java) }!!
        /**
         * Navigation back stack from the composition local; the now-playing bar, hub menu item and
         * search button push new screens onto it with add.
         */
        val backStack = localBackStack.current

        /**
         * Runs again each time the tab index changes and stores it in persistentSelectedTab, so
         * re-entering Content restores the tab.
         */
        LaunchedEffect(tabIndex.intValue) {
            persistentSelectedTab = tabIndex.intValue
        }

        val bottomNavItems = listOf(
            BottomNavItem(
                label = stringResource(R.string.menu_home),
                selectedIcon = FluentR.drawable.ic_fluent_home_24_filled.getVector(),
                unselectedIcon = FluentR.drawable.ic_fluent_home_24_filled.getVector()
            ),
            BottomNavItem(
                label = stringResource(R.string.menu_star),
                selectedIcon = FluentR.drawable.ic_fluent_heart_24_filled.getVector(),
                unselectedIcon = FluentR.drawable.ic_fluent_heart_24_filled.getVector()
            ),
            BottomNavItem(
                label = stringResource(R.string.menu_account),
                selectedIcon = FluentR.drawable.ic_fluent_mention_24_filled.getVector(),
                unselectedIcon = FluentR.drawable.ic_fluent_mention_24_filled.getVector()
            )
        )
        // Scaffold 的背景：纯色、图片或透明
        val currentMode by preferences.backdropMode.collectAsState()
        
        /**
         * Chooses the value drawn behind everything. Pure mode gives a Color, Image mode gives the
         * themed bitmap, and any other mode gives Color.Transparent. Its type is left open, so
         * each draw site below checks it with `is Color` and `is ImageBitmap`.
         */
        val sharedBackgroundEntity = when (currentMode) {
            // Only the flow for the active mode is collected; switching mode changes which flow
            // this composition observes.
            BackdropMode.Pure -> GlobalThemeManager.bgColor.collectAsState().value
            // The bitmap flow's current value is used directly; anything that is neither Color nor
            // ImageBitmap draws nothing in the when blocks below.
            BackdropMode.Image -> GlobalThemeManager.bgImage.collectAsState().value
            else -> Color.Transparent
        }

        /**
         * Layer backdrop shared by the page content and all bar controls. Its draw block paints
         * the background entity first, then the recorded content.
         */
        val scaffoldBackdrop = rememberLayerBackdrop {
            when (val entity = sharedBackgroundEntity) {
                is Color -> drawRect(entity)
                is ImageBitmap -> drawImage(entity)
                else -> {}
            }
            // Drawing content after the background keeps pages on top of the colour or image in
            // the captured layer, and the glass controls sample exactly that combined picture.
            drawContent()
        }
        
        // BottomBar 与页面内容共享同一个 backdrop
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            bottomBar = {
                val scope = rememberCoroutineScope()
                val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                val source = remember { MutableInteractionSource() }
                val modifier = Modifier
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .clickable(interactionSource = source, indication = null) {}

                Column(
                    modifier = modifier
                        .padding(
                            horizontal = 32.dp,
                            vertical = if (bottomPadding > 0.dp) 5.dp else 16.dp
                        )
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Now Playing Bar - 使用共享的 backdrop
                    BottomNowPlayingBar(
                        backdrop = scaffoldBackdrop,
                        background = sharedBackgroundEntity,
                        onOpenPlayer = { track ->
                            backStack.add(MusicPlayerScreen(track.id, track.title, false))
                        }
                    )
                    
                    // 48dp strip that places three controls on one baseline: the site/nearby
                    // button at bottom start, the tab pill at bottom centre, and search at bottom
                    // end.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                    ) {
                        // Wrapper for the left button; it also anchors the DropdownMenu, so the
                        // menu opens from this corner.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(bottom = 6.dp)
                        ) {
                            // On the account tab (index 2) this button opens the nearby devices
                            // sheet; on any other tab it opens the site menu. The drawBackdrop
                            // modifier gives it the same glass look as the other bar controls:
                            // vibrancy, 4dp blur and a lens of 16dp and 32dp, then the background
                            // colour at half alpha or the full image drawn on its surface.
                            IconButton(
                                onClick = { if(tabIndex.intValue == 2) {
                                    nearbySheetShown = true
                                }else siteMenuExpanded = true },

                                modifier = Modifier
                                    .drawBackdrop(
                                        backdrop = scaffoldBackdrop,
                                        shape = { CircleShape },
                                        effects = {
                                            vibrancy()
                                            blur(4f.dp.toPx())
                                            lens(16f.dp.toPx(), 32f.dp.toPx())
                                        },
                                        onDrawSurface = {
                                            when (val entity = sharedBackgroundEntity) {
                                                is Color -> drawRect(entity.copy(alpha = 0.5f))
                                                is ImageBitmap -> drawImage(entity)
                                                else -> {}
                                            }
                                        }
                                    )
                                    .size(36.dp),
                                colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                            ) {
                                // Icon and accessibility text follow the same tab test as onClick:
                                // earth icon with the nearby playback title on tab 2, library icon
                                // with the switch-site text elsewhere.
                                Icon(
                                    if(tabIndex.intValue == 2)  FluentR.drawable.ic_fluent_earth_24_filled.getVector()
                                    else FluentR.drawable.ic_fluent_library_24_filled.getVector(),
                                    if(tabIndex.intValue == 2) stringResource(R.string.pref_nearby_playback_title) else stringResource(R.string.switch_site)
                                )
                            }

                            // Combining the flag with the tab check hides the menu as soon as tab
                            // 2 is selected, including through the More item, even though that
                            // handler also clears the flag. The container uses an opaque copy of a
                            // solid background colour, and the theme's surfaceVariant when the
                            // background is an image.
                            DropdownMenu(
                                expanded = siteMenuExpanded && tabIndex.intValue != 2,
                                onDismissRequest = { siteMenuExpanded = false },
                                shape = RoundedCornerShape(12.dp),
                                containerColor = if (sharedBackgroundEntity is Color) sharedBackgroundEntity.copy(alpha = 1f)
                                else MaterialTheme.colorScheme.surfaceVariant,
                                shadowElevation = 0.dp
                            ) {
                                // The current site is read through derivedStateOf inside the menu,
                                // so the store is only queried while the menu is composed.
                                val site by remember { derivedStateOf { store.site } }
                                // A null site list becomes empty, so the loop below renders no
                                // other sites.
                                val sites by remember { derivedStateOf { store.sites ?: emptyList() } }

                                // 当前站点
                                site?.let { model ->
                                    DropdownMenuItem(
                                        text = {
                                            Row(
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                                            ) {
                                                // Server type icon; the current site is tinted with
                                                // the primary colour, while other entries use
                                                // onSurface.
                                                ServerTypeIcon(
                                                    model.serverType,
                                                    MaterialTheme.colorScheme.primary,
                                                    Modifier.size(20.dp)
                                                )
                                                // Name and address stacked; the name falls back to
                                                // the literal "Current Site" when remark is null.
                                                Column {
                                                    Text(
                                                        text = model.remark ?: "Current Site",
                                                        fontWeight = FontWeight.Bold,
                                                        style = MaterialTheme.typography.bodyMedium
                                                    )
                                                    // The base URL is blurred by 10dp unless the site's
                                                    // showSensitive flag is set; a missing endpoint
                                                    // shows an empty line.
                                                    Text(
                                                        text = model.endpoint?.baseUrl ?: "",
                                                        modifier = if (!model.showSensitive) Modifier.then(Modifier.blur(10.dp)) else Modifier,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                        overflow = TextOverflow.Ellipsis,
                                                        maxLines = 1,
                                                        style = MaterialTheme.typography.bodySmall
                                                    )
                                                }
                                                // The checkmark marks this entry as the active site;
                                                // clicking it only closes the menu.
                                                Icon(
                                                    FluentR.drawable.ic_fluent_checkmark_24_filled.getVector(),
                                                    "Selected",
                                                    Modifier.size(16.dp),
                                                    MaterialTheme.colorScheme.onSurfaceVariant
                                                )
                                            }
                                        },
                                        onClick = { siteMenuExpanded = false }
                                    )
                                }

                                // 其他站点，最多显示 5 个
                                sites.filter { it.id != site?.id }.take(5).forEach { other ->
                                    DropdownMenuItem(
                                        text = {
                                            Row(
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                                            ) {
                                                // Entries come from the site list with the current
                                                // site's id removed, capped at five. Clicking one
                                                // calls store.switchSite before closing the menu.
                                                ServerTypeIcon(
                                                    other.serverType,
                                                    MaterialTheme.colorScheme.onSurface,
                                                    Modifier.size(20.dp)
                                                )
                                                // The name falls back to "Site" and is limited to
                                                // one ellipsised line, unlike the current site's
                                                // bold name.
                                                Column {
                                                    Text(
                                                        text = other.remark ?: "Site",
                                                        overflow = TextOverflow.Ellipsis,
                                                        maxLines = 1,
                                                        style = MaterialTheme.typography.bodyMedium
                                                    )
                                                    // Same sensitive-address rule as the current site:
                                                    // blurred at 10dp unless showSensitive is true.
                                                    Text(
                                                        text = other.endpoint?.baseUrl ?: "",
                                                        modifier = if (!other.showSensitive) Modifier.then(Modifier.blur(10.dp)) else Modifier,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                        overflow = TextOverflow.Ellipsis,
                                                        maxLines = 1,
                                                        style = MaterialTheme.typography.bodySmall
                                                    )
                                                }
                                            }
                                        },
                                        onClick = {
                                            store.switchSite(other)
                                            siteMenuExpanded = false
                                        }
                                    )
                                }

                                // More appears only when the list holds over six sites. For
                                // example, 8 sites that include the current one leave 7 others, of
                                // which 5 are shown, so More is added. With 6 sites, the current
                                // one plus 5 others are all listed and More is not shown. Choosing
                                // More closes the menu and switches to tab 2.
                                if (sites.size > 6) {
                                    // Separates the capped site list from the More entry.
                                    HorizontalDivider()
                                    DropdownMenuItem(
                                        text = { Text("More") },
                                        onClick = {
                                            siteMenuExpanded = false
                                            tabIndex.intValue = 2
                                        }
                                    )
                                }

                                // The local media hub: folders, files, playlists, network shares.
                                HorizontalDivider()
                                // Closes the menu before pushing HubScreen, so the menu is not
                                // still expanded on return.
                                DropdownMenuItem(
                                    text = { Text(stringResource(R.string.menu_hub)) },
                                    onClick = {
                                        siteMenuExpanded = false
                                        backStack.add(HubScreen)
                                    }
                                )
                            }
                        }


                        // Search button at the bar's right edge with the same glass treatment; it
                        // pushes SearchScreen onto the back stack.
                        IconButton(
                            onClick = { backStack.add(SearchScreen) },
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(bottom = 6.dp)
                                .drawBackdrop(
                                    backdrop = scaffoldBackdrop,
                                    shape = { CircleShape },
                                    effects = {
                                        vibrancy()
                                        blur(4f.dp.toPx())
                                        lens(16f.dp.toPx(), 32f.dp.toPx())
                                    },
                                    onDrawSurface = {
                                        when (val entity = sharedBackgroundEntity) {
                                            is Color -> drawRect(entity.copy(alpha = 0.5f))
                                            is ImageBitmap -> drawImage(entity)
                                            else -> {}
                                        }
                                    }
                                )
                                .size(36.dp),
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                        ) {
                            Icon(Icons.Filled.Search, stringResource(R.string.search))
                        }


                        // 底部导航栏，按压时放大
                        val interactionSource = remember { Animatable(0f) }
                        // Pill-shaped tab bar, centred at the bottom of the 48dp strip. It grows
                        // while pressed and shares the scaffold backdrop for its glass look.
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start,
                            modifier = Modifier
                                .graphicsLayer {
                                    // The scale is derived from the row's measured width so the
                                    // pill grows by about 16dp overall, whatever the width.
                                    val width = size.width
                                    // 16dp in pixels. At density 2 this is 32px.
                                    val padding = 16.dp.toPx()
                                    // For example, a 200px wide row gives (200 + 32) / 200 = 1.16.
                                    val targetScale = (width + padding) / width
                                    
                                    // The Animatable (named interactionSource) runs from 0 to 1 on
                                    // press. At 0.5 in the example above, the scale is lerp(1,
                                    // 1.16, 0.5) = 1.08. Reading it inside graphicsLayer updates
                                    // only the layer, not the layout.
                                    val scale = MathUtils.lerp(1f, targetScale, interactionSource.value)
                                    // The same factor on both axes keeps the pill's proportions
                                    // while it scales around its centre.
                                    scaleX = scale
                                    scaleY = scale
                                }
                                .drawBackdrop(
                                    backdrop = scaffoldBackdrop,
                                    shape = { CircleShape },
                                    effects = {
                                        vibrancy()
                                        blur(4f.dp.toPx())
                                        lens(16f.dp.toPx(), 32f.dp.toPx())
                                    },
                                    onDrawSurface = {
                                        when (val entity = sharedBackgroundEntity) {
                                            is Color -> drawRect(entity.copy(alpha = 0.5f))
                                            is ImageBitmap -> drawImage(entity)
                                            else -> {}
                                        }
                                    }
                                )
                                .clickable(onClick = {})
                                .pointerInput(scope) {
                                    // Loops once per gesture. Each press animates the scale up and
                                    // each release or cancel animates it back, both launched in
                                    // the bar's coroutine scope so the gesture loop is not
                                    // blocked.
                                    awaitEachGesture {
                                        // requireUnconsumed = false on the Initial pass lets the
                                        // row see a press before the child tab Buttons handle and
                                        // consume it, so it still grows when a tab is tapped.
                                        awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                                        scope.launch { interactionSource.animateTo(1f) }
                                        // Waits on the Initial pass as well, so the release is
                                        // seen even though a child Button consumes it.
                                        waitForUpOrCancellation(PointerEventPass.Initial)
                                        scope.launch { interactionSource.animateTo(0f) }
                                    }
                                }
                                .height(48.dp)
                                .align(Alignment.BottomCenter)
                        ) {
                            bottomNavItems.forEachIndexed { index, item ->
                                Button(
                                    onClick = { vibrate(); tabIndex.intValue = index },
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = if (tabIndex.intValue == index) Color.White.copy(alpha = 0.2f) else Color.Transparent,
                                        contentColor = Color.White
                                    ),
                                    contentPadding = PaddingValues(0.dp),
                                    modifier = Modifier
                                        .padding(horizontal = 2.dp)
                                        .widthIn(max = 56.dp) // 固定最大宽度为 56dp
                                ) {

                                    // Icon over a 9sp label, stacked from the top of the 56dp-max
                                    // button.
                                    Column(
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        verticalArrangement = Arrangement.Top,
                                    ) {
                                        // Chooses the selected or unselected icon from the entry;
                                        // the 3dp offset nudges the icon down within the button.
                                        Icon(
                                            imageVector = if (tabIndex.intValue == index) item.selectedIcon else item.unselectedIcon,
                                            contentDescription = item.label,
                                            modifier = Modifier
                                                .padding(vertical = 0.dp)
                                                .offset(y = 3.dp)
                                        )
                                        // Centred label that also serves as the icon's content
                                        // description.
                                        Text(
                                            text = item.label,
                                            fontSize = 9.sp,
                                            textAlign = TextAlign.Center,
                                            modifier = Modifier.padding(vertical = 0.dp)
                                        )

                                    }
                                }
                            }
                        }

                    }
                }
            },
            containerColor = Color.Transparent
        ) { padding ->
            // padding is the paddingValues provided by the current Scaffold (bottom bar height)
            
            // Render content inside a transparent Box that provides the shared backdrop for children.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .layerBackdrop(scaffoldBackdrop)
            ) {
                // Gives the tab pages the Scaffold's inner padding through LocalPageProps, so they
                // can keep content clear of the bottom bar while still drawing behind it.
                CompositionLocalProvider(
                    LocalPageProps provides PageProps(padding)
                ) {
                    // Only indices 0, 1 and 2 map to a page; any other value in tabIndex, for
                    // instance one written into persistentSelectedTab, renders an empty content
                    // area.
                    when(tabIndex.intValue) {
                        0 -> HomeScreen.Content()
                        1 -> StarScreen.Content()
                        2 -> AccountScreen.Content()
                    }
                }
            }
        }

        /**
         * Composed outside the Scaffold so the sheet sits above the bar and pages; adding a site
         * only hides the sheet.
         */
        if (loginSheetShown) {
            SiteLoginSheet(
                onDismiss = { loginSheetShown = false },
                onSiteAdded = { site ->
                    loginSheetShown = false
                }
            )
        }

        /**
         * Shown by the left bar button on the account tab and hidden again when the sheet reports
         * dismissal.
         */
        if (nearbySheetShown) {
            NearbyDevicesSheet(
                onDismiss = { nearbySheetShown = false }
            )
        }
    }
}
