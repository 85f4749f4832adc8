/*
 * Uploads local files and content URIs to object storage through the COS SDK, after asking the
 * app's backend for a remote object name and bucket for each upload. preUploadFile can fetch those
 * names in bulk into cosFileNameCache. uploadFile and uploadUri either use a cached entry once or
 * fall back to a single-name request, then hand off to uploadFileToCloud or uploadUriToCloud.
 * Those check the size, start a transfer task and report progress, success or failure to a
 * ProgressRequestListener. Running tasks are tracked in taskList under its own lock so cancel()
 * can stop them. MySessionCredentialProvider supplies credentials by blocking the SDK's calling
 * thread during a temporary-credential request, and it also refreshes the shared baseUrl copied
 * into each success result.
 */
package com.zalbevia.student.manager

import android.net.Uri
import android.util.Log
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.common.QCloudClientException
import com.zalbevia.student.exception.TencentCloudException
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.BaseResponse
import com.zalbevia.student.network.NetworkError
import com.zalbevia.student.network.ProgressRequestListener
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.AuthorityResponse
import com.zalbevia.student.response.TencentCosFileNameListResponse
import com.zalbevia.student.response.UploadResultResponse
import com.zalbevia.student.utils.ToastUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import kotlin.math.max
import kotlin.math.min

private const val TAG = "UploadFileManager"

@Suppress("ControlFlowWithEmptyBody")
class UploadFileManager {

    /**
     * Tasks currently in flight. Every access is synchronized on the list itself, because result
     * callbacks remove entries from SDK threads while cancel() may run on another thread.
     */
    private val taskList = ArrayList<COSXMLUploadTask>()
    /**
     * Maps a local path or uri.toString() to its pre-fetched remote name and bucket. uploadFile
     * and uploadUri remove an entry once they start an upload with it.
     */
    internal val cosFileNameCache = ConcurrentHashMap<String, UploadResultResponse>()
    private val myCredentialProvider = MySessionCredentialProvider()

    private val cosXmlService: CosXmlSimpleService

    /**
     * Builds one service with 15 s socket and connection timeouts, HTTPS and the companion region.
     * Every TransferManager created later shares this service and its credential provider.
     */
    init {
        val cosXmlServiceConfigBuilder = CosXmlServiceConfig.Builder()
                .setSocketTimeout(15000)
                .setConnectionTimeout(15000)
                .setRegion(region)
                .isHttps(true)

        cosXmlServiceConfigBuilder.setHost("file-upload.upload-files.example")

        val cosXmlServiceConfig = cosXmlServiceConfigBuilder.builder()
        cosXmlService = CosXmlSimpleService(Utils.getApp(), cosXmlServiceConfig, myCredentialProvider)
    }

    /**
     * Fetches remote names for all local names in one request and stores them by position, so the
     * i-th response entry is keyed by the i-th local name. onFinished(true) is reported for any
     * successful reply, including a null or empty one that caches nothing; false is reported only
     * when the request fails.
     */
    fun preUploadFile(localFileNames: List<String>, onFinished: (hasAuthorized: Boolean) -> Unit) {
        NetworkManager.getInstance().getCosFileNameList(localFileNames, object : RequestListener<TencentCosFileNameListResponse> {
            override fun onSuccess(response: TencentCosFileNameListResponse?) {
                if (response != null && response.responseList.isNotEmpty()) {
                    val lengthLeft = localFileNames.size
                    for (i in 0 until lengthLeft) {
                        cosFileNameCache[localFileNames[i]] = response.responseList[i]
                    }
                }
                onFinished(true)
            }

            override fun onFailure(exception: BaseException, throwable: Throwable?) {
                Log.d("NetworkManager", exception.message)
                onFinished(false)
            }
        })
    }

    /**
     * With a cached entry the upload starts right away and the entry is then dropped, so a second
     * call for the same path makes a fresh lookup. Without one, a single-name lookup runs and only
     * its first entry is used.
     */
    fun uploadFile(localFileName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        val uploadResultResponse = cosFileNameCache[localFileName]
        if (uploadResultResponse != null) {
            val fileName = uploadResultResponse.fileName
            val bucketName = uploadResultResponse.bucketName
            uploadFileToCloud(localFileName, fileName, bucketName, listener)
            cosFileNameCache.remove(localFileName)
        } else {
            NetworkManager.getInstance().getCosFileNameList(listOf(localFileName), object : RequestListener<TencentCosFileNameListResponse> {
                override fun onSuccess(response: TencentCosFileNameListResponse?) {
                    Log.d("TAG", "onSuccess: ")
                    // A null or empty response is reported to the listener as a failure.
                    if (response != null && response.responseList.isNotEmpty()) {
                        uploadFileToCloud(localFileName, response.responseList[0].fileName, response.responseList[0].bucketName, listener)
                    } else {
                        listener.onFailure(TencentCloudException("empty file name list"), null)
                    }
                }

                override fun onFailure(exception: BaseException, throwable: Throwable?) {
                    Log.d("NetworkManager", exception.message)
                    listener.onFailure(exception, throwable)
                }
            })
        }
    }

    /**
     * Follows the same flow as uploadFile, but the cache key is uri.toString(), so preUploadFile
     * must have been given that exact string for a cache hit.
     */
    fun uploadUri(uri: Uri, listener: ProgressRequestListener<UploadResultResponse>) {
        val uploadResultResponse = cosFileNameCache[uri.toString()]
        if (uploadResultResponse != null) {
            val fileName = uploadResultResponse.fileName
            val bucketName = uploadResultResponse.bucketName
            uploadUriToCloud(uri, fileName, bucketName, listener)
            cosFileNameCache.remove(uri.toString())
        } else {
            NetworkManager.getInstance().getCosFileNameList(listOf(uri.toString()), object : RequestListener<TencentCosFileNameListResponse> {
                override fun onSuccess(response: TencentCosFileNameListResponse?) {
                    Log.i("UploadFileManager", "uploadUri -> onSuccess -> response: $response")
                    if (response != null && response.responseList.isNotEmpty()) {
                        uploadUriToCloud(uri, response.responseList[0].fileName, response.responseList[0].bucketName, listener)
                    } else {
                        listener.onFailure(TencentCloudException("empty file name list"), null)
                    }
                }

                // The nullable exception and throwable are passed to the listener unchanged.
                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    Log.e("UploadFileManager", "onFailure -> error1: $exception, error2: ${throwable?.message}", throwable)
                    listener.onFailure(exception, throwable)
                }
            })
        }
    }

    /**
     * The size comes from the URI through a helper rather than File.length(). Anything above
     * MAX_UPLOAD_LENGTH is rejected before any transfer, so a 600 MiB file fails at once with
     * FILE_UPLOAD_SIZE_ERROR. Each call builds its own TransferManager with the default config on
     * top of the shared service.
     */
    private fun uploadUriToCloud(uri: Uri, fileName: String, bucketName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        val fileSize = com.zalbevia.common.utils.Utils.getFileSize(Utils.getApp(), uri)
        if (fileSize > MAX_UPLOAD_LENGTH) {
            listener.onFailure(BaseException(NetworkError.FILE_UPLOAD_SIZE_ERROR), null)
            return
        }

        // 初始化 TransferConfig
        val transferConfig = TransferConfig.Builder().build()

        // 初始化 TransferManager
        val transferManager = TransferManager(cosXmlService, transferConfig)

        val cosxmlTask = transferManager.upload(bucketName, fileName, uri, null)

        cosxmlTask.setInitMultipleUploadListener { multipartUploadListener ->
            val uploadId = multipartUploadListener.uploadId
        }

        // Progress is the ratio clamped to [0, 1], so 250 of 1000 bytes gives 0.25. It is passed
        // on directly, without the UI-thread hop used for results, so onProgress runs on the
        // thread that delivers the SDK callback.
        cosxmlTask.setCosXmlProgressListener { complete, target -> //设置进度监听
            val progress = max(0f, min(1f, complete.toFloat() / target))
            listener.onProgress(progress)
        }

        cosxmlTask.setCosXmlResultListener(object :CosXmlResultListener{
            // The task leaves taskList before the UI-thread post. The result carries the name and
            // bucket this upload used, plus baseUrl as it reads at the moment the block runs.
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                val cOSXMLUploadTaskResult = result as COSXMLUploadTask.COSXMLUploadTaskResult
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                ThreadUtils.runOnUiThread {
                    Log.d("PutObject", "UploadSuccess")
                    val uploadResultResponse = UploadResultResponse().apply {
                        this.fileName = fileName
                        this.bucketName = bucketName
                        this.baseUrl = UploadFileManager.baseUrl
                    }
                    listener.onSuccess(uploadResultResponse)
                }
            }
            // A client exception takes precedence over a service exception. Only its message
            // reaches the listener, wrapped in TencentCloudException. The toast is shown before
            // the listener is notified on the UI thread.
            override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                Log.e("UploadFileManager", "uploadUriToCloud -> onFail -> clientException: $clientException, serviceException: $serviceException")
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                val exception = clientException ?: serviceException
                if (exception != null) {
                    exception.printStackTrace()
                    ToastUtils.showShort("上传失败:${exception.message}")
                    ThreadUtils.runOnUiThread {
                        listener.onFailure(TencentCloudException(exception.message), null)
                    }
                }
            }

        })

        cosxmlTask.setTransferStateListener { state -> }

        // Tasks are removed when they finish or fail; cancel() clears whatever remains.
        synchronized(taskList) { taskList.add(cosxmlTask) }
    }

    /**
     * Skips both the lookup and the cache, for callers that already hold a remote name and bucket.
     */
    fun uploadFile(localFilePath: String, fileName: String, bucketName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        uploadFileToCloud(localFilePath, fileName, bucketName, listener)
    }

    /**
     * Mirrors uploadUriToCloud for a filesystem path. File.length() reads a missing path as 0
     * bytes, so such a path passes the size check.
     */
    private fun uploadFileToCloud(localFilePath: String, fileName: String, bucketName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        Log.d("TAG", "uploadFileToTencentCloudOss: ")
        val fileSize = File(localFilePath).length()
        if (fileSize > MAX_UPLOAD_LENGTH) {
            listener.onFailure(BaseException(NetworkError.FILE_UPLOAD_SIZE_ERROR), null)
            return
        }
        // 初始化 TransferConfig
        val transferConfig = TransferConfig.Builder().build()

        // 初始化 TransferManager
        val transferManager = TransferManager(cosXmlService, transferConfig)

        val cosxmlTask = transferManager.upload(bucketName, fileName, localFilePath, null)

        cosxmlTask.setInitMultipleUploadListener { multipartUploadListener ->
            val uploadId = multipartUploadListener.uploadId
        }

        // Same clamping as the URI path, and again called on the SDK's callback thread.
        cosxmlTask.setCosXmlProgressListener { complete, target -> //设置进度监听
            val progress = max(0f, min(1f, complete.toFloat() / target))
            listener.onProgress(progress)
        }

        cosxmlTask.setCosXmlResultListener(object : CosXmlResultListener {
            // Same success handling as the URI path: the task is dropped from the list, then a
            // result holding the current baseUrl is posted to the UI thread.
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                val cOSXMLUploadTaskResult = result as COSXMLUploadTask.COSXMLUploadTaskResult
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                ThreadUtils.runOnUiThread {
                    Log.d("PutObject", "UploadSuccess")
                    val uploadResultResponse = UploadResultResponse().apply {
                        this.fileName = fileName
                        this.bucketName = bucketName
                        this.baseUrl = UploadFileManager.baseUrl
                    }
                    listener.onSuccess(uploadResultResponse)
                }
            }

            // Same failure handling as the URI path, minus the log line. The listener is called
            // only when at least one exception is present.
            override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                val exception: Exception? = clientException ?: serviceException
                if (exception != null) {
                    exception.printStackTrace()
                    ToastUtils.showShort("上传失败:${exception.message}")
                    ThreadUtils.runOnUiThread {
                        listener.onFailure(TencentCloudException(exception.message), null)
                    }
                }
            }

        })
        cosxmlTask.setTransferStateListener { state -> }
        // The task is registered only after all its listeners are set, so cancel() can reach it
        // until a result callback removes it.
        synchronized(taskList) { taskList.add(cosxmlTask) }
    }

    /**
     * Cancels each task over a snapshot of the list, then clears it while still holding the lock.
     * Any exception thrown by a cancel is swallowed, and that also skips the clear() for the
     * remaining entries.
     */
    fun cancel() {
        try {
            synchronized(taskList) {
                for (task in taskList.toList()) {
                    task.cancel()
                }
                taskList.clear()
            }
        } catch (e: java.lang.Exception) {
        }
    }

    companion object {

        const val endpoint = "https://cos.ap-beijing.myqcloud.com"
        /**
         * Passed to the service configuration in init.
         */
        const val region = "ap-beijing"

        /**
         * 500 × 1024 × 1024 = 524,288,000 bytes, which still fits in an Int. Both upload paths
         * compare file sizes against it.
         */
        const val MAX_UPLOAD_LENGTH = 1024 * 1024 * 500

        @Volatile
        private var uploadFileManager: UploadFileManager? = null

        /**
         * Starts as a default and is overwritten on each successful credential fetch. Results
         * built after that fetch carry the newer value.
         */
        @Volatile
        var baseUrl = "https://cos.upload-files.example/"

        @JvmStatic
        fun getInstance(): UploadFileManager {
            return uploadFileManager ?: synchronized(this) {
                uploadFileManager ?: UploadFileManager().also { uploadFileManager = it }
            }
        }
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    class MySessionCredentialProvider : BasicLifecycleCredentialProvider() {
        /**
         * The SDK calls this on its own thread when credentials are needed. It posts the
         * credential request to the UI thread, then waits on a zero-permit semaphore until either
         * callback releases it. The release/acquire pair makes the callback's writes to these
         * locals visible here. On a null response or a failure, only tmpSecretId is set, to an
         * empty string; the key and token stay null and both times stay 0.
         */
        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            var tmpSecretId: String? = null
            var tmpSecretKey: String? = null
            var sessionToken: String? = null
            var expiredTime: Long = 0
            var startTime: Long = 0

            Log.d("TAG", "fetchNewCredentials now!!!")
            val semaphore = Semaphore(0)
            ThreadUtils.runOnUiThread {
                NetworkManager.getInstance().getStsAuthority(object : RequestListener<AuthorityResponse> {
                    override fun onSuccess(response: AuthorityResponse?) {
                        if (response == null) {
                            tmpSecretId = ""
                            semaphore.release()
                            return
                        }
                        tmpSecretId = response.accessKeyId
                        tmpSecretKey = response.accessKeySecret
                        sessionToken = response.securityToken
                        expiredTime = response.expireTime
                        startTime = response.startTime
                        // This is the only place that updates the shared baseUrl.
                        baseUrl = response.baseUrl
                        semaphore.release()
                    }

                    override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                        ToastUtils.showShort("无法获取腾讯云sdk鉴权")
                        tmpSecretId = ""
                        semaphore.release()
                    }
                })
            }

            // If the wait is interrupted, the interruption is only printed, and credentials are
            // built from whatever values the locals hold at that moment.
            try {
                semaphore.acquire()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            Log.d("TAG", "abc tencentcloudmanage: $tmpSecretId")
            return SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime)
        }
    }
}
