/*
 * Shared composable lambdas for the episode grid: two item builders that draw an
 * EpisodeCardSkeleton across the full width, and four card-content lambdas with empty bodies. Each
 * one is a static field through @JvmField, so every caller reuses the same lambda object.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsEpisodeGrid {
  /**
   * Lazy-list item builder that ignores its index and passes true as the skeleton's first
   * argument.
   */
  @JvmField
  internal val lambda_1: @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
    EpisodeCardSkeleton(true, Modifier.fillMaxWidth())
  }
  /**
   * Grid version of lambda_1, passing false instead of true.
   */
  @JvmField
  internal val lambda_2: @Composable LazyGridItemScope.(Int) -> Unit = { index: Int ->
    EpisodeCardSkeleton(false, Modifier.fillMaxWidth())
  }
  /**
   * This and the next three lambdas are identical and empty, so a card given any of them draws
   * nothing inside.
   */
  @JvmField
  internal val lambda_3: @Composable ColumnScope.() -> Unit = {
    // Empty card content
  }
  @JvmField
  internal val lambda_4: @Composable ColumnScope.() -> Unit = {
    // Empty card content
  }
  @JvmField
  internal val lambda_5: @Composable ColumnScope.() -> Unit = {
    // Empty card content
  }
  @JvmField
  internal val lambda_6: @Composable ColumnScope.() -> Unit = {
    // Empty card content
  }
}
