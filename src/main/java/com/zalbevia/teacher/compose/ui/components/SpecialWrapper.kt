/*
 * Wraps content in a full box whose taps clear focus and then run the callback, which dismisses
 * the keyboard when the user taps outside a field; it also offers a helper that queues work onto
 * the main thread.
 */
package com.zalbevia.teacher.compose.ui.components

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalFocusManager

@Composable
fun HideKeyboardWrapper(onClick: () -> Unit = {}, content: @Composable () -> Unit) {
    val focusManager = LocalFocusManager.current
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier.composed {
            // Remembered so that the same source survives recomposition; with indication set to
            // null, taps on the box show no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            clickable(
                indication = null,
                interactionSource = interactionSource,
                onClick = {
                    focusManager.clearFocus(true)
                    onClick()
                },
            )
        }
    ) {
        content()
    }
}


fun runInUIThread(runnable: Runnable) {
    if (Looper.myLooper() == null) {
        Looper.prepare() //创建当前线程的looper对象
    }
    // Posting always enqueues the runnable, so it runs later even when called from the main
    // thread.
    val mainHandler = Handler(Looper.getMainLooper())
    mainHandler.post(runnable)
}
