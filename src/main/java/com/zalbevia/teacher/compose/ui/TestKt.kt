/*
 * A test Composable that shows a text label and a 100 dp black box. Tapping the box opens a date
 * picker dialog, and the callback logs the chosen date and view twice.
 */
@file:JvmName("TestKt")

package com.zalbevia.teacher.compose.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.utils.DialogUtils

@Composable
fun TestContent() {
    // The context is read during composition so that the click lambda captures the hosting
    // context.
    val context = LocalContext.current
    Text(text = "haha")

    Box(
        modifier = Modifier
            .clickable {
               // The picker gets the context cast to BaseActivity, the value 0 and a fixed
               // millisecond value, and its callback receives the date and the view.
               DialogUtils.showDatePickerDialog(context as BaseActivity,
                   0,
                   1660040650000){ date, view-> Log.e("####################","$date   $view")
                      Log.e("####################","$date   $view")
               }
            }
            .size(100.dp)
            .background(Color.Black)
    )
}
