/*
 * Three composables nest around the episode list: DensityAwareEpisodeScreen picks a padding from
 * screen density and calls ThemeAwareEpisodeScreen, which logs the dark theme setting and calls
 * ConfigurationAwareEpisodeScreen. That one snapshots width, height, orientation, density and
 * theme into a ConfigurationState, logs it, and chooses a layout branch. Every branch, including
 * the two private layout wrappers, ends in EpisodeScreenContent with the same six arguments, so
 * the branches differ only in which function is called.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import android.content.res.Configuration
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.ui.page.episode.EpisodeScreenContent
import top.bravelix.app.iplay.util.DeviceUtil

/**
 * One file-level logger, shared by the theme and configuration composables for their debug
 * messages.
 */
private val log by logger()

/**
 * 配置变化感知的集数屏幕
 */
@Composable
fun ConfigurationAwareEpisodeScreen(
    seriesId: String,
    seasonId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read from composition locals, so a configuration or density change recomposes this function
    // with fresh values.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isDarkTheme = isSystemInDarkTheme()
    
    // 使用remember来缓存配置信息，避免不必要的计算
    val configState = remember(
        configuration.screenWidthDp,
        configuration.screenHeightDp,
        configuration.orientation,
        density.density,
        isDarkTheme
    ) {
        // Rebuilt only when one of the five remember keys changes. Because it is a data class,
        // instances with equal fields compare equal, which is what the LaunchedEffect below keys
        // on.
        ConfigurationState(
            screenWidth = configuration.screenWidthDp,
            screenHeight = configuration.screenHeightDp,
            orientation = configuration.orientation,
            density = density.density,
            isDarkTheme = isDarkTheme
        )
    }
    
    // 记录配置变化
    LaunchedEffect(configState) {
        // Runs on first composition as well as after each change, so the first message reports the
        // starting configuration, not a change.
        log.debug("Configuration changed: ${configState.screenWidth}x${configState.screenHeight}, " +
                "orientation=${configState.orientation}, density=${configState.density}, " +
                "darkTheme=${configState.isDarkTheme}")
    }
    
    // 根据配置变化调整UI
    when {
        // Order matters: this check runs before the TV check, so any landscape screen of 900dp or
        // more takes this branch even on a TV. For example, 960x540 landscape goes here, while an
        // 800dp-wide landscape screen falls through to the TV check.
        configState.screenWidth >= 900 && configState.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
            // 大屏幕横屏布局
            LargeScreenEpisodeLayout(
                seriesId = seriesId,
                seasonId = seasonId,
                title = title,
                onNavigateBack = onNavigateBack,
                onNavigateToPlayer = onNavigateToPlayer,
                modifier = modifier
            )
        }
        // Reached only when the large-landscape condition is false. Otherwise the standard layout
        // is used.
        DeviceUtil.isTV -> {
            // TV布局
            TVEpisodeLayout(
                seriesId = seriesId,
                seasonId = seasonId,
                title = title,
                onNavigateBack = onNavigateBack,
                onNavigateToPlayer = onNavigateToPlayer,
                modifier = modifier
            )
        }
        else -> {
            // 标准布局
            EpisodeScreenContent(
                seriesId = seriesId,
                seasonId = seasonId,
                title = title,
                onNavigateBack = onNavigateBack,
                onNavigateToPlayer = onNavigateToPlayer,
                modifier = modifier
            )
        }
    }
}

/**
 * 大屏幕横屏集数布局
 */
@Composable
private fun LargeScreenEpisodeLayout(
    seriesId: String,
    seasonId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Passes every argument straight through to EpisodeScreenContent, so the output matches the
    // standard branch.
    EpisodeScreenContent(
        seriesId = seriesId,
        seasonId = seasonId,
        title = title,
        onNavigateBack = onNavigateBack,
        onNavigateToPlayer = onNavigateToPlayer,
        modifier = modifier
    )
}

/**
 * TV集数布局
 */
@Composable
private fun TVEpisodeLayout(
    seriesId: String,
    seasonId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Also a direct pass-through to EpisodeScreenContent with unchanged arguments.
    EpisodeScreenContent(
        seriesId = seriesId,
        seasonId = seasonId,
        title = title,
        onNavigateBack = onNavigateBack,
        onNavigateToPlayer = onNavigateToPlayer,
        modifier = modifier
    )
}

/**
 * 配置状态数据类
 */
data class ConfigurationState(
    val screenWidth: Int,
    val screenHeight: Int,
    val orientation: Int,
    val density: Float,
    val isDarkTheme: Boolean
)

/**
 * 主题感知的集数屏幕
 */
@Composable
fun ThemeAwareEpisodeScreen(
    seriesId: String,
    seasonId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    /**
     * Read here independently of the read inside ConfigurationAwareEpisodeScreen, so a theme
     * switch is logged by both.
     */
    val isDarkTheme = isSystemInDarkTheme()
    
    // 记录主题变化
    LaunchedEffect(isDarkTheme) {
        // Like the configuration log, this also fires on first composition with the initial theme.
        log.debug("Theme changed to: ${if (isDarkTheme) "Dark" else "Light"}")
    }
    
    // 使用ConfigurationAwareEpisodeScreen来处理配置变化
    ConfigurationAwareEpisodeScreen(
        seriesId = seriesId,
        seasonId = seasonId,
        title = title,
        onNavigateBack = onNavigateBack,
        onNavigateToPlayer = onNavigateToPlayer,
        modifier = modifier
    )
}

/**
 * 密度感知的集数屏幕
 * 根据屏幕密度调整内边距
 */
@Composable
fun DensityAwareEpisodeScreen(
    seriesId: String,
    seasonId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The padding is remembered against density.density only, and it is applied to the modifier
    // before passing it down. It therefore wraps whichever layout branch is chosen further in.
    val density = LocalDensity.current
    
    // 根据密度调整内边距大小
    val adaptivePadding = remember(density.density) {
        val basePadding = 16.dp
        when {
            // Bounds are inclusive and checked top-down: density 1.0 gives 12dp, exactly 2.0 gives
            // 20dp, 2.75 gives 24dp, and anything above 3.0, such as 3.5, gives 28dp.
            density.density <= 1.0f -> basePadding * 0.75f
            density.density <= 1.5f -> basePadding
            density.density <= 2.0f -> basePadding * 1.25f
            density.density <= 3.0f -> basePadding * 1.5f
            else -> basePadding * 1.75f
        }
    }
    
    // 使用ThemeAwareEpisodeScreen来处理主题变化
    ThemeAwareEpisodeScreen(
        seriesId = seriesId,
        seasonId = seasonId,
        title = title,
        onNavigateBack = onNavigateBack,
        onNavigateToPlayer = onNavigateToPlayer,
        modifier = modifier.padding(adaptivePadding)
    )
}
