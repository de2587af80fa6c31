/*
 * Declares static composition locals that supply page props and page style to the pages beneath a
 * provider. When no provider is present, pages get zero padding and no background brush.
 */
@file:JvmName("PagePropsKt")

package top.bravelix.app.iplay.ex.ui.page

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

val LocalPageProps = staticCompositionLocalOf {
    PageProps(
        safeContentPadding = PaddingValues(0.dp)
    )
}

val LocalPageStyle = staticCompositionLocalOf {
    return@staticCompositionLocalOf PageStyle(
        bgBrush = null
    )
}
