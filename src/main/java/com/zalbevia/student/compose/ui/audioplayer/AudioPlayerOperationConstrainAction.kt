/*
 * A constraint block that sets no constraints when it is applied to a ConstrainScope.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.constraintlayout.compose.ConstrainScope

internal object AudioPlayerOperationConstrainAction : Function1<ConstrainScope, Unit> {
    override fun invoke(it: ConstrainScope) {
    }
}
