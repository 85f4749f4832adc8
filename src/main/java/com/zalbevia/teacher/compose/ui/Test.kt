/*
 * Calling print logs a fixed message at error level.
 */
package com.zalbevia.teacher.compose.ui

import android.util.Log

object Test {
    fun print() {
        Log.e("############", "haha")
    }
}
