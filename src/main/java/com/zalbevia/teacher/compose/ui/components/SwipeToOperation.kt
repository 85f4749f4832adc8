package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Swipe to reveal operation like "delete" or "edit".
 * 1. This composable will add a swipeable [foreground] and a [background] to reveal the operation.
 * 2. The direction that the [foreground] will be swiped is determined by the [direction].
 * 3. ***Be attention*** Please make sure that the [background] is exactly the size of the edge area.
 * That means after the offset applied relatively to the latter, the edge of the previous line fits
 * the edge of the later line on the screen. In case you can offset the background more.(especially
 * for the [direction] is [SwipeDirection.EndToStart])
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SwipeToOperation(
    state: SwipeableState<SwipeValue>,
    modifier: Modifier = Modifier,
    direction: SwipeDirection = SwipeDirection.EndToStart,
    maxSwipeDistance: Dp? = null,
    background: @Composable () -> Unit,
    foreground: @Composable () -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        val parentWidth = constraints.maxWidth.toFloat()

        // The 0f anchor is the resting position. Exactly one more anchor is added below, so the
        // state can only settle at rest or fully swiped in the chosen direction.
        val anchorPairs = mutableMapOf(0f to SwipeValue.Default)
        val maxSwipe =
            parentWidth / 2F // the formal max swipe value
        // A custom distance in Dp is converted to pixels so it matches the anchor units. If it is
        // null, half the parent width is used.
        val computeSwipeDistance =
            maxSwipeDistance?.let { with(LocalDensity.current) { it.toPx() } } // the custom max swipe value
                ?: maxSwipe // if no custom max swipe value is set, use the formal max swipe value
        when (direction) {
            SwipeDirection.StartToEnd -> {
                anchorPairs[computeSwipeDistance] = SwipeValue.SwipeToEnd
            }
            SwipeDirection.EndToStart -> {
                // The anchor is negative because EndToStart moves the foreground left. For
                // example, a width of 1000 with no custom distance gives an anchor of -500.
                anchorPairs[-computeSwipeDistance] = SwipeValue.SwipeToStart
            }
        }
        val swipeableMod = Modifier.swipeable(
            state = state,
            anchors = anchorPairs,
            orientation = Orientation.Horizontal
        )

        Box(modifier = swipeableMod) {

            // The background is composed only while the foreground is pulled in the swipe
            // direction, so nothing shows at rest or when overscrolled the other way.
            if (showBackground(direction, state.offset.value)) {
                Box(modifier = Modifier.offset {
                    // Keep the background just outside the foreground while it is being swiped.
                    IntOffset(
                        getDefaultBackgroundOffset(direction, parentWidth, state.offset.value.roundToInt()),
                        0
                    )
                }, contentAlignment = when (direction) {
                    SwipeDirection.StartToEnd -> Alignment.CenterEnd
                    // Aligning the content to the start keeps the operation area next to the
                    // foreground's trailing edge as it slides in.
                    SwipeDirection.EndToStart -> Alignment.CenterStart
                }) {
                    background()
                }
            }

            // This is placed after the background so the foreground draws on top of it.
            Box(modifier = Modifier.offset {
                IntOffset(
                    state.offset.value.roundToInt(),
                    0
                )
            }) {
                foreground()
            }
        }
    }
}

private fun showBackground(direction: SwipeDirection, stateOffset: Float): Boolean {
    return when (direction) {
        SwipeDirection.StartToEnd -> stateOffset > 0
        SwipeDirection.EndToStart -> stateOffset < 0
    }
}

/**
 * @param direction is the direction of the swipe
 * @param parentWidth is the width of the parent
 * @param stateOffset is the rounded offset of the [SwipeableState].
 *
 * @return Int is the offset for the background
 */
internal fun getDefaultBackgroundOffset(
    direction: SwipeDirection,
    parentWidth: Float,
    stateOffset: Int
): Int {
    // Returns 0 at rest so the background sits unshifted. Otherwise it starts one full parent
    // width off-screen and follows the swipe. For example, with a width of 1000 and an EndToStart
    // offset of -300, it lands at 700, touching the foreground's trailing edge.
    return if (stateOffset == 0) 0 else {
        when (direction) {
            SwipeDirection.StartToEnd -> -parentWidth.toInt()
            SwipeDirection.EndToStart -> parentWidth.toInt()
        } + stateOffset
    }
}
