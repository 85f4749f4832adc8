/*
 * Returns a composable row showing whether the event's share picture is on, picked from two
 * strings by formConfig.isSharePictureEnabled; clicking opens a picker whose choice goes to the
 * view model.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.utils.DialogUtils

// On/off row for the daily share picture.
internal fun ContentSectionSharePictureText(
    eventState: State<Event>,
    context: Context,
    viewModel: EventInfoViewModel,
): @Composable () -> Unit = {
    val sharePictureOptions = listOf("开启日签图", "关闭日签图")
    CommonText(sharePictureOptions[if (eventState.value.formConfig.isSharePictureEnabled) 0 else 1]) {
        // Context must be a BaseActivity or the cast throws; index 0 becomes true in the
        // thirteenth positional argument, after twelve nulls.
        DialogUtils.showStringPickerDialog(context as BaseActivity, sharePictureOptions) { options1, options2, options3, view ->
            Log.i(
                "EventInfoScreen",
                "ContentSection -> options1: $options1, options2: $options2, options3: $options3, view: ${view?.javaClass} "
            )
            // The first option turns the share picture on
            viewModel.updateEvent(null, null, null, null, null, null, null, null, null, null, null, null, options1 == 0)
        }
    }
}
