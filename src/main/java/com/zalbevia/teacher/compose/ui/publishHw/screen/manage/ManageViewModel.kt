/*
 * Edits the shared entrance lists in PublishHwStore locally and then uploads the resulting order.
 * Entries are found by their type field. removeHomework moves an entry from entrances to
 * moreEntrances, addHomework moves one the other way, and moveHomework reorders within entrances.
 * Each list is replaced with a new list rather than changed in place, so StateFlow observers
 * receive a new value. Edits set hasLocalEntrancesChanged, and a successful saveHwEntrances clears
 * it.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.manage

import androidx.lifecycle.ViewModel

import com.zalbevia.teacher.compose.data.publishHw.HwEntrance
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwStore
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener

import kotlinx.coroutines.flow.MutableStateFlow

class ManageViewModel : ViewModel() {
    val isLoading = MutableStateFlow(false)


    fun removeHomework(type: Int) {
        val entrances = PublishHwStore.entrances.value
        val moreEntrances = PublishHwStore.moreEntrances.value

        val action = getEntryByType(entrances, type)
        val fromIndex = action.first
        val removedItem = action.second

        if(fromIndex != null && removedItem != null) {
            PublishHwStore.entrances.value = entrances.toMutableList().apply { removeAt(fromIndex) }
            // Sorting by rawIdx puts the entry back among the extras by its raw index; for
            // example, extras with rawIdx 1 and 5 plus a removed 3 give 1, 3, 5.
            PublishHwStore.moreEntrances.value = (moreEntrances.toMutableList()  + removedItem).sortedBy { it.rawIdx }

            // Set only when the type matched; an unknown type changes nothing.
            PublishHwStore.hasLocalEntrancesChanged = true
        }
    }

    fun addHomework(type: Int) {
        val entrances = PublishHwStore.entrances.value
        val moreEntrances = PublishHwStore.moreEntrances.value

        val action = getEntryByType(moreEntrances, type)
        val fromIndex = action.first
        val removedItem = action.second

        if(fromIndex != null && removedItem != null) {
            PublishHwStore.moreEntrances.value = moreEntrances.toMutableList().apply { removeAt(fromIndex) }
            // The added entry always goes to the end of the main list.
            PublishHwStore.entrances.value = entrances + removedItem
            PublishHwStore.hasLocalEntrancesChanged = true
        }
    }


    fun moveHomework(fromType: Int, toType: Int) {
        val entrances = PublishHwStore.entrances.value
        val fromIndex = getEntryByType(entrances, fromType).first
        val toIndex = getEntryByType(entrances, toType).first

        if(fromIndex != null && toIndex != null) {
            // The entry takes the target's old index: in [A,B,C,D], moving A to C gives [B,C,A,D],
            // and moving D to B gives [A,D,B,C].
            PublishHwStore.entrances.value = entrances.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
        }
        PublishHwStore.hasLocalEntrancesChanged = true
    }

    /**
     * Returns the first entry with a matching type and its index, or (null, null) if none matches;
     * later duplicates are never reached.
     */
    private fun getEntryByType(entrances: List<HwEntrance>, type: Int): Pair<Int?, HwEntrance?> {
        entrances.forEachIndexed { index, hwEntrance ->
            if(hwEntrance.type == type) {
                return index to hwEntrance
            }
        }
        return null to null
    }

    fun saveHwEntrances(successCallback: () -> Unit) {
        isLoading.value = true
        NetworkManager.getInstance().updatePublishEntrance(
            PublishHwStore.entrances.value.map { it.type },
            object : RequestListener<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    isLoading.value = false
                    // Cleared on any success call, but the callback runs only for a non-null
                    // response.
                    PublishHwStore.hasLocalEntrancesChanged = false
                    response?.let {
                        successCallback()
                    }
                }

                override fun onFailure(e: BaseException?, t: Throwable?) {
                    // On failure the local edits and the changed flag both stay as they were.
                    isLoading.value = false
                    NetworkManager.getInstance().handleNetworkFailure(e, t)
                }
            })
    }

}
