package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * DayBox 默认的 onClick 空回调。
 */
internal object DayBoxOnClickDefault : Function1<Int, Unit> {

    /**
     * The day index is ignored, so a box built with this default reacts to no click.
     */
    override operator fun invoke(dayIdx: Int) {
        // no-op
    }
}
