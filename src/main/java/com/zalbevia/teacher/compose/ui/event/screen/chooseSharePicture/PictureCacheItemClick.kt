/*
 * On click, passes uri to onClickUnCheck when the item is checked and to onClickCheck otherwise,
 * so one tap toggles the state captured at construction.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.net.Uri

class PictureCacheItemClick(
    val isChecked: Boolean,
    val onClickUnCheck: (Uri) -> Unit,
    val uri: Uri,
    val onClickCheck: (Uri) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        if (isChecked) {
            onClickUnCheck(uri)
        } else if (!isChecked) {
            onClickCheck(uri)
        }
    }
}
