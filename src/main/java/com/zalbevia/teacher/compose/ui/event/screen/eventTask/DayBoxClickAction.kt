package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * DayBox 点击回调。
 * invoke() 直接委托给 {@code onClick} 参数，并传入当前 dayIdx。
 */
internal class DayBoxClickAction(
    private val onClick: (Int) -> Unit,
    private val dayIdx: Int,
) : Function0<Unit> {

    /**
     * The index is fixed at construction, so each day box needs its own instance to report the
     * right day.
     */
    override operator fun invoke() {
        onClick(dayIdx)
    }
}
