/*
 * Renders a playlist panel in Jetpack Compose: PlayList stacks a header and a scrolling list of
 * track rows, with a backdrop that can be shown behind them. Each user click is passed up through
 * a callback, and nothing here changes the list, the current track or the play order.
 * PlayListHeader shows the current play order as an icon and a label with a track count, and it
 * holds the delete-all button. PlayListItem draws one track and highlights it, with a playing
 * animation, when it is the current audio. The caller owns all state and must recompose with new
 * values after a callback before any change shows.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zalbevia.student.R
import com.zalbevia.student.compose.data.audioplayer.AudioItem
import com.zalbevia.student.compose.data.audioplayer.PlayOrder
import com.zalbevia.student.compose.ui.components.LottieAnimation
import com.zalbevia.student.compose.utils.`if`
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.compose.utils.rsp

@Composable
fun PlayList(
    curAudio: AudioItem,
    isPlaying: Boolean,
    playList: List<AudioItem>,
    playOrder: PlayOrder,
    onClickItem: (AudioItem) -> Unit,
    showBackground: Boolean,
    onClickBackground : () -> Unit,
    onClickChangeOrder: () -> Unit,
    onClickDeleteItem: (AudioItem) -> Unit,
    onClickDeleteAll: () -> Unit,
) {
    // When showBackground is set, the chained block adds a half-transparent black background, and
    // taps on it call onClickBackground.
    Column(
        modifier = Modifier
            .`if`(showBackground) {
                Modifier.background(Color.Black.copy(alpha = 0.5F))
                    .noRippleClickable { onClickBackground() }
            }
            .fillMaxSize()
    ) {
        // This spacer leaves the top 134 ratio-scaled units over the outer column, so taps there
        // go to the backdrop handler and not to the panel.
        Spacer(modifier = Modifier.size((ratio * 134).dp))

        // consumes clicks so they don't reach the background
        Column(
            modifier = Modifier.noRippleClickable {  }
        ) {
            // The header gets playList.size, so an empty list shows the order label with no count
            // suffix.
            PlayListHeader(playOrder, playList.size, onClickDeleteAll, onClickChangeOrder)
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                verticalArrangement = Arrangement.spacedBy((ratio * 20).dp)
            ) {
                items(playList) {
                    // The current row is matched by id rather than by object equality, so a
                    // different AudioItem instance with the same id is still highlighted. Every
                    // row gets isPlaying, but only the matched row uses it.
                    PlayListItem(it, it.title, it.id == curAudio.id, isPlaying, onClick = onClickItem, onClickDelete = onClickDeleteItem)
                }
                item {
                }
            }
        }
    }
}

@Composable
fun PlayListHeader(order: PlayOrder, total: Int, onClickDeleteAll: () -> Unit, onClickChangeOrder: () -> Unit) {
    // SpaceBetween puts the order selector at the start and the delete-all icon at the end. Only
    // the top corners are rounded, so the header meets the white list below without a gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height((ratio * 65).dp)
            .background(Color.White, RoundedCornerShape(topStart = (ratio * 16).dp, topEnd = (ratio * 16).dp))
            .padding(start = (ratio * 16).dp, end = (ratio * 14).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier
                .noRippleClickable {
                    onClickChangeOrder()
                }
        ) {
            Image(
                painterResource(
                    when (order) {
                        PlayOrder.LIST_LOOP -> R.drawable.ic_order
                        PlayOrder.RANDOM -> R.drawable.ic_random
                        PlayOrder.SINGLE_LOOP -> R.drawable.ic_single
                    }
                ),
                contentDescription = null,
                modifier = Modifier.size((ratio * 24).dp)
            )
            Spacer(modifier = Modifier.size((ratio * 11).dp))
            // The count is wrapped in full-width parentheses. For example, a total of 3 appends
            // "（3）" to the label, and a total of 0 appends nothing.
            val totalStr = if (total > 0) "（${total}）" else ""
            Text(
                text = when (order) {
                    PlayOrder.LIST_LOOP -> "顺序播放${totalStr}"
                    PlayOrder.RANDOM -> "随机播放${totalStr}"
                    PlayOrder.SINGLE_LOOP -> "单曲循环${totalStr}"
                },
                color = Color(0xFF333333),
                fontSize = 18.rsp,
                fontWeight = FontWeight.Medium,
                lineHeight = 25.rsp
            )
        }

        // Tapping this icon only calls onClickDeleteAll, and the list changes only if the caller
        // acts on it.
        Image(
            painterResource(R.drawable.ic_delete),
            contentDescription = null,
            modifier = Modifier
                .noRippleClickable {
                    onClickDeleteAll()
                }
                .size((ratio * 24).dp)
        )
    }
}

@Composable
fun PlayListItem(
    audio: AudioItem,
    title: String,
    isCurAudio: Boolean,
    isPlaying: Boolean,
    onClick: (AudioItem) -> Unit = {},
    onClickDelete: (AudioItem) -> Unit = {},
) {
    // A click anywhere on the row reports this audio to onClick, while the cancel icon at the end
    // has its own handler for onClickDelete.
    Row(
        modifier = Modifier
            .noRippleClickable {
                onClick(audio)
            }
            .fillMaxWidth()
            .padding(horizontal = (ratio * 16).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Row(

        ) {
            Text(
                text = title,
                modifier = Modifier.widthIn(max = ((if (isCurAudio) 279 else 307) * ratio).dp),
                color = Color(if (isCurAudio) 0xFFFFA832 else 0xFF333333),
                fontSize = 16.rsp,
                fontWeight = FontWeight.Medium,
                lineHeight = 22.rsp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // Only the current row adds the animation, and it is passed isPlaying so it can follow
            // playback state.
            if (isCurAudio) {
                Spacer(modifier = Modifier.size((ratio * 10).dp))
                LottieAnimation(
                    R.layout.view_audio_playing,
                    R.id.audio_playing_view,
                    (ratio * 20).dp, (ratio * 20).dp,
                    repeatCount = -1,
                    isPlaying = isPlaying
                )
            }
        }

        Image(
            painterResource(R.drawable.ic_cancel),
            contentDescription = null,
            modifier = Modifier
                .noRippleClickable {
                    onClickDelete(audio)
                }
                .size((ratio * 16).dp)
        )
    }
}

/**
 * Integer division makes the preview frame 477 dp high and 360 dp wide.
 */
@Preview(heightDp = 1433 / 3, widthDp = 1080 / 3)
@Composable
fun PlayListPreview() {
}
