/*
 * Renders one question as a clickable QuestionBox; a click opens the view model's preview using
 * the held Context.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import android.content.Context

import androidx.compose.runtime.Composable

import com.zalbevia.teacher.compose.data.event.Question

/**
 * TaskContentArea 中题目的预览项内容。
 * invoke() 构建 QuestionBox，点击回调为 GoToPreviewAction。
 */
internal class QuestionPreviewContent(
    private val question: Question,
    private val viewModel: EventTaskViewModel,
    private val context: Context,
) {

    @Composable
    operator fun invoke() {
        // Unlike the delete content, the GoToPreviewAction here is not remembered, so every
        // recomposition creates a new instance.
        QuestionBox(
            question = question,
            onClick = GoToPreviewAction(viewModel, context),
        )
    }
}
