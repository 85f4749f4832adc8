/*
 * Hosts the event flow as Compose content (EventApp) and writes shared EventStore state on
 * EventBus events and on destroy.
 */
package com.zalbevia.teacher.compose.ui.event

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.consts.EventConsts
import org.greenrobot.eventbus.Subscribe

class EventActivity : BaseActivity() {
    companion object {
        fun start(context: Context, clearTop: Boolean = false) {
            val intent = Intent(context, EventActivity::class.java)
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP finishes the
            // activities above an existing instance.
            if (clearTop) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
                EventApp()
        }
    }

    @Subscribe
    fun onEventMainThread(e: EventConsts.BookSelectedEventV2) {
        // Only sets the flag; with the default @Subscribe mode this runs on the posting thread.
        EventStore.hasHomework = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Other EventStore fields outlive this activity.
        EventStore.curOrganization = null
    }
}
