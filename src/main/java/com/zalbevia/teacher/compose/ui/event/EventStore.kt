/*
 * Process-wide singleton holding the event being created and related selections, shared by every
 * screen that reads EventStore. The event lives in a MutableStateFlow so composables can collect
 * it; setCurEvent replaces it wholesale, while updateEvent edits single fields, each non-null
 * argument replacing the whole Event through an atomic compare-and-set. The flags, organization,
 * topic ids and book info are plain fields with no change notification, so readers see them only
 * when they next look.
 */
package com.zalbevia.teacher.compose.ui.event

import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.data.event.SelectedBookInfo
import com.zalbevia.teacher.response.vo.GradeBook
import com.zalbevia.teacher.response.vo.Organization
import com.zalbevia.student.utils.CommonUtils
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

object EventStore {
    var hasBatchImport = false
    /**
     * Set true by EventActivity when a BookSelectedEventV2 arrives.
     */
    var hasHomework = false
    /**
     * Cleared in EventActivity.onDestroy.
     */
    var curOrganization: Organization? = null

    var chosenTopicIdsParam: List<Int> = emptyList()

    fun setChosenTopicIds(topicIds: List<Int>) {
        chosenTopicIdsParam = topicIds
    }

    /**
     * Never reassigned; setSelectedBookInfo mutates its fields in place, so every holder of this
     * reference sees the changes.
     */
    val selectedBookInfo: SelectedBookInfo = SelectedBookInfo()

    private val _curEvent = MutableStateFlow(Event())
    /**
     * Exposes the mutable flow itself, so callers can also write value directly.
     */
    val curEvent: MutableStateFlow<Event>
        get() = _curEvent

    fun setCurEvent(event: Event) {
        _curEvent.value = event
    }

    fun setSelectedBookInfo(
        gradeBook: GradeBook,
        bookType: Byte,
        publishType: Int,
        canJump: Boolean,
    ){
        selectedBookInfo.apply {
            this.gradeBook = gradeBook
            this.bookType = bookType
            this.publishType = publishType
            this.canJump = canJump
        }
    }

    /**
     * Each non-null argument is applied as its own atomic replacement, in the order below; e.g.
     * title = "A", dayAmount = 7 yields two successive Event values, and a collector may see the
     * new title before the new dayAmount.
     */
    fun updateEvent(
        title: String? = null,
        dayAmount: Int? = null,
        startTime: Long? = null,
        stepStartTimeOffsetMillis: Long? = null,
        stepEndTimeOffsetMillis: Long? = null,
        introduction: String? = null,
        deadlineDayAmount: Int? = null,
        remedyTimes: Int? = null,
        forceJoin: Boolean? = null,
        questionSwitchType: Int? = null,
        participateClassIds: List<Int>? = null,
        teacherEnableHomeworkShow: Boolean? = null,
        isSharePictureEnabled : Boolean? = null
    ) {
        title?.also {
            // Retry loop: compareAndSet fails if another writer replaced the value after it was
            // read, which matches what update {} does.
            while (true) {
                val s = curEvent.value
                if (curEvent.compareAndSet(s, s.copy(title = title))) break
            }
        }
        isSharePictureEnabled?.also {
            curEvent.update {
                // The nested config is changed on the deepCopy() result, not on it, so the Event
                // currently held by the flow is not mutated in place.
                it.deepCopy().apply {
                    formConfig.isSharePictureEnabled = isSharePictureEnabled
                }
            }
        }

        dayAmount?.also {
            curEvent.update {
                it.deepCopy().apply {
                    formConfig.formDailyStepConfig.dayAmount = dayAmount
                }
            }
        }

        startTime?.also {
            while (true) {
                val s = curEvent.value
                // Stores the time of the Date returned by getStartOfDay, not the raw argument.
                if (curEvent.compareAndSet(
                        s,
                        s.copy(startTime = CommonUtils.getStartOfDay(Date(startTime)).time)
                    )
                ) break
            }
        }

        stepStartTimeOffsetMillis?.also {
            curEvent.update {
                it.deepCopy().apply {
                    formConfig.formDailyStepConfig.stepStartTimeOffsetMillis =
                        stepStartTimeOffsetMillis
                }
            }
        }

        stepEndTimeOffsetMillis?.also {
            curEvent.update {
                it.deepCopy().apply {
                    formConfig.formDailyStepConfig.stepEndTimeOffsetMillis = stepEndTimeOffsetMillis
                }
            }
        }

        introduction?.also {
            while (true) {
                val s = curEvent.value
                if (curEvent.compareAndSet(s, s.copy(introduction = introduction))) break
            }
        }

        deadlineDayAmount?.also {
            curEvent.update {
                // Top-level field, so a plain copy() is enough.
                it.copy(deadlineDayAmount = deadlineDayAmount)
            }
        }

        remedyTimes?.also {
            while (true) {
                val s = curEvent.value
                if (curEvent.compareAndSet(s, s.copy(remedyTimes = remedyTimes))) break
            }
        }

        forceJoin?.also {
            while (true) {
                val s = curEvent.value
                if (curEvent.compareAndSet(s, s.copy(forceJoin = forceJoin))) break
            }
        }

        questionSwitchType?.also {
            curEvent.update {
                it.copy(questionSwitchType = questionSwitchType)
            }
        }

        participateClassIds?.also {
            curEvent.update {
                it.deepCopy().apply {
                    participateConfig.classIds = participateClassIds
                }
            }
        }

        teacherEnableHomeworkShow?.also {
            while (true) {
                val s = curEvent.value
                if (curEvent.compareAndSet(
                        s,
                        s.copy(teacherEnableHomeworkShow = teacherEnableHomeworkShow)
                    )
                ) break
            }
        }
    }

}
