package com.zalbevia.teacher.compose.ui.selectBook.screen

// Default content type: every item maps to null.
object CommonPageItemsNull6 : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null type, so all cells share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
