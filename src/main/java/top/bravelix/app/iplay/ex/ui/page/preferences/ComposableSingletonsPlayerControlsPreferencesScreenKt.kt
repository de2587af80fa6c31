/*
 * Holds four fixed composable lambdas for a layout preferences screen: a title, a back-arrow icon,
 * a reset icon and a preview label, which resolve their strings at composition time. Keeping them
 * as fields lets callers pass the same instances on every recomposition.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.bravelix.app.iplay.R

internal object ComposableSingletonsPlayerControlsPreferencesScreenKt {
	@JvmField val lambda1432835762: @Composable () -> Unit = {
		Text(text = stringResource(id = R.string.pref_layout_title))
	}
	/**
	 * A null content description leaves the back arrow without a spoken label.
	 */
	@JvmField val lambda1698319324: @Composable () -> Unit = {
		Icon(Icons.AutoMirrored.Outlined.ArrowBack, null)
	}
	/**
	 * Unlike the back arrow, the reset icon gets a content description from resources.
	 */
	@JvmField val lambda431726235: @Composable () -> Unit = {
		Icon(Icons.Outlined.Restore, stringResource(id = R.string.pref_layout_reset_default))
	}
	@JvmField val lambda2043336624: @Composable () -> Unit = {
		Text(text = stringResource(id = R.string.pref_layout_preview))
	}
}
