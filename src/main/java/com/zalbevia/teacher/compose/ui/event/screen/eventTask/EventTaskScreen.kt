/*
 * Builds the event task setup screen. A left column of day boxes selects a task index held by
 * EventTaskViewModel, and the right pane shows that task's topics and questions with add,
 * batch-add and delete actions. The view model's flows (tasks, selectedIdx, loading state,
 * recomposeKey) are collected as Compose state, while locally remembered flags open three
 * confirmation dialogs. On each resume the screen handles pending results flagged in EventStore
 * and then clears the chosen topic ids. Every navigation out of the screen, except adding day
 * content, is handed to saveCurTaskIfNeeded as a callback instead of running directly.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import android.content.Intent
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import coil.compose.AsyncImage

import com.zalbevia.student.R
import com.zalbevia.teacher.compose.data.event.EventTask
import com.zalbevia.teacher.compose.data.event.Question
import com.zalbevia.teacher.compose.data.event.Topic
import com.zalbevia.teacher.compose.ui.components.Button
import com.zalbevia.teacher.compose.ui.components.Dialog
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.components.Recompose
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.compose.utils.getRsp
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.observeAsState
import com.zalbevia.teacher.compose.utils.ratio

import org.apache.commons.lang.StringUtils


/**
 * The default viewModel() resolves against the nearest ViewModelStoreOwner, so TaskContentArea,
 * which also calls viewModel() for the same type, gets this same instance when both sit under one
 * owner.
 */
@Composable
fun EventTaskScreen(navController: NavController,
                    viewModel: EventTaskViewModel = viewModel()) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The observed value is compared against Lifecycle.Event constants below, so the resume block
    // runs only while the latest event seen is ON_RESUME.
    val state = lifecycle.observeAsState()
    val ctx = LocalContext.current
    val tasks = viewModel.tasks.collectAsState()
    val selectedIdx = viewModel.selectedIdx.collectAsState()

    // loading
    val isLoading = viewModel.isLoading.collectAsState()
    val loadingTitle = viewModel.loadingTitle.collectAsState()
    val loadingProgress = viewModel.loadingProgress.collectAsState()
    // Recompose
    val recomposeKey = viewModel.recomposeKey.collectAsState()

    // 添加确认弹窗
    val showAddDlg = remember { mutableStateOf(false) }
    // Holds the "以后不再提醒" checkbox in the add dialog. It is only handed to setNoWaringCheckedStatus
    // on confirm, so cancelling leaves the stored preference unchanged, though the toggled value
    // stays remembered for the next time the dialog opens.
    val noWaringChecked = remember { mutableStateOf(false) }
    // 删除全部确认
    val showDeleteAllDlg = remember { mutableStateOf(false) }
    // 删除单个确认
    val showDeleteDlg  = remember { mutableStateOf(false) }
    // Receives question.id from TaskContentArea's delete button and keeps it until the delete
    // dialog is confirmed.
    val deleteQuestionId = remember { mutableStateOf(0) }

    // The LaunchedEffect sits inside the if. When the event moves away from ON_RESUME the effect
    // leaves composition, and when it returns the effect starts again, so the block runs once per
    // resume, including the first one.
    if (state.value == Lifecycle.Event.ON_RESUME) {
        LaunchedEffect(Unit) {
            // The flag is reset before the callback runs, so a later resume does not process the
            // same book selection twice.
            if (EventStore.hasHomework) {
                EventStore.hasHomework = false
                viewModel.selectBookCallback()
            }

            if (EventStore.hasBatchImport) {
                viewModel.batchImportCallback()
            }

            // jumpAddContent fills the chosen topic ids just before opening the topic chooser.
            // Resetting them on every resume keeps them limited to that one trip.
            EventStore.setChosenTopicIds(emptyList())
        }
    }

    Column(modifier = Modifier,
           verticalArrangement = Arrangement.Top,
           horizontalAlignment = Alignment.Start) {
        // Both back and next pass their navigation as a callback to saveCurTaskIfNeeded, so
        // leaving the screen waits on that call.
        Header (
            title = "活动任务设定",
            actionText = "下一步",
            onClickBack = { viewModel.saveCurTaskIfNeeded { navController.popBackStack() } },
            onClickAction = { viewModel.saveCurTaskIfNeeded { navController.navigate(Screen.EventInfoConfirm.route) } },
        )
        // The day column has a fixed width of 84 * ratio dp, and the task pane takes the remaining
        // space.
        Row(modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
            // 一列，包括打卡个数
            DayListSection(
                tasks.value,
                selectedIdx.value
            ) { idx -> viewModel.selectTask(idx) }
            // Day1 内容（空或内容）
            if (tasks.value.isNotEmpty()) {
                // selectedIdx is used here as a list position, while DayListSection matches it
                // against each task's idx. The two agree only if every task's idx equals its
                // position in the list.
                val curTask = tasks.value[selectedIdx.value]
                TaskManageSection(
                    curTask,
                    selectedIdx.value,
                    onClickAdd = {
                        if (tasks.value[selectedIdx.value].topics.isNotEmpty() && !viewModel.isNoWarningChecked(ctx)) {
                            showAddDlg.value = true
                        } else {
                            jumpAddContent(
                                navController,
                                tasks.value,
                                selectedIdx.value
                            )
                        }
                    },
                    onClickBatchAdd = {
                        viewModel.saveCurTaskIfNeeded {
                            // Fills the {isBatch} placeholder of the ChooseBook route with "true".
                            // The single-day path in jumpAddContent uses "false".
                            navController.navigate(Screen.ChooseBook.route.replace("{isBatch}", "true"))
                        }
                    },
                    onClickDeleteAll = { showDeleteAllDlg.value = true },
                    onClickDeleteTopic = {
                        showDeleteDlg.value = true
                        deleteQuestionId.value = it
                    }
                )
            }
        }
    }

    // loading
    if (isLoading.value) {
        // The overlay is composed after the main Column, so it draws above the whole screen while
        // loading.
        Loading(loadingTitle.value, progress = loadingProgress.value)
    }

    // 删除确认
    if (showDeleteDlg.value) {
        // Confirming closes the dialog first and then deletes the question whose id was stored
        // when the delete button was tapped.
        Dialog (
            text = "确定删除吗？",
            onCancelClick = { showDeleteDlg.value = false },
            onConfirmClick = {
                showDeleteDlg.value = false
                viewModel.deleteSelectedQuestion(deleteQuestionId.value)
            }
        )
    }

    // 全删确认
    if (showDeleteAllDlg.value) {
        // Confirming clears the dialog flag and then asks the view model to delete everything.
        Dialog (
            text = "确认清除以下列表全部内容？",
            onCancelClick = { showDeleteAllDlg.value = false },
            onConfirmClick = {
                showDeleteAllDlg.value = false
                viewModel.deleteAll()
            }
        )
    }

    // 内容继续添加确认
    if (showAddDlg.value) {
        // StringUtils.isNotEmpty treats both null and "" as empty. The sentence naming the current
        // book is added only when bookName has text and the day has topics, which the opening
        // condition already guarantees.
        val curTask = tasks.value[selectedIdx.value]
        val proText = ("每天的任务选择必须来自同一本书，"
                + (if (StringUtils.isNotEmpty(curTask.bookName) && curTask.topics.isNotEmpty()) {
            "当前选择的书本为《" + curTask.bookName + "》。" 
            } else ""
                )
                + "如果希望添加其他书本内容，请全部清除以后继续添加")
        // Confirming saves the checkbox state through the view model and then follows the same
        // jumpAddContent path as an add with no warning.
        Dialog (
            text = proText,
            onCancelClick = { showAddDlg.value = false },
            onConfirmClick = {
                viewModel.setNoWaringCheckedStatus(ctx, noWaringChecked.value)
                showAddDlg.value = false
                jumpAddContent(
                    navController,
                    tasks.value,
                    selectedIdx.value
                )
            },
            content = { NoWaringBox(isChecked = noWaringChecked.value) {
                // Each tap on the checkbox row flips the remembered value, and NoWaringBox redraws
                // its icon from it.
                noWaringChecked.value = !noWaringChecked.value
            } }
        )
    }

    // 刷新页面
    Recompose(recomposeKey.value)
}

// the tasks change in place and the screen redraws them by its recompose key: never skipped
@NonSkippableComposable
@Composable
fun DayListSection(tasks: List<EventTask>, selectedIdx: Int, onClickDay: (idx: Int) -> Unit) {
    // The zIndex of 1 makes the day column draw above its sibling pane in the Row wherever the two
    // overlap. The column scrolls vertically when there are more days than fit.
    Column(modifier = Modifier
        .width((84 * ratio).dp)
        .verticalScroll(rememberScrollState(), true)
        .zIndex(1f)) {
        // One box is drawn per task. A box counts as selected when selectedIdx equals the task's
        // idx, and a click reports that idx back to the screen.
        tasks.forEach {
            DayBox(it.idx, selectedIdx == it.idx, it.hasContent, onClick = onClickDay)
        }
    }
}

/**
 * Selection takes precedence over completion in the border, background and text colours. For
 * example, isSelected and isDone both true give blue border, blue background and white text, while
 * the done icon is still drawn.
 */
@Composable
fun DayBox(dayIdx: Int,
           isSelected: Boolean = false,
           isDone: Boolean = false,
           onClick: (idx: Int) -> Unit = {}) {
    Row(modifier = Modifier
        .noRippleClickable { onClick(dayIdx) }
        .width((84 * ratio).dp)
        .height((54 * ratio).dp)
        .border(
            (0.5f * ratio).dp,
            if (isSelected) Color(0xFF259AFF)
            else if (isDone) Color(0xFFD4F6DE) else Color(0xFFEEEEEE)
        )
        .background(
            if (isSelected) Color(0xFF259AFF)
            else if (isDone) {
                Color(0xFFEAF8EE)
            } else Color.White
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // The selected marker takes 6 + 4 + 6 = 16 units of leading space, the same as the 16-unit
        // spacer of an unselected box, so the label starts at the same x either way.
        if (isSelected) {
            Spacer(modifier = Modifier.size((6 * ratio).dp))
            Box(
                modifier = Modifier
                    .width((4 * ratio).dp)
                    .height((14 * ratio).dp)
                    .background(Color.White)
            )
            Spacer(modifier = Modifier.size((6 * ratio).dp))
        } else {
            Spacer(modifier = Modifier.size((16 * ratio).dp))
        }
        // dayIdx is 0-based and the label is 1-based: dayIdx 0 shows "Day1".
        val text = "Day" + (dayIdx + 1)
        val color = if (isSelected) Color.White
        else if (isDone) Color(0xFF75D490) else Color(0xFF666666)
        val weight = FontWeight.Medium
        // The font shrinks as the day number gets longer so it fits the fixed 45-unit text width.
        // For example, dayIdx 8 gives Day9 at 16, dayIdx 18 gives Day19 at 14, and dayIdx 100
        // gives Day101 at 12.
        val fontSize = if (dayIdx + 1 in 1..9) getRsp(16)
        else if (dayIdx + 1 in 10..99) getRsp(14) else getRsp(12)
        Text(text = text , modifier =  Modifier.width((45 * ratio).dp),
            color = color, fontSize = fontSize, fontWeight = weight)
        // The done icon depends only on isDone, so it also appears on a selected box.
        if (isDone) {
            Spacer(modifier = Modifier.size((4 * ratio).dp))
            androidx.compose.foundation.Image(
                painter = painterResource(id = R.drawable.ic_youneirong),
                contentDescription = null,
                modifier = Modifier.size((14 * ratio).dp)
            )
        }
    }
}

@Preview(backgroundColor = 0xFFF4F8F9, widthDp = 1000, heightDp = 1000)
@Composable
fun DayBoxPreview() {
    Row(modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // The three preview boxes cover the three font-size ranges and the plain, done and
        // selected-done styles.
        DayBox(dayIdx = 8)
        DayBox(dayIdx = 18, isDone = true)
        DayBox(dayIdx = 100, isSelected = true, isDone = true)
    }
}

// the tasks change in place and the screen redraws them by its recompose key: never skipped
@NonSkippableComposable
@Composable
fun TaskManageSection(curTask: EventTask,
                      selectedIdx: Int,
                      onClickAdd: () -> Unit,
                      onClickBatchAdd: () -> Unit,
                      onClickDeleteAll: () -> Unit,
                      onClickDeleteTopic: (Int) -> Unit) {
    // The Box lets NoQuestionBox overlay the content column when the day has no topics, while the
    // header with its add buttons is still composed underneath.
    Box(contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier
            .background(Color(0xFFF6F7F9))
            .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // header
            TaskManageHeader(selectedIdx, getTaskQuestionNum(curTask), onClickAdd,
                onClickBatchAdd, onClickDeleteAll)
            // Question deletions are passed up to the screen, which asks for confirmation before
            // deleting.
            TaskContentArea(curTask.topics, onClickDeleteTopic)
        }
        // The check is on topics, not questions. A day with topics that hold no questions shows
        // neither this placeholder nor the question count.
        if (curTask.topics.isEmpty()) {
            NoQuestionBox()
        }
    }
    
}

/**
 * Lays out the two action buttons and, only when there are questions, a row with the total count
 * and the clear-all link.
 */
@Composable
fun TaskManageHeader(selectedIdx: Int,
                     questionNum: Int,
                     onClickAdd: () -> Unit,
                     onClickBatchAdd: () -> Unit,
                     onClickDeleteAll: () -> Unit) {

    Column(
        modifier = Modifier.padding(horizontal = (10 * ratio).dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Spacer(modifier = Modifier.size((20* ratio).dp))
        Row(horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
            // The label is 1-based like DayBox: selectedIdx 2 reads "选择Day 3内容".
            OperationButton(text = "选择Day ${selectedIdx + 1}内容", onClick = onClickAdd)
            Spacer(modifier = Modifier.size((19 * ratio).dp))
            OperationButton(text = "批量添加", onClick = onClickBatchAdd)
        }
        Spacer(modifier = Modifier.size((20 * ratio).dp))
        // The clear-all link appears only when at least one question exists, so the clear-all
        // dialog cannot be opened on an empty day.
        if (questionNum > 0) {
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                Text(
                    text = "共${questionNum}题",
                    color = Color(0xFFA0A0A0),
                    fontSize = getRsp(14),
                    lineHeight = getRsp(20)
                )
                Text(
                    text = "全部清除",
                    modifier = Modifier.noRippleClickable(onClickDeleteAll),
                    color = Color(0xFF259AFF),
                    fontSize = getRsp(14),
                    lineHeight = getRsp(20)
                )
            }
        }
        Spacer(modifier = Modifier.size((12* ratio).dp))
    }
}

@Composable
fun OperationButton(text: String, onClick: () -> Unit) {
    // All header actions share this fixed 126 x 44 size, scaled by ratio, with a white background
    // and a thin border.
    Button(
        modifier = Modifier
            .width((126 * ratio).dp)
            .height((44 * ratio).dp),
        text = text,
        fontSize = getRsp(13),
        bgColor = Color.White,
        cornerSize = (4 * ratio).dp,
        borderWidth = (1 * ratio).dp,
        onClick = onClick
    )
}

/**
 * Only goToPreview is called on this view model. Resolved from the same owner, it is the instance
 * the screen uses.
 */
@Composable
fun TaskContentArea(topics: List<Topic>,
                    onClickDeleteTopic: (Int) -> Unit,
                    viewModel: EventTaskViewModel = viewModel()) {
    val ctx = LocalContext.current
    LazyColumn(modifier = Modifier
        .fillMaxSize()
        .padding(horizontal = (10 * ratio).dp, vertical = 0.dp)) {
        // Each topic adds a title item followed by one row per question, all in a single
        // LazyColumn. Topic numbering follows list position, so index 0 reads "专题1".
        topics.forEachIndexed { index, topic ->
            item {
                Box(modifier = Modifier
                    .width((281 * ratio).dp)
                    .height((28 * ratio).dp)) {
                    Column(
                        modifier = Modifier.align(Alignment.BottomStart),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "专题${index + 1}   ${topic.foreignTitle}",
                            color = Color(0xFF4D4D4D),
                            fontSize = getRsp(15),
                            lineHeight = getRsp(20)
                        )
                        Spacer(modifier = Modifier.size((4 * ratio).dp))
                    }
                }
            }
            val questions = topic.questions
            itemsIndexed(questions) { idx, question ->
                Row(modifier = Modifier
                    .background(Color(0xFFF0F7FF), RoundedCornerShape((6 * ratio).dp))
                    .width((281 * ratio).dp)
                    .height((84 * ratio).dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    // Tapping a question opens a preview through the view model, passing only the
                    // current context.
                    QuestionBox(question, onClick = {
                        viewModel.goToPreview(ctx)
                    })
                    // Sends the question's id, not its position, so the stored id stays valid
                    // however the list is ordered.
                    DeleteQuestionBox(onClick = {
                        onClickDeleteTopic(question.id)
                    })
                }
            }
        }
    }
}

@Composable
fun QuestionBox(question: Question, onClick: () -> Unit) {
    // The whole card is clickable without a ripple. It sits on a white rounded background inside
    // the light-blue rounded row.
    Row(modifier = Modifier
        .noRippleClickable { onClick.invoke() }
        .background(Color.White, RoundedCornerShape((6 * ratio).dp))
        .width((271 * ratio).dp)
        .height((84 * ratio).dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.size((6 * ratio).dp))
        // Coil loads the image from imgUrl. The same default drawable is shown while loading and
        // on failure, and the image is cropped into a 72-unit rounded square.
        AsyncImage(
            model = question.imgUrl,
            modifier = Modifier
                .size((72 * ratio).dp)
                .clip(RoundedCornerShape((4 * ratio).dp)),
            placeholder = painterResource(id = R.drawable.img_default),
            error = painterResource(id = R.drawable.img_default),
            contentDescription = null,
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.size((8 * ratio).dp))
        // Foreign and native text are joined with no separator and limited to three lines, ending
        // in an ellipsis when longer.
        Text(modifier = Modifier
            .width((179 * ratio).dp)
            .height((60 * ratio).dp),
            text = question.foreignText + question.nativeText,
            color = Color(0xFF4D4D4D),
            fontSize = getRsp(14),
            lineHeight = getRsp(20),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun DeleteQuestionBox(onClick: () -> Unit = {}) {
    Row(horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        Spacer(modifier = Modifier.size((4 * ratio).dp))
        // Only the start corners are rounded, with a 4-unit gap between this box and the card
        // before it.
        Box(contentAlignment = Alignment.Center,
            modifier = Modifier
                .noRippleClickable(onClick)
                .width((72 * ratio).dp)
                .height((84 * ratio).dp)
                .background(Color(0xFFFF554C), RoundedCornerShape(
                    topStart = (6 * ratio).dp,
                    bottomStart = (6 * ratio).dp)
                )) {
            Text(text = "删除", color = Color.White, fontSize = getRsp(16))
        }
    }
}

@Composable
fun NoQuestionBox() {
    // Fills the available space and centres a placeholder image with a hint asking the user to add
    // content.
    Box(modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(id = R.drawable.img_tianjianhuodng),
                contentDescription = null,
                modifier = Modifier
                    .width((160 * ratio).dp)
                    .width((140 * ratio).dp),
                contentScale = ContentScale.FillBounds
            )
            Spacer(modifier = Modifier.size((12 * ratio).dp))
            Text("请添加打卡内容", color = Color(0xFFA0A0A0),
                fontSize = getRsp(16),
                lineHeight = getRsp(20))
        }
    }
}

@Composable
fun NoWaringBox(isChecked: Boolean, onClick: () -> Unit) {
    // The click handler is on the whole Column, so tapping the icon, the text or the top spacer
    // all toggle the checkbox.
    Column(modifier = Modifier.noRippleClickable(onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.size((16 * ratio).dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Swaps between a selected and an empty circle drawable based on isChecked.
            Image(
                painter = painterResource(id = if (isChecked) {
                    R.drawable.btn_chosetopic_s
                } else R.drawable.ic_circle),
                contentDescription = null,
                modifier = Modifier.size((20 * ratio).dp),
                contentScale = ContentScale.FillBounds
            )
            Spacer(modifier = Modifier.size((8 * ratio).dp))
            Text("以后不再提醒", color = Color(0xFF666666),
                fontSize = getRsp(16),
                lineHeight = getRsp(24)
            )
        }
    }
}

// 获取当前task的题目总数
private fun getTaskQuestionNum(curTask: EventTask): Int {
    // Adds up question counts across all topics. For example, topics holding 3 and 5 questions
    // give 8, and no topics give 0.
    var questionNum = 0
    curTask.topics.forEach {
        questionNum += it.questions.size
    }
    return questionNum
}

/**
 * Chooses where adding a day's content starts. A task that already has a bookId and topics goes
 * straight to that book's topic chooser; otherwise the user starts at the book chooser.
 */
private fun jumpAddContent(navController: NavController,
                           tasks: List<EventTask>,
                           dayIdx: Int) {
    val curTask = tasks[dayIdx]
    if (curTask.bookId != null && curTask.topics.isNotEmpty()) {
        // The current topic ids are stored in EventStore before navigating, and the resume effect
        // clears them once the screen is shown again.
        EventStore.setChosenTopicIds(curTask.topics.map { it.id })
        // Both the {bookId} and {isBatch} placeholders are filled. For example, bookId 12 gives
        // the topic-chooser route with "12" and "false".
        navController.navigate(Screen.ChooseTopicScreen.route.replace("{bookId}", curTask.bookId.toString())
            .replace("{isBatch}", "false"))
    } else {
        // A day without a book or without topics picks a book first, in single-day mode.
        navController.navigate(Screen.ChooseBook.route.replace("{isBatch}", "false"))
    }
}
