/*
 * Draws the full-screen player as a stateless composable. The caller owns playback and passes
 * position, duration, speed and lyrics on every recomposition, and it receives user actions back
 * through callbacks. AudioPlayer works out the current lyric from the played time, then reports it
 * and scrolls to it in a keyed effect. It stacks the header, the lyric column, an optional speed
 * row and the controls. AudioPlayerOperation places the times and buttons around ProcessBar and
 * shares a remembered ProcessBarState with it, so the time label can follow a drag.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.student.compose.data.audioplayer.AudioItem
import com.zalbevia.student.compose.data.audioplayer.AudioLyric
import com.zalbevia.student.compose.data.audioplayer.PlaySpeed
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.compose.utils.rsp

/** Colour of the lyric line being sung. */
val GreenOne = Color(0xFF3ECE7F)

/** Offset of the lyric column's first row below its top, in dp. */
private const val CONTENT_OFFSET_DP = 40f

/**
 * Full-screen player of the current audio: the cover behind the title and lyrics (the line being
 * played is highlighted and scrolled into view), a seek bar with the played and total time, the
 * speed selector and the previous / play / next / play-list buttons. All state comes in as
 * parameters; every action is reported through the callbacks. Times are in ms.
 */
@Composable
fun AudioPlayer(
    audioItem: AudioItem,
    playing: Boolean,
    loading: Boolean,
    playSpeed: PlaySpeed,
    totalDuration: Int,
    playingDuration: Int,
    lyrics: List<AudioLyric>,
    lyricCallback: (AudioLyric) -> Unit = {},
    clickSpeedButton: (PlaySpeed) -> Unit = {},
    clickButton: () -> Unit = {},
    clickQuitFullScreen: () -> Unit = {},
    clickNext: () -> Unit = {},
    clickPrevious: () -> Unit = {},
    clickPlayList: () -> Unit = {},
    clickSeek: (Int) -> Unit = {},
    clickFold: () -> Unit = {},
) {
    // The lyric whose start is the last one not after the played time.
    var curLyricIdx = -1
    // The loop never stops early, so it assumes the lyrics are sorted by start. With starts 0,
    // 3000 and 7000 and a played time of 5000, the index is 1. Before the first start, or with no
    // lyrics, it stays -1.
    lyrics.forEachIndexed { index, lyric ->
        if (lyric.start <= playingDuration) curLyricIdx = index
    }
    val lyricState = rememberLazyListState()
    // Rows before the first lyric: the top spacer, the parent title when there is one, the title.
    val rowsBeforeLyrics = if (audioItem.parentTitle != null) 3 else 2
    // Keying on the index and the track makes this run once per line change, not on every
    // recomposition, and run again for a new track even when the index is the same. The scroll
    // target counts rows that the lazy column's content block must lay out in that order: with a
    // parent title, curLyricIdx 4 scrolls to item 7.
    LaunchedEffect(curLyricIdx, audioItem.id) {
        // -1 means no line has started yet, so nothing is reported or scrolled and lyrics[-1] is
        // never read.
        if (curLyricIdx >= 0) {
            lyricCallback(lyrics[curLyricIdx])
            lyricState.animateScrollToItem(rowsBeforeLyrics + curLyricIdx)
        }
    }
    // Speed row visibility is kept only here, not by the caller, so it survives recompositions but
    // starts hidden whenever the player enters composition again.
    val speedSelectorState = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1C1C1E))
            .noRippleClickable { }
    ) {
        // The cover is drawn first and at 25% alpha so it lies dimmed behind the column.
        AsyncImage(
            model = audioItem.coverUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .alpha(0.25f)
        )
        // The header and the controls take their natural height, and the lyric column, with weight
        // 1, gets whatever is left.
        Column(modifier = Modifier.fillMaxSize()) {
            // Header: the fold button leaves full screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((ratio * 44).dp)
                    .padding(horizontal = (ratio * 16).dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_audio_player_fold),
                    contentDescription = null,
                    modifier = Modifier
                        .size((ratio * 24).dp)
                        .noRippleClickable(AudioPlayerHeaderCloseClick(clickQuitFullScreen))
                )
            }
            // Title and lyrics; a tap here closes the play list.
            LazyColumn(
                state = lyricState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .noRippleClickable { clickFold() },
                content = AudioPlayerContentLazyColumnBlock(
                    audioItem.parentTitle,
                    lyrics,
                    CONTENT_OFFSET_DP * ratio,
                    0,
                    audioItem.title,
                    curLyricIdx
                )
            )
            // The speed row appears between the lyrics and the controls. A choice hides the row
            // first and then reports the chosen speed.
            if (speedSelectorState.value) {
                SpeedSelector(playSpeed) {
                    speedSelectorState.value = false
                    clickSpeedButton(it)
                }
            }
            // onClickSpeedSelector toggles the row, so a second tap on the speed label hides it
            // without choosing a speed.
            AudioPlayerOperation(
                playing = playing,
                loading = loading,
                playSpeed = playSpeed,
                totalDuration = totalDuration,
                playingDuration = playingDuration,
                onClickSpeedSelector = { speedSelectorState.value = !speedSelectorState.value },
                onClickPlay = clickButton,
                onClickNext = clickNext,
                onClickPrevious = clickPrevious,
                onClickPlayList = clickPlayList,
                onSeek = clickSeek
            )
        }
    }
}

/**
 * A line of the lyric column: the parent title, the title, or a lyric (highlighted when it is the
 * line being played).
 */
@Composable
fun ContentText(text: String, isParentTitle: Boolean, isTitle: Boolean = false, isCurrent: Boolean = false) {
    // Colour checks isCurrent first, so a current line is green even if it is flagged as a title,
    // while size checks isParentTitle first. A parent title comes out 14, white and normal weight;
    // a title 18, white and bold; a plain lyric 16, grey and normal weight.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = (50 * ratio).dp),
        color = when {
            isCurrent -> GreenOne
            isTitle || isParentTitle -> Color.White
            else -> Color(0x88999999)
        },
        fontSize = when {
            isParentTitle -> 14.rsp
            isTitle || isCurrent -> 18.rsp
            else -> 16.rsp
        },
        textAlign = TextAlign.Center,
        fontWeight = if (isTitle || isCurrent) FontWeight.Bold else FontWeight.Normal
    )
}

@Composable
private fun SpeedSelector(current: PlaySpeed, onSelect: (PlaySpeed) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = (ratio * 16).dp, vertical = (ratio * 8).dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // One option per PlaySpeed constant, in declaration order; the current one is green.
        PlaySpeed.values().forEach { speed ->
            Text(
                text = speed.str,
                color = if (speed == current) GreenOne else Color.White,
                fontSize = 13.rsp,
                modifier = Modifier.noRippleClickable(SpeedSelectItemClick { onSelect(speed) })
            )
        }
    }
}

/**
 * Seek bar with times, speed button and the play controls.
 */
@Composable
private fun AudioPlayerOperation(
    playing: Boolean,
    loading: Boolean,
    playSpeed: PlaySpeed,
    totalDuration: Int,
    playingDuration: Int,
    onClickSpeedSelector: () -> Unit,
    onClickPlay: () -> Unit,
    onClickNext: () -> Unit,
    onClickPrevious: () -> Unit,
    onClickPlayList: () -> Unit,
    onSeek: (Int) -> Unit,
) {
    // Remembered so that a drag in progress survives the recompositions caused by new
    // playingDuration values. duration is reassigned on each recomposition, so a new track's
    // length applies at once.
    val barState = remember { ProcessBarState() }
    barState.duration = totalDuration
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = (ratio * 30).dp)
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .height((ratio * 40).dp)
        ) {
            val (curTime, processBar, totalTime) = createRefs()
            // Seeks reach the caller through onSeek directly; this composable adds no handling of
            // its own.
            ProcessBar(
                state = barState,
                playingDuration = playingDuration,
                onProgressChanged = onSeek,
                modifier = Modifier
                    .constrainAs(processBar) {
                        centerTo(parent)
                    }
                    .width((ratio * 250).dp)
            )
            // While dragging, the label shows the drag target instead of the playback position, so
            // it follows the finger.
            val shownPos = if (barState.isDragging) barState.draggingPos else playingDuration
            Text(
                text = formatTime(shownPos),
                color = Color.White,
                fontSize = 11.rsp,
                modifier = Modifier.constrainAs(curTime, AudioPlayerOperationProcessBarEndLink(processBar))
            )
            Text(
                text = formatTime(totalDuration),
                color = Color.White,
                fontSize = 11.rsp,
                modifier = Modifier.constrainAs(totalTime, AudioPlayerOperationProcessBarStartLink(processBar))
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = (ratio * 24).dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = playSpeed.str,
                color = Color.White,
                fontSize = 14.rsp,
                modifier = Modifier
                    .width((ratio * 40).dp)
                    .noRippleClickable(AudioPlayerOperationSpeedClick(onClickSpeedSelector))
            )
            Image(
                painter = painterResource(id = R.drawable.ic_audio_player_previous),
                contentDescription = null,
                modifier = Modifier
                    .size((ratio * 32).dp)
                    .noRippleClickable(AudioPlayerOperationPreviousClick(onClickPrevious))
            )
            Box(
                modifier = Modifier
                    .size((ratio * 64).dp)
                    .background(GreenOne, CircleShape)
                    .noRippleClickable(AudioPlayerOperationPlayClick(onClickPlay)),
                contentAlignment = Alignment.Center
            ) {
                // While loading, a spinner replaces the icon; the button stays clickable.
                if (loading) {
                    CircularProgressIndicator(color = Color.White, modifier = Modifier.size((ratio * 28).dp))
                } else {
                    Image(
                        painter = painterResource(id = if (playing) R.drawable.ic_stop else R.drawable.ic_player),
                        contentDescription = null,
                        modifier = Modifier.size((ratio * 28).dp)
                    )
                }
            }
            Image(
                painter = painterResource(id = R.drawable.ic_audio_player_next),
                contentDescription = null,
                modifier = Modifier
                    .size((ratio * 32).dp)
                    .noRippleClickable(AudioPlayerOperationNextClick(onClickNext))
            )
            Image(
                painter = painterResource(id = R.drawable.ic_playlist),
                contentDescription = null,
                modifier = Modifier
                    .size((ratio * 28).dp)
                    .noRippleClickable(AudioPlayerOperationPlayListClick(onClickPlayList))
            )
        }
    }
}

/**
 * The seek bar: a tap or a drag moves the thumb; the position is reported when the finger lifts
 * (and at once for a tap).
 */
@Composable
private fun ProcessBar(
    state: ProcessBarState,
    playingDuration: Int,
    onProgressChanged: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Zero until the first layout reports the bar's width.
    val widthPx = remember { mutableStateOf(0f) }
    // Maps the drag offset to ms: a width of 500 px, an offset of 125 and a duration of 200000
    // give 50000. Before the width is known it returns 0, which avoids dividing by zero.
    val getPositionByOffset: () -> Int = {
        if (widthPx.value <= 0f) 0 else (state.draggingOffset / widthPx.value * state.duration).toInt()
    }
    // Fraction of the bar filled. While dragging it follows the offset; otherwise it is played
    // time over total time clamped to 0..1, so 30000 of 120000 gives 0.25. A zero duration gives
    // 0.
    val progress = when {
        state.isDragging && widthPx.value > 0f -> state.draggingOffset / widthPx.value
        state.duration > 0 -> (playingDuration.toFloat() / state.duration).coerceIn(0f, 1f)
        else -> 0f
    }
    val thumbSize = (ratio * 12).dp
    // Measured pixels are converted to dp so the fill width and the thumb offset below use the
    // same unit.
    val barWidthDp = with(LocalDensity.current) { widthPx.value.toDp() }
    Box(
        modifier = modifier
            .height((ratio * 24).dp)
            .onSizeChanged { widthPx.value = it.width.toFloat() }
            .pointerInput(state.duration, widthPx.value) {
                detectTapGestures(onTap = ProcessBarDragMoveAction(state, onProgressChanged, getPositionByOffset))
            }
            .pointerInput(state.duration, widthPx.value) {
                // Each drag action gets the same state and getPositionByOffset as the tap, so all
                // gestures share one offset-to-ms mapping.
                detectHorizontalDragGestures(
                    onDragStart = ProcessBarDragStartAction(state, getPositionByOffset),
                    onDragEnd = ProcessBarDragEndAction(onProgressChanged, getPositionByOffset, state),
                    onDragCancel = ProcessBarDragCancelAction(onProgressChanged, getPositionByOffset, state),
                    onHorizontalDrag = ProcessBarDragHandler(state, widthPx.value, getPositionByOffset)
                )
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Full-width track drawn under the fill; both bars have the same height and start at the
        // left edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((ratio * 3).dp)
                .background(Color(0x66FFFFFF), RoundedCornerShape((ratio * 2).dp))
        )
        Box(
            modifier = Modifier
                .width(barWidthDp * progress)
                .height((ratio * 3).dp)
                .background(GreenOne, RoundedCornerShape((ratio * 2).dp))
        )
        // The thumb is shifted left by half its size so it is centred on the end of the fill; at
        // progress 0, half of it hangs before the bar's start.
        Spacer(
            modifier = Modifier
                .offset(x = barWidthDp * progress - thumbSize / 2)
                .size(thumbSize)
                .background(Color.White, CircleShape)
        )
    }
}

/** ms as m:ss, e.g. 65432 gives "1:05". */
private fun formatTime(ms: Int): String {
    // Negative input is clamped to 0 and gives "0:00". Minutes never roll over into hours, so
    // 3600000 gives "60:00".
    val totalSeconds = (ms.coerceAtLeast(0)) / 1000
    return "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
}
