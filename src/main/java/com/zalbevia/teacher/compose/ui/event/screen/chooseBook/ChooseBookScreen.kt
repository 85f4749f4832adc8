/*
 * Builds the Compose screen where a book is chosen before moving on to topic selection. It shows
 * recently used books in a horizontally scrolling row, and two large buttons that open
 * BookListActivity for a given book type. It reads the shared EventStore.selectedBookInfo whenever
 * the screen resumes: if that holds a book and canJump is set, it records history, navigates to
 * ChooseTopicScreen and clears canJump. A tap on a history item navigates directly and stores the
 * selection with canJump false. SelectWrap and BookTypeBtn are the layout helpers for the titled
 * sections and the type buttons.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseBook

import android.app.Activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.zalbevia.student.R
import com.zalbevia.teacher.activity.publishhw.BookListActivity
import com.zalbevia.teacher.compose.ui.common.BookItem
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.compose.utils.observeAsState
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.teacher.response.vo.Book

@Composable
fun ChooseBookScreen(
    navController: NavController, isBatch: Boolean, model: ChooseBookViewModel = viewModel()
) {
    val publishType = model.PUBLISH_TYPE
    val bookHistories by model.bookHistories.collectAsState()
    val context = LocalContext.current

    // 监听页面显示状态
    val lifecycleOwner = LocalLifecycleOwner.current
    // The check below runs on recomposition and passes only while the latest observed lifecycle
    // event is ON_RESUME.
    val lifecycleState = observeAsState(lifecycle = lifecycleOwner.lifecycle)

    // 如果页面显示监听是否已选择到书籍
    if (lifecycleState.value == Lifecycle.Event.ON_RESUME) {
        // A null at any step of gradeBook?.book?.id becomes 0, so a missing selection fails the >
        // 0 test. canJump is needed because the state can stay ON_RESUME across several
        // recompositions, and without it each one would navigate again.
        if ((EventStore.selectedBookInfo.gradeBook?.book?.id ?: 0) > 0 && EventStore.selectedBookInfo.canJump) {
            // When the stored bookType or publishType is null, it falls back to Book.TYPE_DUB and
            // to this screen's publishType.
            TeacherManager.GetInstance(context).saveBookHistory(
                EventStore.selectedBookInfo.gradeBook,
                EventStore.selectedBookInfo.bookType ?: Book.TYPE_DUB,
                EventStore.selectedBookInfo.publishType ?: publishType
            )
            // The route template's placeholders are filled by plain text replacement. For book id
            // 42 with isBatch true, "{bookId}" becomes "42" and "{isBatch}" becomes "true".
            navController.navigate(
                Screen.ChooseTopicScreen.route.replace("{bookId}", (EventStore.selectedBookInfo.gradeBook?.book?.id ?: 0).toString())
                    .replace("{isBatch}", isBatch.toString())
            )
            // This is cleared after navigating, so later recompositions or resumes do nothing
            // until canJump is set true again.
            EventStore.selectedBookInfo.canJump = false
        }
    }
    Column(
        modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // 标题栏
        Header(title = stringResource(R.string.te_string_id521),
            onClickBack = { navController.popBackStack() })
        Spacer(modifier = Modifier.size((6 * ratio).dp))
        // The whole history section, including its trailing spacer, is left out when there is no
        // history. If histories exist but none pass the type filter below, the section still shows
        // with an empty row.
        if (bookHistories.isNotEmpty()) {
            SelectWrap(stringResource(R.string.te_string_id1925)) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy((13 * ratio).dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only horizontal-image-read and click-read histories are listed; entries with
                    // any other bookType are dropped.
                    bookHistories.filter { it.bookType == Book.TYPE_HORIZONTAL_IMAGE_READ || it.bookType == Book.TYPE_CLICK_READ }
                        .forEach {
                            // Storing the selection with canJump false keeps the ON_RESUME check
                            // above from navigating a second time on return. Both calls pass the
                            // literal 1 in the publish-type position, not the screen's
                            // publishType.
                            BookItem(item = it.book.book.info, url = it.book.book.coverUrl, onTap = {
                                EventStore.setSelectedBookInfo(it.book, it.bookType, 1, false)
                                TeacherManager.GetInstance(context).saveBookHistory(it.book, it.bookType, 1)
                                navController.navigate(
                                    Screen.ChooseTopicScreen.route.replace("{bookId}", it.book.book.id.toString())
                                        .replace("{isBatch}", isBatch.toString())
                                )
                            })
                        }
                }
            }
            Spacer(modifier = Modifier.size((10 * ratio).dp))
        }
        SelectWrap(stringResource(R.string.te_string_id1926)) {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top
            ) {
                BookTypeBtn(stringResource(R.string.te_string_id593), Color(0xFF259AFF), R.drawable.ic_diandu) {
                    // The chosen book is not read from this call. The screen reacts only to
                    // EventStore.selectedBookInfo the next time it resumes.
                    BookListActivity.Start(context as Activity, Book.TYPE_CLICK_READ, publishType, true)
                }
                BookTypeBtn(stringResource(R.string.te_string_id592), Color(0xFFFFC60D), R.drawable.ic_tingdu) {
                    BookListActivity.Start(context as Activity, Book.TYPE_HORIZONTAL_IMAGE_READ, publishType, true)
                }
            }

        }
    }
}

@Composable
fun SelectWrap(title: String, children: @Composable () -> Unit) {
    // A white full-width card with 14/14/14/16 padding, all scaled by ratio. Below the centred
    // title row it leaves a 20-unit gap, then draws children.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFFFFFF))
            .padding(
                start = 14 * ratio.dp, top = 14 * ratio.dp, end = 14 * ratio.dp, bottom = 16 * ratio.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The padding comes before background, so the grey line covers only the inner part of
            // the width. With ratio 1, 32 minus 10 leaves a 22 dp line and a 10 dp gap beside the
            // title; the mirrored spacer below pads on the start side instead.
            Spacer(
                modifier = Modifier
                    .width(32 * ratio.dp)
                    .height(1 * ratio.dp)
                    .padding(end = 10 * ratio.dp)
                    .background(Color(0xFFE1E1E1))
            )
            Text(
                text = title,
                color = Color(0xFF4D4D4D),
                fontSize = 14.rsp,
                fontWeight = FontWeight.Light
            )
            Spacer(
                modifier = Modifier
                    .width(32 * ratio.dp)
                    .height(1 * ratio.dp)
                    .padding(start = 10 * ratio.dp)
                    .background(Color(0xFFE1E1E1))
            )
        }
        Spacer(modifier = Modifier.height(20 * ratio.dp))
        children()
    }
}

@Composable
fun BookTypeBtn(title: String, bgColor: Color, iconId: Int, onClick: () -> Unit = {}) {
    // A fixed 164 by 80 tile with rounded corners, scaled by ratio, that is filled with bgColor
    // and calls onClick on tap. Because of its fixed width, two tiles in the SpaceBetween row
    // share any leftover width as the gap between them.
    Row(
        modifier = Modifier
            .width(164 * ratio.dp)
            .height(80 * ratio.dp)
            .background(color = bgColor, shape = RoundedCornerShape(10 * ratio.dp))
            .clickable { onClick.invoke() }, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
    ) {
        // The 22-unit bottom padding lifts the title above the vertical centre that it shares with
        // the 64-unit icon.
        Text(
            text = title, modifier = Modifier.padding(bottom = 22 * ratio.dp), color = Color(0xFFFFFFFF), fontSize = 24.rsp, fontWeight = FontWeight.SemiBold
        )
        Image(
            painter = painterResource(id = iconId), contentDescription = null, modifier = Modifier.size(64 * ratio.dp)
        )
    }
}
