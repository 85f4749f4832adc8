/*
 * Collects analytics events as string maps and uploads them to Tencent Cloud Log Service through
 * its Android producer client, with one log topic per channel. The companion's public methods
 * build a map of device and user fields and pass it to a lazily created singleton. Creating that
 * singleton requests temporary credentials, and writes are cached until they arrive. Once a client
 * exists, each write first resends cached entries that are not already awaiting a result. An entry
 * leaves the cache only on a successful upload callback, and both credential expiry and upload
 * failure trigger a new credential request.
 */
package com.zalbevia.common.log

import android.app.Application
import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.tencentcloudapi.cls.android.producer.AsyncProducerClient
import com.tencentcloudapi.cls.android.producer.AsyncProducerConfig
import com.tencentcloudapi.cls.android.producer.common.LogItem
import com.tencentcloudapi.cls.android.producer.util.NetworkUtils
import com.zalbevia.common.utils.Utils
import com.zalbevia.student.R
import com.zalbevia.student.manager.NetworkManager
import com.zalbevia.student.manager.StudentManager
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.ClsAuthorityResponse
import com.zalbevia.teacher.manager.GlobalSettingManager
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.util.UserUtil
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

private const val TAG = "LogUpload"

/** 最大缓存1w条日志 */
private const val MAX_CACHE_SIZE = 10000

private const val CHANNEL_KEY = "channel"

private const val ABOUT_PAGE = "about_page"
private const val VOICE_JUDGE = "eval"
private const val DEFAULT_CHANNEL = "DEFAULT"

/** 北京的endPoint */
private const val CLS_ENDPOINT = "ap-beijing.cls.tencentcs.com"

/**
 * Created only through the companion's lazy instance, which passes the channel-to-topic map
 * defined at the end of the file.
 */
class LogUpload private constructor(
    private val context: Application,
    private val channelTopicIdMap: Map<String, String>,
    private var phoneNumber: String = "unknown"
) {

    @Volatile
    private var asyncProducerClient: AsyncProducerClient? = null

    /**
     * Absolute wall-clock time in milliseconds after which writeLog requests fresh credentials; it
     * stays zero until the first success.
     */
    @Volatile
    private var expiredTime = 0L

    /**
     * Set while a credential request is outstanding, so that further triggers return early instead
     * of starting a second request.
     */
    @Volatile
    private var isPending = false

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so upload callbacks can remove entries while
     * writeLog is looping over the cache.
     */
    private val cacheList = CopyOnWriteArrayList<Map<String, String>>()

    /** 已发出上传、尚未收到回调的缓存日志 */
    private val inFlight: MutableSet<Map<String, String>> =
        Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap<Map<String, String>, Boolean>()))
    /**
     * Counts failed uploads that were allowed to trigger a credential refresh; it is only
     * incremented, so at most three refreshes start this way per instance.
     */
    private val atomicInteger = AtomicInteger(0)

    /**
     * Starts the credential request during construction, so the first writes usually land in the
     * cache.
     */
    init {
        initGetUploadClient()
    }

    companion object {

        /**
         * Lazy, so the first call to either upload method creates the instance and starts the
         * credential request.
         */
        private val instance: LogUpload by lazy {
            LogUpload(com.blankj.utilcode.util.Utils.getApp(), TOPIC_MAP)
        }

        @JvmStatic
        private fun i(channel: String, message: Map<String, String>) {
            instance.writeLog(channel, message)
        }

        //上传关于页面日志
        @JvmStatic
        fun uploadAboutPageLog(context: Context, source: String) {
            // Null when the preference is absent, and toString below then turns it into the text
            // "null".
            val rnJsVersion: String? = DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "RN_JS_VERSION")

            val logMap = getLogMap(context, ABOUT_PAGE).apply {
                put("rn_min_version", "1.9.0")
                put("app_version", GlobalSettingManager.GetVersionName(context))
                put("device_model", DeviceUtils.getModel())
                // Recorded as "1" or "0" from a boolean resource.
                put("is_tablet", if (context.resources.getBoolean(R.bool.isTable)) "1" else "0")
                put("device_manufacturer", DeviceUtils.getManufacturer())
                put("platform", "android")
                put("rn_version", rnJsVersion.toString())
                put("sdk_version", DeviceUtils.getSDKVersionCode().toString())
            }

            i(ABOUT_PAGE, logMap)
            Log.i(TAG, "uploadAboutPageLog -> source: $source, aboutPageMap: $logMap")
        }

        //上传语音解析日志
        @JvmStatic
        fun uploadVoiceJudgeLog(engine: String, isSuccess: Boolean) {
            val context = com.blankj.utilcode.util.Utils.getApp()
            val logMap = getLogMap(context, VOICE_JUDGE).apply {
                put("custom_config_id", "custom_config_id_1")
                put("engine", engine)
                put("success", isSuccess.toString())
            }
            i(VOICE_JUDGE, logMap)
            Log.i(TAG, "uploadVoiceJudgeLog -> voiceJudgeMap: $logMap")
        }

        /**
         * Builds the fields shared by every event: device ID, millisecond timestamp, the channel
         * (which writeLog reads back for cached entries), and the current user's mobile and ID.
         * Missing user data becomes the string "null"; for example, with no student info the map
         * gets mobile=null and student_id=null. As a side effect, a non-empty mobile is stored
         * into the singleton's phoneNumber.
         */
        private fun getLogMap(context: Context, channel: String) = mutableMapOf<String, String>().apply {
            put("device_id", DeviceUtils.getAndroidID())
            put("timestamp", System.currentTimeMillis().toString())
            put(CHANNEL_KEY, channel)
            val userRole = UserUtil.getUserRole(UserUtil.ROLE_TEACHER)
            // 角色 2 为老师, 其余按学生处理
            if (userRole == UserUtil.ROLE_TEACHER) {
                val teacherInfoResponse = TeacherManager.GetInstance(context).teacherInfoResponse
                val teacher = teacherInfoResponse?.teacher
                teacher?.mobile?.let {
                    if (it.isNotEmpty()) {
                        instance.phoneNumber = it
                    }
                }
                put("mobile", teacher?.mobile.toString())
                put("teacher_id", teacher?.id.toString())
            } else {
                val studentInfoResponse = StudentManager.GetInstance(context).studentInfoResponse
                val student = studentInfoResponse?.student
                student?.mobile?.let {
                    if (it.isNotEmpty()) {
                        instance.phoneNumber = it
                    }
                }
                put("mobile", student?.mobile.toString())
                put("student_id", student?.id.toString())
            }
        }
    }

    private fun initGetUploadClient() {

        if (isPending) { //如果正在获取鉴权信息则不再调用方法
            return
        }

        isPending = true
        //获取腾讯云日志服务的key和token
        NetworkManager.getInstance().getClsAuthority(Utils.isMainThread(), object : RequestListener<ClsAuthorityResponse> {
            override fun onSuccess(response: ClsAuthorityResponse?) {
                Log.i(TAG, "onSuccess -> thread: ${Thread.currentThread()} response: $response")
                // Example: a durationSeconds of 3600 gives 3,600,000 ms, plus now, minus 200,000,
                // so the client counts as expired 3,400 s from now; a missing duration uses 7,200
                // s.
                expiredTime = (response?.durationSeconds ?: 2 * 3600) * 1000L //过期时间
                expiredTime += System.currentTimeMillis()
                expiredTime -= 200000 //过期时间提前200s
                asyncProducerClient = AsyncProducerClient(
                    AsyncProducerConfig(
                        context,
                        CLS_ENDPOINT,
                        response?.secretId ?: "",  //TencentID
                        response?.secretKey ?: "",  //TencentKey
                        response?.sessionToken ?: "",  //SessionToken
                        NetworkUtils.getLocalMachineIP() //IpAddress
                    )
                )
                isPending = false
            }

            override fun onFailure(exception: BaseException?, target: Throwable?) {
                Log.e(TAG, "onFailure -> exception: $exception", target)
                isPending = false
            }
        })
    }

    /**
     * 上传对象未就绪时存入缓存, 否则根据指定的渠道(channel)上传到腾讯日志服务
     */
    private fun writeLog(channel: String, logMessage: Map<String, String>) {
        // Copied to a local so that the null check below uses a single read of the volatile field.
        val asyncProducerClient = this.asyncProducerClient
        if (asyncProducerClient == null) {
            // Once the cache holds more than MAX_CACHE_SIZE entries, new events written before a
            // client exists are dropped with only a warning.
            if (cacheList.size > MAX_CACHE_SIZE) {
                Log.w(TAG, "writeLog -> 超过最大缓冲大小1w")
                return
            }
            cacheList.add(logMessage)
        } else {

            // The refresh runs asynchronously, so this write and the cached resends still go
            // through the current client.
            if (System.currentTimeMillis() > expiredTime) { // 过期时间到了重新获取上传对象
                initGetUploadClient()
            }

            // Cached entries not already awaiting an upload result are sent on each write; an entry
            // leaves the cache only when its own upload callback reports success, so a failed
            // entry is retried on the next write.
            if (cacheList.isNotEmpty()) {
                cacheList.forEach {
                    // inFlight compares maps by identity, so two equal maps are still sent
                    // separately; a map whose earlier upload has not called back is skipped.
                    if (!inFlight.add(it)) return@forEach
                    val mChannelKey = it[CHANNEL_KEY] ?: DEFAULT_CHANNEL
                    putLog(mChannelKey, it)
                }
            }
            // The new event is sent directly and is not added to the cache, so if its upload fails
            // the failure is only logged and the event is not retried.
            putLog(channel, logMessage)
        }
    }

    // 上传腾讯云日志服务
    private fun putLog(channel: String, logMessage: Map<String, String>) {
        // Checked again here because putLog reads the field a second time instead of using
        // writeLog's local copy.
        if (this.asyncProducerClient == null) {
            Log.w(TAG, "putLog -> asyncProducerClient is null")
            return
        }

        // A channel without its own topic falls back to the DEFAULT topic; if neither exists, the
        // event is dropped.
        val topicId = channelTopicIdMap[channel] ?: channelTopicIdMap[DEFAULT_CHANNEL]

        if (topicId == null) {
            Log.w(TAG, "writeLog topicId not exists...")
            return
        }

        // LogItem takes its time in seconds, so 12,345 ms becomes 12; each map entry becomes one
        // field of the item.
        val logItem = LogItem(System.currentTimeMillis() / 1000).apply {
            logMessage.forEach {
                PushBack(it.key, it.value)
            }
        }

        val listenableFuture = asyncProducerClient!!.putLogs(topicId, listOf(logItem)) { result ->
            Log.i(TAG, "RealTimeUploadStrategy -> result: $result")
            // Runs for every result, so a cached entry that failed becomes eligible for resending
            // on the next write. Removal from the cache on success matches by equals, while
            // inFlight matches by identity.
            inFlight.remove(logMessage)
            if (result?.isSuccessful == true) {
                Log.i(TAG, "putLog -> 是否删除成功: ${cacheList.remove(logMessage)}")
            } else {
                // Skipped while a request is pending; getAndIncrement returns 0, 1 and 2 on the
                // first three qualifying failures, so later failures only log.
                if (!isPending && atomicInteger.getAndIncrement() < 3) {
                    initGetUploadClient()
                }
                Log.e(TAG, "putLog -> errorCode: ${result?.errorCode}, errorMessage: ${result?.errorMessage}")
            }

            Log.i(TAG, "putLog -> cacheSize: ${cacheList.size}")
        }
        Log.i(TAG, "RealTimeUploadStrategy -> listenableFuture: $listenableFuture")
    }

}


/**
 * Each channel's topic ID is chosen once, when these top-level values are initialized, depending
 * on Utils.isDevEnv().
 */
private val ABOUT_PAGE_TOPIC_ID = if (!Utils.isDevEnv()) "YOUR_ABOUT_PAGE_TOPIC_ID" else "YOUR_DEV_ABOUT_PAGE_TOPIC_ID"
private val VOICE_JUDGE_TOPIC_ID = if (!Utils.isDevEnv()) "YOUR_VOICE_JUDGE_TOPIC_ID" else "YOUR_DEV_VOICE_JUDGE_TOPIC_ID"
private val DEFAULT_TOPIC_ID = if (!Utils.isDevEnv()) "YOUR_DEFAULT_TOPIC_ID" else "YOUR_DEV_DEFAULT_TOPIC_ID"

/**
 * The keys are the channel names used by the companion and looked up by putLog; the
 * DEFAULT_CHANNEL entry is the fallback topic.
 */
private val TOPIC_MAP = mapOf(
    ABOUT_PAGE to ABOUT_PAGE_TOPIC_ID,
    VOICE_JUDGE to VOICE_JUDGE_TOPIC_ID,
    DEFAULT_CHANNEL to DEFAULT_TOPIC_ID
)
