/*
 * Modifier helpers for a conditional chain step and for a click without a ripple. The click is
 * built inside composed, so each element that uses it keeps its own remembered interaction source
 * across recompositions.
 */
package com.zalbevia.teacher.compose.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** Applies [then] to this modifier only when [condition] holds. */
inline fun Modifier.`if`(
    condition: Boolean,
    then: Modifier.() -> Modifier
): Modifier = if (condition) then() else this

/** A click without the ripple indication. */
fun Modifier.noRippleClickable(
    onClick: () -> Unit
): Modifier = composed {
    // The interaction source is remembered once per modified element. Passing indication = null to
    // clickable turns off the default ripple while the click still works.
    val interactionSource = remember { MutableInteractionSource() }
    clickable(
        interactionSource = interactionSource,
        indication = null, onClick = onClick
    )
}
