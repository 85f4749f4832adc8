/*
 * Fills a lazy column with a scrolling lyric view. The items are added in a fixed order: a top
 * spacer of contentOffsetInDp height, an optional parentTitle line, the bold title, one text row
 * per lyric, and a 100 dp bottom spacer. An instance is passed where a LazyListScope builder is
 * expected. Because of that order, lyric rows start at list index 2, or at 3 when parentTitle is
 * non-null. Only the lyric at curLyricIdx gets the highlighted style.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalbevia.student.compose.data.audioplayer.AudioLyric
import com.zalbevia.student.compose.utils.ratio

internal class AudioPlayerContentLazyColumnBlock(
    private val parentTitle: String?,
    private val lyrics: List<AudioLyric>,
    private val contentOffsetInDp: Float,
    private val dirty: Int,
    private val title: String,
    private val curLyricIdx: Int
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Horizontal inset shared by both titles and every lyric row: 50 times ratio, applied as
        // dp. For example, it is 50.dp when ratio is 1.
        val pxLyricMargin = 50f * ratio
        lazyColumn.item {
            Spacer(
                modifier = Modifier
                    .height(contentOffsetInDp.dp)
                    .fillMaxWidth()
            )
        }
        // When parentTitle is null, no item is added here, so no empty row appears and every later
        // index shifts down by one.
        parentTitle?.let { it ->
            lazyColumn.item {
                Text(it,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = pxLyricMargin.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center)
            }
        }

        lazyColumn.item {
            Text(text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = pxLyricMargin.dp),
                color = Color.White,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold)
        }

        val curLyrics: List<AudioLyric> = lyrics

        // The highlight depends on position in lyrics, not on lyric content. With curLyricIdx 2,
        // the third row gets GreenOne, 18 sp and bold, and every other row gets a fixed color at
        // 16 sp and normal weight. An index of -1 or one past the end highlights no row.
        lazyColumn.itemsIndexed(curLyrics, itemContent = { lyricIndex, lyric ->
            Text(
                lyric.text,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = pxLyricMargin.dp),
                color = if (lyricIndex == curLyricIdx) GreenOne else Color(0x88999999),
                fontSize = if (lyricIndex == curLyricIdx) 18.sp else 16.sp,
                textAlign = TextAlign.Center,
                fontWeight = if (lyricIndex == curLyricIdx) FontWeight.Bold else FontWeight.Normal
            )
        })

        // Trailing space below the last lyric, fixed at 100 dp no matter what ratio is.
        lazyColumn.item {
            Spacer(
                modifier = Modifier
                    .height(100.dp)
                    .fillMaxWidth()
            )
        }
    }
}
