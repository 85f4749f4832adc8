/*
 * Gives the key for a grid index by applying key to the Uri at items[index].
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.net.Uri

class UriItemKey(
    private val key: (Uri) -> Any,
    private val items: List<Uri>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
