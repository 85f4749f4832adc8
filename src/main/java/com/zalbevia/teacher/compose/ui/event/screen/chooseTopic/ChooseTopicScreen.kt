/*
 * Composes a screen for picking content from a book: a scrolling list of its lessons, each of
 * which expands into its topics, over a footer that shows counts and preview and confirm buttons.
 * Every composable here reads the same ChooseTopicViewModel and sends each click to it. The
 * model's state flow carries the book, the expanded indexes and the loading status. On resume the
 * screen copies isBatch into the model and fetches the book if none is loaded yet. In batch mode
 * checked rows are highlighted with start and end labels; otherwise each lesson gets clear and
 * select-all controls and each topic gets a check icon.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseTopic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.zalbevia.student.R
import com.zalbevia.teacher.compose.ui.components.DoubleItemFooter
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.components.Recompose
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.compose.utils.observeAsState
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.response.vo.Lesson
import com.zalbevia.teacher.response.vo.Topic

@Composable
fun ChooseTopicScreen(
    navController: NavController,
    model: ChooseTopicViewModel = viewModel(),
    bookId: Int,
    isBatch: Boolean = true
) {
    // Both flows are collected as Compose state, so any new value the model emits recomposes this
    // screen.
    val state by model.state.collectAsState()
    val recomposeKey by model.getRecomposeKey().collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Holds the latest lifecycle event of the hosting owner, so the block below tracks whether the
    // screen is currently resumed.
    val lifecycle = lifecycleOwner.lifecycle.observeAsState().value
    // Because the LaunchedEffect sits inside this condition, it leaves composition on any other
    // event and is launched again on the next ON_RESUME, even though its key is Unit.
    if (lifecycle == Lifecycle.Event.ON_RESUME) {
        //首次进入时拉选题列表
        LaunchedEffect(Unit) {
            model.isBatch = isBatch;
            // Fetches only for a positive id and only while no book is held, so coming back to the
            // screen reuses the loaded book instead of fetching it again.
            if (bookId > 0 && state.book == null) {
                model.fetchBookDetail(bookId)
            }
        }
    }
    //屏幕主体
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        //标题
        Header(
            title = if (isBatch) "选择内容范围" else state.book?.info ?: "",
            onClickBack = {
                if (navController.popBackStack()) {
                    // The flag is set only when popBackStack reports that an entry was actually
                    // popped.
                    model.hasBeenPop = true
                }
            },
        )
        //列表区域
        Box(contentAlignment = Alignment.BottomCenter) {
            // The footer column below shares this Box and is aligned to its bottom, so the bottom
            // padding keeps the last lessons from ending up under it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = ratio * 80.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null book or null lesson list renders an empty list area.
                state.book?.lessons?.forEachIndexed { index, lesson ->
                    LessonItem(lesson, index)
                }
            }
            //页脚
            val (topicCount, questionCount) = model.getQuestionCount()
            // The counts come from getQuestionCount on each recomposition. For example, a pair of
            // (3, 12) reaches QuestionCountBlock as topicCount 3 and questionCount 12.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //题数
                QuestionCountBlock(topicCount, questionCount)
                //提交按钮区域
                DoubleItemFooter(
                    "预览",
                    if (isBatch) "确认选择" else "确定",
                    onClickLeft = { model.goToPreview(context) },
                    onClickRight = {
                        // A confirmed range goes on to the import rule; a day's choice back to the
                        // day's tasks.
                        model.confirmClick(ChooseTopicScreenNavigation(isBatch, navController))
                    }
                )
            }
        }
    }
    //load态
    if (state.isLoading) {
        // Shown only while state.isLoading is true, using the title and progress taken from the
        // same state.
        Loading(state.loadingTitle, progress = state.loadingProgress)
    }
    //刷新插入点
    Recompose(recomposeKey)
}

/**
 * viewModel() resolves to the instance scoped to the current owner. That is the screen's model
 * when the screen also uses the default, so the expand and check actions change the same state.
 */
@Composable
fun LessonItem(
    lesson: Lesson,
    lessonIndex: Int,
    model: ChooseTopicViewModel = viewModel()
) {
    val state by model.state.collectAsState()
    // The checked flag is read from the lesson itself, not from state. The highlight colours below
    // apply only when isBatch is also true.
    val isChecked = lesson.isChecked
    val isBatch = model.isBatch
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color(0xFFE9F8FE)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //top分界线
        if (lessonIndex != 0) {
            // Draws a one-line divider above every lesson except the first.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(ratio * 1.dp)
                    .background(color = if (lesson.isChecked && isBatch) Color(0x3712B7F5) else Color(0xFFF5F5F5))
            )
        }
        //头部
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ratio * 50.dp)
                .background(color = if (isBatch && isChecked) Color(0xFFE9F8FE) else Color.White)
                .padding(horizontal = ratio * 14.dp)
                .clickable { model.handleExtends(lessonIndex) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(
                text = lesson.info ?: "",
                color = if (isChecked && isBatch) Color(0xFF259AFF) else Color(0xFF4D4D4D),
                fontSize = 16.rsp,
                fontWeight = FontWeight.SemiBold,
            )
            // The arrow is rotated 90 degrees while this lesson's index is in extendIndexes, and
            // is unrotated otherwise.
            Image(
                painter = painterResource(R.drawable.ic_pulldown_event),
                contentDescription = null,
                modifier = Modifier
                    .width(ratio * 12.dp)
                    .height(ratio * 12.dp)
                    .rotate(if (state.extendIndexes.contains(lessonIndex)) 90f else 0f),
                contentScale = ContentScale.Crop
            )
        }
        // Topics and select controls are composed only while the lesson is expanded. The header
        // click sends the same index to handleExtends.
        if (state.extendIndexes.contains(lessonIndex)) {
            //非批量模式需要单元选择控制区域
            if (!isBatch) {
                // Both buttons call the same model method and differ only in the flag: false
                // clears the lesson and true selects all of it.
                LessonSelectCtrl(
                    onClear = {
                        model.cleanLessonOrSelectAll(lessonIndex, false)
                    },
                    onSelectAll = {
                        model.cleanLessonOrSelectAll(lessonIndex, true)
                    }
                )
            }
            lesson.topics.forEachIndexed { index, topic ->
                TopicItem(topic, index, lessonIndex)
            }
        }
    }
}

/**
 * 挑选控制区域
 */
@Composable
fun LessonSelectCtrl(onClear: () -> Unit, onSelectAll: () -> Unit) {
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(ratio * 1.dp)
            .background(color = Color(0xFFF5F5F5))
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ratio * 40.dp)
            .background(color = Color.White)
            .padding(end = ratio * 14.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .padding(end = ratio * 10.dp)
                .width(ratio * 60.dp)
                .height(ratio * 28.dp)
                .border(
                    width = ratio * .5f.dp,
                    color = Color(0xFFD6D6D6),
                    shape = RoundedCornerShape(ratio * 4.dp)
                )
                .background(color = Color.White)
                .clickable { onClear() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "清空",
                color = Color(0xFF4D4D4D),
                fontSize = 12.rsp,
                fontWeight = FontWeight.Light,
            )
        }
        Box(
            modifier = Modifier
                .width(ratio * 60.dp)
                .height(ratio * 28.dp)
                .border(
                    width = ratio * .5f.dp,
                    color = Color(0xFFD6D6D6),
                    shape = RoundedCornerShape(ratio * 4.dp)
                )
                .background(color = Color.White)
                .clickable { onSelectAll() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "全选",
                color = Color(0xFF4D4D4D),
                fontSize = 12.rsp,
                fontWeight = FontWeight.Light,
            )
        }
    }
}

/**
 * Colours follow three cases, checked in order. First, batch mode with a checked topic and a
 * selectedPos above 0. Second, batch mode with a checked topic. Third, everything else. For
 * example, with batch on, checked true and selectedPos 2, the row takes the first background,
 * white text and the end label.
 */
@Composable
fun TopicItem(topic: Topic, index: Int, lessonIndex: Int, model: ChooseTopicViewModel = viewModel()) {
    val isBatch = model.isBatch
    val isChecked = topic.nativeIsChecked

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = if (isBatch && isChecked && topic.selectedPos > 0) {
                Color(0xFF259AFF)
            } else if (isBatch && isChecked) {
                Color(0xFFE9F8FE)
            } else {
                Color.White
            }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //top分界线
        Spacer(
            Modifier
                .padding(horizontal = ratio * 14.dp)
                .fillMaxWidth()
                .height(ratio * 1.dp)
                .alpha(if (isBatch && isChecked) .1f else 1f)
                .background(color = if (isBatch && isChecked) Color(0xFF12B7F5) else Color(0xFFF5F5F5))
        )
        //内部item
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ratio * 44.dp)
                .padding(horizontal = ratio * 14.dp)
                .clickable { model.handleTopicClick(lessonIndex, index) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon resource is chosen by the model from the topic's type.
                Image(
                    painter = painterResource(model.getTopicIcon(topic.type)),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = ratio * 8.dp)
                        .width(ratio * 16.dp)
                        .height(ratio * 16.dp)
                )
                Text(
                    text = topic.foreignTitle ?: "",
                    color = if (isBatch && isChecked && topic.selectedPos > 0) {
                        Color.White
                    } else if (isBatch && isChecked) {
                        Color(0xFF259AFF)
                    } else {
                        Color(0xFF4D4D4D)
                    },
                    fontSize = 14.rsp,
                    fontWeight = if (isBatch && isChecked) FontWeight.Medium else FontWeight.Light,
                )
            }
            // The position label appears only for checked topics in batch mode. A value of 1 shows
            // the start label, 2 the end label, 3 both, and any other positive value shows empty
            // text.
            if (isBatch && isChecked && topic.selectedPos > 0) {
                Text(
                    text = when (topic.selectedPos) {
                        1 -> "开始"
                        2 -> "结束"
                        3 -> "开始/结束"
                        else -> ""
                    },
                    color = Color.White,
                    fontSize = 14.rsp,
                    fontWeight = FontWeight.Light,
                )
            }
            // Outside batch mode every topic shows a check image that reflects nativeIsChecked,
            // while the row colours stay on the unhighlighted case.
            if (!isBatch) {
                Image(
                    painter = if (topic.nativeIsChecked) painterResource(R.drawable.btn_chosetopic_s) else painterResource(R.drawable.ic_check),
                    contentDescription = null,
                    modifier = Modifier
                        .width(ratio * 20.dp)
                        .height(ratio * 20.dp)
                )
            }
        }
    }
}

@Composable
fun QuestionCountBlock(topicCount: Int = 0, questionCount: Int = 0) {
    Box(
        modifier = Modifier
            .background(color = Color.White)
            .fillMaxWidth()
            .height(ratio * 30.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "共" + topicCount + "页内容, " + questionCount + "道题",
            color = Color(0xFF259AFF),
            fontSize = 14.rsp,
        )
    }
}
