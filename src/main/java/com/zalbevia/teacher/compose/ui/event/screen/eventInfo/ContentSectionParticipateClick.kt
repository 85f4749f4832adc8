/*
 * Handles a click on the participating-classes row by opening the class selection dialog for the
 * current organization. The chosen class ids are written back to the view model, and a toast is
 * shown instead when no organization is loaded.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context

import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.activity.event.publish.SelectClazzDialog
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.utils.ToastUtils

internal class ContentSectionParticipateClick(private val context:Context, private val participateClassIds:List<Int>?, private val viewModel: EventInfoViewModel):()->Any{
   override fun invoke():Any{
        // The return type is Any because the toast branch and the dialog branch yield different
        // results.
        return if(EventStore.curOrganization==null){
            ToastUtils.showShort("获取机构信息失败，请返回后重试")
        }else{
            // A null participateClassIds is passed as an empty list, so the dialog opens with
            // nothing preselected; the callback replaces the event's class ids with the new
            // selection.
            SelectClazzDialog.Start(
                context as BaseActivity ,
                EventStore.curOrganization!!.id,
                participateClassIds ?: listOf(),
                1
            ) { newParticipateClazzIds, _ ->
                viewModel.updateEvent(participateClassIds = newParticipateClazzIds)
            }
        }
    }

}
