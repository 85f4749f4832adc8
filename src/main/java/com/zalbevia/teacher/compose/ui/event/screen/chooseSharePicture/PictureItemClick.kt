/*
 * Toggles a picture on click: a checked item passes picUrl to onClickUnCheck, and an unchecked one
 * passes it to onClickCheck.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

class PictureItemClick(
    val isChecked: Boolean,
    val onClickUnCheck: (String) -> Unit,
    val picUrl: String,
    val onClickCheck: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        if (isChecked) {
            onClickUnCheck(picUrl)
        } else if (!isChecked) {
            onClickCheck(picUrl)
        }
    }
}
