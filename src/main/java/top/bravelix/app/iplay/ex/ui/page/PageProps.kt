/*
 * Bundles values handed down to pages; today only the content padding.
 */
package top.bravelix.app.iplay.ex.ui.page

import androidx.compose.foundation.layout.PaddingValues

data class PageProps(
    val safeContentPadding: PaddingValues,
)
