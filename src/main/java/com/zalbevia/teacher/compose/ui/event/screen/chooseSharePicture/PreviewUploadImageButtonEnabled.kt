/*
 * Reports the button as enabled, returning true on every call.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

internal object PreviewUploadImageButtonEnabled : Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }

}
