package top.bravelix.app.iplay.ex.ui.page.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

@Composable
fun <T, ID> rememberSelectionManager(
    items: List<T>,
    getId: (T) -> ID,
    onDeleteItems: suspend (List<T>) -> Pair<Int, Int>,
    onRename: (suspend (T, String) -> Result<Unit>)? = null,
    onChanged: () -> Unit = {}
): SelectionManager<T, ID> {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // onChanged is not a key, so passing a new onChanged lambda alone keeps the earlier manager; a
    // new items list or another keyed callback builds a fresh one.
    return remember(items, getId, onDeleteItems, onRename) {
        SelectionManager(
            itemsProvider = { items },
            getId = getId,
            context = context,
            scope = coroutineScope,
            onDeleteItems = onDeleteItems,
            onRename = onRename,
            onChanged = onChanged
        )
    }
}
