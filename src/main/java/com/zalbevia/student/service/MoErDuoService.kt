/*
 * Plays the audio items queued in MoErDuoStore as a started, unbound Android service, driven
 * entirely by intent actions. onStartCommand routes each action to a playback method. Starting an
 * item downloads its audio and lyric files to the local save path if they are missing, then plays
 * the audio through the shared MediaManager and starts a 20 ms timer that copies the playback
 * position into the store. A media-style foreground notification is rebuilt after Glide loads the
 * cover, and its buttons send actions back to this service. EventBus subscriptions stop playback
 * when other media or certain pages start, and clear the playlist on logout.
 */
package com.zalbevia.student.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.blankj.utilcode.util.Utils
import com.zalbevia.common.manager.MediaManager
import com.zalbevia.student.R
import com.zalbevia.student.activity.MainActivity
import com.zalbevia.student.compose.data.audioplayer.AudioItem
import com.zalbevia.student.compose.data.audioplayer.AudioLyricOrigin
import com.zalbevia.student.compose.data.audioplayer.PlayOrder
import com.zalbevia.student.compose.ui.moerduo.MoErDuoStore
import com.zalbevia.student.consts.EventConsts
import com.zalbevia.teacher.manager.EventManager
import com.zalbevia.student.manager.GlobalSettingManager
import com.zalbevia.student.manager.NetworkManager
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.DownloadListener
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.student.utils.ToastUtils

import java.io.File
import java.util.Timer
import java.util.TimerTask

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.Subscribe

class MoErDuoService : Service() {
    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    private val mediaManager by lazy {
        MediaManager.GetInstance(Utils.getApp())
    }

    private var lastStartAudioTime: Long = 0

    /**
     * Local path of the file last handed to MediaManager. pauseAudioWhenInterrupted compares it
     * with the player's own path to tell whether other code has taken the player over, and it is
     * reset to "" after an event stops playback.
     */
    private var curAudioPath = ""

    val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26. On older versions the channel id given to
        // the builder is ignored, and the setPriority value in showNotification takes effect
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_MAX
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(channel)
        }

        // Pairs with the unregister in onDestroy, so the @Subscribe methods below receive events
        // only while the service is alive.
        EventManager.GetInstance().eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the playback notification and stops the position timer. Because the timer lives
        // in the companion object, leaving it running would keep polling the player after the
        // service is gone.
        notificationManager.cancelAll()
        timer?.cancel()
        timer = null
        EventManager.GetInstance().eventBus.unregister(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("#############", "onStartCommand")
        // The system redelivers a null intent when it restarts a sticky service. There is nothing
        // to dispatch then, and returning START_STICKY again keeps the restart behaviour.
        if (intent == null) {
            return START_STICKY
        }

        // Actions not listed here are ignored and the service keeps running.
        when (intent.action) {
            ACTION_START -> {
                startPlay()
            }
            ACTION_PAUSE -> {
                pausePlay()
            }
            ACTION_RESUME -> {
                resumePlay()
            }
            ACTION_STOP -> {
                stopPlay()
            }
            ACTION_NEXT -> {
                playNext()
            }
            ACTION_PREVIOUS -> {
                playPrevious()
            }
            ACTION_REMOVE_CUR_AUDIO -> {
                removeCurAudio()
            }
            ACTION_SET_SPEED -> {
                setSpeed()
            }
            ACTION_SEEK_TO -> {
                // A missing extra seeks to position 0, restarting the item from the beginning.
                seekTo(intent.getIntExtra(INTENT_SEEK_TO, 0))
            }
            ACTION_UPDATE_LYRIC_NOTIFICATION -> {
                updateLyricNotification()
            }
        }

        return START_STICKY
    }

    /**
     * A notification is shown on either outcome: without an icon on failure, in which case
     * showNotification falls back to the logo, or with the loaded bitmap on success. Returning
     * true from onResourceReady marks the bitmap as handled by the listener. Returning false on
     * failure lets Glide report the failure as usual.
     */
    private fun downloadIconAndShowNotification(audioItem: AudioItem, lyric: String) {
        Glide.with(this)
            .asBitmap()
            .load(audioItem.coverUrl)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    e?.printStackTrace()
                    showNotification(audioItem.title, lyric, null)
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    showNotification(audioItem.title, lyric, resource)
                    return true
                }
            })
            .submit()
    }

    /**
     * Each call passes the same NOTIFICATION_ID to startForeground, which keeps the service in the
     * foreground and replaces the previous notification. The middle button's icon and target
     * action are read from isPlaying when the notification is built, so the notification has to be
     * rebuilt after every state change. setShowActionsInCompactView(1) selects that middle button,
     * the second of the three actions added.
     */
    private fun showNotification(title: String, lyric: String, largeIcon: Bitmap?) {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(1)
            )
            .setSmallIcon(R.drawable.logo)
            .setLargeIcon(largeIcon ?: BitmapFactory.decodeResource(resources, R.drawable.logo))
            .setWhen(System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(lyric)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(
                PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE)
            )
            .addAction(R.drawable.btn_previoussong, "Previous", getPendingIntent(ACTION_PREVIOUS))
            .addAction(
                if (MoErDuoStore.isPlaying) R.drawable.btn_suspend_s else R.drawable.btn_playbutton_s,
                "Pause",
                getPendingIntent(if (MoErDuoStore.isPlaying) ACTION_PAUSE else ACTION_RESUME)
            )
            .addAction(R.drawable.btn_next, "Next", getPendingIntent(ACTION_NEXT))
            .build()

        startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * All actions share NOTIFICATION_ID as the request code. They still get separate
     * PendingIntents because intent matching compares the action string, so Previous, Pause/Resume
     * and Next do not overwrite each other.
     */
    private fun getPendingIntent(action: String): PendingIntent {
        val intent = Intent(this, MoErDuoService::class.java)
        intent.action = action
        // 使用 PendingIntent.FLAG_IMMUTABLE 标志
        return PendingIntent.getService(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Whether the file exists at the save path is the only cache check. When the file is present,
     * onFinished runs at once; otherwise it runs from onSuccess. On failure onFinished never runs,
     * so playback never starts, and the store flags are cleared so the UI stops showing loading.
     */
    private fun downloadAudioForSure(audioItem: AudioItem, onFinished: () -> Unit) {
        val savePath = GlobalSettingManager.GetDownloadSavePath(audioItem.audioUrl)
        if (File(savePath).exists()) {
            onFinished.invoke()
            return
        }

        NetworkManager.getInstance().downloadFile(
            audioItem.audioUrl,
            savePath, false, object : DownloadListener {
                override fun onSuccess(result: File?) {
                    onFinished.invoke()
                    Log.e("############", "download audio: $savePath")
                }

                override fun onProgress(progress: Float) {
                }

                override fun onFailure(error: BaseException?, failure: Throwable?) {
                    MoErDuoStore.isPlaying = false
                    MoErDuoStore.isLoading = false
                    ToastUtils.showLong("下载音频失败")
                    Log.e("############", "download audio failed!!!!!: $savePath")
                }
            })
    }

    /**
     * Same pattern as the audio download, except that a failure only shows a toast and logs.
     * audioLyrics then keeps whatever it held before.
     */
    private fun downloadLyricForSure(audioItem: AudioItem, onFinished: () -> Unit) {
        val savePath = GlobalSettingManager.GetDownloadSavePath(audioItem.lyricsUrl)
        if (File(savePath).exists()) {
            onFinished.invoke()
            return
        }

        NetworkManager.getInstance().downloadFile(
            audioItem.lyricsUrl,
            savePath, false, false, object : DownloadListener {
                override fun onSuccess(result: File?) {
                    Log.e("############", "download lyric: $savePath ${audioItem.lyricsUrl}")
                    onFinished.invoke()
                }

                override fun onProgress(progress: Float) {
                }

                override fun onFailure(error: BaseException?, failure: Throwable?) {
                    ToastUtils.showLong("下载歌词失败")
                    Log.e("############", "download lyric failed!!!!! exception: ${error?.message}  ${audioItem.lyricsUrl} $savePath", failure)
                }
            })
    }

    /**
     * startPlayPos goes unchanged to MediaManager.startPlayAudio. The flags are set before the
     * download begins, so the notification shown below already offers Pause while the file is
     * still loading. If there is no current item, nothing is played and the flags are left as they
     * are.
     */
    private fun startPlay(startPlayPos: Int = 0) {
        MoErDuoStore.clearCurPlayState()
        if (MoErDuoStore.isPlaying) {
            mediaManager.stopPlayAudio()
        }
        val curAudioItem = MoErDuoStore.curAudio
        if (curAudioItem != null) {
            MoErDuoStore.isPlaying = true
            MoErDuoStore.isLoading = true

            lastStartAudioTime = System.currentTimeMillis()
            // Playback starts only after the audio file exists locally; isLoading stays true until
            // then, and on download failure the failure callback resets it.
            downloadAndPlayAudio(curAudioItem, startPlayPos) {
                MoErDuoStore.isLoading = false
            }
            // Shown immediately rather than after the download, so the notification appears even
            // while the audio is still being fetched.
            downloadIconAndShowNotification(curAudioItem, MoErDuoStore.curLyric)
        }
    }

    /**
     * Pausing fully stops the player. Resuming later restarts the file from the last position the
     * timer copied into audioCurrentPos, which stops changing once the timer is cancelled here.
     */
    private fun pausePlay() {
        MoErDuoStore.isPlaying = false
        timer?.cancel()
        mediaManager.stopPlayAudio()
        MoErDuoStore.curAudio?.let {
            downloadIconAndShowNotification(it, MoErDuoStore.curLyric)
        }
    }


    /**
     * The argument is read before startPlay runs clearCurPlayState, so the saved position is
     * captured even if that call resets it. Because the file already exists locally, the downloads
     * complete at once.
     */
    private fun resumePlay() {
        startPlay(MoErDuoStore.audioCurrentPos)
    }

    /**
     * When shouldStopAudio is false, the player is left alone and only this service's state is
     * cleared. stopSelf leads to onDestroy, which removes the notification and unregisters from
     * the event bus.
     */
    private fun stopPlay(shouldStopAudio: Boolean = true) {
        MoErDuoStore.isPlaying = false
        timer?.cancel()
        if (shouldStopAudio) {
            mediaManager.stopPlayAudio()
        }
        stopSelf()
    }

    /**
     * Also serves as "previous" (reversed = true), as the removal helper (forced = true) and as
     * the completion callback from playAudio. Example in LIST_LOOP with 3 items: moving forward
     * from index 2 wraps to index 0, and moving back from index 0 wraps to index 2.
     */
    private fun playNext(reversed: Boolean = false, forced: Boolean = false) {
        mediaManager.stopPlayAudio()
        MoErDuoStore.clearCurPlayState()
        if (MoErDuoStore.playList.isEmpty()) {
            return
        }
        val curAudioIndex = findCurAudioIndex()
        // If the current item is not in the list, or there is no current item, playback restarts
        // from the first entry.
        if (curAudioIndex == -1) {
            MoErDuoStore.curAudio = MoErDuoStore.playList[0]
            startPlay()
            return
        }

        when (MoErDuoStore.playOrder) {
            PlayOrder.LIST_LOOP -> {
                if (reversed.not()) {
                    if (curAudioIndex == MoErDuoStore.playList.size - 1) {
                        MoErDuoStore.curAudio = MoErDuoStore.playList[0]
                    } else {
                        MoErDuoStore.curAudio = MoErDuoStore.playList[curAudioIndex + 1]
                    }
                } else if (reversed) {
                    if (curAudioIndex == 0) {
                        MoErDuoStore.curAudio = MoErDuoStore.playList[MoErDuoStore.playList.size - 1]
                    } else {
                        MoErDuoStore.curAudio = MoErDuoStore.playList[curAudioIndex - 1]
                    }
                }
                startPlay()
            }

            // In single-loop mode an ordinary next, including automatic completion, replays the
            // same item and shows a toast. Only a forced call moves forward, wrapping from last to
            // first, and reversed is ignored in this mode.
            PlayOrder.SINGLE_LOOP -> {
                if (forced) {
                    if (curAudioIndex == MoErDuoStore.playList.size - 1) {
                        MoErDuoStore.curAudio = MoErDuoStore.playList[0]
                    } else {
                        MoErDuoStore.curAudio = MoErDuoStore.playList[curAudioIndex + 1]
                    }
                } else {
                    ToastUtils.showShort("单曲循环中...")
                }
                startPlay()
            }

            // The random pick can land on the current item again. Both reversed and forced are
            // ignored here.
            PlayOrder.RANDOM -> {
                MoErDuoStore.curAudio = MoErDuoStore.playList.random()
                startPlay()
            }
        }
    }

    /**
     * The next item is chosen before the current one is removed, so findCurAudioIndex can still
     * locate it. Example in LIST_LOOP: with [A, B, C] and B playing, the forced next selects C,
     * then B is removed, leaving [A, C] with C playing.
     */
    private fun removeCurAudio() {
        val curAudio = MoErDuoStore.curAudio
        if (curAudio != null && MoErDuoStore.playOrder == PlayOrder.RANDOM) {
            // Random mode picks from the other items only, so the removed one is not restarted.
            MoErDuoStore.curAudio = MoErDuoStore.playList.filter { it.id != curAudio.id }.random()
            startPlay()
            MoErDuoStore.removeFromPlayList(curAudio)
            return
        }
        playNext(forced = true)
        if (curAudio != null) {
            MoErDuoStore.removeFromPlayList(curAudio)
        }
    }

    private fun playPrevious() {
        playNext(true)
    }

    /**
     * Speed is applied only while isPlaying is true. playAudio calls this after starting the
     * player, so a speed chosen while paused takes effect on the next start.
     */
    private fun setSpeed() {
        if (MoErDuoStore.isPlaying) {
            mediaManager.setSpeed(MoErDuoStore.playSpeed.value)
        }
    }

    /**
     * Seeking restarts the current item at pos through startPlay. The download steps finish
     * immediately because the file is already on disk.
     */
    private fun seekTo(pos: Int) {
        startPlay(pos)
    }

    /**
     * Reads the duration from the local file that playAudio has just started.
     */
    private fun setDuration(audioPath: String) {
        MoErDuoStore.audioDuration = MediaManager.getDuration(audioPath)
    }

    private fun updateLyricNotification() {
        MoErDuoStore.curAudio?.let {
            downloadIconAndShowNotification(it, MoErDuoStore.curLyric)
        }
    }

    /**
     * Runs every 20 ms on the Timer's own thread. The values -1 and 0 are skipped, so a stopped or
     * resetting player does not overwrite the last real position that resumePlay depends on.
     * Exceptions are caught because an uncaught exception in a TimerTask ends the Timer's thread
     * and stops all further polling.
     */
    private fun startPlayTimer() {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                try {
                    val currentPos = mediaManager.currentPosition
                    if (currentPos != -1 && currentPos != 0) {
                        MoErDuoStore.audioCurrentPos = currentPos
                    }
                } catch (e: Exception) {
                    Log.e("#############", "get audioCurrentPos error: $e")
                }
            }
        }, 0, 20)
    }

    /**
     * Returns the index of the first entry whose id matches the current item, or -1 when none
     * matches.
     */
    private fun findCurAudioIndex(): Int {
        MoErDuoStore.playList.forEachIndexed { index, it ->
            if (it.id == MoErDuoStore.curAudio?.id) {
                return index
            }
        }
        return -1
    }

    /**
     * The audio and lyric downloads run independently, and either may finish first. onFinished,
     * which clears isLoading, runs only after playAudio. Lyric lines with empty text are dropped,
     * and a null parse result becomes an empty list.
     */
    private fun downloadAndPlayAudio(audioItem: AudioItem, startPlayPos: Int = 0, onFinished: () -> Unit) {
        downloadAudioForSure(audioItem) {
            playAudio(audioItem, startPlayPos)
            onFinished.invoke()
        }
        downloadLyricForSure(audioItem) {
            val localLyricPath = GlobalSettingManager.GetDownloadSavePath(audioItem.lyricsUrl)
            val lyricStr = File(localLyricPath).readText()

            Log.e("################", "lyricStr: $lyricStr")

            val lyrics = DataUtils.Str2ObjListV2(lyricStr, AudioLyricOrigin::class.java)
                ?.map { it.toAudioLyric() }
                ?.filter { StringUtils.isNotEmpty(it.text) }
                ?: emptyList()

            MoErDuoStore.audioLyrics = lyrics
        }
    }

    /**
     * The completion callback calls playNext with its default arguments, so playOrder decides what
     * plays after the item ends. After starting the player, the speed, duration and position timer
     * are set up in that order.
     */
    private fun playAudio(audioItem: AudioItem, startPos: Int = 0) {
        val savePath = GlobalSettingManager.GetDownloadSavePath(audioItem.audioUrl)
        curAudioPath = savePath
        mediaManager.startPlayAudio(curAudioPath, startPos) {
            playNext()
        }
        Log.e("############", "开始播放: $curAudioPath")
        setSpeed()
        setDuration(curAudioPath)
        startPlayTimer()
    }

    /**
     * Playback stops when the player's current path no longer matches ours, or when the event's
     * type is 2. The player itself is stopped only for type 2: in the other case it is already
     * playing a different file, and stopping it would cut that audio off.
     */
    @Subscribe
    fun pauseAudioWhenInterrupted(event: EventConsts.MediaStartEvent) {
        val mediaData = event.data

        if (curAudioPath != mediaManager.audioPath || (mediaData != null && mediaData.type.toInt() == 2)) {
            stopPlay(mediaData != null && mediaData.type.toInt() == 2)
            curAudioPath = ""
        }
    }

    /**
     * Only the playlist is cleared here; any audio that is playing is not stopped.
     */
    @Subscribe
    fun existWhenLogout(event: EventConsts.LogoutEvent) {
        MoErDuoStore.clearPlayList()
    }

    /**
     * Page names must match exactly. Entering any of the listed pages stops playback and ends the
     * service.
     */
    @Subscribe
    fun pauseAudioWhenEnterSpecifiedPages(event: EventConsts.EnterPageEvent) {
        val pageName = event.pageName
        if (listOf(
                "VAppWebView",
                "ReactPageActivity",
                "MyBookRackActivity",
                "HwListActivity",
                "PKHomeActivity",
                "EvaluationHPActivity",
                "/pocket_book/home",
                "LiveHomeActivity",
                "LiveClassRoomListActivity",
                "EventListActivity",
                "CourseClassActivity",
                "SongActivity",
                "AccountListActivity",
                "VerticalVideoActivity",
                "VideoPlayActivity"
            ).contains(pageName)
        ) {
            stopPlay()
            curAudioPath = ""
        }
    }

    companion object {
        const val CHANNEL_ID = "MoErDuoService"
        const val CHANNEL_NAME = "磨耳朵播放"
        /**
         * Also used as the request code for every PendingIntent that getPendingIntent creates.
         */
        const val NOTIFICATION_ID = 3

        const val ACTION_START = "ACTION_START"
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_RESUME = "ACTION_RESUME"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_NEXT = "ACTION_NEXT"
        const val ACTION_PREVIOUS = "ACTION_PREVIOUS"
        const val ACTION_REMOVE_CUR_AUDIO = "ACTION_REMOVE_CUR_AUDIO"
        const val ACTION_SET_SPEED = "ACTION_SET_SPEED"
        const val ACTION_SEEK_TO = "ACTION_SEEK_TO"
        const val ACTION_UPDATE_LYRIC_NOTIFICATION = "ACTION_UPDATE_LYRIC_NOTIFICATION"

        const val INTENT_SEEK_TO = "INTENT_SEEK_TO"

        /**
         * Held in the companion so that tryStopTimer can cancel polling without a reference to the
         * service instance. startPlayTimer replaces it on every start.
         */
        private var timer: Timer? = null
        fun tryStopTimer() {
            timer?.cancel()
            timer = null
        }
    }
}
