/*
 * Accepts a Uri and does nothing, acting as a handler with no effect.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.net.Uri

internal object PreviewPictureCacheItemCallback2 : Function1<Uri, Unit> {
    override fun invoke(it: Uri) {
    }
}
