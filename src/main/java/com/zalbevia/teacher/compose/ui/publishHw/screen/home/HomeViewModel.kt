/*
 * Fetches the publish-homework entrance groups from the network and writes them into the shared
 * PublishHwStore, and decides whether a one-time guide should show. Creating the view model starts
 * a fetch at once and reads a stored preference flag. refresh() sorts the response by group type:
 * type 4 fills the main entrance list, and a trailing MORE entry there is taken off to supply its
 * icon. Type 5 fills the extra entrances, and other types are ignored.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.home

import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.Utils
import com.zalbevia.teacher.compose.data.publishHw.EntranceType
import com.zalbevia.teacher.compose.data.response.HwEntranceGroupsResponse
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwStore
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.student.utils.DataUtils

import kotlinx.coroutines.flow.MutableStateFlow

class HomeViewModel : ViewModel() {
    /**
     * Set true when a request starts and back to false on both success and failure.
     */
    val isLoading = MutableStateFlow(false)
    val showGuide = MutableStateFlow(false)

    init {
        refresh()

        // The guide shows unless the stored flag is true, and only closeGuide writes that flag.
        if(DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "PUBLISH_HW_GUIDE", false).not()) showGuide.value = true
    }

    fun refresh() {
        getHwEntrance {
            // A null group list leaves the store lists unchanged, but the local-changes flag below
            // is still cleared.
            it.entranceGroups?.forEach { group ->
                when(group.type) {
                    4 -> {
                        var entrances = group.entrances
                        // A trailing MORE entry only supplies the icon and is dropped from the list
                        if(entrances.isNotEmpty() && entrances.last().type == EntranceType.MORE.value) {
                            PublishHwStore.moreIconUrl.value = entrances.last().iconUrl
                            entrances = entrances.toMutableList().apply { removeAt(this.lastIndex) }
                        }
                        // Example: [A, B, MORE] sets the icon from MORE and stores [A, B]; only
                        // the last element is checked for MORE.
                        PublishHwStore.entrances.value = entrances.filterNotNull()
                    }
                    5 -> {
                        PublishHwStore.moreEntrances.value = group.entrances
                    }
                }
            }
            // Cleared after server data is applied, so the store counts as matching the server;
            // this is skipped on failure or a null response.
            PublishHwStore.hasLocalEntrancesChanged = false
        }
    }

    private fun getHwEntrance(successCallback: (HwEntranceGroupsResponse) -> Unit) {
        isLoading.value = true

        NetworkManager.getInstance().getPublishEntranceV5(object : RequestListener<HwEntranceGroupsResponse> {
            override fun onSuccess(response: HwEntranceGroupsResponse?) {
                isLoading.value = false
                // A null response clears loading but skips the callback, so the store is
                // untouched.
                if (response != null) {
                    successCallback.invoke(response)
                }
            }

            override fun onFailure(e: BaseException?, t: Throwable?) {
                isLoading.value = false
                NetworkManager.getInstance().handleNetworkFailure(e, t)
            }
        })
    }

    /**
     * Hides the guide only for this instance; the flag is not saved, so a new HomeViewModel shows
     * it again.
     */
    fun dismissGuide() {
        showGuide.value = false
    }

    fun closeGuide() {
        showGuide.value = false
        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "PUBLISH_HW_GUIDE", true)
    }

}
