/*
 * Hosts the homework-publishing Compose UI. The companion's start builds an explicit intent for
 * this activity and launches it. onCreate then hands all content to PublishHwApp.
 */
package com.zalbevia.teacher.compose.ui.publishHw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.zalbevia.teacher.activity.BaseActivity

class PublishHwActivity : BaseActivity() {

    companion object {

        fun start(context: Context, clearTop: Boolean = false) {
            val starter = Intent(context, PublishHwActivity::class.java)
            // When clearTop is set and this activity already runs in the task, the activities
            // above it are closed instead of another copy being stacked on top.
            if (clearTop){
                starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PublishHwApp()
        }
    }
}
