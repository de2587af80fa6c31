/*
 * Sets the controller's user-interacting flag, animates the pager to index, then calls
 * pauseForInteraction only once the suspended scroll returns.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.pager.PagerState

suspend fun scrollAndPause1(autoScrollController: AutoScrollController, pagerState: PagerState, index: Int) {
    autoScrollController.setUserInteracting(true)
    pagerState.animateScrollToPage(index)
    autoScrollController.pauseForInteraction()
}
