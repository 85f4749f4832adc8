/*
 * Wraps each event info row builder in a @Composable function, so the screen draws a row with one
 * call. Builders that return a composable lambda are invoked at once through the trailing ();
 * StepEndTimeText, IntroductionField, DeadlinePicker, DeadlineNoPicker and RemedyTimesText are
 * called directly and their result is returned. Each wrapper passes its arguments through
 * unchanged and in the same order, so state and callbacks stay owned by the caller.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.compose.data.event.Event

// The contents of the ContentSection items, one per item, over the item pieces of this package.

@Composable
internal fun activityTitleContent(eventState: State<Event>, viewModel: EventInfoViewModel) =
    ContentSectionTitleField(eventState, viewModel)()

/**
 * dayAmount is nullable and comes from the caller, not from the event state.
 */
@Composable
internal fun dayAmountContent(dayAmount: Int?, context: Context, viewModel: EventInfoViewModel) =
    ContentSectionDayAmountText(dayAmount, context, viewModel)()

/**
 * dayAmount travels with the start time so StartTimeArea gets both.
 */
@Composable
internal fun startDateContent(
    dayAmount: Int?,
    eventState: State<Event>,
    context: Context,
    viewModel: EventInfoViewModel
) = ContentSectionStartDateText(dayAmount, eventState, context, viewModel)()

/**
 * The row turns this millisecond offset into seconds for display and writes a picked offset into
 * the fourth updateEvent slot.
 */
@Composable
internal fun dailyStartContent(stepStartTimeOffsetMillis: Long, context: Context, viewModel: EventInfoViewModel) =
    ContentSectionStepStartTimeText(stepStartTimeOffsetMillis, context, viewModel)()

/**
 * Millisecond offset handed to StepEndTimeText as is, without the trailing () used above.
 */
@Composable
internal fun dailyEndContent(stepEndTimeOffsetMillis: Long, context: Context, viewModel: EventInfoViewModel) =
    StepEndTimeText(stepEndTimeOffsetMillis, context, viewModel)

/**
 * Unlike most wrappers here, IntroductionField is called without a trailing () and its result is
 * returned.
 */
@Composable
internal fun introContent(eventState: State<Event>, viewModel: EventInfoViewModel) =
    IntroductionField(eventState, viewModel)

/** 批改截止时间: picked as 1 to 5 days after the event ends. */
@Composable
internal fun batchEditContent(eventState: State<Event>, context: Context, viewModel: EventInfoViewModel) =
    DeadlinePicker(eventState, context, viewModel)

/** 统计截止时间: follows the same day amount and cannot be changed here. */
@Composable
internal fun statDeadlineContent(eventState: State<Event>) = DeadlineNoPicker(eventState)

/**
 * Takes the day amount along with the event state, like the start date row.
 */
@Composable
internal fun makeUpContent(
    eventState: State<Event>,
    dayAmount: Int?,
    context: Context,
    viewModel: EventInfoViewModel
) = RemedyTimesText(eventState, dayAmount, context, viewModel)

/**
 * classIds may be null and is passed through as is.
 */
@Composable
internal fun participateContent(classIds: List<Int>?, context: Context, viewModel: EventInfoViewModel) =
    ContentSectionParticipateText(classIds, context, viewModel)()

/** 权限设置: whether every student must take part. */
@Composable
internal fun permissionContent(eventState: State<Event>, context: Context, viewModel: EventInfoViewModel) =
    ContentSectionForceJoinText(eventState, context, viewModel)()

/** 学生做题方式: automatic or manual switching to the next question. */
@Composable
internal fun answerModeContent(eventState: State<Event>, context: Context, viewModel: EventInfoViewModel) =
    ContentSectionQuestionSwitchText(eventState, context, viewModel)()

/** 结果加入口语秀: whether the homework may be shown. */
@Composable
internal fun praiseContent(eventState: State<Event>, context: Context, viewModel: EventInfoViewModel) =
    ContentSectionHomeworkShowText(eventState, context, viewModel)()

/**
 * Passes the whole event state so the row reads formConfig.isSharePictureEnabled itself.
 */
@Composable
internal fun signPictureContent(eventState: State<Event>, context: Context, viewModel: EventInfoViewModel) =
    ContentSectionSharePictureText(eventState, context, viewModel)()

/**
 * Keeps the caller's image lists and click handler; allowInput decides which count is shown.
 */
@Composable
internal fun signPictureItemContent(
    allowInput: Boolean,
    serverPickImages: List<String>,
    cachePickImages: List<Uri>,
    onClickSharedPicture: () -> Unit,
    eventState: State<Event>
) = ContentSectionSharePictureCountText(allowInput, serverPickImages, cachePickImages, onClickSharedPicture, eventState)()
