/*
 * Renders the upload button as a grid cell and hands it the local picks, the view model, and a
 * limit check that counts both local and server picks.
 */
package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalbevia.teacher.viewmodel.event.PictureViewModel

private class UploadImageButtonContent(
        private val localPickImages: MutableList<Uri>,
        private val viewModel: PictureViewModel,
        private val serverPickUrls: MutableList<String>,
        private val context: Context,
) {


    @Composable
    fun invoke(scope: LazyGridItemScope) {
        // A new PictureLimitCheck is built each time this runs, and it reads the same shared
        // lists.
        UploadImageButton(localPickImages, viewModel, PictureLimitCheck(localPickImages, serverPickUrls, context))
    }
}
