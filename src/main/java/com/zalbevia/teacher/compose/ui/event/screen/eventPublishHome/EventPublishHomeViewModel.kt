/*
 * Exposes the uncompleted-event list and a loading flag as state flows and updates both from
 * NetworkManager callbacks. Each request sets isLoading to true and clears it on both success and
 * failure. A refresh fills in deadlineDayAmount before replacing the list. A delete removes the id
 * locally only after the server reports success. setCurEventById searches only what an earlier
 * refresh loaded.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

import androidx.lifecycle.ViewModel

import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.data.response.EventListResponseKt
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.utils.ToastUtils

import kotlinx.coroutines.flow.MutableStateFlow

class EventPublishHomeViewModel : ViewModel() {
    val unCompletedEvents = MutableStateFlow(listOf<Event>())

    val isLoading = MutableStateFlow(false)

    fun refreshUnCompletedEvents() {
        isLoading.value = true
        NetworkManager.getInstance().getUnCompletedEvents(1, object : RequestListener<EventListResponseKt> {
            override fun onSuccess(response: EventListResponseKt?) {
                // A null response keeps the previous list; only the loading flag is cleared.
                if (response != null) unCompletedEvents.value = fixDeadlineDayAmount(response.events)
                isLoading.value = false
            }

            override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                ToastUtils.showShort("服务器错误: ${exception?.message}")
                throwable?.printStackTrace()
                isLoading.value = false
            }

        })
    }

    /**
     * 根据统计截止时间与开始时间计算 deadlineDayAmount
     */
    private fun fixDeadlineDayAmount(events: List<Event>): List<Event> {
        events.forEach {
            val dayAmount = it.formConfig.formDailyStepConfig.dayAmount
            if (dayAmount != null && it.statDeadline != null) {
                // Each event is changed in place. For example, a statDeadline minus startTime of
                // 864,000,000, divided by 1000, 3600 and 24, gives 10; with dayAmount 7 the result
                // is 3.
                it.deadlineDayAmount = ((it.statDeadline!! - it.startTime) / 1000 / 3600 / 24 - dayAmount).toInt()
            }
        }
        return events
    }

    fun deleteEvent(
        id: Long
    ) {
        isLoading.value = true
        NetworkManager.getInstance().deleteEvent(id, object : RequestListener<BaseResponse> {
            override fun onSuccess(response: BaseResponse?) {
                unCompletedEvents.value = unCompletedEvents.value.filterNot { it.id == id }
                isLoading.value = false
            }

            override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                // When exception is null, both the toast and the stack trace are skipped.
                exception?.let {
                    ToastUtils.showShort(it.message)
                    throwable?.printStackTrace()
                }
                isLoading.value = false
            }
        })
    }

    fun setCurEventById(id:Long) {
        unCompletedEvents.value.forEach { event ->
            event.id?.let {
                if (id == it) {
                    EventStore.setCurEvent(event)
                    // The first event with a matching non-null id wins, and return exits
                    // setCurEventById. If no id matches, EventStore is left untouched.
                    return
                }
            }
        }
    }
}
