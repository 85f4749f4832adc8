/*
 * Uploads local files and content URIs to COS buckets and reports progress, success and failure
 * through a ProgressRequestListener. Each upload first needs a remote file name and bucket, taken
 * from cosFileNameCache when preUploadFile has filled it, or else requested from NetworkManager
 * for that one item. The one shared CosXmlSimpleService gets temporary credentials from
 * MySessionCredentialProvider, which blocks until an STS request answers and also refreshes
 * baseUrl. Running tasks are kept in taskList so cancel can stop them, and completion callbacks
 * are posted to the UI thread.
 */
package com.zalbevia.teacher.manager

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
import com.zalbevia.teacher.exception.TencentCloudException
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.NetworkError
import com.zalbevia.teacher.network.ProgressRequestListener
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.AuthorityResponse
import com.zalbevia.teacher.response.TencentCosFileNameListResponse
import com.zalbevia.teacher.response.UploadResultResponse
import com.zalbevia.teacher.utils.ToastUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore

private const val TAG = "TeacherUploadFileManager"

/**
 * 统一管理项目中的文件上传接口
 */
class UploadFileManager {

    companion object {
        /**
         * 500 × 1024 × 1024 = 524,288,000 bytes; this fits in Int and is compared against the Long
         * or size values in both upload paths.
         */
        const val MAX_UPLOAD_LENGTH = 500 * 1024 * 1024

        @Volatile
        private var uploadFileManager: UploadFileManager? = null;

        @Volatile
        var baseUrl: String = "https://cos.storage.example/";

        const val region = "ap-beijing"

        const val endpoint = "https://cos.${region}.myqcloud.com";

        @JvmStatic
        fun getInstance(): UploadFileManager {
            // Double-checked locking: the unlocked read avoids synchronizing once the instance
            // exists, and the second read inside the lock stops two threads from each creating
            // one.
            return uploadFileManager ?: synchronized(this) {
                uploadFileManager ?: UploadFileManager().also { uploadFileManager = it }
            }
        }
    }

    /**
     * Guarded by synchronized(taskList) everywhere, because SDK result callbacks may remove
     * entries on another thread while uploads add them or cancel clears them.
     */
    private val taskList = arrayListOf<COSXMLUploadTask>()

    /**
     * 服务器回调文件地址缓存
     * key为文件本地地址或是uri
     */
    internal val cosFileNameCache = ConcurrentHashMap<String, UploadResultResponse>()

    /**
     * 腾讯云oss的凭证管理接口
     */
    private var myCredentialProvider = MySessionCredentialProvider()

    /**
     * 初始化腾讯云oss client
     */
    private val cosXmlService: CosXmlSimpleService


    /**
     * Socket and connection timeouts are both 15000 (5000 × 3); the service is built once with the
     * credential provider and reused by every TransferManager below.
     */
    init {
        /**
         * 终端相关配置
         */
        val serviceConfig = CosXmlServiceConfig.Builder()
                .setSocketTimeout(5000 * 3)
                .setConnectionTimeout(5000 * 3)
                .setRegion(region)
                .isHttps(true)
        serviceConfig.setHost("file-upload.storage.example")

        cosXmlService = CosXmlSimpleService(Utils.getApp(), serviceConfig.builder(), myCredentialProvider)
    }

    /**
     * 预先初始化当前集合的文件地址
     */
    fun preUploadFile(localFileNames: List<String>, onFinished: (Boolean) -> Unit) {
        // Entries are paired by position, so the server list must come back in the same order as
        // localFileNames. onFinished(true) is also called when the list is null or empty, in which
        // case nothing is cached.
        NetworkManager.getInstance().getCosFileNameList(localFileNames, object : RequestListener<TencentCosFileNameListResponse> {
            override fun onSuccess(response: TencentCosFileNameListResponse?) {
                response?.responseList?.takeIf { it.isNotEmpty() }?.let {
                    for ((index, value) in localFileNames.withIndex()) {
                        cosFileNameCache[value] = response.responseList[index]
                    }
                }
                onFinished(true);
            }

            override fun onFailure(exception: BaseException, throwable: Throwable?) {
                Log.d("NetworkManager", exception.message)
                onFinished(false)
            }
        })
    }

    /**
     * A cached name is used and dropped; otherwise a name is fetched for this one file before
     * uploading, and fetch failures go straight to the listener.
     */
    fun uploadFile(localFileName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        val fileNameWithBucket = cosFileNameCache[localFileName]
        if (fileNameWithBucket != null) {
            val fileName = fileNameWithBucket.fileName
            val bucketName = fileNameWithBucket.bucketName
            uploadFileToCloud(localFileName, fileName, bucketName, listener)
            // Removing the entry after starting the upload means each prefetched name serves only
            // one upload; a second call for the same path fetches a new name.
            cosFileNameCache.remove(localFileName)
            return
        }
        NetworkManager.getInstance().getCosFileNameList(listOf(localFileName), object : RequestListener<TencentCosFileNameListResponse> {
            override fun onSuccess(response: TencentCosFileNameListResponse?) {
                Log.d("TAG", "onSuccess: ")
                // If the list is empty or null, the listener is told of the failure.
                response?.responseList?.takeIf { it.isNotEmpty() }?.let {
                    uploadFileToCloud(localFileName, it[0].fileName, it[0].bucketName, listener)
                } ?: listener.onFailure(TencentCloudException("empty file name list"), null)
            }

            override fun onFailure(exception: BaseException, throwable: Throwable?) {
                Log.d("NetworkManager", exception.message)
                listener.onFailure(exception, throwable)
            }
        })
    }

    /**
     * Skips the name lookup and cache entirely, for callers that already have the remote name and
     * bucket.
     */
    fun uploadFile(localFilePath: String, fileName: String, bucketName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        uploadFileToCloud(localFilePath, fileName, bucketName, listener)
    }

    /**
     * Checks size, creates an upload task, wires progress and result callbacks to the listener,
     * then registers the task in taskList.
     */
    private fun uploadFileToCloud(localFilePath: String, fileName: String, bucketName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        Log.d("TAG", "uploadFileToTencentCloudOss: ")
        val file = File(localFilePath)
        // File.length() returns 0 for a missing file, so such a path passes this check and any
        // error comes later from the SDK callback.
        val length = file.length()
        if (length > MAX_UPLOAD_LENGTH) {
            listener.onFailure(BaseException(NetworkError.FILE_UPLOAD_SIZE_ERROR), null)
            return
        }
        val transferConfig = TransferConfig.Builder().build()
        // A new TransferManager with default config is made per upload, but all of them share
        // cosXmlService and therefore its credentials.
        val transferManager = TransferManager(cosXmlService, transferConfig)
        val cosxmlTask = transferManager.upload(bucketName, fileName, localFilePath, null)
        cosxmlTask.setInitMultipleUploadListener { initMultipleUpload -> // 在这里，您可以保存这个 uploadId，用于获取已成功上传的分块序号，以便续传
            val uploadId = initMultipleUpload.uploadId
        }
        // The fraction is clamped to 0..1; for example, progress 50 of max 200 gives 0.25, and a
        // quotient above 1 is reported as 1.
        cosxmlTask.setCosXmlProgressListener { progress, max ->
            listener.onProgress(Math.max(0F, Math.min(1F, progress.toFloat() / max)))
        }
        cosxmlTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                val cosxmlResult = result as COSXMLUploadTask.COSXMLUploadTaskResult
                // The task is removed before the UI-thread post so cancel no longer sees a
                // finished task.
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                ThreadUtils.runOnUiThread {
                    Log.d("PutObject", "UploadSuccess")
                    // The result is built from the requested fileName and bucketName plus the
                    // current baseUrl, not from fields of the SDK result.
                    listener.onSuccess(UploadResultResponse().apply {
                        this.fileName = fileName
                        this.bucketName = bucketName
                        this.baseUrl = UploadFileManager.baseUrl
                    })
                }
            }

            override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                // When both are present the client exception wins; its message is both toasted and
                // passed to the listener wrapped in TencentCloudException.
                val ex = clientException ?: serviceException
                ex?.let {
                    it.printStackTrace()
                    ToastUtils.showShort("上传失败:" + it.message);
                    ThreadUtils.runOnUiThread { listener.onFailure(TencentCloudException(it.message), null) }
                }
            }
        })
        cosxmlTask.setTransferStateListener {
        }
        // Tasks are removed when they finish or fail; cancel() clears whatever remains.
        synchronized(taskList) { taskList.add(cosxmlTask) }
    }

    fun uploadUri(uri: Uri, listener: ProgressRequestListener<UploadResultResponse>) {
        // The cache key is uri.toString(), so preUploadFile must have been given that exact string
        // for a hit.
        val fileNameWithBucket = cosFileNameCache[uri.toString()]
        if (fileNameWithBucket != null) {
            val fileName = fileNameWithBucket.fileName
            val bucketName = fileNameWithBucket.bucketName
            uploadUriToCloud(uri, fileName, bucketName, listener)
            cosFileNameCache.remove(uri.toString())
            return
        }
        NetworkManager.getInstance().getCosFileNameList(listOf(uri.toString()), object : RequestListener<TencentCosFileNameListResponse> {
            override fun onSuccess(response: TencentCosFileNameListResponse?) {
                Log.i("TeacherUploadFileManager", "uploadUri -> onSuccess -> response: $response")
                // As in uploadFile, an empty response is reported to the listener as a failure.
                response?.responseList?.takeIf { it.isNotEmpty() }?.let {
                    uploadUriToCloud(uri, it[0].fileName, it[0].bucketName, listener)
                } ?: listener.onFailure(TencentCloudException("empty file name list"), null)
            }

            override fun onFailure(exception: BaseException, throwable: Throwable?) {
                Log.e("TeacherUploadFileManager", "onFailure -> error1: $exception, error2: ${throwable?.message}", throwable)
                listener.onFailure(exception, throwable)
            }
        })
    }

    private fun uploadUriToCloud(uri: Uri, fileName: String, bucketName: String, listener: ProgressRequestListener<UploadResultResponse>) {
        // Size comes from a content-resolver helper instead of File, since a URI may not map to a
        // file path; otherwise this mirrors uploadFileToCloud.
        val fileLength = com.zalbevia.common.utils.Utils.getFileSize(Utils.getApp(), uri)
        if (fileLength > MAX_UPLOAD_LENGTH) {
            listener.onFailure(BaseException(NetworkError.FILE_UPLOAD_SIZE_ERROR), null)
            return
        }
        val transferConfig = TransferConfig.Builder().build()
        val transferManager = TransferManager(cosXmlService, transferConfig)
        val cosxmlTask = transferManager.upload(bucketName, fileName, uri, null)
        cosxmlTask.setInitMultipleUploadListener { initMultipleUpload ->
            // 在这里，您可以保存这个 uploadId，用于获取已成功上传的分块序号，以便续传
            val uploadId = initMultipleUpload.uploadId
        }
        cosxmlTask.setCosXmlProgressListener { progress, max ->
            listener.onProgress(Math.max(0F, Math.min(1F, progress.toFloat() / max)))
        }
        cosxmlTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                val cosxmlResult = result as COSXMLUploadTask.COSXMLUploadTaskResult
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                ThreadUtils.runOnUiThread {
                    Log.d("PutObject", "UploadSuccess")
                    listener.onSuccess(UploadResultResponse().apply {
                        this.fileName = fileName
                        this.bucketName = bucketName
                        this.baseUrl = UploadFileManager.baseUrl
                    })
                }
            }

            override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                synchronized(taskList) { taskList.remove(cosxmlTask) }
                Log.e("TeacherUploadFileManager", "uploadUriToCloud -> onFail -> clientException: $clientException, serviceException: $serviceException")
                val ex = clientException ?: serviceException
                ex?.let {
                    it.printStackTrace()
                    ToastUtils.showShort("上传失败:" + it.message);
                    ThreadUtils.runOnUiThread { listener.onFailure(TencentCloudException(it.message), null) }
                }
            }
        })
        cosxmlTask.setTransferStateListener {
        }
        synchronized(taskList) { taskList.add(cosxmlTask) }
    }

    /**
     * Any exception from cancelling or clearing is swallowed, so callers get no signal if
     * cancellation fails.
     */
    fun cancel() {
        try {
            synchronized(taskList) {
                // Iterating a copy matters because synchronized is reentrant: a cancel that
                // synchronously fires onFail would remove from taskList while it is being
                // iterated.
                for (task in taskList.toList()) {
                    task.cancel()
                }
                taskList.clear()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Called by the SDK when credentials are needed or expired; fetchNewCredentials blocks the
     * calling thread until the STS request answers.
     */
    class MySessionCredentialProvider : BasicLifecycleCredentialProvider() {

        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            // 首先从您的临时密钥服务器获取包含了密钥信息的响应
            var tmpSecretId: String? = null
            var tmpSecretKey: String? = null
            var sessionToken: String? = null
            var expiredTime: Long = 0
            var startTime: Long = 0
            Log.d("TAG", "fetchNewCredentials now!!!")
            // Starting with zero permits makes acquire wait until one callback releases; the
            // release/acquire pair also makes the callback's writes to the captured vars visible
            // to this thread.
            val semaphore = Semaphore(0)
            ThreadUtils.runOnUiThread {
                NetworkManager.getInstance().getStsAuthority(object : RequestListener<AuthorityResponse> {
                    override fun onSuccess(response: AuthorityResponse?) {
                        // On a null response or a failure only tmpSecretId is set, to an empty
                        // string; the key, token and times keep their initial null or 0.
                        if (response == null) {
                            tmpSecretId = ""
                            semaphore.release()
                            return
                        }
                        tmpSecretId = response.accessKeyId
                        tmpSecretKey = response.accessKeySecret
                        sessionToken = response.securityToken
                        expiredTime = response.expireTime;
                        startTime = response.startTime;
                        // Besides credentials, each successful fetch updates the shared baseUrl
                        // used in later upload results.
                        baseUrl = response.baseUrl
                        semaphore.release()
                    }

                    override fun onFailure(exception: BaseException, throwable: Throwable?) {
                        ToastUtils.showShort("无法获取腾讯云sdk鉴权")
                        tmpSecretId = "";
                        semaphore.release()
                    }

                })
            }
            try {
                // If interrupted, the exception is printed and the method goes on with whatever
                // values the vars hold at that moment.
                semaphore.acquire()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            Log.d("TAG", "abc tencentcloudmanage: ${!tmpSecretId.isNullOrEmpty()}")
            // Start and expiry times are passed in that order, as given by the AuthorityResponse.
            return SessionQCloudCredentials(tmpSecretId, tmpSecretKey,
                    sessionToken, startTime, expiredTime)
        }

    }
}
