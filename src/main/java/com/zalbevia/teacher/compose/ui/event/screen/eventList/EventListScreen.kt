/*
 * Draws the teacher's event list and the cards used for events. EventListScreen collects the list,
 * paging and loading flags from EventListViewModel and keeps in remembered states which event each
 * overlay is for. The more button sets moreEvent, and a sheet choice moves the event into
 * shareEvent, deleteEvent or terminateEvent. Each non-null state draws its own overlay after the
 * main column. Confirmed actions go back to the view model, and publishing stores the chosen
 * organization in EventStore before navigating. The file also holds the pager header, the two
 * event card kinds and the period formatter.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.app.Activity
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.ui.components.ActionSection
import com.zalbevia.teacher.compose.ui.components.BackSection
import com.zalbevia.teacher.compose.ui.components.Dialog
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.HeaderContainer
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.components.NoContent
import com.zalbevia.teacher.compose.ui.components.PagerText
import com.zalbevia.teacher.compose.ui.components.SwipeToRefresh
import com.zalbevia.teacher.compose.ui.components.SwipeToRefreshScope
import com.zalbevia.teacher.compose.ui.components.TextField
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.teacher.manager.TeacherOrganizationManager
import com.zalbevia.teacher.response.vo.Event
import com.zalbevia.teacher.response.vo.Organization
import com.zalbevia.teacher.utils.ToastUtils
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The phrase a teacher types to confirm terminating an event. */
private const val TERMINATE_CONFIRM_TEXT = "确定终止"

/**
 * 活动列表: the teacher's events with search, pull-to-refresh and paging. Each event's more button
 * offers sharing and, for the teacher's own events, deleting (finished or terminated) or
 * terminating (any other state). The header action publishes a new event for an organization.
 */
@Composable
fun EventListScreen(navController: NavController, model: EventListViewModel = viewModel()) {
    val context = LocalContext.current
    val events by model.events.collectAsState()
    val hasMore by model.hasMore.collectAsState()
    val isRefreshing by model.isRefreshing.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    // remember without keys reads the manager only when the screen enters composition; a null list
    // becomes empty, which hides the publish action below.
    val organizations = remember { TeacherOrganizationManager.getInstance().organizationList ?: emptyList() }

    // Event whose more button was tapped, and the follow-up dialogs it leads to
    val moreEvent = remember { mutableStateOf<Event?>(null) }
    val shareEvent = remember { mutableStateOf<Event?>(null) }
    val deleteEvent = remember { mutableStateOf<Event?>(null) }
    val terminateEvent = remember { mutableStateOf<Event?>(null) }
    // Cleared each time the terminate option is picked, so text typed for an earlier event never
    // carries over.
    val terminateInputText = remember { mutableStateOf("") }
    // Set only when there is more than one organization; with exactly one, the action navigates at
    // once.
    val showOrganizations = remember { mutableStateOf(false) }

    // Keyed on navController, so a new controller gets a new handler.
    val onOrganizationSelected = remember(navController) { OrganizationSelected(navController) }
    // Stores the choice in EventStore.curOrganization before calling the handler, so the store
    // already holds it when navigation starts.
    val selectOrganization: (Organization) -> Unit = { organization ->
        EventStore.curOrganization = organization
        onOrganizationSelected(organization)
    }
    // The source byte is ignored here; keeping the event is enough to open the more sheet.
    val clickMore: (Event, Byte) -> Unit = { event, _ -> moreEvent.value = event }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F7F9)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title comes from the launching intent's extra when it is present and non-empty;
        // otherwise, or when the context is not an Activity, 活动列表 is used.
        Header(
            title = (context as? Activity)?.intent?.getStringExtra(BaseActivity.INTENT_PARAMS_PAGE_TITLE)?.takeIf { it.isNotEmpty() } ?: "活动列表",
            // Publishing needs an organization; with several the teacher picks one first.
            actionText = if (organizations.isNotEmpty()) "发布活动" else null,
            onClickBack = { (context as? Activity)?.finish() },
            onClickAction = {
                if (organizations.size > 1) {
                    // Several organizations: open the chooser sheet drawn at the end of this
                    // function.
                    showOrganizations.value = true
                } else if (organizations.size == 1) {
                    // Exactly one: skip the sheet. With none, the action text is null and the
                    // click does nothing.
                    selectOrganization(organizations[0])
                }
            }
        )
        SearchBox(context)
        // The empty state is held back while refreshing, so pulling on an empty list keeps the
        // refresh indicator instead of NoContent; tapping NoContent starts a refresh.
        if (events.isEmpty() && !isRefreshing) {
            Box(modifier = Modifier.noRippleClickable { model.refresh() }) {
                NoContent()
            }
        } else {
            // Remembered inside this branch, so if the list empties and NoContent takes over, the
            // scroll position is dropped and starts at the top next time.
            val listState = rememberLazyListState()
            // Keyed on listState, so the same suspend action is reused across recompositions; it
            // jumps to the first item with zero offset.
            val scrollToTop: suspend () -> Unit = remember(listState) {
                { listState.scrollToItem(0, 0) }
            }
            SwipeToRefresh(
                scrollToTop = scrollToTop,
                isRefreshing = isRefreshing,
                onRefresh = { model.refresh() },
                hasMore = hasMore,
                onLoadMore = { model.loadMore() }
            ) {
                // Built inside the SwipeToRefresh content, so this passes the refresh scope to the
                // item builder along with the more callback.
                val content = EventListSectionContent(events, clickMore, context, this)
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 14.dp * ratio, vertical = 16.dp * ratio),
                    verticalArrangement = Arrangement.spacedBy(12.dp * ratio)
                ) {
                    // content is an extension on LazyListScope, applied to the LazyColumn's own
                    // scope.
                    content(this)
                }
            }
        }
    }

    // Overlays come after the Column, so they draw above the list. Picking a sheet option clears
    // moreEvent before setting the next state, so one overlay replaces another: choosing share
    // removes the more sheet and opens the share sheet.
    moreEvent.value?.let { event ->
        val options = mutableListOf<Pair<String, () -> Unit>>()
        // Sharing is offered for every event, whoever created it.
        options.add("分享活动" to { shareEvent.value = event })
        // Only the teacher who created the event may delete or terminate it
        val teacherId = TeacherManager.GetInstance(context).teacherInfoResponse?.teacher?.id
        // A null id on either side hides both options, so two unknown ids never count as a match.
        if (teacherId != null && event.teacherId != null && teacherId == event.teacherId) {
            // Finished or terminated events can only be deleted; running events and every other
            // status can only be terminated.
            if (event.status == Event.STATUS_TERMINATED || event.status == Event.STATUS_FINISHED) {
                options.add("删除活动" to { deleteEvent.value = event })
            } else {
                options.add("终止活动" to {
                    terminateInputText.value = ""
                    terminateEvent.value = event
                })
            }
        }
        // Dismissing clears moreEvent, which removes this block on the next composition.
        OptionSheet(options, onDismiss = { moreEvent.value = null })
    }

    // The third shareEvent argument is true for the friend option and false for the moments
    // option.
    shareEvent.value?.let { event ->
        OptionSheet(
            listOf(
                "分享给微信好友" to { model.shareEvent(context, event.id, true) },
                "分享到朋友圈" to { model.shareEvent(context, event.id, false) }
            ),
            onDismiss = { shareEvent.value = null }
        )
    }

    // Confirm clears deleteEvent before calling the view model, so the dialog closes whatever the
    // call does; cancel only clears it.
    deleteEvent.value?.let { event ->
        Dialog(
            text = "确定删除此活动吗?",
            onCancelClick = { deleteEvent.value = null },
            onConfirmClick = {
                deleteEvent.value = null
                model.deleteEvent(event.id)
            }
        )
    }

    // The trailing lambda places the input field inside the dialog under its text.
    terminateEvent.value?.let { event ->
        Dialog(
            text = "终止后活动将无法恢复，请输入“$TERMINATE_CONFIRM_TEXT”",
            onCancelClick = { terminateEvent.value = null },
            onConfirmClick = {
                // Only the exact phrase, untrimmed, terminates the event; otherwise the dialog
                // stays open.
                if (terminateInputText.value == TERMINATE_CONFIRM_TEXT) {
                    // Closed before the request is made, as with delete.
                    terminateEvent.value = null
                    model.terminateEvent(event.id)
                } else {
                    // A mismatch, such as the phrase with a trailing space, leaves terminateEvent
                    // set, so the dialog stays open with the typed text.
                    ToastUtils.showShort("请输入“$TERMINATE_CONFIRM_TEXT”")
                }
            }
        ) {
            TerminateDialogContent(terminateInputText)
        }
    }

    // An organization with a null name shows as an empty row but can still be picked.
    if (showOrganizations.value) {
        OptionSheet(
            organizations.map { organization -> (organization.name ?: "") to { selectOrganization(organization) } },
            onDismiss = { showOrganizations.value = false }
        )
    }

    // Drawn last, so the loading indicator sits above the list and any overlay.
    if (isLoading) {
        Loading()
    }
}

@Composable
private fun SearchBox(context: Context) {
    // The whole pill is one tap target; its label is static text, not an input.
    Row(
        modifier = Modifier
            .padding(start = 14.dp * ratio, top = 12.dp * ratio, end = 14.dp * ratio)
            .fillMaxWidth()
            .height(36.dp * ratio)
            .background(Color.White, RoundedCornerShape(18.dp * ratio))
            .noRippleClickable(SearchBoxNoRippleClickable(context)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(R.drawable.ic_search),
            contentDescription = null,
            modifier = Modifier.size(16.dp * ratio)
        )
        Spacer(modifier = Modifier.size(6.dp * ratio))
        Text(text = "搜索活动", color = Color(0xFFBFBFBF), fontSize = 14.rsp)
    }
}

/**
 * The input of the terminate dialog; each edit lands in [terminateInputText].
 */
@Composable
private fun TerminateDialogContent(terminateInputText: MutableState<String>) {
    // Input and hint share this style and the hint is only recoloured, so both render at the same
    // size.
    val textStyle = TextStyle(color = Color(0xFF4D4D4D), fontSize = 14.rsp)
    Box(
        modifier = Modifier
            .padding(top = 12.dp * ratio)
            .fillMaxWidth()
            .background(Color(0xFFF6F7F9), RoundedCornerShape(4.dp * ratio))
            .padding(horizontal = 10.dp * ratio, vertical = 8.dp * ratio)
    ) {
        // TerminateInputTextChanged writes each edit into the shared state that the confirm button
        // checks.
        TextField(
            value = terminateInputText.value,
            onValueChange = TerminateInputTextChanged(terminateInputText),
            modifier = Modifier.fillMaxWidth(),
            textStyle = textStyle,
            hintText = TERMINATE_CONFIRM_TEXT,
            hintTextStyle = textStyle.copy(color = Color(0xFFBFBFBF))
        )
    }
}

/**
 * Bottom sheet of options over a scrim; picking one closes the sheet before running it.
 */
@Composable
private fun OptionSheet(options: List<Pair<String, () -> Unit>>, onDismiss: () -> Unit) {
    // Fills the screen with a 60% black scrim; tapping it dismisses, and the options sit at the
    // bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .noRippleClickable(onDismiss),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 12.dp * ratio, topEnd = 12.dp * ratio)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            options.forEach { (text, action) ->
                SheetItem(text, Color(0xFF4D4D4D)) {
                    // Dismiss runs before the action, so an action that sets another overlay's
                    // state does so after this sheet's state is cleared.
                    onDismiss()
                    action()
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp * ratio)
                    .background(Color(0xFFF6F7F9))
            )
            // The cancel row only dismisses and runs no option.
            SheetItem("取消", Color(0xFF999999), onDismiss)
        }
    }
}

@Composable
private fun SheetItem(text: String, color: Color, onClick: () -> Unit) {
    // Each row is a 52dp-high, full-width tap target with centered text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp * ratio)
            .noRippleClickable(onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = color, fontSize = 16.rsp)
    }
}

/**
 * Pager header: back arrow, one tab per page title (tapping one jumps to it) and an optional
 * action.
 */
@Composable
fun PagerHeader(
    pagerState: PagerState,
    pageList: List<String>,
    actionText: String? = null,
    @DrawableRes actionIcon: Int? = null,
    useBackHandler: Boolean = true,
    onBack: () -> Unit = PagerHeaderBackNoOp,
    onAction: () -> Unit = PagerHeaderActionNoOp
) {
    // onBack goes to HeaderContainer together with useBackHandler, and also to the back arrow
    // below.
    HeaderContainer(useBackHandler = useBackHandler, onBack = onBack) {
        BackSection(BackSectionClickable(onBack))
        PagerSection(pageList, pagerState)
        ActionSection(actionIcon, actionText, ActionSectionClickable(onAction))
    }
}

@Composable
private fun PagerSection(pageList: List<String>, pagerState: PagerState) {
    // Tied to this composition, so a scroll in flight is cancelled when the header leaves it.
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(32.dp * ratio, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom
    ) {
        pageList.forEachIndexed { idx, page ->
            PagerText(page, pagerState.currentPage == idx, PagerTextNoRippleClickable {
                // Tapping the tab already shown does nothing; any other tab launches a scroll.
                if (pagerState.currentPage != idx) {
                    // PagerSectionScrollToPage returns a function that is then called with the
                    // launched coroutine scope.
                    coroutineScope.launch { PagerSectionScrollToPage(pagerState, idx)(this) }
                }
            })
        }
    }
}

/**
 * A daily check-in event: title, status, the current day for a running event and the period.
 * [onClick] opens the more options, [onClickContent] the event itself.
 */
@Composable
fun DailyWorkEvent(
    title: String,
    status: Byte,
    currentStepIndex: Int,
    startTime: Long,
    endTime: Long,
    showMoreOptions: Boolean = false,
    onClick: () -> Unit = DailyWorkEventMoreNoOp,
    onClickContent: () -> Unit = DailyWorkEventContentNoOp
) {
    // Only terminated events grey out; finished ones keep the normal colours.
    val ended = status == Event.STATUS_TERMINATED
    // The whole card opens the content; the more button is a separate target.
    EventContainer(onClick = EventContainerClickable(onClickContent)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = if (ended) Color(0xFFA0A0A0) else Color(0xFF4D4D4D),
                fontSize = 16.rsp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // Without showMoreOptions, the title takes the full row width.
            if (showMoreOptions) {
                MoreButton(onClick)
            }
        }
        Spacer(modifier = Modifier.size(10.dp * ratio))
        Row(verticalAlignment = Alignment.CenterVertically) {
            EventStatus(status)
            // The day number shows only for running events and is currentStepIndex as given, so 3
            // shows 第3天.
            if (status == Event.STATUS_RUNNING) {
                Spacer(modifier = Modifier.size(10.dp * ratio))
                Text(text = "第${currentStepIndex}天", color = Color(0xFF259AFF), fontSize = 12.rsp)
            }
        }
        Spacer(modifier = Modifier.size(6.dp * ratio))
        // Follows the same grey rule as the title: only terminated events use the lighter colour.
        Text(
            text = "活动时间：${formatPeriod(startTime, endTime)}",
            color = if (ended) Color(0xFFA0A0A0) else Color(0xFF999999),
            fontSize = 12.rsp
        )
    }
}

/**
 * A competition event: cover image, title, status and period. [onClickCompetition] opens the
 * event, [onClickMore] the more options.
 */
@Composable
fun CompetitionEvent(
    title: String?,
    status: Byte,
    image: String?,
    startTime: Long,
    endTime: Long,
    showMoreOptions: Boolean = false,
    onClickCompetition: () -> Unit = {},
    onClickMore: () -> Unit = {}
) {
    EventContainer(onClick = EventContainerClickable(onClickCompetition)) {
        // Crops a fixed 140dp-high cover to fill the width; the default image shows while loading
        // and on failure.
        AsyncImage(
            model = image,
            contentDescription = title,
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp * ratio)
                .clip(RoundedCornerShape(6.dp * ratio)),
            placeholder = painterResource(R.drawable.img_default),
            error = painterResource(R.drawable.img_default),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.size(10.dp * ratio))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null title becomes empty text on a single line.
            Text(
                text = title ?: "",
                modifier = Modifier.weight(1f),
                color = Color(0xFF4D4D4D),
                fontSize = 16.rsp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (showMoreOptions) {
                // Unlike DailyWorkEvent, this card wraps the more click in
                // EventContainerMoreClickable.
                MoreButton(EventContainerMoreClickable(onClickMore))
            }
        }
        Spacer(modifier = Modifier.size(6.dp * ratio))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // There is no day counter here, only the status tag and the period.
            EventStatus(status)
            Spacer(modifier = Modifier.size(10.dp * ratio))
            Text(text = formatPeriod(startTime, endTime), color = Color(0xFF999999), fontSize = 12.rsp)
        }
    }
}

/**
 * The last row of the event list: the load-more indicator of the refresh container.
 */
@Composable
fun EventListSectionFooter(swipeToRefresh: SwipeToRefreshScope) {
    // Draws only the refresh scope's load-more indicator, so callers must hold that scope.
    swipeToRefresh.loadMoreIndicator()
}

@Composable
private fun EventContainer(onClick: () -> Unit, content: @Composable () -> Unit) {
    // The clickable comes before the padding, so the 14dp padding area also opens the event.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp * ratio))
            .noRippleClickable(onClick)
            .padding(14.dp * ratio)
    ) {
        content()
    }
}

@Composable
private fun MoreButton(onClick: () -> Unit) {
    // A 24dp icon with its own click handler.
    Image(
        painter = painterResource(R.drawable.btn_more),
        contentDescription = "更多",
        modifier = Modifier
            .size(24.dp * ratio)
            .noRippleClickable(onClick)
    )
}

/** Status tag for running (4), finished (5) and terminated (6) events; nothing for others. */
@Composable
private fun EventStatus(status: Byte) {
    // The else branch returns from the composable before any Box is drawn.
    val (text, color) = when (status) {
        Event.STATUS_RUNNING -> "进行中" to Color(0xFF75D490)
        Event.STATUS_FINISHED -> "已结束" to Color(0xFF259AFF)
        Event.STATUS_TERMINATED -> "已终止" to Color(0xFFA0A0A0)
        else -> return
    }
    // The background uses the text colour at 12% alpha, so each tag is tinted to match its label.
    Box(
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(2.dp * ratio))
            .padding(horizontal = 6.dp * ratio, vertical = 2.dp * ratio)
    ) {
        Text(text = text, color = color, fontSize = 12.rsp)
    }
}

/**
 * "yyyy.MM.dd—yyyy.MM.dd"; an end exactly at midnight shows the day before, the last day the
 * event runs.
 */
private fun formatPeriod(startTime: Long, endTime: Long): String {
    // A new formatter is made on each call, using the device's default locale and time zone.
    val format = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
    // The Calendar uses the default time zone, so the midnight test below checks local midnight.
    val end = Calendar.getInstance().apply { timeInMillis = endTime }
    // All four fields must be zero: an end of exactly 00:00:00.000 shows the previous day, while
    // 00:00:01 on that day still shows that day.
    if (end.get(Calendar.HOUR_OF_DAY) == 0 && end.get(Calendar.MINUTE) == 0 &&
        end.get(Calendar.SECOND) == 0 && end.get(Calendar.MILLISECOND) == 0
    ) {
        // Calendar.add rolls back across month and year boundaries, so a midnight on the first of
        // a month shows the last day of the month before.
        end.add(Calendar.DAY_OF_YEAR, -1)
    }
    // The start is shown unadjusted, even if it falls on midnight.
    return format.format(startTime) + "—" + format.format(end.time)
}

@Preview(showBackground = true, backgroundColor = 0xFFF6F7F9)
@Composable
fun DailyWorkEventPreview() {
    // The preview width is fixed at 375dp.
    Column(modifier = Modifier.width(375.dp)) {
        // endTime lies 21 days ahead, 21 × 24 × 3600 × 1000 = 1,814,400,000 ms computed as Long;
        // it rarely lands on exact midnight, so formatPeriod normally shows the day 21 days after
        // the start.
        DailyWorkEvent(
            title = "21天英语晨读打卡",
            status = Event.STATUS_RUNNING,
            currentStepIndex = HeaderPreviewZero() + 3,
            startTime = System.currentTimeMillis(),
            endTime = System.currentTimeMillis() + 21L * 24 * 3600 * 1000,
            showMoreOptions = true
        )
    }
}
