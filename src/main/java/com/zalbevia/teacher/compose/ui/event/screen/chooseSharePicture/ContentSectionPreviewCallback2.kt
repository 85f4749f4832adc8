/*
 * Accepts a string and does nothing, acting as a handler with no effect.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

internal object ContentSectionPreviewCallback2 : Function1<String, Unit> {
    override fun invoke(it: String) {
    }
}
