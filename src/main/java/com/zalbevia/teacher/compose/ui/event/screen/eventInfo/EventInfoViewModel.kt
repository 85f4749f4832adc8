/*
 * Holds the editing state for one event screen. Field edits are forwarded to the shared
 * EventStore, and every method reads or mutates its current event, so that event must be set
 * before any call. Saving runs local validation, skips the network for an unchanged event that is
 * not an update, and otherwise sends the event and writes the server-assigned id back; publishing
 * then depends on that id. An MD5 of the event's JSON, with share pictures blanked, is taken at
 * construction and after each successful save to detect unsaved edits, while isLoading brackets
 * each network call or upload.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.GsonUtils
import com.zalbevia.common.utils.ImageKtUtils
import com.zalbevia.common.utils.md5
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.data.response.CreateEventResponse
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.student.utils.CommonUtils
import com.zalbevia.teacher.utils.ToastUtils

import java.util.Date

import kotlinx.coroutines.flow.MutableStateFlow

import org.apache.commons.lang.StringUtils

private const val TAG = "EventInfoViewModel"

class EventInfoViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Fingerprint of the event at its last known saved state; compared by hasEventInfoChanged.
     */
    private var lastSavedMd5 = ""

    val isLoading = MutableStateFlow(false)

    /**
     * 已选择的本地图片uri
     */
    internal var cachePickImages = emptyList<Uri>()

    init {
        val cachePickImages: List<Uri>? = savedStateHandle["cachePickImages"]
        Log.i(TAG, "EventInfoViewModel -> cachePickImages: $cachePickImages, savedStateHandle: $savedStateHandle")
        // Snapshot taken when the view model is created, so edits are measured from the state the
        // screen opened with.
        lastSavedMd5 = getEventInfoMd5()
        Log.i(TAG, "init lastSavedMd5: $lastSavedMd5")
    }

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
        isSharePictureEnabled: Boolean? = null
    ) {
        // Null arguments are passed through unchanged; how EventStore treats them is decided
        // there.
        EventStore.updateEvent(
            title,
            dayAmount,
            startTime,
            stepStartTimeOffsetMillis,
            stepEndTimeOffsetMillis,
            introduction,
            deadlineDayAmount,
            remedyTimes,
            forceJoin,
            questionSwitchType,
            participateClassIds,
            teacherEnableHomeworkShow,
            isSharePictureEnabled
        )
    }

    /**
     * 创建或更新活动
     *
     * @param isUpdate 是否是更新活动
     */
    fun createOrUpdateEvent(orgId: Int, isUpdate: Boolean, onSuccess: () -> Unit) {
        // Validation shows its own toast, so the caller gets no separate error signal; onSuccess
        // simply is not invoked.
        if (!validateEventAndAlert()) {
            return // 直接返回，不进行创建或更新
        }

        // A new event whose fingerprint matches the last snapshot is treated as already saved and
        // no request is sent. An update always goes to the server, even when nothing changed.
        if (!isUpdate && !hasEventInfoChanged()) {
            onSuccess()
            return
        }

        isLoading.value = true
        val event = EventStore.curEvent.value!!
        Log.i(TAG, "createOrUpdateEvent -> event: ${EventStore.curEvent.value}")
        NetworkManager.getInstance()
            .createOrUpdateEvent(
                event,
                orgId,
                object : RequestListener<CreateEventResponse> {
                    override fun onSuccess(`object`: CreateEventResponse?) {
                        // With a null response, onSuccess is skipped, but loading is still cleared
                        // and the fingerprint refreshed.
                        `object`?.run {
                            (EventStore.curEvent.value!!).id = this.event.id
                            onSuccess()
                        }
                        isLoading.value = false
                        // Re-snapshotting after the id is written means the saved id is part of
                        // the baseline and does not count as an edit.
                        lastSavedMd5 = getEventInfoMd5()
                    }

                    override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                        // The toast and stack trace appear only when a BaseException is given; a
                        // bare throwable just ends loading.
                        exception?.run {
                            ToastUtils.showShort(this.message)
                            throwable?.printStackTrace()
                        }
                        isLoading.value = false
                    }
                }
            )
    }

    /**
     * 校验Event参数并提示
     */
    private fun validateEventAndAlert(): Boolean {
        // Checks run in order, and only the first failing rule is reported.
        val event = EventStore.curEvent.value!!
        if (StringUtils.isEmpty(event.title) || event.title!!.length > 40) {
            ToastUtils.showShort("活动标题限1~40个字符")
            return false
        }

        // The safe call makes a null day amount fail as well. Null gives null != false, which is
        // true (fail); 0 gives true (fail); 50 gives false (pass).
        if (event.formConfig.formDailyStepConfig.dayAmount?.run { this <= 0 || this > 100 } != false) {
            ToastUtils.showShort("活动天数限1~100天")
            return false
        }

        // The limit is midnight at the start of today, so a start time earlier today still passes.
        if (event.startTime < CommonUtils.getStartOfDay(Date()).time) {
            ToastUtils.showShort("活动开始日期不能小于当前日期，请修改活动开始日期")
            return false
        }

        if (StringUtils.isEmpty(event.introduction)) {
            ToastUtils.showShort("请输入活动介绍")
            return false
        }

        if (event.introduction!!.length > 200) {
            ToastUtils.showShort("活动介绍最多200个字符")
            return false
        }

        if (event.deadlineDayAmount == null) {
            ToastUtils.showShort("请选择批改截止时间")
            return false
        }

        // The earlier day-amount check has already rejected null, so the !! holds here. For
        // example, 10 days with 11 remedy times is rejected.
        if (event.formConfig.formDailyStepConfig.dayAmount!! < event.remedyTimes) {
            ToastUtils.showShort("补打卡次数不能超过活动天数")
            return false
        }

        if (CollectionUtils.isEmpty(event.participateConfig.classIds)) {
            ToastUtils.showShort("请选择参与对象")
            return false
        }

        if (event.questionSwitchType == null) {
            ToastUtils.showShort("请选择学生做题方式")
            return false
        }

        return true
    }

    fun publishCurEvent(successCallback: () -> Unit) {
        val event = EventStore.curEvent.value!!
        isLoading.value = true
        NetworkManager.getInstance().publishEvent(
            event.id!!,
            object : RequestListener<BaseResponse> {
                override fun onSuccess(`object`: BaseResponse?) {
                    // The callback runs before loading is cleared, so it still sees isLoading as
                    // true.
                    successCallback.invoke()
                    isLoading.value = false
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    exception?.run {
                        ToastUtils.showShort(this.message)
                        throwable?.printStackTrace()
                    }
                    isLoading.value = false
                }
            }
        )
    }

    fun hasEventInfoChanged(): Boolean {
        Log.i(TAG, "hasEventInfoChanged -> getEventInfoMd5(): ${getEventInfoMd5()}, lastSavedMd5: $lastSavedMd5")
        return getEventInfoMd5() != lastSavedMd5
    }

    private fun getEventInfoMd5(): String {
        // Share pictures are emptied before hashing, so adding or removing images never counts as
        // an unsaved change.
        val jsonStr = GsonUtils.toJson((EventStore.curEvent.value!!.copy(sharePictureUrls = emptyList())))
        return jsonStr.md5()
    }

    internal suspend fun uploadImage(context: Context, serverPickImages: List<String>) {
        isLoading.value = true
        val resultSharePictureUrls = mutableListOf<String>()
        // Each picked image is resolved in order, and the URLs keep that order. A cached COS URL
        // is reused; otherwise the image is uploaded and the new URL is cached.
        cachePickImages.forEach { uri ->
            // 1. 首先检查缓存
            val localImageCacheCosUrl = ImageKtUtils.getCacheLocalImageCosUrl(context, uri)
            if (localImageCacheCosUrl.isNullOrBlank()) {
                // 2. 缓存失败，上传至cos
                val (isSuccess, url) = ImageKtUtils.uploadImage(uri)

                Log.i(TAG, "EventInfoScreen -> isSuccess: $isSuccess, url: $url")
                // A failed upload adds nothing, which makes the size comparison below detect it.
                if (isSuccess) {
                    resultSharePictureUrls.add(url)
                    // 3. 上传cos成功，添加至缓存
                    ImageKtUtils.putCacheLocalImageCosUrl(context, uri, url)
                }
            } else {
                Log.i(TAG, "EventInfoScreen -> localImageCacheCosUrl: $localImageCacheCosUrl")
                resultSharePictureUrls.add(localImageCacheCosUrl)
            }
        }

        // Any single failure keeps the previous sharePictureUrls untouched and asks the user to
        // retry; a partial list is never stored. Loading ends either way.
        isLoading.value = false
        // For example, 3 picked images with 2 resolved URLs gives 3 != 2, so the toast is shown.
        if (cachePickImages.size != resultSharePictureUrls.size) {
            Toast.makeText(context, "日签图片上传失败，请重试", Toast.LENGTH_SHORT).show()
        }else{
            (EventStore.curEvent.value!!).sharePictureUrls =
                resultSharePictureUrls + serverPickImages
            Log.i(
                TAG,
                "EventInfoScreen -> sharePictureUrls: ${EventStore.curEvent.value!!.sharePictureUrls}, serverPickImages: ${serverPickImages.toList()}"
            )
        }
    }
}
