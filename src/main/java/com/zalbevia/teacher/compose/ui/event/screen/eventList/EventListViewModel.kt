/*
 * Holds the paged event list and the busy flags the screen observes, loading pages of 15 through
 * NetworkManager callbacks. refresh and loadMore both go through getEventList, which sets the
 * matching busy flag before the request and clears it in either callback. Page 1 replaces the
 * list, while later pages are appended to it. Closing an event reloads from page 1, deleting one
 * drops it from the list in memory, and sharing fetches share info before passing it to
 * ShareUtils. On failure, a short toast shows the error message if one is given, except when
 * sharing, which uses handleNetworkFailure.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context

import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.Utils
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.EventListResponse
import com.zalbevia.teacher.response.ShareInfoResponse
import com.zalbevia.teacher.response.vo.Event
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.teacher.utils.ShareUtils
import com.zalbevia.teacher.utils.ToastUtils

import kotlinx.coroutines.flow.MutableStateFlow

class EventListViewModel : ViewModel() {

    val events =
        MutableStateFlow<List<Event>>(emptyList())
    /**
     * True when the last page fetched came back full, e.g. 15 of 15; a short page such as 9 sets
     * it to false.
     */
    val hasMore = MutableStateFlow(false)
    private val pageSize = 15
    /**
     * The last page merged into events; it moves only inside success callbacks, so a failed
     * request leaves it unchanged.
     */
    private var pageNum = 1

    /**
     * A plain field, not a flow, used only to skip repeated loadMore calls.
     */
    var isLoadingMore = false

    val isLoading = MutableStateFlow(false)
    val isRefreshing = MutableStateFlow(false)

    /**
     * Creating the model starts the first load and stores the current time as a preference.
     */
    init {
        refresh()
        //setEventListEnterTime
        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "EVENT_LIST_ENTER_TIME", System.currentTimeMillis())
    }

    fun refresh() {
        // Skips while a page-1 request is still in flight.
        if (isRefreshing.value) return
        getEventList(1) { list ->
            events.value = list
            pageNum = 1
            hasMore.value = list.size >= pageSize
        }
    }

    /**
     * Page 1 drives isRefreshing and any other page drives isLoadingMore; the callback runs only
     * when the response and its events are non-null.
     */
    private fun getEventList(
        nextPageNum: Int,
        successCallback: (List<Event>) -> Unit
    ) {
        setRefreshOrLoadingMore(nextPageNum, true)
        NetworkManager.getInstance().getEventList(nextPageNum, pageSize, object : RequestListener<EventListResponse>{
            override fun onSuccess(vo: EventListResponse?) {
                setRefreshOrLoadingMore(nextPageNum, false)
                if (vo == null || vo.events == null) return
                successCallback.invoke(vo.events)
            }

            override fun onFailure(error: BaseException?, throwable: Throwable?) {
                setRefreshOrLoadingMore(nextPageNum, false)
                error?.run {
                    ToastUtils.showShort(message)
                }
            }
        })
    }

    private fun setRefreshOrLoadingMore(nextPageNum: Int, status: Boolean) {
        if (nextPageNum == 1)
            isRefreshing.value = status
        else
            isLoadingMore = status
    }

    fun loadMore() {
        if (isLoadingMore) return
        // Requests pageNum + 1, and pageNum moves forward only after that page arrives, e.g. from
        // 2 to 3.
        getEventList(pageNum + 1) { list ->
            events.value = events.value + list
            pageNum++
            hasMore.value = list.size >= pageSize
        }
    }

    fun terminateEvent(eventId: Long) {
        isLoading.value = true

        NetworkManager.getInstance().closeEvent(eventId, object : RequestListener<BaseResponse>{
            override fun onSuccess(vo: BaseResponse?) {
                // Reloads from page 1 so the list shows the closed event's new state.
                refresh()
                isLoading.value = false
            }

            override fun onFailure(error: BaseException?, throwable: Throwable?) {
                isLoading.value = false
                error?.run {
                    ToastUtils.showShort(message)
                    throwable?.run { printStackTrace() }
                }
            }
        })
    }

    fun deleteEvent(eventId: Long) {
        isLoading.value = true

        NetworkManager.getInstance().deleteEvent(eventId, object : RequestListener<BaseResponse>{
            override fun onSuccess(vo: BaseResponse?) {
                isLoading.value = false
                // Removes the event from the list in memory instead of reloading, and only when a
                // response object arrived.
                vo?.run {
                    events.value = events.value.filter { it.id != eventId }
                }
            }

            override fun onFailure(error: BaseException?, throwable: Throwable?) {
                isLoading.value = false
                error?.run {
                    ToastUtils.showShort(message)
                    throwable?.run { printStackTrace() }
                }
            }
        })
    }

    fun shareEvent(context: Context, eventId: Long, isShareWxFriend: Boolean){
        isLoading.value = true

        NetworkManager.getInstance().getEventShareInfo(eventId, object : RequestListener<ShareInfoResponse> {
            override fun onSuccess(response: ShareInfoResponse?) {
                isLoading.value = false
                // The flag picks friends or timeline, and the fetched response is passed on
                // unchanged.
                if (isShareWxFriend) {
                   ShareUtils.shareToWxFriends(context, response)
                } else {
                   ShareUtils.shareToWxTimeline(context, response)
                }
            }

            override fun onFailure(error: BaseException, throwable: Throwable) {
                isLoading.value = false
                NetworkManager.getInstance().handleNetworkFailure(error, throwable)
            }
        })
    }
}
