/*
 * Click handler that opens a string picker over itemList and stores the user's choice in the view
 * model as the event's forceJoin flag.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context

import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.utils.DialogUtils

internal   class ContentSectionForceJoinPicker(private val context: Context, private val itemList:List<String>, private val viewModel: EventInfoViewModel):()->Unit{
    override fun invoke() {
        // Index 0 means forceJoin true and any other index means false, so itemList must list the
        // forced option first.
        DialogUtils.showStringPickerDialog(
            context as BaseActivity,
            itemList,
        ) { itemIndex, _, _, _ ->
            viewModel.updateEvent(forceJoin =  itemIndex == 0)
        }

    }
}
