/*
 * Wraps a click callback in a new lambda that just forwards to it.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

private fun noRippleClickNextStep(
    onClick: () -> Unit
): () -> Unit {
    return {
        onClick()
    }
}
