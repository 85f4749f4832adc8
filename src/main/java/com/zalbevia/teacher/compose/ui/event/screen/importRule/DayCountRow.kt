/*
 * Shows one line of text giving the event's number of days: a fixed prefix, the day amount from
 * the current event state in a larger highlighted span, then a fixed suffix.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.utils.getRsp

@Composable
fun DayCountRow(eventState: State<Event>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = buildAnnotatedString {
                append("打卡活动共")
                withStyle(
                    SpanStyle(
                        color = Color(0xFF259AFF),
                        fontSize = getRsp(26),
                        fontWeight = FontWeight(500),
                    )
                ) {
                    // Reading eventState.value during composition makes the row recompose when the
                    // state holds a new Event, and a null dayAmount is shown as 0, so a number is
                    // always rendered.
                    append("${eventState.value.formConfig.formDailyStepConfig.dayAmount ?: 0}")
                }
                append("天")
            },
            color = Color(0xFF4D4D4D),
            fontSize = getRsp(16),
            fontWeight = FontWeight(400),
        )
    }
}
