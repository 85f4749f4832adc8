package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * NoWaringBox 点击回调。
 * invoke() 直接委托给 {@code onClick} 参数。
 */
internal class NoWaringBoxClickAction(
    private val onClick: () -> Unit,
) : Function0<Unit> {

    /**
     * This wrapper adds no behaviour of its own beyond forwarding the click.
     */
    override operator fun invoke() {
        onClick()
    }
}
