/*
 * Key function that returns null for every item it is given.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

object DefaultItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
