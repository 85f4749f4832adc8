/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

object DefaultItemContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }

}
