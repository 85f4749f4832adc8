/*
 * Renders the remote picture URL at index as a checkable grid cell, checked when checkedPicUrls
 * contains it. A check tap is passed on to onClickCheck only while checked URLs plus picked URIs
 * total under 20; otherwise a toast is shown. The uncheck wrapper is remembered per onClickUnCheck
 * and always forwards.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

val PickPictureGridItem: @Composable LazyGridItemScope.(
    items: List<String>,
    index: Int,
    checkedPicUrls: List<String>,
    pickUris: MutableList<Uri>,
    context: Context,
    onClickCheck: (String) -> Unit,
    onClickUnCheck: (String) -> Unit
) -> Unit = { items, index, checkedPicUrls, pickUris, context, onClickCheck, onClickUnCheck ->
    val url = items[index]
    PictureItem(
        url = url,
        isChecked = checkedPicUrls.contains(url),
        onClickCheck = {
            if ((checkedPicUrls.size + pickUris.size) < 20) {
                // With 19 selected in total, the tap is forwarded; at 20 it is not.
                onClickCheck(it)
            } else {
                Toast.makeText(context, "日签图片最多选择20张", Toast.LENGTH_SHORT).show()
            }
        },
        onClickUnCheck = remember(onClickUnCheck) { { onClickUnCheck(it) } }
    )
}
