package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController

class ChooseSharePictureActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The nav controller is remembered across recompositions, so navigation state is kept
            // while the content redraws.
            val navController = rememberNavController()
            ChooseSharePictureActivityContent(navController = navController)
        }
    }

    companion object {
        @JvmStatic
        fun getIntent(
            context: Context,
            localImages: List<Uri>,
            serverImages: List<String>,
            serverSelectImages: List<String>
        ): Intent {
            // Each list becomes an array extra under its own key; List<Uri> turns into a
            // Parcelable array and the String lists into String arrays. A reader must fetch them
            // with the same key strings and array types.
            return Intent(context, ChooseSharePictureActivity::class.java)
                .putExtra("localImages", localImages.toTypedArray())
                .putExtra("serverImages", serverImages.toTypedArray())
                .putExtra(
                    "serverSelectImages",
                    serverSelectImages.toTypedArray()
                )
        }

        @JvmStatic
        fun startActivity(context: Context) {
            // Starts the screen with no extras, so any reader of those keys gets nothing from this
            // entry point.
            context.startActivity(Intent(context, ChooseSharePictureActivity::class.java))
        }
    }
}
