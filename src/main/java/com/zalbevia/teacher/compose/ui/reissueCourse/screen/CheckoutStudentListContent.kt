/*
 * Fills a lazy list with one StudentItem row per student, then adds one trailing load-more row. A
 * row shows as checked when the student's id is in checkedIdSet. Toggles go out through
 * changeOneStudent, and the row keeps no checked state of its own. The check reflects a new
 * selection only after a new checkedIdSet is passed in.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalbevia.teacher.compose.ui.components.SwipeToRefreshScope
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.response.vo.Student

private class CheckoutStudentListContent(
    private val studentList: List<Student>,
    private val checkedIdSet: Set<Int>,
    private val changeOneStudent: (student: Student, checked: Boolean) -> Unit,
    private val swipeToRefreshScope: SwipeToRefreshScope
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Rows follow the order of studentList. An empty list gives only the trailing indicator
        // row.
        lazyColumn.items(studentList) { student ->
            StudentItem(
                isCheck = checkedIdSet.contains(student.id),
                student = student,
                onCheckedChange = { checked ->
                    changeOneStudent(student, checked)
                }
            )

            Spacer(Modifier.size((1 * ratio).dp))
        }

        // This is added after all student rows, so the indicator is always the last item.
        lazyColumn.item {
            swipeToRefreshScope.loadMoreIndicator()
        }
    }
}
