package top.bravelix.app.iplay.ex.ui.page.selection

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    val currentItems by rememberUpdatedState(items)

    // onChanged is not a key, so passing a new onChanged lambda alone keeps the earlier manager;
    // another keyed callback builds a fresh one, while a new items list is read by the same manager.
    return remember(getId, onDeleteItems, onRename) {
        SelectionManager(
            itemsProvider = { currentItems },
            getId = getId,
            context = context,
            scope = coroutineScope,
            onDeleteItems = onDeleteItems,
            onRename = onRename,
            onChanged = onChanged
        )
    }
}

/**
 * Multi-selection over a list whose items may change: the selection is kept as ids, so it
 * survives a reload, and items that left the list drop out of selectedItems.
 */
class SelectionManager<T, ID>(
    private val itemsProvider: () -> List<T>,
    private val getId: (T) -> ID,
    private val context: Context,
    private val scope: CoroutineScope,
    private val onDeleteItems: suspend (List<T>) -> Pair<Int, Int>,
    private val onRename: (suspend (T, String) -> Result<Unit>)? = null,
    private val onChanged: () -> Unit = {},
) {
    // Snapshot state, so composables reading the selection recompose when it changes.
    private var selectedIds by mutableStateOf(emptySet<ID>())

    @get:JvmName("selectedItemsList")
    val selectedItems: List<T>
        get() = itemsProvider().filter { getId(it) in selectedIds }

    fun getSelectedItems(): List<T> = selectedItems

    val selectedCount: Int get() = selectedItems.size
    val isInSelectionMode: Boolean get() = selectedIds.isNotEmpty()
    val isSingleSelection: Boolean get() = selectedCount == 1

    fun isSelected(item: T): Boolean = getId(item) in selectedIds

    fun toggle(item: T) {
        val id = getId(item)
        selectedIds = if (id in selectedIds) selectedIds - id else selectedIds + id
    }

    fun selectAll() {
        selectedIds = itemsProvider().map(getId).toSet()
    }

    fun invertSelection() {
        selectedIds = itemsProvider().map(getId).filterNot { it in selectedIds }.toSet()
    }

    fun clear() {
        selectedIds = emptySet()
    }

    /** Hands the selection to onDeleteItems, then leaves selection mode and reports the change. */
    fun deleteSelected() {
        val items = selectedItems
        if (items.isEmpty()) return
        scope.launch {
            onDeleteItems(items)
            clear()
            onChanged()
        }
    }
}
