/*
 * Gives every item a null content type, so all items count as one type.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

internal object CommonPageNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? =
        null
}
