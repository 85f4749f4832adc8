/*
 * Builds the screen where a teacher sets how the selected book's pages are spread over the current
 * event's daily check-in days. Range values come from ImportRuleViewModel's state, and event data
 * comes from EventStore. The footer's confirm runs checkDayInput first, then checks for too few
 * pages, too many pages and overlap with days that already have content. Each failed check raises
 * its own dialog. The exceed dialog can lead on to the overlap dialog, and every accepted path
 * ends in saveQuickTaskAndJump. BookCoverCard, CellWrap, InputBtn and LabelText are the shared
 * building blocks for the rows.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import android.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.data.event.ImportRuleState
import com.zalbevia.teacher.compose.ui.components.Dialog
import com.zalbevia.teacher.compose.ui.components.Footer
import com.zalbevia.teacher.compose.ui.components.HideKeyboardWrapper
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.utils.getRsp
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.utils.ToastUtils

@Preview
@Composable
fun ImportRuleScreen(
    navController: NavController,
    viewModel: ImportRuleViewModel = viewModel(),
) {
    // The state and loading flags are collected from the view model's flows, so any change
    // recomposes the screen and the confirm handler reads the latest values.
    val importRuleState by viewModel.state.collectAsState()
    val loading by viewModel.loadingState.collectAsState()
    // curEvent supplies the day amount and the target shown in the first cell; isPageOverlay reads
    // the same EventStore value directly rather than this collected copy.
    val curEvent by EventStore.curEvent.collectAsState()
    // 不足
    val showPageShortagePromote = remember {
        mutableStateOf(false)
    }
    // 过多
    val showPageExceedPromote = remember {
        mutableStateOf(false)
    }
    // 部分覆盖
    val showImportOverlayPromote = remember {
        mutableStateOf(false)
    }
    HideKeyboardWrapper {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF6F7F9)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Header(
                title = "设定导入规则",
                onClickBack = {
                    navController.popBackStack()
                }
            )
            // Footer is aligned to the bottom of this Box, and the inner Column's bottom padding
            // keeps its cells clear of that area.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = ratio * 50.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 图书信息
                    BookCoverCard(
                        imgUrl = EventStore.selectedBookInfo.gradeBook?.book?.coverUrl ?: "",
                        title = EventStore.selectedBookInfo.gradeBook?.book?.info ?: "",
                        topicCount = importRuleState.topicCount,
                        questionCount = importRuleState.questionCount
                    )
                    Spacer(modifier = Modifier.size(ratio * 24.dp))
                    // 设定导入目标
                    CellWrap(modifier = Modifier.padding(bottom = ratio * 16.dp)) {
                        dayCountContent(curEvent = curEvent)
                    }
                    // 页码
                    val pageCount = importRuleState.topicCount / importRuleState.importPerCount
                    // 天数
                    val dayAmount = curEvent.formConfig.formDailyStepConfig.dayAmount!!
                    // 设置导入范围
                    CellWrap(title = "设置导入范围", modifier = Modifier.padding(bottom = ratio * 1.dp)) {
                        importFromDayContent(dayAmount = dayAmount, importRuleState = importRuleState, model = viewModel)
                    }
                    // 设置导入范围2
                    CellWrap {
                        // pageCount is integer division of topicCount by importPerCount, so 25
                        // pages at 3 per day gives 8 and the remainder is dropped.
                        importToDayContent(
                            dayAmount = dayAmount,
                            pageCount = pageCount,
                            importRuleState = importRuleState,
                            model = viewModel
                        )
                    }
                    // 设置分配规则
                    CellWrap(title = "设置分配规则", modifier = Modifier.padding(top = ratio * 1.dp)) {
                        importPerCountContent(importRuleState, viewModel)
                    }
                }
                // 确定导入按钮
                Footer(
                    text = "确定导入",
                    onClick = {
                        if (checkDayInput(importRuleState)) {
                            // The order matters: shortage and exceed cannot both be true, and the
                            // overlap check is reached directly only when pages exactly fill the
                            // range. Example: days 1..10 at 3 per day need 30 pages. A book with
                            // 25 hits shortage, 40 hits exceed, and 30 goes on to the overlap
                            // check.
                            if (isPageShortage(importRuleState)) {
                                showPageShortagePromote.value = true
                            } else if (isPageExceed(importRuleState)) {
                                showPageExceedPromote.value = true
                            } else if (isPageOverlay(importRuleState)) {
                                showImportOverlayPromote.value = true
                            } else {
                                // Saving happens straight away only when no warning applies.
                                viewModel.saveQuickTaskAndJump(navController)
                            }
                        }
                    }
                )
            }
        }
    }
    // 内容不足提示
    if (showPageShortagePromote.value) {
        // The shortage dialog has no cancel action, and confirming only closes it, so the user
        // must change the range before importing.
        Dialog(
            text = "当前选中的内容不足以分配到指定天数的打卡内容，请重新选择",
            cancelText = null,
            onConfirmClick = {
                showPageShortagePromote.value = false
            }
        )
    }
    if (showPageExceedPromote.value) {
        // Confirming here accepts a partial import but still runs the overlap check, so two
        // dialogs can appear in turn.
        Dialog(
            text = "当前选择的内容超过打卡天数, 是否根据内容顺序导入部分内容",
            confirmText = "继续导入",
            onCancelClick = {
                showPageExceedPromote.value = false
            },
            onConfirmClick = {
                showPageExceedPromote.value = false
                if (isPageOverlay(importRuleState)) {
                    showImportOverlayPromote.value = true
                } else {
                    viewModel.saveQuickTaskAndJump(navController)
                }
            }
        )
    }
    // Confirming the overlap dialog saves and replaces content on the days that already have it.
    if (showImportOverlayPromote.value) {
        Dialog(
            text = "当前选择的打卡范围已经存在部分内容，是否完全覆盖？",
            onCancelClick = {
                showImportOverlayPromote.value = false
            },
            onConfirmClick = {
                showImportOverlayPromote.value = false
                viewModel.saveQuickTaskAndJump(navController)
            },
            confirmText = "覆盖添加"
        )
    }

    // Loading is emitted after the content and dialogs, so it is drawn on top of them.
    if (loading) {
        Loading()
    }
}

/**
 * Shows the book cover with its title and counts. The same drawable serves as both placeholder and
 * error image, so an empty or failing URL shows that default picture.
 */
@Composable
@Preview
fun BookCoverCard(
    imgUrl: String? = "",
    title: String? = "",
    topicCount: Int? = 0,
    questionCount: Int? = 0
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ratio * 166.dp)
            .background(Color.White)
            .padding(horizontal = ratio * 14.dp, vertical = ratio * 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        AsyncImage(
            model = imgUrl,
            contentDescription = null,
            modifier = Modifier
                .padding(end = ratio * 12.dp)
                .width(ratio * 107.dp)
                .height(ratio * 142.dp)
                .clip(RoundedCornerShape(ratio * 6.dp)),
            placeholder = painterResource(id = R.drawable.default_portrait_20200215),
            error = painterResource(id = R.drawable.default_portrait_20200215),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = ratio * 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Titles longer than two lines are cut with an ellipsis.
            Text(
                text = title ?: "",
                color = Color(0xFF4D4D4D),
                fontSize = getRsp(22),
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // topicCount is shown as the number of pages and questionCount as the number of
            // questions.
            Text(
                text = "共${topicCount}页内容，${questionCount}道题",
                color = Color(0xFF666666),
                fontSize = getRsp(16),
                fontWeight = FontWeight.Normal
            )
        }

    }
}

/**
 * Wraps content in a fixed-height white row, with an optional grey caption above it. SpaceBetween
 * pushes the first and last children to opposite edges.
 */
@Composable
fun CellWrap(
    modifier: Modifier = Modifier,
    title: String? = null,
    children: @Composable () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The caption and its spacing are left out completely when title is null.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.padding(start = ratio * 14.dp, bottom = ratio * 8.dp),
                color = Color(0xFFA0A0A0),
                fontSize = getRsp(14),
                fontWeight = FontWeight.Normal
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ratio * 62.dp)
                .background(Color.White)
                .padding(horizontal = ratio * 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            children()
        }
    }
}

/**
 * Preview with no choices, so tapping shows an empty list.
 */
@Composable
@Preview
fun PreviewInput() {
    InputBtn(label = "Day", value = 12, inputChoices = listOf(), onDone = { })
}

/**
 * Shows a number in a bordered box and lets the user pick a replacement from a system list dialog.
 * The shown value does not change on its own: onDone hands the picked number to the caller, who
 * must update the state that feeds value.
 */
@Composable
fun InputBtn(
    label: String? = null,
    value: Int,
    inputChoices: List<Int>,
    onDone: (Int) -> Unit
) {
    val context = LocalContext.current
    val selected = remember {
        mutableStateOf(false)
    }
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (label != null) {
            Text(
                text = label,
                color = Color(0xFF4D4D4D),
                fontSize = getRsp(16),
                fontWeight = FontWeight.Normal
            )
        }
        Box(
            modifier = Modifier.padding(start = ratio * 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .noRippleClickable {
                        // 弹出可选数值列表，选中后回调
                        AlertDialog.Builder(context)
                            .setItems(inputChoices.map { it.toString() }.toTypedArray()) { _, which ->
                                onDone(inputChoices[which])
                            }
                            .show()
                    }
                    .border(
                        width = ratio * 1.dp,
                        color = if (selected.value) Color(0xFF259AFF) else Color(0xFFDEDEDE),
                        shape = RoundedCornerShape(ratio * 4.dp)
                    )
                    .width(ratio * 71.dp)
                    .height(ratio * 32.dp)
            )
            Text(
                text = "${value}",
                color = Color(0xFF259AFF),
                fontSize = getRsp(26),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Medium-weight label text used between inputs in the range rows.
 */
@Composable
@Preview
fun LabelText(text: String = "") {
    Text(
        text = text,
        color = Color(0xFF4D4D4D),
        fontSize = getRsp(16),
        fontWeight = FontWeight.Medium
    )
}

/**
 * Both days must lie in 1..100 inclusive and the start may not exceed the end. Only the first
 * failing rule shows a toast, and false stops the confirm flow. Example: from 5 to 3 passes the
 * range test but fails the order test.
 */
internal fun checkDayInput(state: ImportRuleState): Boolean {
    if (state.importToDay < 1 || state.importToDay > 100 || state.importFromDay < 1 || state.importFromDay > 100) {
        ToastUtils.showShort("天数请输入1~100")
        return false
    }
    if (state.importFromDay > state.importToDay) {
        ToastUtils.showShort("开始打卡序号不能大于结束打卡序号")
        return false
    }
    return true
}

/**
 * The day range is inclusive, so the days counted are to minus from plus one. Example: days 3..7
 * at 2 per day need 10 pages, and a topicCount of 8 counts as a shortage.
 */
internal fun isPageShortage(state: ImportRuleState): Boolean {
    return state.topicCount < (state.importToDay - state.importFromDay + 1) * state.importPerCount
}

/**
 * Mirror of isPageShortage; when topicCount equals the required number of pages, both return
 * false.
 */
internal fun isPageExceed(state: ImportRuleState): Boolean {
    return state.topicCount > (state.importToDay - state.importFromDay + 1) * state.importPerCount
}

/**
 * Reports whether any day in the chosen inclusive range is already listed in the current event's
 * hasContentDays. A null list counts as no overlap.
 */
internal fun isPageOverlay(state: ImportRuleState): Boolean {
    val availableDays = EventStore.curEvent.value.hasContentDays
    return if (availableDays != null) {
        var overlay = false
        // The loop stops at the first matching day, since one match is enough to warn.
        for (i in state.importFromDay..state.importToDay) {
            if (availableDays.contains(i)) {
                overlay = true
                break
            }
        }
        overlay
    } else {
        false
    }
}
