/*
 * Runs speech recognition on a recorded audio file, then translates the recognised text, reporting
 * each stage through a SpeechRecognizeListener. The listener gets onStartRecognize first, then
 * either onError or onStartTranslate, and after translation onSuccess or
 * onSuccessWithTranslateFailed. AsrTencentManager holds the recognition settings and the live
 * volume; stopSpeechRecognize and release pass through to it.
 */
package com.zalbevia.teacher.utils

import android.content.Context
import android.util.Log

import com.zalbevia.common.manager.asr.AsrTencentManager
import com.zalbevia.common.response.vo.AsrRequest
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.TranslateResponse

private const val TAG = "SpeechRecognizeUtil"

class SpeechRecognizeUtil(context: Context) {
    /**
     * One AsrTencentManager per instance, built with a fixed AsrRequest, so every recognition from
     * this object uses the same parameters.
     */
    private val asrTencentManager: AsrTencentManager =
        AsrTencentManager(
            context, AsrRequest(
                1,
                "16k_en",
                0,
                0,
                0,
                0,
                1,
                1,
                0,
                500,
                60000,
                0f,
                ""
            )
        )

    val volume: Int
        get() = asrTencentManager.volume

    /**
     * 开始语音识别
     * @param audioRecordPath 录音文件路径
     * @param speechRecognizeListener 识别监听器
     */
    fun startSpeechRecognize(audioRecordPath: String, speechRecognizeListener: SpeechRecognizeListener) {
        try {
            // start
            speechRecognizeListener.onStartRecognize()

            Log.i(TAG, "startSpeechRecognize -> audioRecordPath: $audioRecordPath")

            // The first lambda receives recognizer errors and the second the recognised text; both
            // are invoked by AsrTencentManager, so the thread they run on depends on it.
            asrTencentManager.startLocalAsrWithAuthority(
                audioRecordPath,
                { s ->
                    speechRecognizeListener.onError(s)
                },
                { asrResult ->
                    if (asrResult.isEmpty()) {
                        speechRecognizeListener.onError("未识别到有效声音，请提高音量、延长录制时间重试")
                    } else {
                        // 调用翻译接口
                        speechRecognizeListener.onStartTranslate()

                        NetworkManager.getInstance().translateLanguage(false, asrResult, object : RequestListener<TranslateResponse> {
                            override fun onSuccess(response: TranslateResponse?) {
                                // A null response or result becomes an empty translation, which is
                                // still reported as success.
                                val translateResult = response?.result ?: ""

                                Log.i(TAG, "onSuccess -> thread: ${Thread.currentThread()}")

                                speechRecognizeListener.onSuccess(audioRecordPath, asrResult, translateResult)
                            }

                            override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                                // Takes the exception object itself when present, else the
                                // throwable's message; if both are null, toString() yields the
                                // string "null".
                                val errorMessage = exception ?: throwable?.message

                                speechRecognizeListener.onSuccessWithTranslateFailed(audioRecordPath, asrResult, errorMessage.toString())
                            }
                        })
                    }
                }
            )
        } catch (e: Exception) {
            Log.i(TAG, "startSpeechRecognize -> e: ${e.message}", e)

            // Only exceptions thrown synchronously by the start call land here; a null message is
            // passed on as the string "null".
            speechRecognizeListener.onError(e.message.toString())
        }
    }

    /**
     * 停止语音识别
     */
    fun stopSpeechRecognize(){
        // Errors while stopping are logged and swallowed; release below lets its exceptions
        // propagate to the caller.
        try {
            asrTencentManager.stopAsr()
        } catch (e: Exception) {
            Log.e(TAG, "stopSpeechRecognize error: ${e.message}", e)
        }
    }

    fun release(){
        asrTencentManager.release()
    }


    interface SpeechRecognizeListener {
        fun onStartConvert()
        fun onEndConvert()
        fun onStartRecognize()
        fun onRestartRecognize()
        fun onError(errorMessage: String)
        fun onStartTranslate()
        fun onSuccess(audioRecordPath: String, foreigneText: String, nativeText: String)
        fun onSuccessWithTranslateFailed(audioRecordPath: String, foreigneText: String, errorMessage: String)
    }
}
