/*
 * Shows the deletion notices in a Compose screen hosted by DeleteAccountActivity, and hands the
 * user's final confirmation back to the activity through the onDelete callback.
 * DeleteAccountScreen keeps two pieces of UI state. agreed is flipped by the checkbox or by its
 * whole row. showConfirm is set by the red button, and only while agreed is true. Confirming in
 * the dialog clears showConfirm and then calls onDelete, which runs deleteAccount: it picks the
 * network call and the quit routine from the stored role, then finishes the activity. The page is
 * opened through start.
 */
package com.zalbevia.student.compose.ui.deleteaccount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalbevia.common.SelectRoleActivity
import com.zalbevia.student.activity.BaseActivity
import com.zalbevia.student.compose.ui.components.Header
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.compose.utils.rsp
import com.zalbevia.util.UserUtil

/**
 * Account deletion page, shared by both roles: it lists what deleting the account means, and
 * once the user has ticked the agreement and confirmed, asks the server to delete the signed-in
 * student or teacher and leaves that role.
 */
class DeleteAccountActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The activity itself is passed in, so deleteAccount can hand it to the quit routine
            // and finish it.
            DeleteAccountScreen(onDelete = { deleteAccount(this) })
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DeleteAccountActivity::class.java))
        }

        /**
         * Sends the delete request of the current role, then quits that role, which clears its
         * login and returns to role selection.
         */
        fun deleteAccount(activity: Activity) {
            // getUserRole is called with ROLE_STUDENT as its argument. Any result other than
            // ROLE_TEACHER, therefore, takes the student branch.
            if (UserUtil.getUserRole(UserUtil.ROLE_STUDENT) == UserUtil.ROLE_TEACHER) {
                // The quit call follows straight after the delete call is made, and this method
                // reads no result from it.
                com.zalbevia.teacher.manager.NetworkManager.getInstance().deleteTeacher()
                SelectRoleActivity.QuitFromTeacher(activity)
            } else {
                com.zalbevia.student.manager.NetworkManager.getInstance().deleteStudent()
                SelectRoleActivity.QuitFromStudent(activity)
            }
            // The page is finished on both branches, after the quit call.
            activity.finish()
        }
    }
}

/**
 * Each notice is shown with its list position plus one as its number. Reordering the list
 * renumbers them, and the first one appears as "1. " followed by its text.
 */
private val NOTICES = listOf(
    "注销后，账号将无法登录，绑定的手机号、微信等登录方式将被解除。",
    "账号下的个人资料、学习记录、作业与成绩、积分与勋章等数据将被清除且无法恢复。",
    "已购买的会员权益和未使用的服务将一并失效。",
    "注销后退出所在的班级与机构。"
)

@Composable
fun DeleteAccountScreen(onDelete: () -> Unit) {
    val context = LocalContext.current
    // Both flags live in plain remember, so they reset to false when the activity is recreated.
    var agreed by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F7F9))
    ) {
        // Back casts the composition's context to Activity. This holds only while the screen is
        // hosted directly by an activity, as it is in onCreate.
        Header(title = "注销账号", onClickBack = { (context as Activity).finish() })
        // weight(1f) gives the notices all the height left after the header, agreement row and
        // button. The button therefore stays at the bottom while long notices scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = (16 * ratio).dp, vertical = (20 * ratio).dp),
            verticalArrangement = Arrangement.spacedBy((12 * ratio).dp)
        ) {
            Text(
                text = "注销账号前请确认：",
                color = Color(0xFF4D4D4D),
                fontSize = 16.rsp,
                fontWeight = FontWeight.Bold
            )
            NOTICES.forEachIndexed { index, notice ->
                Text(
                    text = "${index + 1}. $notice",
                    color = Color(0xFF666666),
                    fontSize = 14.rsp,
                    lineHeight = 21.rsp
                )
            }
        }
        // The whole row flips agreed, so tapping the label ticks the box as well as tapping the
        // box itself.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = (8 * ratio).dp)
                .noRippleClickable { agreed = !agreed },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = agreed,
                onCheckedChange = { agreed = it },
                colors = CheckboxDefaults.colors(checkedColor = Color(0xFFFF5B5B))
            )
            Text(text = "我已阅读并知晓以上内容", color = Color(0xFF666666), fontSize = 13.rsp)
        }
        // The button always takes taps but opens the dialog only while agreed is true. Its colour
        // shows the state: the paler red means the box is unticked and the button does nothing.
        Box(
            modifier = Modifier
                .padding((16 * ratio).dp)
                .fillMaxWidth()
                .height((44 * ratio).dp)
                .background(
                    if (agreed) Color(0xFFFF5B5B) else Color(0xFFFFBDBD),
                    RoundedCornerShape((22 * ratio).dp)
                )
                .noRippleClickable { if (agreed) showConfirm = true },
            contentAlignment = Alignment.Center
        ) {
            Text(text = "确认注销", color = Color.White, fontSize = 16.rsp, fontWeight = FontWeight.Medium)
        }
        Spacer(modifier = Modifier.size((12 * ratio).dp))
    }

    // Tapping outside or on cancel only hides the dialog. Confirm hides it first, so it does not
    // reappear on recomposition while onDelete runs.
    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text(text = "确认注销账号？") },
            text = { Text(text = "注销后账号数据无法恢复。") },
            confirmButton = {
                TextButton(onClick = {
                    showConfirm = false
                    onDelete()
                }) {
                    Text(text = "注销", color = Color(0xFFFF5B5B))
                }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) {
                    Text(text = "取消", color = Color(0xFF4D4D4D))
                }
            }
        )
    }
}
