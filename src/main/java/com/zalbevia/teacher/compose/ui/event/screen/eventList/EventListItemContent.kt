/*
 * Draws one event row of a lazy list, choosing a card from the event's rule type. Daily-work and
 * competition kinds each get their own card. Their click handlers are built from the shared
 * clickMore callback and context, and each handler captures the row's event. NEW_DAILY_WORK reuses
 * the daily-work card, but tapping its content only shows a notice.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalbevia.teacher.compose.data.event.RuleType
import com.zalbevia.teacher.response.vo.Event

internal class EventListItemContent(
    private val items: List<Event>,
    private val clickMore: (event: Event, source: Byte) -> Unit,
    private val context: Context,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, idx: Int) {
        // idx must be a valid position in items, because the lookup throws for any out-of-range
        // value.
        val item = items[idx]
        // The raw rule type is compared with each RuleType value, and a type that matches none of
        // the three branches draws nothing for that row.
        if (item.ruleType == RuleType.DAILY_WORK.value) {
            // title must be non-null for this kind, because the !! throws during composition
            // otherwise.
            DailyWorkEvent(
                title = item.title!!,
                status = item.status,
                currentStepIndex = item.currentStepIndex,
                startTime = item.startTime,
                endTime = item.endTime,
                showMoreOptions = true,
                onClick = DailyWorkEventMoreClick(clickMore, item),
                onClickContent = OpenEventDetail(context, item)
            )
        } else if (item.ruleType == RuleType.COMPETITION.value) {
            // Competition cards take the title as it is and show the cover image, and tapping the
            // content opens the competition detail screen.
            CompetitionEvent(
                title = item.title,
                status = item.status,
                image = item.coverUrl,
                startTime = item.startTime,
                endTime = item.endTime,
                showMoreOptions = true,
                onClickCompetition = OpenCompetitionDetail(context, item),
                onClickMore = CompetitionEventMoreClick(clickMore, item)
            )
        } else if (item.ruleType == RuleType.NEW_DAILY_WORK.value) {
            // Same card as DAILY_WORK, but a content tap shows the portrait notice instead of
            // opening a detail screen.
            DailyWorkEvent(
                title = item.title!!,
                status = item.status,
                currentStepIndex = item.currentStepIndex,
                startTime = item.startTime,
                endTime = item.endTime,
                showMoreOptions = true,
                onClick = NewDailyWorkEventMoreClick(clickMore, item),
                onClickContent = ShowPortraitUnsupported(context),
            )
        }
    }
}
