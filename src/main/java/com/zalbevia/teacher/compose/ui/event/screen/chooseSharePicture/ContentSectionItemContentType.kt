/*
 * Turns a per-item content-type lambda into a function of the index by looking up items[index]; an
 * index out of range throws.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

class ContentSectionItemContentType<T>(
    val contentType: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
