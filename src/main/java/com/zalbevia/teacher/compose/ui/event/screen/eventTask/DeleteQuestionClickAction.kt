package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * DeleteQuestionBox 点击回调。
 * invoke() 直接委托给 {@code onClick} 参数。
 */
internal class DeleteQuestionClickAction(
    private val onClick: () -> Unit,
) : Function0<Unit> {

    /**
     * Each invoke calls the wrapped lambda once, with no guard against repeated clicks.
     */
    override operator fun invoke() {
        onClick()
    }
}
