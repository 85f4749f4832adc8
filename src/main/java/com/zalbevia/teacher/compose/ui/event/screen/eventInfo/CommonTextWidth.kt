/*
 * Holds a fixed width and, when invoked as a modifier function, appends width(maxWidth) to the
 * modifier it is given, so callers can pass width sizing around as a value.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class CommonTextWidth(private val maxWidth:Dp):(Modifier)->Modifier{
    override fun invoke(p1: Modifier): Modifier {
        return p1.width(width = maxWidth);
    }

}
