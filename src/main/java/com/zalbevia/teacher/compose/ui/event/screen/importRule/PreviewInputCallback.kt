package com.zalbevia.teacher.compose.ui.event.screen.importRule

// No-op input callback used by the preview.
private object PreviewInputCallback : (Int) -> Unit {
    /**
     * Ignores every value, so preview interactions never change any state.
     */
    override fun invoke(value: Int) {
    }
}
