/*
 * Keeps the audio player's UI state as Compose snapshot state in one singleton and turns user
 * actions into intents for MoErDuoService, which does the playback. initPlayerList should run
 * first: it loads the playlist from the server, falls back to the local preference cache on
 * failure, restores the current audio and then sets isPlayerInited. From then on, the flows in the
 * init block write each playlist change to the cache and the server, and each current-audio change
 * to preferences. The storage keys include orgId and the student id, so orgId must be set before
 * any read or write.
 */
package com.zalbevia.student.compose.ui.moerduo

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.Utils
import com.zalbevia.student.compose.data.audioplayer.AudioItem
import com.zalbevia.student.compose.data.audioplayer.AudioLyric
import com.zalbevia.student.compose.data.audioplayer.PlayOrder
import com.zalbevia.student.compose.data.audioplayer.PlaySpeed
import com.zalbevia.student.manager.NetworkManager
import com.zalbevia.student.manager.StudentManager
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.BaseResponse
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.MoErDuoPlayerListResponse
import com.zalbevia.student.service.MoErDuoService
import com.zalbevia.student.utils.DataUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

object MoErDuoStore {

    var fullScreen by mutableStateOf(false)
    var showPlayList by mutableStateOf(false)
    var playList by mutableStateOf<List<AudioItem>>(emptyList())
    /**
     * A plain field, not snapshot state, so no composable recomposes when it changes; it is
     * shuffled once from the playlist held when the object is created.
     */
    var shuffledPlayList = playList.shuffled()
    var curAudio by mutableStateOf<AudioItem?>(null)

    var isPlaying by mutableStateOf(false)

    var isLoading by mutableStateOf(false)

    var playSpeed by mutableStateOf<PlaySpeed>(PlaySpeed.X1)
    var playOrder by mutableStateOf<PlayOrder>(PlayOrder.LIST_LOOP)
    /**
     * A plain field rather than state; updateLyricNotification sets it just before it sends the
     * lyric-notification intent.
     */
    var curLyric = ""

    var audioDuration by mutableStateOf(0)

    var audioCurrentPos by mutableStateOf(0)

    var audioLyrics by mutableStateOf<List<AudioLyric>>(emptyList())

    /**
     * Gates the persistence flows in init so that default values are never written out before a
     * real playlist has been restored.
     */
    var isPlayerInited by mutableStateOf(false)

    var orgId: Int? by mutableStateOf(null)

    init {
        // snapshotFlow emits the current playlist and then each changed value, on the main scope;
        // while isPlayerInited is false the emission is ignored.
        snapshotFlow { playList }.onEach {
            if (isPlayerInited) {
                storePlayListToCache(playList)
                storePlayListToServer(playList)
            }
        }.launchIn(MainScope())

        // Persists only the id of the current audio; getCurAudioFromStore later resolves that id
        // against the playlist.
        snapshotFlow { curAudio }.onEach {
            if (isPlayerInited) {
                storeCurAudioId(curAudio)
            }
        }.launchIn(MainScope())
    }

    fun initPlayerList(orgId: Int) {
        // Set first because both storage keys and storePlayListToServer read orgId.
        this.orgId = orgId
        NetworkManager.getInstance()
            .getMoErDuoPlayerList(orgId, object : RequestListener<MoErDuoPlayerListResponse> {
                override fun onSuccess(response: MoErDuoPlayerListResponse?) {
                    // A successful call with a null body leaves the player uninitialised.
                    response?.let {
                        doInitPlayerList(it.playerList.map { it.toAudioItem() })
                    }
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    // On a network failure the cached list is used, which may be empty.
                    doInitPlayerList(getPlayListFromStore())
                }
            })
    }

    /**
     * Picks the current audio after a restore: for ids [3,7,9] and a stored id 7, item 7 becomes
     * current; for a stored id 5 or no stored id, item 3 does; an empty list gives null. Speed
     * always resets to X1.
     */
    fun doInitPlayerList(restoredPlayerList: List<AudioItem>) {
        playList = restoredPlayerList
        storePlayListToCache(playList)
        if (CollectionUtils.isNotEmpty(playList)) {
            val storedCurAudio = getCurAudioFromStore()
            if (storedCurAudio != null) {
                val integers = playList.map { it.id }
                if (integers.contains(storedCurAudio.id)) {
                    curAudio = storedCurAudio
                } else {
                    curAudio = playList[0]
                }
            } else {
                curAudio = playList[0]
            }
        } else {
            curAudio = null
        }
        playSpeed = PlaySpeed.X1
        isPlayerInited = true
    }

    /**
     * Resets progress and lyric state only; the playlist and curAudio stay.
     */
    fun clearCurPlayState() {
        audioDuration = 0
        audioCurrentPos = 0
        audioLyrics = emptyList()
        curLyric = ""
    }

    fun setPlaySpeedAndRun(playSpeed: PlaySpeed) {
        // The new speed is stored before the service is told to apply it.
        MoErDuoStore.playSpeed = playSpeed
        startServiceByAction("ACTION_SET_SPEED")
    }

    fun changePlayOrder() {
        // Cycles LIST_LOOP to RANDOM to SINGLE_LOOP and back to LIST_LOOP.
        playOrder = when (playOrder) {
            PlayOrder.LIST_LOOP -> PlayOrder.RANDOM
            PlayOrder.RANDOM -> PlayOrder.SINGLE_LOOP
            PlayOrder.SINGLE_LOOP -> PlayOrder.LIST_LOOP
        }
    }

    fun playNext() {
        startServiceByAction("ACTION_NEXT")
    }

    fun playPrevious() {
        startServiceByAction("ACTION_PREVIOUS")
    }

    /**
     * Inserts the item right after the current one and makes it current. For [A,B,C] with B
     * current, adding D gives [A,B,D,C]. For [D,A,B,C] with B current, D is first removed and then
     * reinserted after B. If the item is already current, the list is unchanged but playback still
     * starts.
     */
    fun addToPlayList(audioItem: AudioItem) {
        if (CollectionUtils.isEmpty(playList) || curAudio == null) {
            playList = listOf(audioItem)
            curAudio = audioItem
        } else {
            if (curAudio?.id != audioItem.id) {
                val filteredPlayList = playList.filter { it.id != audioItem.id }
                // indexOf compares by equality; if curAudio is not found this is -1, so the item
                // goes to index 0.
                val curIndex = filteredPlayList.indexOf(curAudio)
                playList = filteredPlayList.toMutableList().apply {
                    add(curIndex + 1, audioItem)
                }
                curAudio = audioItem
            }
        }
        startPlay()
        showPlayList = true
    }

    fun addToPlayList(audioItems: List<AudioItem>, replaceAll: Boolean = false){
        // The panel opens even when the input is empty.
        showPlayList = true
        if(audioItems.isEmpty()) return
        if(replaceAll || playList.isEmpty()){
            playList = audioItems
        }else{
            val ids = audioItems.map { it.id }
            // Existing entries with the same ids are dropped and the new items are appended:
            // [A,B,C] plus [B,D] gives [A,C,B,D].
            playList = playList.filter { !ids.contains(it.id) } + audioItems
        }

        // The current audio changes only on replacement or when there is none; otherwise merging
        // does not interrupt playback.
        if(replaceAll || curAudio == null){
            if (playList.size > 0) {
                curAudio = playList[0]
                startPlay()
            }
        }
    }

    fun startPlay(audioItem: AudioItem? = null) {
        // With no argument, the service restarts whatever curAudio already holds.
        audioItem?.run { curAudio = this }
        startServiceByAction("ACTION_START")
    }

    fun updateLyricNotification(lyric: String) {
        curLyric = lyric
        Log.e("###############","setLyric: $lyric")
        startServiceByAction("ACTION_UPDATE_LYRIC_NOTIFICATION")
    }

    fun pausePlay() {
        startServiceByAction("ACTION_PAUSE")
    }

    fun resumePlay() {
        startServiceByAction("ACTION_RESUME")
    }

    /**
     * The position is set at once so the UI shows the target, and it is also passed to the service
     * as an extra.
     */
    fun seekTo(pos: Int) {
        // 停止计时器
        MoErDuoService.tryStopTimer()
        audioCurrentPos = pos
        startServiceByAction("ACTION_SEEK_TO", pos)
    }

    fun removeFromPlayList(audioItem: AudioItem) {
        // When the current audio is removed and others remain, the service handles the removal.
        // Removing the only item empties the list, which stops playback and clears state.
        if (curAudio?.id == audioItem.id && playList.size > 1) {
            startServiceByAction("ACTION_REMOVE_CUR_AUDIO")
        } else {
            playList = playList.filter { it.id != audioItem.id }
            if (playList.isEmpty()) {
                startServiceByAction("ACTION_STOP")
                clearPlayListAndClose()
            }
        }
    }

    /**
     * Returns true when back-navigation was handled; the playlist panel closes before fullscreen.
     * With no current audio nothing of the player shows, so nothing is handled.
     */
    fun onReturn(): Boolean {
        return when {
            curAudio == null -> false

            showPlayList -> {
                showPlayList = false
                true
            }

            fullScreen -> {
                fullScreen = false
                true
            }

            else -> false
        }
    }

    private fun startServiceByAction(action: String, seekTo: Int? = null) {
        // Uses the application context, so callers need no Context; each action is sent as a
        // startService intent.
        val context: Context = Utils.getApp()
        val intent = Intent(context, MoErDuoService::class.java)
        intent.action = action
        // The seek extra is added only for ACTION_SEEK_TO calls, which are the only calls that
        // pass a position.
        seekTo?.let {
            intent.putExtra("INTENT_SEEK_TO", it)
        }
        context.startService(intent)
    }

    fun clearPlayList() {
        // The service is stopped before state is cleared, and emptying playList then triggers the
        // persistence flow.
        startServiceByAction("ACTION_STOP")
        playList = emptyList()
        clearPlayListAndClose()
    }

    private fun clearPlayListAndClose() {
        clearCurPlayState()
        curAudio = null
    }

    // ================= storage =========================
    private fun getPlayListStoreKey(): String {
        val studentId = StudentManager.GetInstance()?.studentInfoResponse?.student?.id
        // With orgId 12 and student 34 the key is MO_ER_DUO_PLAY_LIST_12_34; a missing value is
        // printed as null in the key.
        return "MO_ER_DUO_PLAY_LIST_${orgId}_$studentId"
    }

    private fun storePlayListToCache(playList: List<AudioItem>) {
        val playListStr = DataUtils.Obj2JsonStr(playList)
        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getPlayListStoreKey(), playListStr)
    }

    private fun storePlayListToServer(playList: List<AudioItem>) {
        // Without an orgId nothing is sent; the outcome is only logged.
        val orgId = orgId ?: return
        NetworkManager.getInstance()
            .updateMoErDuoPlayerList(orgId, playList, object : RequestListener<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    Log.e("MoErDuoStore", "storePlayListToServer success")
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    Log.e("MoErDuoStore", "storePlayListToServer failed")

                }
            })
    }

    internal fun getPlayListFromStore(): List<AudioItem> {
        // Reads the org-specific key first, then a key without orgId.
        var playListStr = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getPlayListStoreKey())
        if (playListStr.isNullOrEmpty()) {
            val studentId = StudentManager.GetInstance()?.studentInfoResponse?.student?.id
            playListStr =
                DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "MO_ER_DUO_PLAY_LIST_${studentId}")
            // Empty when neither key holds anything.
            if (playListStr.isNullOrEmpty()) return emptyList()
        }
        try {
            // A parse failure falls through to an empty list.
            return (DataUtils.Str2ObjList(playListStr, AudioItem::class.java) as List<AudioItem>?) ?: emptyList()
        } catch (e: Exception) {
        }
        return emptyList()
    }

    private fun getCurAudioStoreKey(): String {
        val studentId = StudentManager.GetInstance()?.studentInfoResponse?.student?.id
        return "MO_ER_DUO_CUR_AUDIO_${orgId}_$studentId"
    }

    private fun storeCurAudioId(curAudio: AudioItem?) {
        if (curAudio == null) {
            // Writing null stores no current audio under the key.
            DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getCurAudioStoreKey(), null)
        } else {
            DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getCurAudioStoreKey(), curAudio.id)
        }
    }

    /**
     * Resolves the stored id against the playlist held at call time, so it must run after playList
     * is assigned. It returns null when no item matches or the read throws.
     */
    private fun getCurAudioFromStore(): AudioItem? {
        try {
            val storedCurAudioId = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getCurAudioStoreKey())
            return playList.firstOrNull {
                it.id == storedCurAudioId
            }
        } catch (e: Exception) {
        }
        return null
    }
}
