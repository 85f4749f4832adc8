package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * QuestionBox 点击回调。
 * invoke() 直接委托给 {@code onClick} 参数。
 */
internal class QuestionBoxClickAction(
    private val onClick: () -> Unit,
) : Function0<Unit> {

    /**
     * This wrapper adds no behaviour of its own beyond forwarding the click.
     */
    override operator fun invoke() {
        onClick()
    }
}
