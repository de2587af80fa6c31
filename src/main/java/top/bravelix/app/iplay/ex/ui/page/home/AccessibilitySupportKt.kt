/*
 * Compose modifiers that give home page elements screen reader semantics: spoken text, a role and,
 * for clickable ones, a labelled click action. Media descriptions reuse
 * AccessibilitySupport.getMediaContentDescription and add position text after it. Each click
 * action runs the caller's callback and returns true, reporting the action as handled.
 */
@file:JvmName("AccessibilitySupportKt")

package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import top.bravelix.app.iplay.model.MediaModel

/**
 * Extension function for adding accessibility to UI components
 */
@Composable
fun Modifier.carouselAccessibility(
    media: MediaModel,
    index: Int,
    total: Int,
    onClick: () -> Unit
): Modifier = this.semantics {
    // Index and total are inserted as given, with no shift, so index 2 and total 5 read as "Item 2
    // of 5 in carousel."
    contentDescription = "${AccessibilitySupport.getMediaContentDescription(media)}. Item $index of $total in carousel."
    role = Role.Button
    // The label is what the screen reader announces as the action, for example "Open Clip" for a
    // media titled Clip.
    onClick(label = "Open ${media.title}", action = { 
        onClick()
        true
    })
}

@Composable
fun Modifier.recommendationAccessibility(
    media: MediaModel,
    index: Int,
    onClick: () -> Unit
): Modifier = this.semantics {
    contentDescription = "${AccessibilitySupport.getMediaContentDescription(media)}. Recommendation $index."
    role = Role.Button
    onClick(label = "Open ${media.title}", action = { 
        onClick()
        true
    })
}

@Composable
fun Modifier.albumAccessibility(
    media: MediaModel,
    onClick: () -> Unit
): Modifier = this.semantics {
    // Unlike the carousel and recommendation modifiers, no position text is appended here, only
    // the base media description.
    contentDescription = AccessibilitySupport.getMediaContentDescription(media)
    role = Role.Button
    onClick(label = "Open ${media.title}", action = { 
        onClick()
        true
    })
}

@Composable
fun Modifier.carouselIndicatorAccessibility(
    index: Int,
    count: Int,
    selected: Boolean
): Modifier = this.semantics {
    // The selected state is spelled out in the description, so index 1, count 3, selected gives
    // "Page indicator 1 of 3. Selected".
    contentDescription = "Page indicator $index of $count. ${if (selected) "Selected" else "Not selected"}"
    role = Role.Tab
}

@Composable
fun Modifier.buttonAccessibility(
    label: String,
    description: String,
    onClick: () -> Unit
): Modifier = this.semantics {
    contentDescription = "$label. $description"
    role = Role.Button
    onClick(label = label, action = { 
        onClick()
        true
    })
}

@Composable
fun Modifier.sectionHeaderAccessibility(title: String): Modifier = this.semantics {
    contentDescription = "Section: $title"
    // Marking the node as a heading lets screen readers jump between sections.
    heading()
}

@Composable
fun Modifier.loadingAccessibility(): Modifier = this.semantics {
    contentDescription = "Loading content"
    role = Role.Image
}

/**
 * Extension for navigation items
 */
@Composable
fun Modifier.navigationAccessibility(
    label: String,
    description: String,
    onClick: () -> Unit
): Modifier = this.semantics {
    contentDescription = "$label. $description"
    role = Role.Button
    // Uses the same label for both the description prefix and the click action announcement.
    onClick(label = label, action = {
        onClick()
        true
    })
}
