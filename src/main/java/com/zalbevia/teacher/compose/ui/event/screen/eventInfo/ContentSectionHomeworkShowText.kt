/*
 * Returns a composable row showing the event's homework-visibility flag as one of two strings;
 * clicking opens a picker whose choice goes back to the view model.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.utils.DialogUtils

// Yes/no row for whether teachers may see the homework.
internal fun ContentSectionHomeworkShowText(
    eventState: State<Event>,
    context: Context,
    viewModel: EventInfoViewModel,
): @Composable () -> Unit = {
    val infoSubmitOptions = listOf("是", "否")
    CommonText(infoSubmitOptions[if (eventState.value.teacherEnableHomeworkShow) 0 else 1]) {
        // Context must be a BaseActivity or the cast throws on click.
        DialogUtils.showStringPickerDialog(context as BaseActivity, infoSubmitOptions) { options1, options2, options3, _ ->
            Log.i("EventInfoScreen", "ContentSection -> options1: $options1, options2: $options2, options3: $options3")
            // Index 0 matches the first string, giving true; index 1 gives false.
            viewModel.updateEvent(teacherEnableHomeworkShow = infoSubmitOptions[options1].contentEquals("是"))
        }
    }
}
