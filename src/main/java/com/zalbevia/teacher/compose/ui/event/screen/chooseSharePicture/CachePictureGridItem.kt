/*
 * Renders the cached picture at index as a checkable grid cell, checked when pickUris holds it.
 * Checking or unchecking updates the shared pickUris list, then writes a copy of it to the
 * previous back-stack entry's saved state under cachePickImages, together with isUpdate set to
 * true.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * index must lie within items. Both callbacks change pickUris in place, so the caller's list sees
 * every change.
 */
val CachePictureGridItem: @Composable LazyGridItemScope.(
    items: List<Uri>,
    index: Int,
    pickUris: MutableList<Uri>,
    checkedPicUrls: List<String>,
    context: Context,
    navController: NavController
) -> Unit = { items, index, pickUris, checkedPicUrls, context, navController ->
    val cacheImage = items[index]
    PictureCacheItem(
        uri = cacheImage,
        isChecked = pickUris.contains(cacheImage),
        onClickCheck = {
            if ((checkedPicUrls.size + pickUris.size) >= 20) {
                Toast.makeText(context, "日签图片最多选择20张", Toast.LENGTH_SHORT).show()
                // The labelled return ends only the check callback: with 12 checked URLs and 8
                // picked URIs (total 20), nothing is added and no saved state is written.
                return@PictureCacheItem
            }

            pickUris.add(cacheImage)
            // Hand the current selection back to the previous screen
            navController.previousBackStackEntry?.savedStateHandle?.set("cachePickImages", pickUris.toList())
            navController.previousBackStackEntry?.savedStateHandle?.set("isUpdate", true)

        },
        onClickUnCheck = {
            pickUris.remove(cacheImage)
            navController.previousBackStackEntry?.savedStateHandle?.set("cachePickImages", pickUris.toList())

            navController.previousBackStackEntry?.savedStateHandle?.set("isUpdate", true)
        },
    )
}
