/*
 * Text-change callback that writes each new title string into the view model's event.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

internal  class ContentSectionTitleUpdate(private val viewModel: EventInfoViewModel):(String)->Unit{
    override fun invoke(p1: String) {
        viewModel.updateEvent(title = p1)
    }

}
