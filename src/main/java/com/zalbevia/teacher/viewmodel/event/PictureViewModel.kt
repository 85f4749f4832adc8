/*
 * Keeps the picture lists for one screen: images cached on the device in the sign-in cache
 * directory, and default shared picture URLs fetched from the server. Both lists are exposed as
 * read-only StateFlows. initDefaultData loads the local cache first, then fetches the server
 * defaults. Callers set localPickImages before calling uploadImageByJava. That method uploads each
 * picked image unless a remote URL is already cached for it, then reports the URLs it collected
 * and an overall success flag.
 */
package com.zalbevia.teacher.viewmodel.event

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalbevia.common.utils.ImageKtUtils
import com.zalbevia.teacher.compose.data.response.DefaultSharedPictureResponse
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.RequestListener
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

private const val TAG = "PictureViewModel"

/**
 * Cache subdirectory name passed to ImageKtUtils.getCacheImages when reading the local defaults.
 */
private const val SIGN_IN_DIRECTORY = "sign_in"

// 处理本地缓存拍照等
class PictureViewModel : ViewModel() {

    /**
     * Only this list is read by uploadImage, so it must be assigned before uploadImageByJava runs.
     */
    var localPickImages: List<Uri> = emptyList() // 所有选中图片(本地)
    var serverPickImages: List<String> = emptyList() // 所有服务器图片
    var defaultServerSelectImage: List<String> = emptyList() // 默认选中图 服务器

    private val _defaultServerPictures = MutableStateFlow<List<String>>(emptyList())
    internal val defaultServerPictures: StateFlow<List<String>> =
        _defaultServerPictures // 图片列表(服务器)

    private val _defaultLocalPictures = MutableStateFlow<List<Uri>>(emptyList())
    internal val defaultLocalPictures: StateFlow<List<Uri>> = _defaultLocalPictures // 图片列表(本地)

    // 下载默认图片
    internal suspend fun getDefaultSharedPicUrl(): Unit = suspendCancellableCoroutine { continuation ->
        if (_defaultServerPictures.value.isNotEmpty()) {
            Log.i(TAG, "getDefaultSharedPicUrl cached...")
            continuation.resume(Unit)
        } else {
            NetworkManager.getInstance().getDefaultSharePicture(object :
                RequestListener<DefaultSharedPictureResponse> {
                override fun onSuccess(response: DefaultSharedPictureResponse?) {
                    Log.i(TAG, "onSuccess -> response: $response")
                    // A null response leaves the list unchanged, but the coroutine still resumes.
                    if (response != null) {
                        _defaultServerPictures.value = response.defaultSharePictureUrls
                    }
                    continuation.resume(Unit)
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    Log.e(TAG, "onFailure -> error1: $exception, error2: ${throwable?.message}", throwable)
                    // Failure resumes normally instead of throwing, so callers see only an
                    // unchanged list.
                    continuation.resume(Unit)
                }
            })
        }
    }

    // 初始化
    fun initDefaultData(context: Context) {
        viewModelScope.launch {
            // 取本地缓存图片
            getDefaultCache(context)
            getDefaultSharedPicUrl() // 下载默认图片
        }
    }

    // 获取默认缓存图(按文件名倒序)
    internal suspend fun getDefaultCache(context: Context) {
        Log.i(TAG, "getDefaultCache...")
        val cacheImages = ImageKtUtils.getCacheImages(context, SIGN_IN_DIRECTORY)
        // Sorted by file name, descending: "b.jpg" comes before "a.jpg".
        val images = cacheImages.sortedByDescending { it.lastPathSegment }
        Log.i(TAG, "getDefaultCache -> images: $images")
        _defaultLocalPictures.emit(images)
    }

    /**
     * The callback runs inside viewModelScope, so it is not invoked once the ViewModel is cleared
     * mid-upload.
     */
    fun uploadImageByJava(context: Context, onResult: (isSuccess: Boolean, uploadImages: List<String>) -> Unit) {
        viewModelScope.launch {
            val (isSuccess, uploadImages) = uploadImage(context)
            onResult(isSuccess, uploadImages)
        }
    }

    // 上传本地图片(Kt版)
    private suspend fun uploadImage(context: Context): Pair<Boolean, List<String>> {
        val uploadImages = mutableListOf<String>()
        // A failed upload clears the flag, but the loop goes on. For example, with 3 picks where
        // the second fails, the result is false with 2 URLs.
        var isSuccess = true
        localPickImages.forEach {
            val cacheLocalImageCosUrl = ImageKtUtils.getCacheLocalImageCosUrl(context, it)
            if (cacheLocalImageCosUrl.isNullOrBlank()) {
                val (isSuccess1, cosUrl) = ImageKtUtils.uploadImage(it)
                Log.i(TAG, "EventInfoScreen -> isSuccess: $isSuccess1, url: $cosUrl")
                if (isSuccess1) {
                    uploadImages.add(cosUrl)
                    // The remote URL is stored per local Uri so a retry skips images that were
                    // already uploaded.
                    ImageKtUtils.putCacheLocalImageCosUrl(context, it, cosUrl)
                } else {
                    isSuccess = false
                }
            } else {
                Log.i(TAG, "EventInfoScreen -> localImageCacheCosUrl: $cacheLocalImageCosUrl")
                uploadImages.add(cacheLocalImageCosUrl)
            }
        }
        return isSuccess to uploadImages
    }

}
