/*
 * Holds a tag's text, one packed color and its index.
 */
package top.bravelix.app.iplay.ex.ui.page.search

data class SuggestionTagConfig(
    val text: String,
    val color: Int,
    val index: Int
)
