package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * DeleteQuestionBox 默认的 onClick 空回调。
 */
internal object DeleteQuestionBoxDefaultAction : Function0<Unit> {

    /**
     * Clicking a delete box that was given this default does nothing.
     */
    override operator fun invoke() {
        // no-op
    }
}
