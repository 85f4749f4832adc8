/*
 * Shows the participating-class count as clickable text, or placeholder text when no classes are
 * set. Either way, a click opens the class selection through ContentSectionParticipateClick.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context

import androidx.compose.runtime.Composable

internal  class ContentSectionParticipateText(private val participateClassIds:List<Int>?, private val context: Context, private val viewModel: EventInfoViewModel){

    @Composable
    operator fun invoke() {
        // A new handler is built on every composition, so it always captures the current
        // participateClassIds.
        val onClick = ContentSectionParticipateClick(
            context = context,
            participateClassIds = participateClassIds,
            viewModel = viewModel
        )
        // Only null shows the placeholder; an empty list still shows a count, and three ids show
        // "共3班".
        if(participateClassIds!=null)
            CommonText(
                text = "共${participateClassIds.size}班",
                onClick =  { onClick() }
            )
        else
            PlaceHolderText(text = "请选择参与班级", onClick = { onClick() })
    }
}
