/*
 * Runs speech recognition through the Tencent AAI SDK, fetching temporary credentials from the
 * app's server before the first recognition and again once they expire. A start call goes through
 * authority, which builds or reuses an AAIClient and then calls startLocalAsr. That method records
 * from the microphone, writes the 16-bit samples to a .pcm file beside the given .aac path and
 * reports the recognized JSON. When recognition succeeds, the PCM file is converted into the .aac
 * path and deleted. The client, credentials, expiry time, volume and busy flag are shared by every
 * call on one instance.
 */
package com.zalbevia.common.manager.asr

import android.content.Context
import android.util.Log
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.log.AAILogger
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import com.zalbevia.common.response.vo.AsrRequest
import com.zalbevia.common.utils.Utils
import com.zalbevia.student.manager.NetworkManager
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.AsrAuthorityResponse
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "AsrTencentManager"

/**
 * One recognition runs at a time per instance, and asrRequest supplies the engine and filter
 * settings for every request.
 */
class AsrTencentManager(private val context: Context, private val asrRequest: AsrRequest) {
    private var aaiClient: AAIClient? = null
    private var asrAuthorityResponse: AsrAuthorityResponse? = null
    /**
     * Epoch milliseconds after which authority fetches new credentials; 0 forces a fetch on the
     * first call.
     */
    private var expiredTime = 0L

    // 当前分贝值
    internal var volume = 0
        /**
         * Written only by onVoiceDb during recording, so it keeps the last dB value after a
         * session ends.
         */
        private set

    /**
     * True from the start of a recognition until its success or failure callback; startLocalAsr
     * refuses to begin while it is set.
     */
    private var isAwaiting: AtomicBoolean

    init {
        // 不输出 SDK 日志文件
        AAILogger.setNeedLogFile(false, context)
        AAILogger.setLogLevel(4)
        isAwaiting = AtomicBoolean(false)
    }

    private fun authority(onSuccess: () -> Unit, onError: (String) -> Unit) {
        // The credentials and client are reused until expiredTime passes or the client has been
        // released. After expiry a new
        // AAIClient replaces the old one without releasing it.
        if (asrAuthorityResponse == null || aaiClient == null || System.currentTimeMillis() > expiredTime) {
            // Kept only to log which thread started the request next to the thread that delivered
            // the response.
            val thread1 = Thread.currentThread()
            NetworkManager.getInstance().asrAuthority(Utils.isMainThread(), object: RequestListener<AsrAuthorityResponse> {
                override fun onSuccess(response: AsrAuthorityResponse?) {
                    // A null response returns without calling onSuccess or onError, so the caller
                    // gets no callback at all.
                    response ?: return
                    asrAuthorityResponse = response
                    // For example, durationSeconds of 1800 sets expiry 1770 s from now; a duration
                    // under 30 gives an expiry already in the past, so the next call fetches
                    // again.
                    expiredTime = System.currentTimeMillis() + (response.durationSeconds - 30) * 1000     // 提前30秒更新鉴权

                    val thread2 = Thread.currentThread()
                    aaiClient = AAIClient(
                            context,
                            response.appId.toInt(),
                            0,
                            response.secretId,
                            response.secretKey,
                            response.sessionToken
                    )
                    Log.i(TAG, "onSuccess -> response: $response, thread1: $thread1, thread2: $thread2")
                    onSuccess()
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    // Prefers "code : message" from the BaseException; otherwise uses the
                    // throwable's message, which becomes the text "null" when both are null.
                    onError(exception?.let { "${it.code} : ${it.message}" } ?: throwable?.message.toString())
                }
            })
        } else {
            onSuccess()
        }
    }

    /**
     * Entry point for callers: errors from fetching credentials and from recognition both go to
     * the same onError.
     */
    internal fun startLocalAsrWithAuthority(aacPath: String, onError: (String) -> Unit, finishResultCallback: (String) -> Unit) {
        authority(
            onSuccess = {
                startLocalAsr(aacPath, onError, finishResultCallback)
            },
            onError = onError
        )
    }

    private fun startLocalAsr(aacPath: String, onError: (String) -> Unit, finishResultCallback: (String) -> Unit) {
        // Reports the busy state through onError instead of starting a second session that would
        // share the client.
        if (isAwaiting.get()) {
            onError("正在识别")
            return
        }

        Log.i(TAG, "startLocalAsr -> aaiClient: $aaiClient")

        // 识别配置
        val audioRecognizeConfiguration = AudioRecognizeConfiguration.Builder()
                .setSilentDetectTimeOut(false)
                .audioFlowSilenceTimeOut(5000)
                .setSilentDetectTimeOutAutoStop(false)
                .minVolumeCallbackTime(80)
                .build()

        // 初始化识别请求
        val audioRecognizeRequest = AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(AudioRecordDataSource(true)) // 设置本地录音为音源
                .setEngineModelType(asrRequest.engineModelType) // 引擎 ID
                .setFilterDirty(asrRequest.filterDirty) // 过滤脏话
                .setFilterModal(asrRequest.filterModal) // 过滤语气词
                .setFilterPunc(asrRequest.filterPunc) // 过滤句末的句号
                .setVadSilenceTime(asrRequest.vadSilenceTime) // 语音断句检测阈值
                .setConvert_num_mode(asrRequest.convertNumMode) // 数字转换模式
                .setNeedvad(asrRequest.needVad) // 是否开启 vad
                .setWordInfo(asrRequest.wordInfo) // 是否显示词级别时间戳
                .apply { if (asrRequest.needVad == 1) setNoiseThreshold(asrRequest.noiseThreshold) } // 设置噪音阈值. vad 为 1 的时候生效
                .setApiParam("filter_empty_result", asrRequest.filterEmptyResult)
                .setApiParam("hotword_list", asrRequest.hotWordList)
                .build()

        // 设置识别回调

        val pcmAudioPath = aacPath.replace(".aac", ".pcm")
        // The PCM path comes from swapping ".aac" for ".pcm", so "rec.aac" records to "rec.pcm";
        // every ".aac" in the path is replaced, not just the extension.
        val pcmFile = File(pcmAudioPath)

        Log.i(TAG, "startLocalAsr -> pcmAudioPath: $pcmAudioPath, aacPath: $aacPath")
        // Slice and segment results are only logged; the caller gets only the final JSON, from
        // onSuccess.
        val audioRecognizeResultListener = object : AudioRecognizeResultListener {
            override fun onSliceSuccess(request: AudioRecognizeRequest?, result: AudioRecognizeResult?, order: Int) {
                Log.i(TAG, "onSliceSuccess -> p0: ${request?.requestId}, result: ${result?.resultJson}, p2?: $order")
            }

            override fun onSegmentSuccess(request: AudioRecognizeRequest?, result: AudioRecognizeResult?, order: Int) {
                Log.i(TAG, "onSegmentSuccess -> p0: ${request?.requestId}, p1: $result, p2?: $order")
            }

            override fun onSuccess(request: AudioRecognizeRequest?, resultJson: String?) {
                isAwaiting.set(false)
                Log.i(TAG, "onSuccess -> p0: ${request?.requestId}, p1: $resultJson, mainThread: ${Utils.isMainThread()}")
                // The callback waits until the PCM is encoded to aacPath, so the caller gets the
                // text only once the audio file exists; a null result is passed as an empty
                // string.
                Utils.pcmToAac(pcmAudioPath, aacPath, {
                    Log.i(TAG, "onFinish -> isSuccess: ${pcmFile.delete()}")
                    finishResultCallback(resultJson ?: "")
                }, { onError(it) })
            }

            // The message comes from the client exception first, then the server exception, then
            // the raw response text.
            override fun onFailure(request: AudioRecognizeRequest?, error: ClientException?, serverError: ServerException?, response: String?) {
                isAwaiting.set(false)
                Log.e(TAG, "onFailure -> error: $error, p3: $response", serverError)
                onError(
                        (error ?: serverError ?: java.lang.RuntimeException("$response")).message.toString()
                )
            }
        }
        // pcm stream to local file
        val fos = FileOutputStream(pcmFile)
        // 相关识别状态回调
        val stateListener: AudioRecognizeStateListener = object : AudioRecognizeStateListener {
            // These callbacks write the microphone samples into fos and report volume, while the
            // result listener above handles the recognition text.
            override fun onStartRecord(request: AudioRecognizeRequest?) {
                Log.i(TAG, "onStartRecord -> p0: ${request?.requestId}")
            }

            override fun onStopRecord(request: AudioRecognizeRequest?) {
                Log.i(TAG, "onStopRecord -> p0: ${request?.requestId}")
                // Closes the stream opened for this session, so each start call writes a fresh
                // file.
                fos.close()
            }

            override fun onVoiceVolume(request: AudioRecognizeRequest?, volumeLevel: Int) {
                Log.i(TAG, "onVoiceVolume -> p0: ${request?.requestId}, p1: $volumeLevel")
            }

            override fun onVoiceDb(db: Float) {
                Log.i(TAG, "onVoiceDb -> db: $db")
                // The fraction is truncated, so 42.7 dB is stored as 42.
                volume = db.toInt()
            }

            override fun onNextAudioData(audioData: ShortArray?, readBufferLength: Int) {
                /**
                 * 这里为什么需要转换？
                 * 因为腾讯 ASR 收音采集出来的是 ShortArray，由于需要将文件输出为 pcm 文件需要 byte，因此需要转换
                 */
                Log.i(TAG, "onNextAudioData -> readBufferLength: $readBufferLength}")
                // Each sample takes two bytes, stored low byte first to give little-endian 16-bit
                // PCM; 640 samples become 1280 bytes. If audioData is null, the zero-filled buffer
                // is still written.
                val byteBuffer = ByteBuffer.allocate(readBufferLength * 2).order(ByteOrder.LITTLE_ENDIAN)
                audioData?.take(readBufferLength)?.forEach { byteBuffer.putShort(it) }
                fos.write(byteBuffer.array())
            }

            override fun onSilentDetectTimeOut() {
                Log.i(TAG, "onSilentDetectTimeOut...")
            }
        }

        // 开始录音识别
        // The busy flag is set before recognition is started, so a callback that fires early can
        // clear it. It is cleared again when there is no client to start.
        isAwaiting.set(true)
        aaiClient?.startAudioRecognize(audioRecognizeRequest, audioRecognizeResultListener, stateListener, audioRecognizeConfiguration) ?: isAwaiting.set(false)
    }

    internal fun stopAsr() {
        // Does nothing when no client exists, for example after release.
        aaiClient?.stopAudioRecognize()
    }

    internal fun cancelAsr() {
        // Also does nothing without a client.
        aaiClient?.cancelAudioRecognize()
    }

    /**
     * After release, the next start call makes authority create a new client before recognizing.
     */
    internal fun release() {
        aaiClient?.release()
        aaiClient = null
    }
}
