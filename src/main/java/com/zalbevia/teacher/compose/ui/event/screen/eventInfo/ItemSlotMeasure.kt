/*
 * Builds a layout callback that writes a node's measured height into shared Dp state.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

private fun itemSlotMeasure(
    localDensity: Density,
    contentHeight: MutableState<Dp>
): (LayoutCoordinates) -> Unit {
    return {
        // The pixel height becomes Dp through the supplied density.
        contentHeight.value = with(localDensity) { it.size.height.toDp() }
    }
}
