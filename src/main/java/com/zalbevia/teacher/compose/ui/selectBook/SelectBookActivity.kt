/*
 * Hosts the book selection screen, reading the entrance type (1 when absent) and the RN flag from
 * the intent that start builds. Book search results arrive as EventBus events and are kept in
 * SelectBookStore.
 */
package com.zalbevia.teacher.compose.ui.selectBook

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent

import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.activity.questionBank.search.BookSearchActivity
import com.zalbevia.teacher.compose.data.publishHw.EntranceType
import com.zalbevia.teacher.compose.ui.selectBook.screen.SelectBookScreen

import org.greenrobot.eventbus.Subscribe

class SelectBookActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentType = intent.getIntExtra(INTENT_ENTRANCE_TYPE, 1)
        val intentFromRN = intent.getBooleanExtra(INTENT_FROM_RN, false)

        setContent {
            // fromValue turns the raw int into an EntranceType before the screen is composed.
            SelectBookScreen(EntranceType.fromValue(intentType), intentFromRN)
        }
    }

    @Subscribe
    fun onEventMainThread(event: BookSearchActivity.PublishHwBookEvent) {
        // Each event overwrites the one already held in the shared store; this handler fires only
        // while the activity is registered with EventBus.
        SelectBookStore.searchBookEvent = event
    }

    companion object {
        const val INTENT_ENTRANCE_TYPE = "INTENT_ENTRANCE_TYPE"
        const val INTENT_FROM_RN = "INTENT_FROM_RN"

        /**
         * @param entranceType 进入教材选择页面的入口类型
         */
        fun start(context: Context, entranceType: Int?, fromRN: Boolean = false) {
            val intent = Intent(context, SelectBookActivity::class.java).apply {
                putExtra(INTENT_ENTRANCE_TYPE, entranceType)
                putExtra(INTENT_FROM_RN, fromRN)
            }
            context.startActivity(intent)
        }
    }
}
