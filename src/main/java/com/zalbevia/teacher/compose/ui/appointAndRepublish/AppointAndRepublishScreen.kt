/*
 * Builds a settings panel with two switchable sections: publishing once at a chosen time, and
 * publishing daily at a fixed time of day between a start and an end date.
 * AppointmentAndRepublishScreen reads its values from an AppointAndRepublishStateHolder and passes
 * them down with callbacks. Appointment and Republish render the sections and open DialogUtils
 * pickers. Picked values flow back through the callbacks into the holder. Republish changes are
 * checked by isRepublishTimeReasonable before they are stored. setContent wires the holder into a
 * ComposeView and returns it, so the host can read the chosen values later.
 */
package com.zalbevia.teacher.compose.ui.appointAndRepublish

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalbevia.student.R
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.utils.DatetimeUtil
import com.zalbevia.teacher.utils.DialogUtils
import com.zalbevia.teacher.utils.ToastUtils
import java.text.SimpleDateFormat

// 重复与预约Compose入口
@Composable
fun AppointmentAndRepublishScreen(
    stateHolder: AppointAndRepublishStateHolder) {
    // The values are read from the holder once per composition, and the callbacks below close over
    // these snapshots. A time picked later is therefore checked against the begin and end dates as
    // they were when this composition ran.
    val appointOpen = stateHolder.isAppointOpen
    val appointTime = stateHolder.appointTime
    val repubOpen = stateHolder.isRepublishOpen
    val beginDate = stateHolder.republishStartDate
    val endDate = stateHolder.republishEndDate
    val repubTime = stateHolder.republishTime
    Column {
        // The switch callbacks ignore the Boolean that CheckHeader passes and delegate to the
        // holder's update methods.
        Appointment(appointOpen,
            appointTime,
            { stateHolder.updateAppointOpen() },
            { stateHolder.appointTime = it })
        Republish(repubOpen, beginDate, endDate, repubTime,
            { stateHolder.updateRepublishOpen() },
            { stateHolder.republishStartDate = it },
            { stateHolder.republishEndDate = it },
            {
                // The time of day is in seconds since midnight, so it must be checked together
                // with the begin date before it is stored. The begin and end date callbacks store
                // their values without a check here, because Republish validates them first.
                if (isRepublishTimeReasonable(beginDate, endDate, it)){
                    stateHolder.republishTime = it
                }

            } )
    }

}


/**
 * Renders the one-time publish section. The formatted time and its picker appear only while the
 * switch is open, and the hint text below is always shown.
 */
@Composable
fun Appointment(
    isOpen: Boolean,
    appointTime: Long,
    onAppointSwitchChange:(Boolean)->Unit,
    onAppointTimeChange: (Long)->Unit,
){
    // The click handlers cast this context to BaseActivity, so the composition must be hosted in a
    // BaseActivity, or the cast throws ClassCastException.
    val context = LocalContext.current
    Column (modifier = Modifier.fillMaxWidth())  {
        CheckHeader("预约发布", isOpen, onAppointSwitchChange)
        Spacer(modifier = Modifier.height((ratio*0.5f).dp))
        if (isOpen) {
            // appointTime is epoch milliseconds. SimpleDateFormat renders it in the device's
            // default time zone.
            val timeStr = SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(appointTime)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((ratio * 60).dp)
                    .background(color = Color(0xFFFFFFFF))
            ) {
                Box(
                    modifier = Modifier
                        .width((ratio * 347).dp)
                        .height((ratio * 40).dp)
                        .align(Alignment.Center)
                        .border(
                            (ratio * 1).dp, Color(0xFFF5F5F5),
                            shape = RectangleShape
                        )
                ) {
                    Text(
                        text = timeStr,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(
                                start = (ratio * 14).dp,
                            )
                            .clickable {
                                // The picked date-time is forwarded without any range or past-time
                                // check, unlike the republish values.
                                DialogUtils.showSelectDateHourMinuteDialog(
                                    context as BaseActivity,
                                ) {
                                    onAppointTimeChange(it)
                                }
                            },
                        color = Color(0xFF666666),
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start,
                        fontSize = 14.rsp
                    )
                }
            }
        }
        // The fixed-height column keeps the hint's offset inside a constant 40-unit band.
        Column(Modifier.height((40 * ratio).dp)) {
            Text(
                text = "开启后，练习将在指定时间发布",
                modifier = Modifier.absoluteOffset(
                    x = (14 * ratio).dp,
                    y = (8 * ratio).dp
                ),
                color = Color(0xFFA0A0A0),
                fontSize = 12.rsp
            )
        }
    }
}


/**
 * Renders the daily republish section. Each picker result is validated against the other two
 * current values before its callback fires. beginDate and endDate are epoch milliseconds, and
 * republishTime is seconds since midnight.
 */
@Composable
fun Republish(isOpen: Boolean,
              beginDate: Long,
              endDate: Long,
              republishTime: Long,
              onRepublishSwitchChange:(Boolean)->Unit,
              onBeginDateChange:(Long)->Unit,
              onEndTimeChange:(Long)->Unit,
              onRepublishTimeChange: (Long)->Unit){
    val context = LocalContext.current
    Column {
        CheckHeader("重复发布", isOpen, onRepublishSwitchChange)
        if (isOpen) {
            // The date pickers offer dates from now up to now plus 30 days.
            val beginDateStr = SimpleDateFormat("yyyy年MM月dd日").format(beginDate)
            TimeItem("开始日期", beginDateStr) {
                val startTimeMills = System.currentTimeMillis()
                val defaultDate = startTimeMills
                // The 30L makes the product a Long: 30 days are 2,592,000,000 ms, which is above
                // Int.MAX_VALUE (2,147,483,647) and would overflow in Int arithmetic.
                val endDateTimeMills = 30L * 24 * 3600 * 1000 + System.currentTimeMillis()
                DialogUtils.showDatePickerDialog(
                    context as BaseActivity,
                    defaultDate,
                    endDateTimeMills
                ){ selectedDate, _ ->
                    val newBeginDate = DatetimeUtil.getStartOfDay(selectedDate.time)
                    // The begin date is normalized with getStartOfDay before the check, so adding
                    // republishTime seconds gives the actual first publish instant.
                    if (isRepublishTimeReasonable(newBeginDate, endDate, republishTime)) {
                        onBeginDateChange(newBeginDate)
                    }
                }
            }
            val endDateStr = SimpleDateFormat("yyyy年MM月dd日").format(endDate)
            TimeItem("结束日期", endDateStr) {
                val startTimeMills = System.currentTimeMillis()
                val defaultDate = startTimeMills
                val endDateTimeMills = 30L * 24 * 3600 * 1000 + System.currentTimeMillis()
                DialogUtils.showDatePickerDialog(
                    context as BaseActivity,
                    defaultDate,
                    endDateTimeMills
                ){ selectedDate, _ ->
                    val newEndDate = DatetimeUtil.getEndOfDay(selectedDate.time)
                    // The end date is normalized with getEndOfDay and checked against the current
                    // begin date and time of day.
                    if (isRepublishTimeReasonable(beginDate, newEndDate, republishTime)) {
                        onEndTimeChange(newEndDate)
                    }
                }
            }
            // republishTime is shown as HH:mm, using the helpers below.
            TimeItem("时间点", convertFromLongToHHMM(republishTime)) {
                DialogUtils.showSelectHourMinuteDialog(context as BaseActivity){
                    // The picker's value is divided by 1000 to turn milliseconds into seconds, the
                    // unit the rest of this code uses for republishTime.
                    val newTime = it/1000 // 秒
                    onRepublishTimeChange(newTime)
                }
            }
        }
        Column(Modifier.height((40 * ratio).dp)) {
            Text(
                text = "开启后，练习将在指定日期之间的指定时间点每日发布1次",
                modifier = Modifier.absoluteOffset(
                    x = (14 * ratio).dp,
                    y = (8 * ratio).dp
                ),
                color = Color(0xFFA0A0A0),
                fontSize = 12.rsp
            )
        }
    }
}

/**
 * Returns false and shows a toast on the first failing rule. A begin date after the end date fails
 * first. The first publish instant, begin date plus republishTime seconds, must also not lie in
 * the past.
 */
fun isRepublishTimeReasonable(beginDate: Long, endDate: Long, republishTime: Long): Boolean {
    if (beginDate > endDate) {
        ToastUtils.showShort("开始日期不能晚于截止日期")
        return false
    }
    // Worked example: the begin date is today at 00:00 and republishTime is 30600 s (08:30). That
    // gives today at 08:30, which is rejected if the current time is already 09:00.
    if (beginDate + republishTime *1000 < System.currentTimeMillis()) {
        ToastUtils.showShort("不能早于当前时间发布")
        return false
    }
    return true
}
/**
 * Worked example: 30600 s gives hours 30600/3600 = 8, shown as "08". Minutes are (30600 % 3600)/60
 * = 30. The result is "08:30".
 */
fun convertFromLongToHHMM(republishTime: Long): String {
    return "${convertFromLongToHH(republishTime)}:${convertFromLongToMM(republishTime)}"
}

/**
 * Integer division truncates to whole hours. Values of a day or more are not wrapped, so 90000 s
 * yields "25".
 */
fun convertFromLongToHH(republishTime: Long): String {
    val hour = republishTime / 3600
    if (hour < 10) {
        return "0$hour"
    }
    return "$hour"
}

/**
 * The remainder by 3600 drops the whole hours before converting to minutes, and leftover seconds
 * are truncated.
 */
fun convertFromLongToMM(republishTime: Long): String {
    val minutes = (republishTime % 3600)/60
    if (minutes < 10) {
        return "0$minutes"
    }
    return "$minutes"
}
/**
 * A labelled row whose right-hand value is tappable. Only the value text, not the whole row,
 * receives the click.
 */
@Composable
fun TimeItem(title: String, time: String, onClick:()->Unit){
    // The half-unit spacer before each row leaves a thin gap between consecutive items.
    Spacer(modifier = Modifier.height((0.5f * ratio).dp))
    Row(
        modifier = Modifier
            .height((ratio * 44).dp)
            .fillMaxWidth()
            .background(color = Color(0xFFFFFFFF)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The name says right, but the same 14-unit value is used for both start and end padding
        // of the label, the box and the value text.
        val paddingRight = 14f
        Text(
            text = title,
            modifier = Modifier.padding(
                start = (paddingRight * ratio).dp,
                end = (paddingRight * ratio).dp,
            ),
            color = Color(0xFF4D4D4D),
            fontSize = 14.rsp,
            fontWeight = FontWeight.Medium
        )
        Box(
            modifier = Modifier
                .padding(
                    start = (paddingRight * ratio).dp,
                    end = (paddingRight * ratio).dp,
                )
                .border(
                    (ratio * 1).dp, Color(0xFFF5F5F5),
                    shape = RectangleShape
                )
                .height((ratio * 30).dp),
        ) {
            Text(
                text = time,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(
                        start = (paddingRight * ratio).dp,
                        end = (paddingRight * ratio).dp,
                    )
                    .noRippleClickable(onClick),
                color = Color(0xFF666666),
                fontWeight = FontWeight.Normal,
                fontSize = 14.rsp
            )
        }
    }
}
// 预约发布与重复发布开关
@Composable
fun CheckHeader(title: String,
                isOpen: Boolean,
                onRepublishSwitchChange: (Boolean) -> Unit){
    // A white 44-unit-high row, with the title on the left and a switch image on the right.
    Row(
        modifier = Modifier
            .height((ratio * 44).dp)
            .fillMaxWidth()
            .background(color = Color(0xFFFFFFFF))
            .padding(
                start = (14 * ratio).dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            color = Color(0xFF333333),
            fontSize = 14.rsp,
            fontWeight = FontWeight.Medium
        )
        // The switch is drawn with one of two drawables chosen by isOpen. Tapping it reports the
        // negated state, !isOpen, to the callback.
        val selectImgId = if (isOpen) R.drawable.img_switch else R.drawable.btn_switch_s
        Image(painter = painterResource(id = selectImgId),
            contentDescription = "${title}开关",
            modifier = Modifier. padding(
                end = (15 * ratio).dp
            )
                .width(50.dp)
                .height(30.dp)
                .noRippleClickable { onRepublishSwitchChange(!isOpen)},
            contentScale = ContentScale.FillBounds
        )
    }
}


/**
 * Creates the holder from the activity and installs the screen as the view's content. The same
 * holder is returned, so the caller can read the values the user picks.
 */
fun setContent(view: ComposeView, activity: BaseActivity): AppointAndRepublishStateHolder {
    val stateHolder = AppointAndRepublishStateHolder(activity)
    // The composition reads from this holder instance, so the returned reference and the UI stay
    // in sync.
    view.setContent {
        AppointmentAndRepublishScreen(stateHolder = stateHolder)
    }
    return stateHolder
}
