/*
 * Opens the course reissue screen in Compose. start packs a course id into the launching Intent,
 * and onCreate reads it back and passes it to ReissueCourseScreen on a full-size themed surface.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.ui.reissueCourse.screen.ReissueCourseScreen

class ReissueCourseActivity : BaseActivity() {

    companion object {

        /**
         * The extra key is shared by start and onCreate, so both sides must use this constant.
         */
        val INTENT_COURSE_ID = "intent_course_id"

        fun start(context: Context, courseId: Long) {
            val intent = Intent(context, ReissueCourseActivity::class.java)
            intent.putExtra(INTENT_COURSE_ID, courseId)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is absent, courseId falls back to 1L.
        val courseId = intent.getLongExtra(INTENT_COURSE_ID, 1L)
        setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) {
                ReissueCourseScreen(courseId = courseId)
            }
        }
    }
}
