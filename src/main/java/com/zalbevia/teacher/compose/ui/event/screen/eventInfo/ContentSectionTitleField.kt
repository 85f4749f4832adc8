/*
 * Binds the event title to a text field, sending every edit through ContentSectionTitleUpdate to
 * the view model, which then supplies the new title back through eventState.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zalbevia.teacher.compose.data.event.Event

internal  class  ContentSectionTitleField (private val eventState:State<Event>, private val viewModel: EventInfoViewModel){

    @Composable
    operator fun invoke() {
        // The placeholder only states the limit; nothing here enforces the 40-character maximum.
        CommonTextField(value = eventState.value.title, placeHolder = "最多40个字符", onValueChange = ContentSectionTitleUpdate(viewModel = viewModel))
    }

}
