/*
 * Maps question topic types to homework types and wraps two asynchronous homework flows behind
 * callbacks. getHomework asks NetworkManager for a homework preview built from topic, lesson and
 * question ids and reports the result through onFinish. previewHomeWork has HomeworkManager
 * download homework files. On success it reads the homework that HomeworkManager holds and opens
 * it in HwBaseActivity's preview. Both flows use the NetworkManager and HomeworkManager instances,
 * and failures go to NetworkManager's failure handler or appear as a toast.
 */
package com.zalbevia.teacher.compose.ui.event.screen.utils

import android.content.Context

import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.Utils
import com.zalbevia.student.R
import com.zalbevia.teacher.activity.hw.HwBaseActivity
import com.zalbevia.teacher.manager.HomeworkManager
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.HwDetailResponse
import com.zalbevia.teacher.response.vo.Homework
import com.zalbevia.teacher.utils.ToastUtils

object HomeworkUtil {
    // topic type -> homework type
    private val topicHwTypeMap = HashMap<Byte, Byte>().apply {
        put(1.toByte(), 1.toByte())
        put(7.toByte(), 10.toByte())
        put(6.toByte(), 9.toByte())
        put(2.toByte(), 4.toByte())
        put(3.toByte(), 6.toByte())
        put(8.toByte(), 11.toByte())
        put(9.toByte(), 11.toByte())
        put(10.toByte(), 11.toByte())
        put(13.toByte(), 11.toByte())
        put(11.toByte(), 11.toByte())
        put(5.toByte(), 8.toByte())
        put(4.toByte(), 7.toByte())
    }

    /**
     * Returns 0 for a null topic type or for one absent from the map; for example 7 yields 10,
     * while 8, 9, 10, 11 and 13 all give 11.
     */
    fun getHwTypeByTopicType(topicType: Byte?): Byte {
        if (topicType == null) {
            return (0).toByte()
        }
        return topicHwTypeMap[topicType] ?: 0.toByte()
    }

    /**
     * 拿到作业详情信息
     * @param title 作业标题
     * @param topicIds 题目id列表
     * @param lessonIds 课时id列表
     * @param questionIds  题干id列表
     */
    fun getHomework(
        title: String,
        hwType: Byte,
        topicIds: List<Int>, lessonIds: List<Int>? = null,
        questionIds: List<Int>? = null,
        onFinish: (isSucceed: Boolean, homework: Homework?) -> Unit
    ) {
        // lessonIds and questionIds are forwarded as given, so their null defaults reach the
        // request unchanged.
        NetworkManager.getInstance().getHomeworkPreview(hwType,
            2.toByte(),
            title,
            topicIds,
            lessonIds,
            questionIds,
            object : RequestListener<HwDetailResponse?> {
                public override fun onSuccess(response: HwDetailResponse?) {
                    // Success can still deliver a null homework when the response or its homework
                    // field is null, so callers must check it.
                    onFinish.invoke(true, response?.homework)
                }

                public override fun onFailure(
                    exception: BaseException?,
                    throwable: Throwable?
                ) {
                    // The caller is notified before the failure is handed to NetworkManager for
                    // handling.
                    onFinish.invoke(false, null)
                    NetworkManager.getInstance()
                        .handleNetworkFailure(exception, throwable)
                }
            })
    }

    /**
     * 预览作业
     */
    fun previewHomeWork(
        context: Context,
        finishCallback: (isSucceed: Boolean) -> Boolean,
        progressCallback: ((Float) -> Unit)? = null
    ) {
        HomeworkManager.GetInstance()
            .downloadHwFiles(
                NetworkManager.getInstance(),
                false,
                object : HomeworkManager.BatchRequestListener {
                    override fun onFinish(
                        isSucceed: Boolean,
                        exceptionList: MutableList<BaseException?>?
                    ) {
                        // finishCallback acts as a gate: returning false skips every toast and the
                        // preview screen.
                        if (!finishCallback.invoke(isSucceed)) return
                        if (!isSucceed) {
                            // Only the first exception is reported; a null or empty list falls
                            // back to a string-resource toast.
                            if (exceptionList != null && exceptionList.size > 0) {
                                NetworkManager.getInstance()
                                    .handleNetworkFailure(exceptionList[0], null)
                            } else {
                                ToastUtils.showShort(
                                    Utils.getApp().getString(R.string.te_string_id422)
                                )
                            }
                        } else {
                            // The homework comes from HomeworkManager's instance after the
                            // download, not from the callback's arguments.
                            val homework =
                                HomeworkManager.GetInstance().getHomework()
                            // A homework without topics is treated like a missing one and is not
                            // previewed.
                            if (homework == null || CollectionUtils.isEmpty(homework.topics)) {
                                ToastUtils.showShort(
                                    Utils.getApp().getString(R.string.te_string_id511)
                                )
                            } else {
                                // Sets the info label and publish type right before the homework
                                // is passed to the preview screen.
                                homework.info = "预览"
                                homework.nativePublishType = 1
                                HwBaseActivity.PreviewHomework(
                                    context,
                                    homework,
                                    2.toByte()
                                )
                            }
                        }
                    }

                    // Progress is forwarded only when a progress callback was supplied; otherwise
                    // it is dropped.
                    override fun onProgress(progress: Float) {
                        if (progressCallback != null)
                            progressCallback.invoke(progress)
                    }
                }
            )
    }
}
