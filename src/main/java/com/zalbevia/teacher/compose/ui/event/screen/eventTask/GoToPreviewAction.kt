/*
 * Binds a view model and a Context into a no-argument callback that a question box can use to open
 * the preview.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import android.content.Context

/**
 * TaskContentArea 中 QuestionBox 的预览回调。
 * invoke() 调用 viewModel.goToPreview(context)。
 */
internal class GoToPreviewAction(
    private val viewModel: EventTaskViewModel,
    private val context: Context,
) : Function0<Unit> {

    override operator fun invoke() {
        // The same Context is held for the object's lifetime and passed unchanged on every call.
        viewModel.goToPreview(context)
    }
}
