/*
 * Makes the step end time click a function object that opens an hour-minute picker and writes the
 * chosen offset through the view model.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.utils.DialogUtils

internal class ContentSectionStepEndTimeClick(
    private val context: Context,
    private val viewModel: EventInfoViewModel,
) : () -> Unit {

    /**
     * The picked offset goes into the fifth updateEvent slot, while the step start offset goes
     * into the fourth. Swapping the positions would overwrite the other field.
     */
    override fun invoke() {
        // Throws ClassCastException before any dialog opens unless the context is a BaseActivity.
        val activity = context as BaseActivity
        DialogUtils.showSelectHourMinuteDialog(activity) { offset ->
            viewModel.updateEvent(null, null, null, null, offset)
        }
    }
}
