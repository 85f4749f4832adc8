/*
 * Builds the teacher screens for creating and then confirming a check-in event, plus the shared
 * form layout and small widgets they reuse. EventInfoScreen decides which sign-in pictures start
 * out selected. Local cache files are kept in a Compose list, and server URLs are kept in
 * ChooseSharePictureViewModel. The local list is passed to the picture chooser through the
 * back-stack savedStateHandle, so it can be restored on return. Both screens render
 * ContentSection, which reads the current event from EventStore and lays out one ItemSlot per
 * field. A bottom NextStep bar either validates and saves the event or publishes it and finishes
 * the Activity.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.app.Activity
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.zalbevia.common.utils.ImageKtUtils
import com.zalbevia.common.utils.Utils
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.ui.components.Dialog
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.HideKeyboardWrapper
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.components.TextField
import com.zalbevia.teacher.compose.ui.components.runInUIThread
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture.ChooseSharePictureViewModel
import com.zalbevia.teacher.compose.utils.`if`
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.student.utils.CommonUtils
import com.zalbevia.teacher.utils.ToastUtils
import kotlinx.coroutines.launch

/**
 * Edit screen for the current event. chooseSharePictureViewModel is resolved from
 * viewModelStoreOwner rather than this destination, so its checkedPicUrls can be read and written
 * by both this screen and the picture chooser.
 */
@Composable
fun EventInfoScreen(
    navController: NavController,
    viewModelStoreOwner: ViewModelStoreOwner,
    viewModel: EventInfoViewModel = viewModel(),
    chooseSharePictureViewModel: ChooseSharePictureViewModel = viewModel(viewModelStoreOwner)
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isLoading by viewModel.isLoading.collectAsState()
    val curEvent by EventStore.curEvent.collectAsState()
    // The "isUpdate" flag is read as a flow from this entry's savedStateHandle, defaulting to
    // false. When there is no current back-stack entry, a plain false state is used instead, so
    // the reads below never meet null.
    val isUpdate =
        navController.currentBackStackEntry?.savedStateHandle?.getStateFlow("isUpdate", false)?.collectAsState()
            ?: mutableStateOf(false)
    // Local file Uris chosen as sign-in pictures. They live only in this composition, so every
    // change is also copied into viewModel.cachePickImages as an immutable snapshot.
    val cachePickImages = remember { mutableStateListOf<Uri>() }
    // Server-side picture URLs currently ticked. This is the second of the two picture sources
    // that the next-step check counts together.
    val serverPickImages by chooseSharePictureViewModel.checkedPicUrls.collectAsState()
    // Keyed on Unit, so the selection is rebuilt once each time this destination enters
    // composition, including when returning from the picture chooser.
    LaunchedEffect(Unit) {
        val sharePictureUrls = chooseSharePictureViewModel.getDefaultSharedPicUrl()
        // Fresh state applies when the event has no pictures yet or the update flag is set.
        // Otherwise the event's saved pictures are split back into server and local parts in the
        // else branch.
        if (curEvent.sharePictureUrls.isEmpty() || isUpdate.value) {
            val images =
                navController.currentBackStackEntry?.savedStateHandle?.get<List<Uri>>("cachePickImages")
            // A non-null list means the chooser round trip stored the previous local picks. They
            // replace the current list instead of being appended, so a return does not duplicate
            // entries.
            images?.let {
                cachePickImages.clear()
                cachePickImages.addAll(it)
                viewModel.cachePickImages = cachePickImages.toList()
            }
            Log.i(TAG, "EventInfoScreen -> images1: $images")
            // Null means nothing was handed over, so defaults are built instead: the server
            // selection is cleared, then filled with local cache images first and server defaults
            // after.
            if (images == null) {
                chooseSharePictureViewModel.checkedPicUrls.emit(emptyList())
                // At most 3 local images are taken from the sign-in cache folder.
                val allCacheImages = ImageKtUtils.getCacheImages(context, SIGN_IN_DIRECTORY).take(3)
                cachePickImages.addAll(allCacheImages)
                viewModel.cachePickImages = cachePickImages.toList()
                // Free slots up to 3 are filled from the server defaults. For example, 1 cached
                // image leaves take(2) server URLs, and 3 cached images add none.
                if (allCacheImages.size < 3) {
                    chooseSharePictureViewModel.checkedPicUrls.emit(
                        sharePictureUrls.take(3 - allCacheImages.size)
                    )
                }
            }
        } else {
            // 不属于默认分享图片的活动日签图
            val notInServerImg = curEvent.sharePictureUrls.filter { it !in sharePictureUrls }
            // 属于默认分享图片的活动日签图
            val inServerImg = curEvent.sharePictureUrls.filter { it in sharePictureUrls }
            // Only the event pictures that match a server default are marked as checked in the
            // shared view model.
            chooseSharePictureViewModel.checkedPicUrls.emit(inServerImg)
            val allCacheImages = ImageKtUtils.getCacheImages(context, SIGN_IN_DIRECTORY)
            // Each cached image is rebuilt as a path under the external Pictures dir plus
            // SIGN_IN_DIRECTORY. It is kept only if its bare file name appears in notInServerImg,
            // then turned back into a Uri. Anything already in cachePickImages is skipped, so
            // re-entry adds nothing twice.
            val copyPicture2Cache =
                allCacheImages.asSequence().map {
                    // When a Uri has no last path segment, the file name falls back to empty, and
                    // that entry is kept only if notInServerImg holds an empty name.
                    val imageFileName = it.lastPathSegment?.substringAfter("/") ?: ""
                    "${context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/$SIGN_IN_DIRECTORY/$imageFileName"
                }.filter { it.substringAfterLast("/") in notInServerImg }
                    .map { it.toUri() }
                    .filterNot { it in cachePickImages }
                    .toList()
            Log.i(TAG, "EventInfoScreen -> images2: ${cachePickImages.toList()}")
            cachePickImages.addAll(copyPicture2Cache)
            Log.i(TAG, "EventInfoScreen -> images3: ${cachePickImages.toList()}")
            viewModel.cachePickImages = cachePickImages.toList()
        }
        Log.i(TAG, "EventInfoScreen -> sharePictureUrls: ${curEvent.sharePictureUrls}")
        Log.i(TAG, "EventInfoScreen -> cachePickImages: ${cachePickImages.toList()}}")
        Log.i(TAG, "EventInfoScreen -> serverPickImages: ${serverPickImages.toList()}")
    }

    // Shown when leaving with unsaved edits or in update mode. It lets the user save or discard
    // before popping.
    var showSavePromoteDialog by remember {
        mutableStateOf(false)
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Back pops straight away only when the view model reports no changed fields and this is
        // not an update. Any other case asks first.
        Header(title = "发起打卡活动",
            onClickBack = {
                if (!viewModel.hasEventInfoChanged() && !isUpdate.value) {
                    navController.popBackStack()
                } else {
                    showSavePromoteDialog = true
                }
            }
        )
        // Before navigating, the current local picks are stored under "cachePickImages" on this
        // entry's savedStateHandle. The LaunchedEffect above reads them back from there on return.
        ContentSection(
            onClickSharedPicture = {
                navController.currentBackStackEntry?.savedStateHandle?.set(
                    "cachePickImages",
                    cachePickImages.toList()
                )
                navController.navigate(Screen.ChooseSharePicture.route) {
                    anim {
                        enter = R.anim.anim_horizontal_next_enter
                        exit = R.anim.anim_horizontal_current_exit
                        popEnter = R.anim.anim_horizontal_previous_enter
                        popExit = R.anim.anim_horizontal_current_exit
                    }
                }
            },
            cachePickImages = cachePickImages,
            serverPickImages = serverPickImages
        )
    }
    // Drawn after the Column inside the same parent, so the bottom bar overlays the scrolling form
    // instead of pushing it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        NextStep("下一步") {
            // Without an organization nothing is saved. A toast asks the user to go back and
            // retry.
            EventStore.curOrganization ?: run {
                ToastUtils.showShort("获取机构信息失败，请返回后重试")
                return@NextStep
            }
            Log.i(TAG, "EventInfoScreen Box -> cachePickImages: ${cachePickImages.toList()}")
            // At least one picture is required, counting local files and server URLs together.
            if (cachePickImages.isEmpty() && serverPickImages.isEmpty()) {
                ToastUtils.showShort("请至少选择一张日签图片")
                return@NextStep
            }
            scope.launch {
                saveEventInfo(
                    context,
                    viewModel,
                    serverPickImages,
                    isUpdate.value,
                    navController,
                    curEvent
                )
            }
        }
    }
    // The loading overlay is emitted last, so it draws above the form and the bottom bar.
    if (isLoading) Loading()
    if (showSavePromoteDialog) {
        Dialog(
            text = "是否保存更改的内容记录？",
            confirmText = "保存",
            cancelText = "不保存",
            onConfirmClick = {
                showSavePromoteDialog = false
                scope.launch {
                    // Unlike the next-step path, this call passes no curEvent argument and skips
                    // the organization and picture checks.
                    saveEventInfo(
                        context,
                        viewModel,
                        serverPickImages,
                        isUpdate.value,
                        navController
                    )
                }
            },
            onCancelClick = {
                showSavePromoteDialog = false
                navController.popBackStack()
            }
        )
    }
}

/**
 * Read-only review step. The same form is shown with input disabled, and the bottom bar publishes
 * the event.
 */
@Composable
fun EventInfoConfirmScreen(navController: NavController, viewModel: EventInfoViewModel = viewModel()) {
    val context = LocalContext.current
    val isLoading by viewModel.isLoading.collectAsState()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Header(title = "二次确认活动信息", onClickBack = {
            navController.navigateUp()
        })
        ContentSection(false, onClickSharedPicture = {})
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // On a successful publish, the hosting Activity is finished if the context is one.
        // Otherwise the callback does nothing.
        NextStep("确认发布") {
            viewModel.publishCurEvent {
                (context as? Activity)?.finish()
            }
        }
    }
    if (isLoading) Loading()
}

/**
 * Shared form body for the edit and confirm screens. Field values come from EventStore.curEvent,
 * while edits go through viewModel inside each item's content function.
 */
@Composable
fun ContentSection(
    allowInput: Boolean = true,
    viewModel: EventInfoViewModel = viewModel(),
    onClickSharedPicture: () -> Unit = {},
    cachePickImages: List<Uri> = emptyList(),
    serverPickImages: List<String> = emptyList()
) {
    // The whole State is passed to several item content functions, so they read the latest event
    // rather than this composition's snapshot.
    val state = EventStore.curEvent.collectAsState()
    val context = LocalContext.current
    val curEventState = state.value
    val dayAmount = curEventState.formConfig.formDailyStepConfig.dayAmount
    val stepStartTimeOffsetMillis =
        curEventState.formConfig.formDailyStepConfig.stepStartTimeOffsetMillis
    val stepEndTimeOffsetMillis =
        curEventState.formConfig.formDailyStepConfig.stepEndTimeOffsetMillis
    val classIds = curEventState.participateConfig.classIds

    // Each ItemSlot gets the same allowInput flag, so on the confirm screen every field is covered
    // by ItemSlot's click-blocking overlay.
    HideKeyboardWrapper {
        Column(
            modifier = Modifier
                .background(color = Color(0xFFF6F7F9))
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ItemSlot("活动标题", allowInput) {
                activityTitleContent(state, viewModel)
            }
            DivisionLine()
            ItemSlot("活动天数", allowInput) {
                dayAmountContent(dayAmount, context, viewModel)
            }
            DivisionLine()
            ItemSlot("开始日期", allowInput) {
                startDateContent(dayAmount, state, context, viewModel)
            }
            DivisionLine()
            ItemSlot("每日开始时间", allowInput) {
                dailyStartContent(stepStartTimeOffsetMillis, context, viewModel)
            }
            DivisionLine()
            ItemSlot("每日截止时间", allowInput) {
                dailyEndContent(stepEndTimeOffsetMillis, context, viewModel)
            }
            TipText(text = "不在以上时间段不能完成当日打卡任务")
            ItemSlot("活动介绍", allowInput) {
                introContent(state, viewModel)
            }
            Spacer(modifier = Modifier.size(ratio * 20.dp))
            ItemSlot("批改截止时间", allowInput) {
                batchEditContent(state, context, viewModel)
            }
            DivisionLine()
            ItemSlot("统计截止时间", allowInput) {
                statDeadlineContent(state)
            }
            DivisionLine()
            ItemSlot("补打卡次数", allowInput) {
                makeUpContent(state, dayAmount, context, viewModel)
            }
            Spacer(modifier = Modifier.size(ratio * 20.dp))
            ItemSlot("参与对象", allowInput, true) {
                participateContent(classIds, context, viewModel)
            }
            DivisionLine()
            ItemSlot("权限设置", allowInput) {
                permissionContent(state, context, viewModel)
            }
            DivisionLine()
            ItemSlot("学生做题方式", allowInput, true) {
                answerModeContent(state, context, viewModel)
            }
            DivisionLine()
            ItemSlot("结果加入口语秀", allowInput, true) {
                praiseContent(state, context, viewModel)
            }
            DivisionLine()
            ItemSlot("日签图设置", allowInput, true) {
                signPictureContent(state, context, viewModel)
            }
            // The picture list row only appears while sharing pictures is enabled in the event's
            // form config.
            if (state.value.formConfig.isSharePictureEnabled) {
                DivisionLine()
                ItemSlot("日签图片", allowInput, true) {
                    signPictureItemContent(
                        allowInput,
                        serverPickImages,
                        cachePickImages,
                        onClickSharedPicture,
                        state
                    )
                }
            }
            // A trailing gap taller than the 50-dp NextStep bar, so the last rows can scroll clear
            // of the overlaid button.
            Spacer(modifier = Modifier.size(ratio * 74.dp))
        }
    }
    // This re-runs whenever dayAmount changes. A null amount shows nothing, and 0 or 101 shows the
    // 1–100 range toast while 1 and 100 do not.
    LaunchedEffect(dayAmount) {
        dayAmount?.takeIf { it < 1 || it > 100 }?.run {
            ToastUtils.showShort("活动天数限制1~100天")
        }
    }
}

/**
 * Shows the start date and, when days is known, the inclusive end date. A null startTime shows a
 * placeholder instead.
 */
@Composable
fun StartTimeArea(
    startTime: Long?, days: Int?,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    val view = LocalView.current

    // Inside run, `this@run` is the non-null start time in milliseconds.
    startTime?.run {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CommonText(
                text = CommonUtils.GetDateString(this@run),
                shortText = true,
                onClick = {
                    onClick()
                    Utils.hideKeyboard(context, view)
                }
            )
            // The end date is start plus (days − 1) whole days of 86,400,000 ms. For example, 7
            // days starting on the 1st ends on the 7th, and 1 day ends on the start date itself.
            days?.let {
                Spacer(Modifier.size(ratio * 14.dp))
                CommonText(text = "至", shortText = true)
                Spacer(Modifier.size(ratio * 14.dp))
                CommonText(
                    text = CommonUtils.GetDateString(this@run + (it - 1) * 86400000L),
                    shortText = true
                )
            }
        }

    } ?: run {
        // The placeholder click does the same thing as the date click: run onClick, then hide the
        // keyboard.
        PlaceHolderText("请选择活动开始日期", onClick = {
            onClick()
            Utils.hideKeyboard(context, view)
        })
    }
}

/**
 * Shows the deadline as a day count after the event ends, or a tap-to-choose placeholder when the
 * count is null.
 */
@Composable
fun DeadLineDayArea(
    deadlineDayAmount: Int?,
    onClick: () -> Unit,
) {
    deadlineDayAmount?.run {
        CommonText("活动结束后${deadlineDayAmount}天",
            onClick = {
                onClick()
            })
    } ?: run {
        PlaceHolderText(
            "选择教师批改截止日期",
            { onClick() }
        )
    }
}

/**
 * One form row: a fixed 114-dp-ratio title column, content shifted right by the same amount, and
 * an optional dropdown arrow.
 */
@Composable
fun ItemSlot(
    title: String,
    allowInput: Boolean = true,
    hasArrow: Boolean = false,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .background(Color.White)
            .padding(horizontal = ratio * 14.dp, vertical = ratio * 20.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Measured height of the content. It stays 0 dp until the first layout pass reports a
        // size, so the overlay covers nothing during that first frame.
        var contentHeight by remember {
            mutableStateOf(0.dp)
        }
        val density = LocalDensity.current
        Text(
            text = title,
            modifier = Modifier.width(ratio * 114.dp),
            color = Color(0xFF404040),
            fontSize = 14.rsp, fontWeight = FontWeight.W500,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Box(
            modifier = Modifier
                .offset(x = ratio * 114.dp, y = 0.dp)
                .`if`(!allowInput) {
                    // Height is only tracked when input is disabled, because the overlay below is
                    // the only thing that uses it.
                    onGloballyPositioned { coordinates ->
                        contentHeight = with(density) { coordinates.size.height.toDp() }
                    }
                }
        ) {
            content()
            // 不允许输入时用透明Box盖住内容，拦截点击
            if (!allowInput) {
                // A transparent box of the measured height with an empty click handler. It sits
                // above content() and absorbs taps meant for the fields.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(contentHeight)
                        .noRippleClickable { }
                )
            }
        }
        // The arrow shows only for editable rows that ask for it, placed at a fixed 332-dp-ratio
        // offset from the row's start.
        if (allowInput && hasArrow) Image(
            painter = painterResource(id = R.drawable.ic_pulldown_event),
            contentDescription = null,
            modifier = Modifier
                .width(ratio * 12.dp)
                .height(ratio * 12.dp)
                .offset(x = ratio * 332.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}

@Preview
@Composable
fun ItemSlotPreview() {
    ItemSlot(title = "活动标题", content = {})
}

/**
 * Read-only value text that also acts as a tap target. A tap sends onClick through runInUIThread
 * and hides the soft keyboard.
 */
@Composable
fun CommonText(
    text: String,
    fontWeight: FontWeight? = FontWeight.Normal,
    shortText: Boolean = false,
    onClick: () -> Unit = {}
) {
    val context = LocalContext.current
    val view = LocalView.current
    // This caps the width at 233 dp-ratio. Long text (shortText false) is forced to exactly this
    // width, while short text wraps its content.
    val maxWidth = ratio * 233.dp
    HideKeyboardWrapper(
        onClick = {
            runInUIThread { onClick() }
            Utils.hideKeyboard(context, view)
        }
    ) {
        Text(
            text = text,
            modifier = Modifier
                .widthIn(max = maxWidth)
                .`if`(!shortText) {
                    width(maxWidth)
                },
            color = Color(0xFF4D4D4D),
            fontSize = 14.rsp,
            fontWeight = fontWeight,
            lineHeight = 20.rsp
        )
    }
}

/**
 * Grey hint shown when a field has no value. It fills the row width and handles clicks the same
 * way CommonText does.
 */
@Composable
fun PlaceHolderText(
    text: String,
    onClick: () -> Unit = {}
) {
    val context = LocalContext.current
    val view = LocalView.current
    HideKeyboardWrapper(
        onClick = {
            runInUIThread { onClick() }
            Utils.hideKeyboard(context, view)
        }
    ) {
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFFBFBFBF),
            fontSize = 14.rsp,
            lineHeight = 20.rsp
        )
    }
}

/**
 * Single-style text input for form rows. A null value shows as an empty field, so the hint text
 * appears.
 */
@Composable
fun CommonTextField(
    value: String?,
    placeHolder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit
) {
    val textStyle = TextStyle(
        color = Color(0xFF4D4D4D),
        fontSize = 14.rsp, lineHeight = 20.rsp
    )
    val hintTextStyle = textStyle.copy(color = Color(0xFFBFBFBF))
    val keyboardOptions = KeyboardOptions(keyboardType = keyboardType)
    // Width is fixed at 223 dp-ratio, slightly narrower than CommonText's 233 cap.
    TextField(
        value ?: "",
        onValueChange,
        Modifier.width(ratio * 223.dp),
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        hintText = placeHolder,
        hintTextStyle = hintTextStyle,
    )
}

/**
 * Small grey note placed between rows, indented to line up with the row padding.
 */
@Composable
fun TipText(text: String) {
    Box(
        modifier = Modifier.padding(
            start = ratio * 14.dp,
            top = ratio * 8.dp,
            bottom = ratio * 8.dp
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            color = Color(0xFFA0A0A0),
            fontSize = 12.rsp, lineHeight = 17.rsp
        )
    }
}

/**
 * Full-width separator between rows, 1 dp-ratio high.
 */
@Composable
fun DivisionLine() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ratio * 1.dp)
            .background(color = Color(0xFFF5F5F5)),
        contentAlignment = Alignment.TopStart,
    ) {}
}

/**
 * Full-width bottom action bar used by both screens.
 */
@Composable
fun NextStep(text: String, onClick: () -> Unit) {
    // noRippleClickable comes before size and background in the chain, so taps on the whole 50-dp
    // bar reach onClick.
    Box(
        modifier = Modifier
            .noRippleClickable(onClick)
            .background(color = Color(0xFF259AFF))
            .height(ratio * 50.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 16.rsp, fontWeight = FontWeight.W500
        )
    }
}

/**
 * The sub-folder name is used both to list cached images and to rebuild their paths, so those two
 * uses only match while they share this value.
 */
private const val SIGN_IN_DIRECTORY = "sign_in"
private const val TAG = "EventInfoScreen"
