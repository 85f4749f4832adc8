/*
 * Click handler that opens a string picker over itemList and stores the user's choice in the view
 * model as the event's flagVertical flag.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context

import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.utils.DialogUtils

internal    class ContentSectionFlagPicker(private val context: Context, private val itemList:List<String>, private val viewModel: EventInfoViewModel):()->Unit{
    override fun invoke() {
        // Index 0 sets flagVertical to true and any other index sets it to false, so itemList
        // order decides the meaning; a non-BaseActivity context makes the cast throw.
        DialogUtils.showStringPickerDialog(
            context as BaseActivity,
            itemList,
        ) { itemIndex, item, leftOfText, rightOfText ->
            viewModel.updateEvent(flagVertical = itemIndex == 0)
        }

    }
}
