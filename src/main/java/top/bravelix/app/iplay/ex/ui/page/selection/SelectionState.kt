package top.bravelix.app.iplay.ex.ui.page.selection

/**
 * An immutable multi-selection of ids: each change returns a new state, so it can sit in Compose state.
 */
data class SelectionState<T>(val selectedIds: Set<T> = emptySet()) {
    val isInSelectionMode: Boolean get() = selectedIds.isNotEmpty()
    val selectedCount: Int get() = selectedIds.size

    fun toggleSelection(id: T) = copy(selectedIds = if (id in selectedIds) selectedIds - id else selectedIds + id)

    fun selectAll(ids: List<T>) = copy(selectedIds = ids.toSet())

    fun invertSelection(ids: List<T>) = copy(selectedIds = ids.filterNot { it in selectedIds }.toSet())

    fun clear() = copy(selectedIds = emptySet())
}
