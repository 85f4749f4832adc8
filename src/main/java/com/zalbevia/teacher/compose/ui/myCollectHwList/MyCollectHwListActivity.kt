/*
 * Activity whose whole content is the Compose MyCollectHwScreen; Start opens it from a given
 * Context with an explicit Intent carrying no extras.
 */
package com.zalbevia.teacher.compose.ui.myCollectHwList

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent

import com.zalbevia.teacher.activity.BaseActivity

class MyCollectHwListActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyCollectHwScreen()
        }

    }

    companion object{
        fun Start(context: Context){
            context.startActivity(Intent(context, MyCollectHwListActivity::class.java))
        }
    }
}
