/*
 * A constraint block that places an item below the speed bar, with a gap of 7 dp scaled by ratio,
 * and centres it horizontally on that bar.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

import com.zalbevia.student.compose.utils.ratio

class SpeedSelectItemLayout(private val speedBar: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(speedBar.bottom, ratio * 7.dp)
        scope.centerHorizontallyTo(speedBar)
    }

}
