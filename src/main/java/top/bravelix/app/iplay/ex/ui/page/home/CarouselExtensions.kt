package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.ui.graphics.Color
import top.bravelix.app.iplay.model.MediaModel

// Extension properties for carousel data access
val MediaModel.backdropUrl: String?
    get() = try {
        // Backdrop is tried before primary, and empty strings count as missing. Any exception also
        // yields null.
        this.image?.backdrop?.takeIf { it.isNotEmpty() }
            ?: this.image?.primary?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

/**
 * Title, then name, then a placeholder, so the result is never empty.
 */
val MediaModel.displayTitle: String
    get() = this.title?.takeIf { it.isNotEmpty() } ?: this.name?.takeIf { it.isNotEmpty() } ?: "Unknown Title"

val MediaModel.metadataText: String
    get() {
        // Year 2020 with genres Drama, Crime, War gives "2020 • Drama, Crime". Empty genres are
        // dropped after taking two, so "", Drama, War shows only Drama.
        return buildString {
            // Year if available
            this@metadataText.productionYear?.let { append(it) }

            // Genre information if available
            this@metadataText.genres?.take(2)?.filter { it.isNotEmpty() }?.joinToString(", ")
                ?.takeIf { it.isNotEmpty() }?.let {
                // The separator is added only after a year, so genres alone have no leading dot.
                if (isNotEmpty()) append(" • ")
                append(it)
            }
        }
    }

val MediaModel.hasRatings: Boolean
    get() = try {
        this.userData != null
    } catch (e: Exception) {
        false
    }

val MediaModel.truncatedOverview: String?
    get() = this.overview?.let {
        // An overview of 121 or more characters becomes 117 characters plus "...", exactly 120.
        if (it.length > 120) "${it.take(117)}..." else it
    }

/**
 * This is also true when only the primary image exists.
 */
val MediaModel.hasBackdropImage: Boolean
    get() = !this.backdropUrl.isNullOrEmpty()

// Helper method to get gradient colors based on media type
val MediaModel.gradientColors: List<Color>
    get() = when (this.type) {
        "Movie" -> listOf(Color(0xFFEF5350), Color(0xFFFF9800)) // Warm colors for movies
        "Episode" -> listOf(Color(0xFF66BB6A), Color(0xFF26A69A)) // Green tones for episodes
        "Series" -> listOf(Color(0xFF42A5F5), Color(0xFFAB47BC)) // Blue to purple for series
        "Audio", "MusicAlbum" -> listOf(Color(0xFFFF7043), Color(0xFFFFB74D)) // Orange tones for music
        else -> listOf(Color(0xFFAB47BC), Color(0xFFEC407A)) // Default gradient
    }
