/*
 * Singleton callback with an empty body; calling it has no effect.
 */
package com.zalbevia.student.compose.ui.accounts

object AccountItemPreviewLambda : Function0<Unit> {
    override fun invoke() {
    }
}
