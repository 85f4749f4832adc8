/*
 * Builds a two-page class book screen: a header and a horizontal pager switch between a book list
 * page and an explanation list page for one class. Each page hosts a fragment through
 * FragmentContainer, using the host activity's support fragment manager. Loading flags are
 * collected from LoadingState and drive a Loading view drawn next to the pager column. The book
 * page also shows a tappable search box that opens BookSearchActivity. Because the context is cast
 * to Activity and FragmentActivity, these composables need a FragmentActivity as host.
 */
package com.zalbevia.student.compose.ui.classbook.screen

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.fragment.app.FragmentActivity
import com.zalbevia.student.R
import com.zalbevia.student.activity.book.search.BookSearchActivity
import com.zalbevia.student.compose.ui.classbook.LoadingState
import com.zalbevia.student.compose.ui.components.FragmentContainer
import com.zalbevia.student.compose.ui.components.Loading
import com.zalbevia.student.compose.utils.rsp
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.fragment.BookExplanationListFragment
import com.zalbevia.student.fragment.BookListFragment
import com.zalbevia.teacher.compose.ui.event.screen.eventList.PagerHeader

/**
 * These strings act as both tab titles and page keys, since pageList and the when-branches in
 * ClassBookScreen use the same constants.
 */
private const val BOOK_PAGE = "课本"
private const val EXPLANATION_BOOK_PAGE = "讲解课件"

@Composable
fun ClassBookScreen(loadingState: LoadingState, classId: Int) {
    val context = LocalContext.current
    // Remember keeps one list across recompositions, and its order sets the page indexes: 0 is the
    // book page and 1 is the explanation page.
    val pageList = remember { listOf(BOOK_PAGE, EXPLANATION_BOOK_PAGE) }
    // The pager calls this lambda to get its page count, which is 2 here.
    val pagerState = rememberPagerState(pageCount = { pageList.size })
    // Each collectAsState subscribes to a flow in LoadingState, so a new value recomposes this
    // screen and shows or hides the loading view.
    val showLoading by loadingState.showLoading.collectAsState()
    val loadingTitle by loadingState.loadingTitle.collectAsState()
    val loadingTransparent by loadingState.loadingTransparent.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xFFF6F6F6))
    ) {
        // Back finishes the hosting activity, and the cast throws ClassCastException if the
        // context is not an Activity.
        PagerHeader(pagerState = pagerState, pageList = pageList, onBack = {
            (context as Activity).finish()
        })

        // The when has no else branch, so a pageList entry without a matching constant would
        // render an empty page.
        HorizontalPager(state = pagerState) { page ->
            when (pageList[page]) {
                BOOK_PAGE -> {
                    BookPage()
                }
                EXPLANATION_BOOK_PAGE -> {
                    ExplanationBookPage(classId)
                }
            }

        }

    }
    // Loading is emitted after the Column as a sibling, so where it appears depends on the
    // caller's layout.
    if (showLoading) {
        Loading(msg = loadingTitle, isTransparent = loadingTransparent)
    }
}

@Composable
fun BookPage() {
    val context = LocalContext.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // All sizes are scaled by ratio, so with a ratio of 1.5 this spacer is 24dp.
        Spacer(modifier = Modifier.size(ratio * 16.dp))
        SearchBox()
        // The lambda receives the container id and adds a BookListFragment built with false into
        // that slot.
        FragmentContainer(fragmentManager = (context as FragmentActivity).supportFragmentManager) { id ->
            add(
                id, BookListFragment.getInstance(false)
            )
        }
    }
}

@Composable
fun ExplanationBookPage(classId: Int) {
    val context = LocalContext.current

    // The classId from ClassBookScreen is passed to the fragment factory, so the list shown is
    // tied to that class.
    FragmentContainer(fragmentManager = (context as FragmentActivity).supportFragmentManager) { id ->
        add(id, BookExplanationListFragment.getInstance(classId))
    }
}

@Composable
fun SearchBox() {
    val context = LocalContext.current
    // The corner radius of 22 is half of the 44 height, so both ends of the box are fully rounded.
    Row(
        modifier = Modifier
            .width(ratio * 343.dp)
            .height(ratio * 44.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(ratio * 22.dp)
            )
            .padding(start = ratio * 16.dp)
            .noRippleClickable {
                // Because the click modifier comes after padding, taps on the 16dp start inset
                // fall outside the clickable area.
                BookSearchActivity.Start(
                    context, true
                )
            }, verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription makes accessibility services skip the icon.
        Image(
            painter = painterResource(id = R.drawable.ic_search_n),
            contentDescription = null,
            modifier = Modifier.size(ratio * 17.6.dp),
            contentScale = ContentScale.FillBounds
        )
        Spacer(modifier = Modifier.size(ratio * 11.5.dp))
        // The text is fixed, and the row holds no input field, so typing only happens after the
        // search activity opens.
        Text(
            text = "请输入课本名称",
            color = Color(0xFF999999),
            fontSize = 16.rsp,
            modifier = Modifier.align(Alignment.CenterVertically)
        )
    }
}
