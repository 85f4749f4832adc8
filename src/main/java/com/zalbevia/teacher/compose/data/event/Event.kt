/*
 * Models one event's editable settings, list-page summary fields and detail steps as a mutable
 * data class, and can copy itself by a JSON round trip.
 */
package com.zalbevia.teacher.compose.data.event

import com.zalbevia.student.utils.CommonUtils
import com.zalbevia.student.utils.DataUtils
import java.util.Date

/**
 * Each new instance defaults startTime to the start of the day when the constructor runs.
 */
data class Event(
    var id: Long? = null,
    var title: String? = null,
    var startTime: Long = CommonUtils.getStartOfDay(Date()).time,

    //事件相关
    var formConfig: FormConfig = FormConfig(),
    val ruleType: Int = 1,
    var introduction: String? = null,
    var deadlineDayAmount: Int? = null,
    val statDeadline: Long? = null,
    var remedyTimes: Int = 0,
    var forceJoin: Boolean = true,
    var questionSwitchType: Int? = QuestionSwitchType.NO_LIMIT.value,
    var teacherEnableHomeworkShow: Boolean = true,
    var participateConfig: ParticipateConfig = ParticipateConfig(),


    var sharePictureUrls: List<String> = emptyList(),

    //listResult
    var taskCount: Int? = 0,
    var hasContentDays: List<Int>? = emptyList(),

    //detail
    var steps: List<Step>? = emptyList()
) {
    fun deepCopy(): Event {
        // Goes through a JSON string and back via DataUtils; copy() would keep the same nested
        // config objects and lists.
        return DataUtils.JsonStr2Obj(DataUtils.Obj2JsonStr(this), Event::class.java) as Event
    }
}
