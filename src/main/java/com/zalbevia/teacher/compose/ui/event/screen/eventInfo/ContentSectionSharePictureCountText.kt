/*
 * Returns a composable row with a count of share pictures that runs the given callback on click.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.zalbevia.teacher.compose.data.event.Event

// Shows how many share pictures are picked at random from.
internal fun ContentSectionSharePictureCountText(
    allowInput: Boolean,
    serverPickImages: List<String>,
    cachePickImages: List<Uri>,
    onClickSharedPicture: () -> Unit,
    eventState: State<Event>,
): @Composable () -> Unit = {
    val size = if (allowInput) {
        // While editing, counts server-picked and locally cached images together, e.g. 3 plus 2
        // shows 5.
        serverPickImages.size + cachePickImages.size
    } else {
        // Otherwise counts the saved event's picture URLs.
        eventState.value.sharePictureUrls.size
    }
    val countText = "共" + size + "张图随机"
    val onClick = remember(onClickSharedPicture) { { onClickSharedPicture() } }
    CommonText(countText, onClick = onClick)
}
