/*
 * Holds the share-picture choices for the current event: every picture URL loaded from the
 * network, the URLs the user has checked, and a loading flag. getDefaultSharedPicUrl suspends
 * until the list is known, answering from totalPicUrls when it is already filled and otherwise
 * from a network request. checkPic and uncheckPic edit the checked list, then write the checked
 * URLs, reordered to follow totalPicUrls, into the current event in EventStore.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.util.Log

import androidx.lifecycle.ViewModel

import com.zalbevia.teacher.compose.data.response.DefaultSharedPictureResponse
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.RequestListener

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

private const val TAG = "ChooseSharePictureViewModel"

typealias UriList = List<String>

class ChooseSharePictureViewModel : ViewModel() {
    val checkedPicUrls: MutableStateFlow<UriList> = MutableStateFlow(listOf())

    val totalPicUrls: MutableStateFlow<UriList> = MutableStateFlow(listOf())

    val isLoading : MutableStateFlow<Boolean> = MutableStateFlow(false)

    // Reuses the cached list when it is non-empty; otherwise it sets isLoading, requests the list,
    // stores it in totalPicUrls and resumes with it. A failure resumes with an empty list instead
    // of throwing, so totalPicUrls stays empty and the next call requests again.
    internal suspend fun getDefaultSharedPicUrl() = suspendCancellableCoroutine<UriList> {
        if (totalPicUrls.value.isNotEmpty()) {
            it.resume(totalPicUrls.value, onCancellation = { cause: Throwable ->
                Log.e(TAG, "cache -> cancel: ${cause.message} ", cause)
            })
        } else {
            isLoading.value = true

            NetworkManager.getInstance().getDefaultSharePicture(object : RequestListener<DefaultSharedPictureResponse> {
                override fun onSuccess(response: DefaultSharedPictureResponse?) {
                    response?.apply {
                        totalPicUrls.value = defaultSharePictureUrls
                        it.resume(defaultSharePictureUrls, onCancellation = { cause: Throwable ->
                            Log.e(TAG, "onSuccess -> cancel: ${cause.message} ", cause)
                        })
                    }

                    isLoading.value = false
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    Log.e(TAG, "onFailure -> error1: $exception, error2: ${throwable?.message}", throwable)

                    it.resume(listOf(), onCancellation = { cause: Throwable ->
                        Log.e(TAG, "onFailure -> cancel: ${cause.message} ", cause)
                    })

                    isLoading.value = false
                }

            })
        }
    }

    fun checkPic(picUrl: String) {
        val oldUris = checkedPicUrls.value
        // A URL that is already checked is ignored, so the checked list never holds duplicates.
        if (!oldUris.contains(picUrl)) checkedPicUrls.value = oldUris.plus(picUrl)

        toSharedPicState()
    }

    fun uncheckPic(picUrl: String) {
        val oldUris = checkedPicUrls.value
        if (oldUris.contains(picUrl)) checkedPicUrls.value = oldUris.minus(picUrl)

        toSharedPicState()
    }

    private fun toSharedPicState() {
        // Checked pictures are kept in the order of totalPicUrls
        val checkedPic = totalPicUrls.value.filter {
            checkedPicUrls.value.contains(it)
        }

        EventStore.curEvent.value.sharePictureUrls = checkedPic
    }
}
