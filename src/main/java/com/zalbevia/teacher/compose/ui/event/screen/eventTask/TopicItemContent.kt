/*
 * Draws the heading row for one topic in a lazy list: the topic's foreign title in grey text,
 * surrounded by gaps scaled by ratio.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.zalbevia.teacher.compose.data.event.Topic
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

/**
 * TaskContentArea 列表中单个题目的标题项内容。
 * invoke() 渲染：非首项时的顶部间距 + 题目外文标题 + 底部间距。
 */
internal class TopicItemContent(
    private val idx: Int,
    private val topic: Topic,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Only items after the first get the 12dp × ratio top gap, so the list starts flush. For
        // example, idx 0 draws title then gap, while idx 2 draws gap, title, gap.
        if (idx != 0) {
            Spacer(modifier = Modifier.size(ratio * 12.dp))
        }
        Text(
            text = topic.foreignTitle,
            color = Color(0xFF4D4D4D),
            fontSize = 14.rsp,
            lineHeight = 20.rsp,
        )
        // The trailing gap follows every title. Between consecutive topics the 10dp and the next
        // item's 12dp add up to 22dp before scaling by ratio.
        Spacer(modifier = Modifier.size(ratio * 10.dp))
    }
}
