package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import com.zalbevia.teacher.compose.data.event.Question

/**
 * TaskContentArea 删除题目回调。
 * invoke() 委托给 {@code onClickDeleteTopic} 参数，并传入当前题目的 id。
 */
internal class DeleteTopicAction(
    private val onClickDeleteTopic: (Int) -> Unit,
    private val question: Question,
) : Function0<Unit> {

    /**
     * The question's id is read at click time from the question captured when the action was
     * built.
     */
    override operator fun invoke() {
        onClickDeleteTopic(question.id)
    }
}
