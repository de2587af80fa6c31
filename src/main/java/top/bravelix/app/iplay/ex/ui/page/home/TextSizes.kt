package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Text size tokens for title, metadata and description.
 */
data class TextSizes(
    val title: Int,
    val metadata: Int,
    val description: Int,
)
