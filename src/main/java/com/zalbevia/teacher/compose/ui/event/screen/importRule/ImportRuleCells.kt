/*
 * These are thin composable entry points for the import rule cells. Each wraps its rule argument
 * in rememberUpdatedState before passing it to the matching input row. The wrapper returns one
 * State that is refreshed with the newest argument on every recomposition, so a row that keeps the
 * State always reads current values. The view model is passed through unchanged, and edits made in
 * a row go back through it.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.data.event.ImportRuleState

// The contents of the import rule cells, over the input rows of this package.

/** 设定导入目标: the day count of the event. */
@Composable
fun dayCountContent(curEvent: Event) {
    DayCountRow(rememberUpdatedState(curEvent))
}

/** 设置导入范围: the first day to fill. */
@Composable
fun importFromDayContent(dayAmount: Int, importRuleState: ImportRuleState, model: ImportRuleViewModel) {
    ImportFromDayInput(dayAmount, rememberUpdatedState(importRuleState), model)
}

/** The last day to fill, at most [pageCount] days after the first. */
@Composable
fun importToDayContent(dayAmount: Int, pageCount: Int, importRuleState: ImportRuleState, model: ImportRuleViewModel) {
    ImportToDayInput(dayAmount, pageCount, rememberUpdatedState(importRuleState), model)
}

/** 设置分配规则: the pages per day. */
@Composable
fun importPerCountContent(importRuleState: ImportRuleState, model: ImportRuleViewModel) {
    ImportPerCountInput(rememberUpdatedState(importRuleState), model)
}
