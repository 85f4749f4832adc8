/*
 * Shows a teacher-side screen for choosing which students of a course get a reissue, backed by a
 * view model created from the course id. The screen reads the view model's state flows (student
 * list, checked ids, select-all, refresh, paging and loading flags) and turns taps back into
 * view-model calls. CheckoutStudentList lays out the select-all row and the paged, refreshable
 * list of StudentItem rows. Each checkbox is a RoundCheckoutBox, which holds no state: it reports
 * the toggled value and waits for the caller to pass the new one back.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.components.SwipeToRefresh
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.rdp
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.response.vo.Student

/**
 * The default model is keyed by the courseId passed to the factory, so the same view model comes
 * back across recompositions for the same owner.
 */
@Composable
fun ReissueCourseScreen(
    courseId: Long,
    model: ReissueCourseViewModel = viewModel(factory = ReissueCourseViewModelFactory(courseId))
) {
    val context = LocalContext.current
    // Each flow is turned into Compose state here, so any change in the view model recomposes the
    // parts of the screen that read it.
    val isInitialized = model.isInitialized.collectAsState()
    val studentList = model.studentList.collectAsState()
    val checkedIdSet = model.reissueStudentIdSet.collectAsState()
    val isSelectAll = model.isSelectAll.collectAsState()
    val isRefreshing = model.isRefreshing.collectAsState()
    val hasMore = model.hasMore.collectAsState()
    val isLoading = model.isLoading.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(
            title = "课程补发",
            onClickBack = {
                (context as Activity).finish()
            }
        )
        // The weight makes this area take all height left between the header and the fixed 68.rdp
        // button bar, so the button bar stays pinned at the bottom.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            color = Color(0xF5F6F7F9)
        ) {
            // Whenever the list is empty, including before any data has arrived, the empty view is
            // shown and the select-all row is not shown.
            if (studentList.value.isEmpty()) {
                NoStudent()
            } else {
                CheckoutStudentList(
                    isSelectAll = isSelectAll.value,
                    studentList = studentList.value,
                    checkedIdSet = checkedIdSet.value,
                    isRefreshing = isRefreshing.value,
                    onRefresh = { model.refresh() },
                    hasMore = hasMore.value,
                    onLoadMore = { model.loadMore() },
                    changeOneStudent = { student, reissue ->
                        model.changeOneStudent(student, reissue)
                    },
                    changeAllStudent = { reissue ->
                        model.changeAllStudent(reissue)
                    }
                )
            }
        }
        Column(
            modifier = Modifier
                .height(68.rdp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The finishing lambda is handed to the view model; when, or whether, it runs is
            // decided there, not on this screen.
            Button(
                onClick = { model.postReissueStudents { (context as Activity).finish() } },
                modifier = Modifier
                    .width(343.rdp)
                    .height(44.rdp)
                    .clip(RoundedCornerShape(6.rdp)),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0XFF56C5FF),
                    contentColor = Color(0XFFFFFFFF)
                )
            ) {
                Text(text = "确定")
            }
        }
    }
    // These overlays are composed after the main Column: the opaque one covers the screen until
    // the first load is done, and the transparent one shows during later work such as submitting.
    if (!isInitialized.value) {
        Loading(isTransparent = false)
    }
    if (isLoading.value) {
        Loading(isTransparent = true)
    }
}

/**
 * Stateless list of checkable students: the checked state comes only from checkedIdSet and
 * isSelectAll, and every tap goes out through changeOneStudent or changeAllStudent.
 */
@Composable
fun CheckoutStudentList(
    isSelectAll: Boolean,
    studentList: List<Student>,
    checkedIdSet: Set<Int>,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    changeOneStudent: (student: Student, reissue: Boolean) -> Unit,
    changeAllStudent: (reissue: Boolean) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.height(48.rdp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Spacer(modifier = Modifier.width(16.rdp))
            // The box reports the inverse of isSelectAll, so a tap while isSelectAll is true calls
            // changeAllStudent(false).
            RoundCheckoutBox(isCheck = isSelectAll, onClick = changeAllStudent)
            Spacer(modifier = Modifier.width(8.rdp))
            Text(text = "全选", fontSize = 12.rsp, color = Color(0XFF999999))
        }
        // The list state is remembered here so SwipeToRefresh can scroll the same LazyColumn back
        // to the top.
        val columnState = rememberLazyListState()
        // Lets the refresh container jump back to the first item
        val scrollToTop: suspend () -> Unit = remember(columnState) {
            { columnState.scrollToItem(0, 0) }
        }
        SwipeToRefresh(
            scrollToTop = scrollToTop,
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            hasMore = hasMore,
            onLoadMore = onLoadMore
        ) {
            LazyColumn(state = columnState) {
                // A row counts as checked only when its student.id is in checkedIdSet; for
                // example, with the set {3, 7}, only the students with id 3 and 7 show the checked
                // image.
                items(studentList) { student ->
                    StudentItem(
                        isCheck = checkedIdSet.contains(student.id),
                        student = student,
                        onCheckedChange = { reissue -> changeOneStudent(student, reissue) }
                    )
                }
            }
        }


    }
}

/**
 * One white 64.rdp row: checkbox, round avatar, then the display name.
 */
@Composable
fun StudentItem(isCheck: Boolean, student: Student, onCheckedChange: (reissue: Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(64.rdp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(16.rdp))
        RoundCheckoutBox(isCheck = isCheck, onClick = onCheckedChange)
        Spacer(modifier = Modifier.width(14.rdp))
        // The same drawable is used while the image loads and when it fails, so a row with a null
        // or broken portraitUrl still shows an avatar.
        AsyncImage(
            model = student.portraitUrl,
            contentDescription = null,
            modifier = Modifier
                .size(36.rdp)
                .clip(CircleShape),
            placeholder = painterResource(id = R.drawable.img_boy),
            error = painterResource(id = R.drawable.img_boy),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(10.rdp))
        Text(
            text = student.organizationStudent?.studentName ?: student.name,
            fontSize = 14.rsp,
            color = Color(0XFF4D4D4D)
        )
    }
}

/**
 * Stateless toggle: it never changes its own image. A tap calls onClick(!isCheck), so an unchecked
 * box reports true, and it only looks checked after the caller passes isCheck = true back in.
 */
@Composable
fun RoundCheckoutBox(isCheck: Boolean, onClick: (checkout: Boolean) -> Unit) {
    Image(
        painter = painterResource(id = if (!isCheck) R.drawable.btn_chosetopic_n2 else R.drawable.btn_chosetopic_s2),
        contentDescription = if (!isCheck) "未选中" else "已选中",
        modifier = Modifier
            .width(20.rdp)
            .height(20.rdp)
            .noRippleClickable { onClick(!isCheck) },
        contentScale = ContentScale.FillBounds
    )
}

/**
 * Fills the space it is given and centres the image and message vertically and horizontally.
 */
@Composable
fun NoStudent() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.bg_nostudent),
            contentDescription = ""
        )
        Text(
            text = "暂无需要补发的学生",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = Color.Gray,
            fontSize = 16.rsp
        )
    }
}

@Preview
@Composable
fun RoundCheckoutBoxPreview() {
    // Local state stands in for a view model here so the box can be toggled in the preview.
    var isCheck by remember { mutableStateOf(false) }
    RoundCheckoutBox(isCheck = isCheck, onClick = { isCheck = it })
}

@Preview
@Composable
fun ReissueClassScreenPreview() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(
            title = "课程补发"
        )
    }
}

@Preview
@Composable
fun NoStudentViewPreview() {
    NoStudent()
}
