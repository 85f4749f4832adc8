/*
 * Scales bitmaps down to a size limit, reads an image's MIME type and size without decoding its
 * pixels, and keeps a per-user image cache under the app's cache directory. getImageCacheUri gives
 * a FileProvider Uri for a file in imageCache/directory/userId, and getCacheImages lists that same
 * folder newest first. uploadImage turns the upload manager's callbacks into a suspending call
 * that returns success plus the remote URL. The caller can then store that URL with
 * putCacheLocalImageCosUrl, keyed by the local Uri string. deleteImageCache clears both the cached
 * files and that Uri-to-URL map, so the two stay in step.
 */
package com.zalbevia.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import com.RNFetchBlob.Utils.FileProvider
import com.zalbevia.student.manager.StudentManager
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.teacher.manager.UploadFileManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.ProgressRequestListener
import com.zalbevia.teacher.response.UploadResultResponse
import com.zalbevia.util.UserUtil
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** 图片缓存文件夹 */
private const val IMAGE_CACHE_DIRECTORY = "imageCache"

/** 图片 COS 链接缓存 */
private const val IMAGE_CACHE_COS_URL = "image_cache_cos_url"

/** 日志 Tag */
private const val TAG = "ImageKtUtils"

/**
 * Stateless singleton: all shared state lives in cache files on disk and in the
 * image_cache_cos_url preferences.
 */
object ImageKtUtils {

    /** JPEG 格式 mime type */
    const val JPEG_MIME_TYPE = "image/jpeg"

    /** PNG 格式 mime type */
    const val PNG_MIME_TYPE = "image/png"

    /**
     * 缩放图片大小
     * @param bitmap Bitmap 原始图片数据
     * @param maxWidth Int 目标图片最大宽
     * @param maxHeight Int 目标图片最大高
     */
    @JvmStatic
    @JvmOverloads
    fun scaleBitmap(bitmap: Bitmap, maxWidth: Int = 2048, maxHeight: Int = 2048): Bitmap {
        // Example: 4096x3072 with the default 2048 bounds gives widthScale 0.5 and heightScale
        // about 0.667, so scale is 0.5 and the result is 2048x1536.
        val rawWidth = bitmap.width
        val rawHeight = bitmap.height
        // 计算是否需要缩放
        val widthScale = maxWidth.toFloat() / rawWidth
        val heightScale = maxHeight.toFloat() / rawHeight

        // 按比例取较小值，确保缩放后不会超过目标值
        val scale = min(widthScale, heightScale)

        // 如果缩放比例大于或等于 1，直接返回原始图片
        if (scale >= 1.0f) {
            // Images already within both bounds come back as the same instance, not a copy, so
            // callers can't assume they hold a new bitmap.
            return bitmap
        }

        // 创建 Matrix 并缩放
        val matrix = Matrix()
        // Scaling both axes by one factor keeps the aspect ratio, and the filter flag passed to
        // createBitmap smooths the result.
        matrix.postScale(scale, scale)

        // 生成缩放后的图片
        return Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeight, matrix, true)
    }

    /**
     * 获取图片缓存 Uri
     * [context] Context 上下文对象
     * [directory] String 子目录
     * [fileName] String 文件名称
     * @return Uri 本地文件 Uri
     */
    @JvmStatic
    fun getImageCacheUri(context: Context, directory: String, fileName: String): Uri {
        // The cache folder is split by user id, taken from the teacher or student profile
        // according to the stored role; the id falls back to 0 when no profile is loaded.
        val userId: Int
        val userRole = UserUtil.getUserRole(UserUtil.ROLE_TEACHER)
        // 角色 2 为教师
        if (UserUtil.ROLE_TEACHER == userRole) {
            userId = TeacherManager.GetInstance(com.blankj.utilcode.util.Utils.getApp()).teacherInfoResponse?.teacher?.id ?: 0
        } else {
            userId = StudentManager.GetInstance(com.blankj.utilcode.util.Utils.getApp()).studentInfoResponse?.student?.id ?: 0
        }
        // 获取缓存目录
        val imageCacheFile = File(context.cacheDir, "${IMAGE_CACHE_DIRECTORY}/$directory/$userId/$fileName")
        // 检查目录是否存在，如果不存在则创建
        if (imageCacheFile.parentFile?.exists() == false) {
            // mkdirs runs inside the log argument, so the parent folder is created while this
            // message is built; keep the call if the log line changes.
            Log.i(TAG, "getImageCacheUri -> 文件创建是否成功: ${imageCacheFile.parentFile?.mkdirs()}")
        }
        Log.i(TAG, "getImageCacheUri -> imageCacheFile: $imageCacheFile")
        // Only the parent folders exist at this point; the file itself is left for whoever writes
        // to the returned Uri.
        return FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", imageCacheFile)
    }

    /**
     * 获取缓存中的图片列表
     *[context] Context 上下文对象
     * [directory] String 子目录
     * @return List<Uri> 图片列表
     */
    suspend fun getCacheImages(context: Context, directory: String): List<Uri> {
        // Listing and sorting files does blocking disk I/O, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val userId: Int
            val userRole = UserUtil.getUserRole(UserUtil.ROLE_TEACHER)
            // 角色 2 为教师
            if (UserUtil.ROLE_TEACHER == userRole) {
                userId = TeacherManager.GetInstance(com.blankj.utilcode.util.Utils.getApp()).teacherInfoResponse?.teacher?.id ?: 0
            } else {
                userId = StudentManager.GetInstance(com.blankj.utilcode.util.Utils.getApp()).studentInfoResponse?.student?.id ?: 0
            }
            // 获取缓存目录
            val imageCacheDir = File(context.cacheDir, "$IMAGE_CACHE_DIRECTORY/$directory/$userId")
            Log.i(TAG, "getCacheImages -> imageCacheDir: $imageCacheDir")
            // listFiles returns null when the folder is missing or not a directory, and both cases
            // give an empty list.
            val files = imageCacheDir.listFiles()
            if (files.isNullOrEmpty()) {
                return@withContext emptyList()
            }
            // Sorted by last-modified time, so the most recently written image comes first.
            files.asSequence().sortedByDescending { it.lastModified() }.map { file ->
                Utils.getFileUri(context, file)
            }.toList()
        }
    }

    /**
     * 获取指定 Uri 的图片格式
     * [context] Context 上下文对象
     * [uri] Uri 图片文件路径
     * @return String? 图片格式，获取失败为 null
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getImageMimeType(context: Context, uri: Uri): String? {
        // The stream is closed by use; if the resolver returns no stream the result is null, and
        // FileNotFoundException is declared for Java callers.
        return context.contentResolver.openInputStream(uri)?.use {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true // 只获取图片信息，不加载到内存
            }
            // With inJustDecodeBounds only the header is read: no bitmap is returned, but options
            // is filled in.
            BitmapFactory.decodeStream(it, null, options)
            // Lowercased so it can be compared with JPEG_MIME_TYPE and PNG_MIME_TYPE; null when
            // the format isn't recognised.
            options.outMimeType?.lowercase()
        }
    }

    /**
     * 获取指定 Uri 的图片尺寸
     * [context] Context 上下文对象
     * [uri] Uri 图片文件路径
     * @return Pair<Int, Int>? 图片尺寸，获取失败为 null
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getImageSize(context: Context, uri: Uri): Pair<Int, Int>? {
        // 使用 contentResolver 打开输入流
        return context.contentResolver.openInputStream(uri)?.use { inputStream ->
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true // 只获取图片信息，不加载到内存
            }
            BitmapFactory.decodeStream(inputStream, null, options)
            // Order is (width, height), read from the bounds-only decode above.
            Pair(options.outWidth, options.outHeight)
        }
    }

    /**
     * 删除图片缓存
     * [context] Context 上下文对象
     */
    @JvmStatic
    fun deleteImageCache(context: Context) {
        // 获取缓存目录
        val imageCacheDir = File(context.cacheDir, IMAGE_CACHE_DIRECTORY)
        // Removes the whole imageCache tree, covering every directory and every user id, not only
        // the current user.
        val isDelete = imageCacheDir.deleteRecursively()
        Log.i(TAG, "deleteImageCache -> imageCacheDir: $imageCacheDir, 是否删除成功: $isDelete")
        // 删除本地缓存记录
        val sharedPreferences = context.getSharedPreferences(IMAGE_CACHE_COS_URL, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.clear()
        // apply writes in the background; the map is cleared so no stored URL refers to a deleted
        // local file.
        editor.apply()
    }

    /**
     * 获取本地图片上传 Cos 的路径
     * [context] Context 上下文对象
     * [uri] Uri 图片文件路径
     * @return String? 本地 Cos 路径
     */
    internal fun getCacheLocalImageCosUrl(context: Context, uri: Uri): String? {
        // 从 SharedPreferences 读取图片 Cos 链接
        val sharedPreferences = context.getSharedPreferences(IMAGE_CACHE_COS_URL, Context.MODE_PRIVATE)
        // The key is uri.toString(), the same form putCacheLocalImageCosUrl uses.
        return sharedPreferences.getString(uri.toString(), "")
    }

    /**
     * 设置本地图片上传 Cos 的路径
     * [context] Context 上下文对象
     * [uri] Uri 图片文件路径
     * [imageCacheLocalCosUrl] String 本地 Cos 路径
     */
    internal fun putCacheLocalImageCosUrl(context: Context, uri: Uri, imageCacheLocalCosUrl: String) {
        // 使用 SharedPreferences 存储图片 Cos 链接
        val sharedPreferences = context.getSharedPreferences(IMAGE_CACHE_COS_URL, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Overwrites any earlier URL stored for the same Uri string.
        editor.putString(uri.toString(), imageCacheLocalCosUrl)
        editor.apply()
    }

    /**
     * 上传指定 Uri 图片
     * [uri] Uri 图片文件路径
     * @return Pair<Boolean, String> 是否上传成功，Cos 图片地址
     */
    internal suspend fun uploadImage(uri: Uri): Pair<Boolean, String> {
        // Suspends until the upload manager calls onSuccess or onFailure, and resumes exactly once
        // with the outcome.
        return suspendCancellableCoroutine { continuation ->
            UploadFileManager.getInstance().uploadUri(uri, object : ProgressRequestListener<UploadResultResponse> {
                override fun onSuccess(response: UploadResultResponse?) {
                    Log.i(TAG, "onSuccess -> response: $response")
                    if (null != response) {
                        // The remote URL is baseUrl followed by fileName; the lambda logs when the
                        // coroutine was already cancelled and the value is dropped.
                        continuation.resume(Pair(true, "${response.baseUrl}${response.fileName}")) {
                            Log.e(TAG, "onSuccess cancel error: ${it.message}", it)
                        }
                    } else {
                        // A null response is reported as failure, in the same form as onFailure.
                        continuation.resume(Pair(false, "")) {
                            Log.e(TAG, "onSuccess cancel error: ${it.message}", it)
                        }
                    }
                }

                override fun onFailure(error1: BaseException?, error2: Throwable?) {
                    Log.e(TAG, "onFailure -> error1: $error1, error2: ${error2?.message}", error2)
                    continuation.resume(Pair(false, "")) {
                        Log.e(TAG, "onFailure -> cancel error: ${it.message}", it)
                    }
                }

                // Progress updates are ignored.
                override fun onProgress(percentage: Float) {}
            })
            continuation.invokeOnCancellation {
                // Runs when the waiting coroutine is cancelled, and calls cancel() on the upload
                // manager singleton.
                Log.e(TAG, "uploadImages1 -> 异常取消 error: ${it?.message}", it)
                UploadFileManager.getInstance().cancel()
            }
        }
    }

    /**
     * 缓存
     */
    internal suspend fun cache() {
    }

}
