/*
 * Suspends while the pager animates to index, leaving auto-scroll state untouched.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
