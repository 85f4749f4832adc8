/*
 * Process-wide holder for the most recent book search event, written by SelectBookActivity.
 */
package com.zalbevia.teacher.compose.ui.selectBook

import com.zalbevia.teacher.activity.questionBank.search.BookSearchActivity

object SelectBookStore {

    /**
     * 选择单教材/多教材通用event
     */
    var searchBookEvent: BookSearchActivity.PublishHwBookEvent? = null
}
