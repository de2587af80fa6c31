/*
 * Wraps content in a Box that runs a suspend refresh action on a pull-down gesture and shows a
 * Material indicator at the top center. The caller owns the isRefreshing flag. The box sets it to
 * true when a pull passes the threshold, then back to false once onRefresh returns and
 * delayAfterRefresh has passed. When a LazyListState is given, both the gesture and the refresh
 * callback work only while the list sits at its very top.
 */
package top.bravelix.app.iplay.ex.presentation.components.pullrefresh

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Box with pull-to-refresh; when a list state is given, pulling only works at the top of the list.
 * @param isRefreshing The state of the refresh
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PullRefreshBox(
    isRefreshing: MutableState<Boolean>,
    onRefresh: suspend () -> Unit,
    modifier: Modifier = Modifier,
    lazyListState: LazyListState? = null,
    refreshThreshold: Dp = 80.dp,
    refreshingOffset: Dp = 72.dp,
    delayAfterRefresh: Long = 800L,
    content: @Composable BoxScope.() -> Unit,
) {

    val scope = rememberCoroutineScope()
    // Is true only at item 0 with scroll offset 0, and false whenever no list state is given, so
    // each use also checks lazyListState == null.
    val showIndicator = remember(lazyListState) {
        derivedStateOf {
            lazyListState != null && (
                    lazyListState.firstVisibleItemIndex == 0 &&
                            lazyListState.firstVisibleItemScrollOffset == 0
                    )
        }
    }

    val pullRefreshState = rememberPullRefreshState(
        isRefreshing.value,
        remember(lazyListState, showIndicator, isRefreshing, scope, onRefresh, delayAfterRefresh) {
            {
                // The top-of-list condition is checked again on release, so a refresh starts only
                // if the list is still at the top.
                if (lazyListState == null || showIndicator.value) {
                    isRefreshing.value = true
                    scope.launch {
                        onRefresh()
                        // Keeps the indicator spinning for delayAfterRefresh ms (800 by default),
                        // even if onRefresh returns at once.
                        delay(delayAfterRefresh)
                        isRefreshing.value = false
                    }
                }
            }
        },
        refreshThreshold,
        refreshingOffset
    )

    Box(
        modifier = modifier
            .pullRefresh(pullRefreshState, lazyListState == null || showIndicator.value),
        contentAlignment = Alignment.TopStart
    ) {
        content()
        // It is declared after content, so it draws on top of it.
        PullRefreshIndicator(
            isRefreshing.value, pullRefreshState,
            Modifier.align(Alignment.TopCenter),
            MaterialTheme.colorScheme.surfaceContainer,
            MaterialTheme.colorScheme.primary,
        )
    }
}
