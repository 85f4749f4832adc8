/*
 * Renders an account-switching screen: a header over a lazy list of account cards built from
 * AccountListViewModel.accounts, followed by an add-account tile. A single remembered flag,
 * isEditMode, drives the header's action label and color, what the back press does, whether cards
 * show a delete button, and whether the add tile appears. Every click on a card, delete button or
 * add tile is passed to a view-model method along with the current context, so this file only lays
 * out the UI and raises events. AccountItem and AddAccountBox share the same card size so they
 * line up in one column.
 */
package com.zalbevia.student.compose.ui.accounts

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.student.compose.ui.components.Header
import com.zalbevia.student.compose.utils.rsp
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio

/**
 * Upper bound used only to hide the add tile: with 3 accounts the tile shows, with 4 it does not;
 * nothing here stops the view model from holding more.
 */
val maxAccountsNum = 4
/**
 * Holds the edit-mode flag and routes back, action, delete, switch and add events to the view
 * model.
 */
@Composable
fun AccountListScreen(viewModel: AccountListViewModel = viewModel()) {
    val context = LocalContext.current
    // remember keeps the flag across recompositions but not across activity recreation, so edit
    // mode resets to false after a configuration change.
    var isEditMode by remember { mutableStateOf(false) }
    val accounts = viewModel.accounts

    Column(Modifier.background(Color(0xFFF6F7F9))) {
        // Back press first leaves edit mode, and only when not editing finishes the host; the cast
        // requires LocalContext to be an Activity or it throws ClassCastException.
        Header(title = "切换账号",
            actionText = if (isEditMode) "完成" else "编辑",
            actionColor = Color(if (isEditMode) 0xFF259AFF else 0xFF4D4D4D),
            onClickBack = { if (isEditMode) isEditMode = false else (context as Activity).finish() },
            onClickAction = { isEditMode = !isEditMode })
        // Top padding and item gap are both 14dp scaled by ratio, and items are centered because
        // each card has a fixed width.
        LazyColumn (Modifier
            .padding(top=14.dp* ratio)
            .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(14.dp* ratio),
            horizontalAlignment = Alignment.CenterHorizontally,
            ){
            // Each card asks the view model whether it is the current account, and its lambdas
            // capture that specific account for delete and switch.
            items(accounts){ account ->
                AccountItem(
                    imgUrl = account.portraitUrl,
                    name = account.name,
                    role = account.role,
                    isCurrent = viewModel.isCurAccount(account),
                    showDelete = isEditMode,
                    onClickDelete = { viewModel.removeAccount(context, account) },
                    onClick = { viewModel.switchAccount(context, account) }
                )
            }
            // Both conditions must hold: in edit mode the tile is hidden even below the cap, so
            // the list shows only deletable cards.
            if (!isEditMode&&accounts.size< maxAccountsNum){
                item {
                    AddAccountBox(onClick = { viewModel.jumpToAddAccount(context) })
                }
            }

        }

    }
}
/**
 * The right side shows exactly one of three states: a delete button when showDelete is true (this
 * wins even for the current account), else a current-account badge when isCurrent, else nothing.
 */
@Composable
fun AccountItem(imgUrl:String, name:String, role:String, isCurrent: Boolean = false, showDelete: Boolean = false, onClickDelete: ()->Unit = {}, onClick:()->Unit) {
    Row(
        modifier = Modifier
            .noRippleClickable(onClick)
            .width(343.dp * ratio)
            .height(90.dp * ratio)
            .background(Color.White, RoundedCornerShape(12.dp * ratio)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row (
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // Placeholder and error use the same drawable, chosen by an exact match on "Student";
            // any other role string, including a different case, gets the teacher image.
            AsyncImage(model = imgUrl,
                contentDescription = null,
                modifier = Modifier
                    .padding(start=10.dp* ratio)
                    .size(70.dp*ratio)
                    .clip(RoundedCornerShape(35.dp*ratio)),
                placeholder = painterResource(id = if(role=="Student") R.drawable.img_boy else R.drawable.img_teacher),
                error = painterResource(id = if(role=="Student") R.drawable.img_boy else R.drawable.img_teacher),
                contentScale = ContentScale.FillBounds
            )
            Column (
                modifier = Modifier.padding(start=12.dp* ratio)
            ){
                // Fixed 155dp width with one line and an ellipsis keeps a long name from pushing
                // the right-side badge or button off the card.
                Text(
                    text = name,
                    modifier = Modifier
                        .width(155.dp*ratio),
                    color = Color(0xFF333333),
                    fontSize = 19.rsp,
                    lineHeight = 19.rsp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.size(10.dp* ratio))
                // Same exact "Student" comparison as the avatar, so the image and label always
                // agree on the role.
                Text(
                    text = if (role =="Student") "学生" else "老师",
                    color = Color(0xFF333333),
                    fontSize = 12.rsp,
                    lineHeight = 12.rsp)
            }

        }
        if (showDelete){
            // The click modifier comes before padding, so the tappable area includes the 16dp end
            // padding: about 76dp wide, while the red background covers only the inner 60dp.
            Box(
                Modifier
                    .noRippleClickable(onClickDelete)
                    .padding(end = 16.dp * ratio)
                    .width(60.dp * ratio)
                    .height(28.dp * ratio)
                    .background(Color(0xFFF06264), RoundedCornerShape(14.dp * ratio)),
                contentAlignment = Alignment.Center
            ){
                Text(text = "删除", color = Color.White, fontSize = 14.rsp, lineHeight= 14.rsp )
            }
        } else {
            if (isCurrent){
                // Not clickable; the padding-then-size order gives a 68 by 24 pill inset 16dp from
                // the card's end, the same inset as the delete button.
                Box(
                    Modifier.padding(end = 16.dp * ratio)
                        .width(68.dp * ratio)
                        .height(24.dp * ratio)
                        .background(Color(0xFFFFF2D8), RoundedCornerShape(20.dp * ratio)),
                    contentAlignment = Alignment.Center
                ){
                    Text(text = "当前账号", color = Color(0xFFFF8600), fontSize = 12.rsp, lineHeight= 14.rsp )
                }
            }

        }
    }
}
/**
 * Uses the same 343 by 90 scaled card and 10dp start inset as AccountItem so the tile aligns with
 * the account rows above it.
 */
@Composable
fun AddAccountBox(onClick:()->Unit = {}) {
    Row(
        modifier = Modifier
            .noRippleClickable (onClick)
            .width(343.dp * ratio)
            .height(90.dp * ratio)
            .background(Color.White, RoundedCornerShape(12.dp * ratio)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A size of 70 with a 35 corner radius makes a circle that matches the avatar; padding is
        // applied first, so the border is drawn around the 70dp box only.
        Box(
            modifier = Modifier
                .padding(start = 10.dp * ratio, end = 12.dp * ratio)
                .border(1.5f.dp * ratio, Color(0xFFAEAEAE), RoundedCornerShape(35.dp * ratio))
                .size(70.dp * ratio),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.s_ic_addaccount),
                contentDescription = null,
                modifier = Modifier.size(28.dp * ratio),
                contentScale = ContentScale.FillBounds
            )
        }
        Text(
            text = "添加新账号",
            color = Color(0xFF333333),
            fontSize = 19.rsp,
            lineHeight= 19.rsp
        )
    }
}

/**
 * Preview size matches the unscaled card dimensions; this one shows the delete-button state.
 */
@Preview(widthDp = 343, heightDp = 90, showBackground = true)
@Composable
fun AccountItemPreview() {
    AccountItem(imgUrl = "", name = "张三", role="Student", isCurrent = false, showDelete = true, onClick = { })
}

@Preview(widthDp = 343, heightDp = 90, showBackground = true)
@Composable
fun AccountItemPreview2() {
    // Shows the current-account badge together with the non-Student role label and placeholder.
    AccountItem(imgUrl = "", name = "李四", role="Teacher", isCurrent = true, showDelete = false, onClick = { })
}

@Preview(widthDp = 343, heightDp = 90, showBackground = true)
@Composable
fun AddAccountPreview() {
    AddAccountBox {
    }
}
