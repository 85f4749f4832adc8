/*
 * Exposes homework-publishing calls to React Native and holds the results that native screens hand
 * back to it. Native code fills the two shared companion slots through setHomework and
 * setForwardHomework. The JS side reads each slot once through getSelectBookResult or
 * getForwardHomework. previewHw stores a parsed homework in HomeworkManager and opens the native
 * preview, while jumpToPublishSetting returns to the React Native flow.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module.biz

import android.content.Intent

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.zalbevia.teacher.VAPPSdk.react_native.ReactPageActivity
import com.zalbevia.teacher.VAPPSdk.react_native.module.BaseRNModule
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams
import com.zalbevia.teacher.VAPPSdk.vo.request.PreviewHwRequest
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse
import com.zalbevia.teacher.VAPPSdk.vo.response.ForwardHomeworkResponse
import com.zalbevia.teacher.VAPPSdk.vo.response.SelectBookResultResponse
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.activity.hw.HwPreviewForRnActivity
import com.zalbevia.teacher.consts.EventConsts
import com.zalbevia.teacher.manager.EventManager
import com.zalbevia.teacher.manager.HomeworkManager
import com.zalbevia.teacher.manager.ReactNativeManager
import com.zalbevia.teacher.response.vo.BriefInfo
import com.zalbevia.teacher.response.vo.Homework
import com.zalbevia.student.utils.DataUtils

class PublishHwModule(reactContext: ReactApplicationContext) : BaseRNModule(reactContext) {

    /**
     * 获取选书结果
     */
    @ReactMethod
    fun getSelectBookResult(reqStr: String, callBack: Callback) {
        // Replies with whatever native code last stored, then swaps in an empty response, so each
        // result is delivered once and a repeat call gets all-null fields.
        invokeCallback(callBack, selectBookResult)
        selectBookResult = SelectBookResultResponse(null, null, null)
    }

    /**
     * 获取转发作业
     */
    @ReactMethod
    fun getForwardHomework(reqStr: String, callBack: Callback) {
        // Uses the same read-once pattern: the stored classHwId goes out, and later calls see null
        // until setForwardHomework runs again.
        invokeCallback(callBack, forwardHomeworkResponse)
        forwardHomeworkResponse = ForwardHomeworkResponse(null)
    }

    /**
     * 预览作业
     */
    @ReactMethod
    fun previewHw(reqStr: String, callBack: Callback) {
        val request = DataUtils.JsonStr2Obj(reqStr, PreviewHwRequest::class.java)
        // 参数校验
        if (request?.homework == null) {
            invokeCallback(callBack, BaseVappResponse(1, "参数错误"))
            return
        }

        // Update is enabled only when the flag is explicitly true and an entrance type is present;
        // for example, enableUpdate=true with hwEntranceType=null gives false.
        val enableUpdate = request.enableUpdate == true && request.hwEntranceType != null

        // 在Native组装数据
        HomeworkManager.GetInstance().homework = request.homework

        // Needs an activity attached to the module, because currentActivity!! throws when it is
        // null; the success reply is sent only after the launch.
        HwPreviewForRnActivity.start(currentActivity!!, enableUpdate, request.hwEntranceType)
        invokeCallback(callBack, BaseVappResponse())
    }

    override fun getName(): String {
        return "ttlx_biz_publishHw"
    }

    companion object {

        @Volatile
        var selectBookResult = SelectBookResultResponse(null, null, null)

        @Volatile
        var forwardHomeworkResponse = ForwardHomeworkResponse(null)

        @JvmStatic
        fun setHomework(homework: Homework, entranceType: Int) {
            // Mutates the object already in the slot instead of replacing it; null book, lesson or
            // topic strings become empty, so BriefInfo gets non-null text.
            selectBookResult.homework = homework
            selectBookResult.briefInfo = BriefInfo(
                homework.nativeBookSelectResult.bookName ?: "",
                homework.nativeBookSelectResult.lessonsToString ?: "",
                homework.nativeBookSelectResult.topicsToString ?: ""
            )
            selectBookResult.hwEntranceType = entranceType
        }

        @JvmStatic
        fun setForwardHomework(classHwId: Long) {
            forwardHomeworkResponse.classHwId = classHwId
        }

        @JvmStatic
        fun jumpToPublishSetting(context: BaseActivity, isContinueSelect: Boolean) {
            // When true, posts selectBookComplete and returns to the existing ReactPageActivity:
            // CLEAR_TOP closes the activities above it, and SINGLE_TOP reuses that instance. When
            // false, opens a new deep-link page to PUBLISH_SETTING, with the show flag read from
            // preferences and defaulting to true.
            if (isContinueSelect) {
                // 继续选书/布置新作业
                EventManager.GetInstance().post(EventConsts.RNEvent("ttlx::biz::selectBookComplete", BaseVappResponse()))
                // 回到已有的RN页面
                val intent = Intent(context, ReactPageActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            } else {
                val vAppParams = VAppParams()
                val enable = DataUtils.GetPreference(context, "com_tiantian_teacher_setting"
                        , "CONFIG_TEACHER_DEFAULT_ENABLE_SHOW", true)
                vAppParams.pageId = "page_deepLink"
                vAppParams.params = "pageId=PUBLISH_SETTING"
                vAppParams.isTeacherEnableHwShow = enable

                ReactNativeManager.startNewPage(context,vAppParams, null)
            }
        }
    }
}
