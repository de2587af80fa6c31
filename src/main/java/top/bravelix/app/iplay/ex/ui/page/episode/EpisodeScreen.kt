/*
 * Validates three navigation arguments before showing an episode list for one season, and is
 * serializable so it can sit on the back stack. Content runs validateParameters on each
 * composition, then renders either EpisodeScreenContent or EpisodeParameterErrorScreen. Both
 * branches pop this same entry from LocalBackStack when the user goes back.
 */
package top.bravelix.app.iplay.ex.ui.page.episode

import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.episode.components.EpisodeParameterErrorScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

@Serializable
data class EpisodeScreen(
    val seriesId: String,
    val seasonId: String,
    val title: String,
) : Screen {
    @Composable
    override fun Content() {
        // Read during composition so both back lambdas capture the same stack, and this inside
        // them is the screen entry.
        val stack = LocalBackStack.current
        
        val parameterValidation = validateParameters()
        
        if (parameterValidation.isValid) {
            EpisodeScreenContent(
                seriesId = seriesId,
                seasonId = seasonId,
                title = title,
                onNavigateBack = {
                    stack.remove(this)
                },
                onNavigateToPlayer = { episodeId ->
                    // No action is taken here
                }
            )
        } else {
            EpisodeParameterErrorScreen(
                errorMessage = parameterValidation.errorMessage,
                onBack = {
                    stack.remove(this)
                }
            )
        }
    }
    
    private fun validateParameters(): ParameterValidationResult {
        // Checks run in order and the first failure wins: with seriesId "" and seasonId "a b",
        // only the empty series ID message is reported.
        return when {
            seriesId.isBlank() -> ParameterValidationResult(
                isValid = false,
                errorMessage = "Series ID is required but was empty",
            )
            seasonId.isBlank() -> ParameterValidationResult(
                isValid = false,
                errorMessage = "Season ID is required but was empty",
            )
            title.isBlank() -> ParameterValidationResult(
                isValid = false,
                errorMessage = "Title is required but was empty",
            )
            // Format checks come after blank checks, so " x" passes isBlank but fails here because
            // a space does not match the pattern.
            !isValidId(seriesId) -> ParameterValidationResult(
                isValid = false,
                errorMessage = "Invalid series ID format",
            )
            !isValidId(seasonId) -> ParameterValidationResult(
                isValid = false,
                errorMessage = "Invalid season ID format",
            )
            else -> ParameterValidationResult(isValid = true)
        }
    }
    
    private fun isValidId(id: String): Boolean {
        // Allows only letters, digits, hyphen and underscore, at most 100 characters: "s1-ep_2"
        // passes, "s1.ep" fails.
        return id.matches(Regex("^[a-zA-Z0-9\\-_]+$")) && id.length <= 100
    }
}
