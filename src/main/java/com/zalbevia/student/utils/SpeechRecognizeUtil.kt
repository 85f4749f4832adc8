package com.zalbevia.student.utils

import android.content.Context
import android.util.Log

import com.zalbevia.common.manager.asr.AsrTencentManager
import com.zalbevia.common.response.vo.AsrRequest

private const val TAG = "SpeechRecognizeUtil"

/**
 * Recognises the English speech of a recording (16k_en) through AsrTencentManager. The student
 * side has no translation step: a recognised text is handed back as it is.
 */
class SpeechRecognizeUtil private constructor(context: Context) {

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
            speechRecognizeListener.onStartRecognize()
            Log.i(TAG, "startSpeechRecognize -> audioRecordPath: $audioRecordPath")
            asrTencentManager.startLocalAsrWithAuthority(
                audioRecordPath,
                { s -> speechRecognizeListener.onError(s) },
                { asrResult ->
                    if (asrResult.isEmpty()) {
                        speechRecognizeListener.onError("未识别到有效声音，请提高音量、延长录制时间重试")
                    } else {
                        speechRecognizeListener.onSuccess(audioRecordPath, asrResult, "")
                    }
                }
            )
        } catch (e: Exception) {
            Log.i(TAG, "startSpeechRecognize -> e: ${e.message}", e)
            speechRecognizeListener.onError(e.message.toString())
        }
    }

    /**
     * 停止语音识别
     */
    fun stopSpeechRecognize() {
        try {
            asrTencentManager.stopAsr()
        } catch (e: Exception) {
            Log.e(TAG, "stopSpeechRecognize error: ${e.message}", e)
        }
    }

    fun release() {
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

    companion object {
        @Volatile
        private var instance: SpeechRecognizeUtil? = null

        /**
         * One recogniser for the process, built on the application context.
         */
        @JvmStatic
        fun getInstance(context: Context): SpeechRecognizeUtil {
            return instance ?: synchronized(this) {
                instance ?: SpeechRecognizeUtil(context.applicationContext).also { instance = it }
            }
        }
    }
}
