/*
 * Renders the delete button for one question and wires it to a callback that reports that
 * question's id.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zalbevia.teacher.compose.data.event.Question

/**
 * TaskContentArea 中题目的删除按钮内容。
 * invoke() 以 onClickDeleteTopic 与 question 为 key 缓存删除回调，并构建 DeleteQuestionBox。
 */
internal class QuestionDeleteContent(
    private val onClickDeleteTopic: (Int) -> Unit,
    private val question: Question,
) {

    @Composable
    operator fun invoke() {
        val deleteClicker = onClickDeleteTopic
        val deleteQuestion = question
        // remember returns the same DeleteTopicAction across recompositions and builds a new one
        // only when the callback or the question changes, which gives DeleteQuestionBox a stable
        // onClick.
        val onDelete = remember(deleteClicker, deleteQuestion) {
            DeleteTopicAction(deleteClicker, deleteQuestion)
        }
        DeleteQuestionBox(onDelete)
    }
}
