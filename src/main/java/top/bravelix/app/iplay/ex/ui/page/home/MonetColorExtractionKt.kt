/*
 * Picks a theme color from a bitmap and turns it into a translucent tint. extractMonetColor drives
 * the pipeline on a background dispatcher: it makes the pixels readable, runs Palette, scores each
 * swatch with calculateMonetScore, and keeps the best one. It then converts that swatch to HSV,
 * shifts its hue, clamps its saturation and value, and sets an alpha based on luminance.
 * generateMonetGradientColors and isMonetSuitable are separate public helpers that take a color
 * already produced.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.palette.graphics.Palette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Monet取色相关的函数
 */

/**
 * 从图片Bitmap中提取Monet主题色
 */
suspend fun extractMonetColor(bitmap: Bitmap): Color? {
    // Palette generation is CPU-bound, so it runs on Dispatchers.Default and the suspend caller is
    // not blocked.
    return withContext(Dispatchers.Default) {
        // Any exception, from the bitmap copy or from Palette, gives null instead of reaching the
        // caller.
        try {
            // 确保Bitmap不是硬件Bitmap，转换失败时使用原图
            val softwareBitmap = convertToSoftwareBitmap(bitmap) ?: bitmap
            
            // 使用Palette提取颜色
            val palette = Palette.from(softwareBitmap)
                .maximumColorCount(16) // 限制颜色数量
                .generate()
            
            // 选择评分最高的颜色
            val dominantColor = selectMonetBaseColor(palette)
            
            // A null here means the palette produced no swatch at all.
            if (dominantColor != null) {
                // 处理并返回优化后的颜色
                processMonetColor(Color(dominantColor))
            } else {
                null
            }
        } catch (e: Exception) {
            // 如果提取失败，返回null
            null
        }
    }
}

/**
 * 将硬件Bitmap转换为软件可访问的Bitmap
 */
fun convertToSoftwareBitmap(inputBitmap: Bitmap): Bitmap? {
    // Hardware bitmaps cannot have their pixels read, and Palette needs pixel access, so they are
    // copied into an immutable ARGB_8888 bitmap; that copy can return null.
    return if (inputBitmap.config == Bitmap.Config.HARDWARE) {
        inputBitmap.copy(Bitmap.Config.ARGB_8888, false)
    } else {
        // Bitmaps in any other config are returned as they are, not copied.
        inputBitmap
    }
}

/**
 * 选择最适合Monet主题的基础颜色
 */
private fun selectMonetBaseColor(palette: Palette): Int? {
    // 收集所有可用的颜色
    val availableColors = listOfNotNull(
        palette.vibrantSwatch,
        palette.lightVibrantSwatch,
        palette.darkVibrantSwatch,
        palette.mutedSwatch,
        palette.lightMutedSwatch,
        palette.darkMutedSwatch,
        palette.dominantSwatch
    )
    
    // Happens when Palette found no swatch of any kind, so there is nothing to score.
    if (availableColors.isEmpty()) {
        return null
    }
    
    // 为每个颜色计算适合度评分
    val scoredColors = availableColors.map { swatch ->
        val color = Color(swatch.rgb)
        val score = calculateMonetScore(color, swatch.population)
        // The original rgb Int is kept with its score; maxByOrNull returns the first of equal
        // maxima, so on a tie the earlier entry in the list above wins, for example vibrant over
        // dominant.
        Pair(swatch.rgb, score)
    }
    
    // 选择评分最高的颜色
    return scoredColors.maxByOrNull { it.second }?.first
}

/**
 * 计算颜色的Monet适合度评分
 * 考虑因素：饱和度、明度、亮度、像素数量
 */
private fun calculateMonetScore(color: Color, population: Int): Float {
    // The score ranges from 3 to 9; for example saturation 0.5, value 0.6, luminance 0.3 and
    // population 500 give 3+3+2+0.5 = 8.5.
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(color.toArgb(), hsv)
    val saturation = hsv[1]
    val value = hsv[2]
    
    var score = 0f
    
    // 1. 饱和度评分
    score += when {
        // Ranges are checked in order, so 0.5 scores 3 and only values outside 0.3..0.8 can fall
        // to the wider band.
        saturation in 0.3f..0.8f -> 3.0f  // 理想饱和度范围
        saturation in 0.2f..0.9f -> 2.0f  // 可接受范围
        else -> 1.0f
    }
    
    // 2. 明度评分 - 避免过暗或过亮的颜色
    score += when {
        value in 0.4f..0.8f -> 3.0f       // 理想明度范围
        value in 0.3f..0.9f -> 2.0f       // 可接受范围
        else -> 1.0f
    }
    
    // 3. 亮度评分 - 适中亮度最佳
    val luminance = color.luminance()
    score += when {
        luminance in 0.2f..0.7f -> 2.0f
        else -> 1.0f
    }
    
    // 4. 颜色在图片中的影响力 - 基于像素数量，最多1分
    val populationScore = (population.toFloat() / 1000f).coerceAtMost(1.0f)
    score += populationScore
    
    return score
}

/**
 * 对Monet颜色进行处理和优化
 */
private fun processMonetColor(color: Color): Color {
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(color.toArgb(), hsv)
    
    // Hue, saturation and value are adjusted independently; the input array is read and a new one
    // is returned.
    val processedHsv = applyMonetProcessing(hsv)
    val processedColor = android.graphics.Color.HSVToColor(processedHsv)
    
    return Color(processedColor).copy(
        alpha = calculateOptimalAlpha(Color(processedColor))
    )
}

/**
 * 应用Monet算法的颜色处理
 */
private fun applyMonetProcessing(hsv: FloatArray): FloatArray {
    var hue = hsv[0]
    var saturation = hsv[1]
    var value = hsv[2]
    
    // 色相微调
    hue = applyHueHarmonization(hue)
    
    // 饱和度调整，限制在0.2到0.8之间
    saturation = when {
        // Examples: 0.9 becomes 0.63, 0.25 becomes 0.3, and 0.5 becomes 0.425; the clamp then
        // keeps the result within 0.2..0.8.
        saturation > 0.8f -> saturation * 0.7f  // 降低过高饱和度
        saturation < 0.3f -> saturation * 1.2f  // 提升过低饱和度
        else -> saturation * 0.85f              // 轻微调整
    }.coerceIn(0.2f, 0.8f)
    
    // 明度调节，限制在0.3到0.85之间
    value = when {
        // Example: 0.1 becomes 0.15, which the clamp raises to 0.3; 0.95 becomes 0.76.
        value < 0.2f -> value * 1.5f    // 提升过暗颜色
        value > 0.9f -> value * 0.8f    // 降低过亮颜色
        else -> value
    }.coerceIn(0.3f, 0.85f)
    
    return floatArrayOf(hue, saturation, value)
}

/**
 * 按色相区域微调色相，结果保持在0到360度之间
 */
private fun applyHueHarmonization(hue: Float): Float {
    // Boundaries overlap, and the first match wins, so 30 becomes 35. Values of 300 and above take
    // the else branch, so 359 becomes 361, and the wrap below turns it into 1.
    return when {
        // 红色区域微调
        hue in 0f..30f -> hue + 5f
        // 橙色区域保持不变
        hue in 30f..60f -> hue
        // 黄色区域微调
        hue in 60f..120f -> hue - 5f
        // 绿色区域微调
        hue in 120f..180f -> hue + 3f
        // 青色区域保持不变
        hue in 180f..240f -> hue
        // 蓝色区域微调
        hue in 240f..300f -> hue - 3f
        // 紫色区域微调
        else -> hue + 2f
    }.let { if (it < 0f) 360f + it else if (it >= 360f) it - 360f else it }
}

/**
 * 计算最优的Alpha值
 */
private fun calculateOptimalAlpha(color: Color): Float {
    val luminance = color.luminance()
    
    // Alpha is always one of 0.4, 0.3 or 0.25, so the result is a translucent tint.
    return when {
        // 深色，使用较高alpha
        luminance < 0.1f -> 0.4f
        // 浅色，使用较低alpha
        luminance > 0.8f -> 0.25f
        // 中等亮度，使用标准alpha
        else -> 0.3f
    }
}

/**
 * 生成基于Monet颜色的渐变色彩组合
 */
fun generateMonetGradientColors(baseColor: Color): List<Color> {
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(baseColor.toArgb(), hsv)
    
    val gradientColors = mutableListOf<Color>()
    
    // 主色
    gradientColors.add(baseColor)
    
    // 生成相似色变体
    val variants = listOf(
        // 色相偏移
        hsv.copyOf().apply {
            // Example: a hue of 350 becomes 20, with saturation reduced to 80%.
            this[0] = (this[0] + 30f) % 360f
            this[1] *= 0.8f
        },
        // 明度变化
        hsv.copyOf().apply {
            this[1] *= 0.6f
            // Example: value 0.5 becomes 0.6, but 0.8 would become 0.96 and is capped at 0.9.
            this[2] = (this[2] * 1.2f).coerceAtMost(0.9f)
        }
    )
    
    variants.forEach { variantHsv ->
        gradientColors.add(Color(android.graphics.Color.HSVToColor(variantHsv)))
    }
    
    // HSVToColor yields opaque colors, so all three entries (base, shifted hue, lighter) are given
    // the base color's alpha.
    return gradientColors.map { it.copy(alpha = baseColor.alpha) }
}

/**
 * 验证提取的颜色是否适合用作Monet主题色
 */
fun isMonetSuitable(color: Color): Boolean {
    val luminance = color.luminance()
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(color.toArgb(), hsv)
    
    // 检查是否满足Monet色彩的基本要求
    return when {
        // 亮度不能过于极端
        luminance < 0.1f || luminance > 0.9f -> false
        // 饱和度必须高于0.1
        hsv[1] <= 0.1f -> false
        // 明度必须高于0.2
        hsv[2] <= 0.2f -> false
        else -> true
    }
}
