/*
 * Draws a bottom-docked audio player from the state held in MoErDuoStore and sends the user's
 * actions back to that store. MoErDuoScreen reads the store's fields, then emits three layers: a
 * compact play bar above a bottom spacer, a full-screen player that slides in while fullScreen is
 * true, and a play list shown while showPlayList is true. The layers talk only through the store:
 * the bar sets fullScreen or showPlayList, the full player clears them, and playback requests go
 * to pausePlay, resumePlay, playNext and the other store calls. setContent installs the screen
 * into a ComposeView with the bottom spacing it needs.
 */
package com.zalbevia.student.compose.ui.moerduo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zalbevia.student.compose.ui.audioplayer.AudioPlayBar
import com.zalbevia.student.compose.ui.audioplayer.AudioPlayer
import com.zalbevia.student.compose.ui.audioplayer.PlayList
import com.zalbevia.student.compose.utils.`if`
import com.zalbevia.student.utils.DialogUtils

@Composable
fun MoErDuoScreen(bottomOffsetInDp: Int, isBottomTransparent: Boolean) {
    val ctx = LocalContext.current

    val fullScreen = MoErDuoStore.fullScreen
    val showPlayList = MoErDuoStore.showPlayList
    // With no current audio the function returns before emitting anything, so no bar, player or
    // list appears, and every later lambda can use curAudio as non-null.
    val curAudio = MoErDuoStore.curAudio ?: return
    val audioDuration = MoErDuoStore.audioDuration
    val audioCurrentPos = MoErDuoStore.audioCurrentPos
    val playList = MoErDuoStore.playList
    val playOrder = MoErDuoStore.playOrder
    val playing = MoErDuoStore.isPlaying
    val loading = MoErDuoStore.isLoading
    val playSpeed = MoErDuoStore.playSpeed
    val audioLyrics = MoErDuoStore.audioLyrics
    // Bottom arrangement pins the play bar and its spacer to the lower edge of the full-size
    // column.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // The bar's play button toggles on the store's isPlaying as read at click time, and its
        // click argument is ignored; tapping the bar body opens the full-screen player.
        AudioPlayBar(
            picUrl = curAudio.coverUrl,
            title = curAudio.title,
            isPlaying = MoErDuoStore.isPlaying,
            onPlayClicked = { _ ->
                if (MoErDuoStore.isPlaying) {
                    MoErDuoStore.pausePlay()
                } else {
                    MoErDuoStore.resumePlay()
                }
            },
            onPlayListClicked = {
                MoErDuoStore.showPlayList = true
            },
            onBarClicked = {
                MoErDuoStore.fullScreen = true
            })
        // 底部占位，底部不透明时填充白色
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(bottomOffsetInDp.dp)
                .`if`(!isBottomTransparent) {
                    // With bottomOffsetInDp of 56 the spacer is 56 dp tall, lifting the play bar
                    // 56 dp above the bottom edge.
                    background(Color.White)
                }
        )
    }
    AnimatedVisibility(
        visible = fullScreen,
        enter = slideInVertically {
            // The lambda receives the player's full height and returns it as the start offset, so
            // the player enters from just below its final position.
            it
        },
        exit = slideOutVertically {
            // Returning the full height as the target offset slides the player back down out of
            // view.
            it
        },
    ) {
        // Each lyric line the player reports is forwarded as text to updateLyricNotification, and
        // clickFold hides the play list while the player stays open.
        AudioPlayer(
            audioItem = curAudio,
            playing = playing,
            loading = loading,
            playSpeed = playSpeed,
            totalDuration = audioDuration,
            playingDuration = audioCurrentPos,
            lyrics = audioLyrics,
            lyricCallback = {
                MoErDuoStore.updateLyricNotification(it.text)
            },
            clickSpeedButton = {
                MoErDuoStore.setPlaySpeedAndRun(it)
            },
            clickButton = {
                if (MoErDuoStore.isPlaying) {
                    MoErDuoStore.pausePlay()
                } else {
                    MoErDuoStore.resumePlay()
                }
            },
            clickQuitFullScreen = {
                MoErDuoStore.fullScreen = false
            },
            clickNext = {
                MoErDuoStore.playNext()
            },
            clickPrevious = {
                MoErDuoStore.playPrevious()
            },
            clickPlayList = {
                MoErDuoStore.showPlayList = true
            },
            clickSeek = {
                MoErDuoStore.seekTo(it)
            },
            clickFold = {
                MoErDuoStore.showPlayList = false
            },
        )
    }
    // The list's background is shown only when the player is not full screen, and tapping that
    // background closes the list.
    if (showPlayList) {
        PlayList(
            curAudio = curAudio,
            isPlaying = playing,
            playList = playList,
            playOrder = playOrder,
            onClickItem = { audioItem ->
                MoErDuoStore.startPlay(audioItem)
            },
            showBackground = !fullScreen,
            onClickBackground = {
                MoErDuoStore.showPlayList = false
            },
            onClickChangeOrder = {
                MoErDuoStore.changePlayOrder()
            },
            onClickDeleteItem = {
                MoErDuoStore.removeFromPlayList(it)
            },
            onClickDeleteAll = {
                DialogUtils.showConfirmCancelDialog(ctx, "确认清除所有播放内容？", {
                    // Clearing runs only after the user confirms, and no cancel action is passed.
                    MoErDuoStore.clearPlayList()
                }, null)
            })

    }
}

fun setContent(view: ComposeView, bottomOffsetInDp: Int, isBottomTransparent: Boolean) {
    // Each call replaces the view's content with a screen built from the given bottom offset and
    // transparency.
    view.setContent {
        MoErDuoScreen(bottomOffsetInDp = bottomOffsetInDp, isBottomTransparent = isBottomTransparent)
    }
}
