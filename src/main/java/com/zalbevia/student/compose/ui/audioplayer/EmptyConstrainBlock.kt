/*
 * A constraint block that applies no constraints to its layout reference.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.constraintlayout.compose.ConstrainScope

object EmptyConstrainBlock : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
    }

}
