/*
 * Provides remove-circle and add-circle icons as composable lambdas, two of each. The two pairs
 * have identical content but are separate vals, so each is its own instance.
 */
package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared decrement and increment icons of the numeric choosers.
object `ComposableSingletons$OutlinedNumericChooserKt` {
    /**
     * Every icon here passes a null content description, so accessibility services treat it as
     * decorative and announce nothing for it.
     */
    internal val `lambda$_1689229389`: @Composable () -> Unit = {
        Icon(Icons.Filled.RemoveCircle, contentDescription = null)
    }

    internal val `lambda$220924074`: @Composable () -> Unit = {
        Icon(Icons.Filled.AddCircle, contentDescription = null)
    }

    /**
     * Draws the same icon as the first remove lambda but is a distinct instance.
     */
    internal val `lambda$_851476743`: @Composable () -> Unit = {
        Icon(Icons.Filled.RemoveCircle, contentDescription = null)
    }

    internal val `lambda$_1736361744`: @Composable () -> Unit = {
        Icon(Icons.Filled.AddCircle, contentDescription = null)
    }
}
