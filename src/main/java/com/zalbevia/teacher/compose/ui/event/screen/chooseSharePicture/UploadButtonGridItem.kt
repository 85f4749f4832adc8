/*
 * Shows the upload button with cacheImages, pickUris and the navigation controller. It also passes
 * a check that returns true only while checked URLs plus picked URIs total under 20, and otherwise
 * shows a toast and returns false.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

val UploadButtonGridItem: @Composable LazyGridItemScope.(
    cacheImages: MutableList<Uri>,
    pickUris: MutableList<Uri>,
    navController: NavController,
    checkedPicUrls: List<String>,
    context: Context
) -> Unit = { cacheImages, pickUris, navController, checkedPicUrls, context ->
    UploadImageButton(cacheImages = cacheImages, pickUris = pickUris, controller = navController) {
        // For example, 15 checked plus 4 picked gives 19, so it returns true.
        if ((checkedPicUrls.size + pickUris.size) < 20) {
            true
        } else {
            Toast.makeText(context, "日签图片最多选择20张", Toast.LENGTH_SHORT).show()
            false
        }
    }
}
