/*
 * Builds the home screen for publishing events in Jetpack Compose, with a header, two tiles for
 * creating an event, and the list of unfinished drafts held by EventPublishHomeViewModel.
 * EventPublishHomeScreen collects the model's draft list and loading flag as state and asks the
 * model to refresh each time the lifecycle reports ON_RESUME. Its flags for the two dialogs and
 * the id awaiting deletion live in remembered local state, not in the model. Taps on child
 * sections come back as callbacks that either navigate to Screen.EventInfo or change that local
 * state. Deletion takes three steps: the bottom sheet, then the confirm dialog, then
 * model.deleteEvent.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.blankj.utilcode.util.ToastUtils
import com.zalbevia.student.R
import com.zalbevia.teacher.activity.event.EventTemplateListActivity
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.ui.components.Button
import com.zalbevia.teacher.compose.ui.components.Dialog
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.observeAsState
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.utils.DialogUtils

/**
 * Sample drafts for the preview. Short and very long titles alternate so the two-line ellipsis in
 * EventDraftBox shows up in the preview.
 */
val eventSamples = listOf(
    Event(0L, "PEP六下-35天读课文打卡活动"),
    Event(0L, "最长字数展示最长字数展示最长字数展示最长最长字数展示最长字数展示最长字数展示最长"),
    Event(0L, "PEP六下-35天读课文打卡活动"),
    Event(0L, "最长字数展示最长字数展示最长字数展示最长最长字数展示最长字数展示最长字数展示最长"),
    Event(0L, "PEP六下-35天读课文打卡活动"),
    Event(0L, "最长字数展示最长字数展示最长字数展示最长最长字数展示最长字数展示最长字数展示最长"),
    Event(0L, "PEP六下-35天读课文打卡活动"),
    Event(0L, "最长字数展示最长字数展示最长字数展示最长最长字数展示最长字数展示最长字数展示最长"),
    Event(0L, "PEP六下-35天读课文打卡活动"),
    Event(0L, "最长字数展示最长字数展示最长字数展示最长最长字数展示最长字数展示最长字数展示最长"),
)

/**
 * Needs a NavController whose graph has Screen.EventInfo.route. Without that, both the create path
 * and the edit path fail to navigate.
 */
@Composable
fun EventPublishHomeScreen(
    navController: NavController, model: EventPublishHomeViewModel = viewModel()
) {
    val context = LocalContext.current
    // collectAsState makes the screen recompose whenever the model emits a new draft list or
    // loading flag.
    val unCompletedEvents = model.unCompletedEvents.collectAsState()
    val isLoading = model.isLoading.collectAsState()
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }
    var showTooMuchEventDialog by remember { mutableStateOf(false) }
    // Holds the id picked in the bottom sheet until the confirm dialog's confirm button uses it.
    // It starts at 0L.
    var curDeleteId by remember { mutableStateOf(0L) }
    val lifecycleEvent by LocalLifecycleOwner.current.lifecycle.observeAsState()
    // The LaunchedEffect exists only while the latest event is ON_RESUME. When another event
    // replaces it, the effect leaves composition. On the next ON_RESUME it enters again, so the
    // refresh runs on every resume, not just once.
    if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
        LaunchedEffect(Unit) {
            model.refreshUnCompletedEvents()
        }
    }
    Column {
        Header(
            stringResource(R.string.te_publish_activity),
            onClickBack = { navController.navigateUp() }
        )
        Column(
            Modifier
                .background(color = Color(0xFFF6F7F9))
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(all = 14.dp * ratio)
        ) {
            // The limit counts the drafts already loaded. With 10 or more, the tap only opens the
            // limit dialog. With 9, it stores a new empty Event and navigates.
            CreateEventSection(onClickDaKa = {
                if(unCompletedEvents.value.size>=10){
                    // 最多只能保存10个草稿活动
                    showTooMuchEventDialog = true
                } else {
                    EventStore.setCurEvent(Event())
                    navController.navigate(Screen.EventInfo.route) {
                        // launchSingleTop keeps a quick double tap from pushing a second EventInfo
                        // destination onto the back stack.
                        launchSingleTop = true
                    }
                }
            }) {
                // The trailing lambda is onClickTpl. The early return leaves only this lambda, so
                // a missing organization shows a toast and nothing opens.
                if (EventStore.curOrganization == null) {
                    ToastUtils.showShort("当前机构数据错误，请返回页面后再重新进入")
                    return@CreateEventSection
                }
                // The `!!` relies on the null check just above.
                EventTemplateListActivity.Start(context, EventStore.curOrganization!!)
            }
            // The selected draft becomes the current event through the model before navigation,
            // the same order the create path uses with EventStore.setCurEvent.
            EventDraftListSection(unCompletedEvents.value, onClickEdit = {
                model.setCurEventById(it)
                navController.navigate(Screen.EventInfo.route) {
                    launchSingleTop = true
                }
            },
                onClickMore = { id ->
                    DialogUtils.showBottomDialog(
                        context,
                        listOf("删除活动"),
                        listOf(
                            View.OnClickListener {
                                // The id is stored before the flag is set, so the confirm dialog
                                // always deletes the draft whose sheet was opened.
                                curDeleteId = id
                                showDeleteConfirmDialog = true
                            }
                        )
                    )
                }
            )
        }
    }

    // The flag is cleared before deleteEvent is called, so the dialog leaves on the next
    // recomposition whatever the delete does.
    if (showDeleteConfirmDialog) {
        Dialog(
            text = "确定删除吗？",
            onCancelClick = { showDeleteConfirmDialog = false },
            onConfirmClick = {
                showDeleteConfirmDialog = false
                model.deleteEvent(curDeleteId)
            },
        )
    }

    // Only onConfirmClick is supplied, and it clears the flag. That handler is the only code that
    // closes this dialog.
    if (showTooMuchEventDialog) {
        Dialog(
            text = "系统最多同时保存10个编辑中的活动，请编辑发布或者删除后再创建新活动",
            cancelText = null,
            onConfirmClick = { showTooMuchEventDialog = false },
        )
    }

    // Loading is emitted after the content and the dialogs, so it comes last in this composable's
    // output while the model reports loading.
    if (isLoading.value) {
        Loading()
    }
}


/**
 * Puts the two creation tiles in one row. SpaceBetween pushes them to opposite edges, and the
 * leftover width becomes the gap between them.
 */
@Composable
fun CreateEventSection(
    onClickDaKa: () -> Unit,
    onClickTpl: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            CreateEventBox(
                R.drawable.ic_dakahuodong,
                text = "新建打卡活动",
                Color(0xFF259AFF),
                onClick = onClickDaKa
            )
        }
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            CreateEventBox(
                R.drawable.ic_huodongmoban,
                text = "从活动模版中创建",
                Color(0xFF00CBA3),
                onClick = onClickTpl
            )
        }
    }
}

/**
 * Preview with no-op callbacks. It shows only the layout of the two tiles.
 */
@Preview
@Composable
fun CreateEventSectionPreview() {
    CreateEventSection(onClickDaKa = {}, onClickTpl = {})
}

/**
 * Shows the drafts as a plain Column, not a lazy list, so every card is composed at once. The
 * heading appears only when the list is not empty, but the 20 and 16 dp spacers (times ratio) are
 * always added.
 */
@Composable
fun EventDraftListSection(
    events: List<Event>,
    onClickEdit: (id: Long) -> Unit,
    onClickMore: (id: Long) -> Unit
) {
    Column(

    ) {
        Spacer(modifier = Modifier.size(20.dp * ratio))
        if (events.isNotEmpty()) {
            Text(
                text = "未编辑完的活动",
                modifier = Modifier.offset(x = 2.dp * ratio),
                color = Color(0xFF666666),
                fontSize = 16.rsp,
                fontWeight = FontWeight.Medium,
                lineHeight = 22.rsp
            )
        }
        Spacer(modifier = Modifier.size(16.dp * ratio))
        events.forEach {
            // Null fields get fallbacks. A missing id becomes 0L, and that value then reaches
            // onClickEdit and onClickMore. A missing title shows the placeholder text. A missing
            // dayAmount becomes 7, so the card reads "7天".
            val id = it.id ?: 0L
            val title = it.title ?: "未命名"
            val days = it.formConfig.formDailyStepConfig.dayAmount ?: 7
            EventDraftBox(id, title, days, onClickEdit, onClickMore)
            // A spacer follows every card, including the last, so the list ends with 16 dp (times
            // ratio) of space.
            Spacer(modifier = Modifier.size(16.dp * ratio))
        }
    }
}

/**
 * Feeds eventSamples through the same fallback path the real screen uses.
 */
@Preview
@Composable
fun EventDraftListSectionPreview() {
    EventDraftListSection(events = eventSamples, {}, {})
}

/**
 * One draft card. A tap on the card body calls onClickEdit(id), and the icon at the right of the
 * header row has its own click that calls onClickMore(id).
 */
@Composable
fun EventDraftBox(
    id: Long,
    title: String,
    days: Int,
    onClickEdit: (id: Long) -> Unit,
    onClickMore: (id: Long) -> Unit
) {
    Column(
        modifier = Modifier
            .noRippleClickable { onClickEdit(id) }
            .background(
                color = Color.White,
                shape = RoundedCornerShape(12.dp * ratio)
            )
            .fillMaxWidth()
    ) {
        Row(
            Modifier.height(48.dp * ratio),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Spacer(modifier = Modifier.size(14.dp * ratio))
            Image(
                painter = painterResource(R.drawable.ic_daka),
                contentDescription = null,
                modifier = Modifier.size(16.dp * ratio)
            )
            Spacer(modifier = Modifier.size(8.dp * ratio))
            Text(
                text = "打卡活动",
                color = Color(0xFF259AFF),
                fontSize = 14.rsp,
                fontWeight = FontWeight.Normal
            )
            // This fixed gap of 223 dp times ratio puts the icon at a set distance from the label.
            // Because it does not fill the remaining width, the icon is not pinned to the row's
            // end.
            Spacer(modifier = Modifier.size(223.dp * ratio))
            Image(
                painter = painterResource(R.drawable.btn_bianji),
                contentDescription = null,
                modifier = Modifier
                    .noRippleClickable { onClickMore(id) }
                    .size(16.dp * ratio)
            )
        }
        // A 1 dp tall box filled with a light grey, used as a divider between the header row and
        // the body.
        Box(
            modifier = Modifier
                .background(
                    color = Color(0xFFF5F5F5)
                )
                .fillMaxWidth()
                .height(1.dp * ratio)
        )
        Column(
            modifier = Modifier.padding(all = 14.dp * ratio)
        ) {
            // The title is capped at two lines with an ellipsis, so long titles do not make the
            // card taller.
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF4D4D4D),
                fontSize = 18.rsp,
                fontWeight = FontWeight.Medium,
                lineHeight = 27.rsp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
                )
            Spacer(modifier = Modifier.size(16.dp * ratio))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = "${days}天",
                    color = Color(0xFF666666),
                    fontSize = 14.rsp,
                    fontWeight = FontWeight.Normal
                )
                // No click handler is passed to Button here, so the edit action comes from the
                // card's own click.
                Button(text = "继续编辑")
            }
        }
    }
}

/**
 * Fixed 167.5 by 164 dp tile (times ratio) with the whole area clickable. The label is limited to
 * 113 dp wide and two lines, so long text is cut with an ellipsis.
 */
@Composable
fun CreateEventBox(imageId: Int, text: String, backgroundColor: Color, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .noRippleClickable { onClick() }
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(12.dp * ratio)
            )
            .width(167.5f.dp * ratio)
            .height(164.dp * ratio),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.size(23.dp * ratio))
        Image(
            painter = painterResource(id = imageId),
            contentDescription = null,
            modifier = Modifier.size(70.dp * ratio)
        )
        Spacer(modifier = Modifier.size(8.dp * ratio))
        Text(
            text = text,
            modifier = Modifier.width(113.dp * ratio),
            color = Color.White,
            fontSize = 18.rsp,
            fontWeight = FontWeight.Medium,
            lineHeight = 25.rsp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
