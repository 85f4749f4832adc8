/*
 * Activity that shows AccountListScreen as its Compose content and reports page entry through
 * EventManager; other screens open it with the companion start(context).
 */
package com.zalbevia.student.compose.ui.accounts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.zalbevia.student.activity.BaseActivity
import com.zalbevia.student.consts.EventConsts
import com.zalbevia.teacher.manager.EventManager

class AccountListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AccountListScreen()
        }
        // Posted after setContent, so the enter event fires on every onCreate, including after
        // recreation.
        EventManager.GetInstance().post(EventConsts.EnterPageEvent("AccountListActivity"))
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, AccountListActivity::class.java)
            context.startActivity(starter)
        }
    }
}
