/*
 * Edits the event introduction: every change goes to the view model, and the field shows whatever
 * the event state then holds.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.compose.data.event.Event

@Composable
internal fun IntroductionField(
    event: State<Event>,
    eventViewModel: EventInfoViewModel
) {
    CommonTextField(
        value = event.value.introduction,
        placeHolder = "活动介绍最多200个字符",
        onValueChange = {
            eventViewModel.updateEvent(introduction = it)
        }
    )
}
