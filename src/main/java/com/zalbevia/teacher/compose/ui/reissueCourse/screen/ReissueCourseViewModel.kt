/*
 * Keeps the paged list of course students and the set of student ids chosen for a reissue,
 * exposing both as state flows. refresh and loadMore both go through getReissueStudentList, which
 * sets the busy flag that matches the page number and fetches one page of pageSize. It then hands
 * the mapped students to a callback that replaces or appends the list. Selection changes touch
 * only reissueStudentIdSet, which postReissueStudents sends as a list and which survives
 * refreshes.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

import androidx.lifecycle.ViewModel

import com.zalbevia.teacher.compose.data.response.CourseStudentListResponse
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.vo.Student
import com.zalbevia.teacher.utils.ToastUtils

import kotlinx.coroutines.flow.MutableStateFlow

class ReissueCourseViewModel(private val courseId: Long): ViewModel() {

    val studentList = MutableStateFlow(emptyList<Student>())

    var reissueStudentIdSet = MutableStateFlow(emptySet<Int>())

    var isInitialized = MutableStateFlow(false)

    var isSelectAll = MutableStateFlow(false)

    // 补发条件选择时是否处于提交loading状态
    val isLoading = MutableStateFlow(false)

    val isRefreshing = MutableStateFlow(false)

    /**
     * Plain field, not a flow: only the guard in loadMore reads it, and only
     * setRefreshOrLoadingMore writes it.
     */
    var isLoadingMore = false

    val hasMore = MutableStateFlow(false)

    /** 分页规则 */
    private val pageSize = 20 // 每页加载数量
    /**
     * Last page loaded successfully; it moves only in success callbacks, so a failed loadMore asks
     * for the same next page again.
     */
    private var pageNumber = 1 // 请求的页数

    init {
        refresh()
    }

    // 下拉刷新
    fun refresh() {
        // refresh also runs from init, so a pull-down is dropped while the first request is still
        // pending.
        if (isRefreshing.value) return
        getReissueStudentList(number = 1) { students ->
            studentList.value = students
            pageNumber = 1
            // A full page suggests more rows: 20 returned gives true, 13 gives false; an exact
            // multiple of 20 costs one extra empty request.
            hasMore.value = students.size >= pageSize
            if (!isInitialized.value) {
                isInitialized.value = true
            }
        }
    }

    // 上拉加载更多
    fun loadMore() {
        if (isLoadingMore) return
        // Asks for the page after the last loaded one, e.g. page 3 when pageNumber is 2.
        getReissueStudentList(number = pageNumber + 1) { students ->
            studentList.value = studentList.value + students
            pageNumber += 1
            hasMore.value = students.size >= pageSize
        }
    }

    // 获取学生列表
    private fun getReissueStudentList(number: Int, onSuccessCallback: (List<Student>) -> Unit) {
        setRefreshOrLoadingMore(number, true)
        NetworkManager.getInstance().getCourseStudentList(
            courseId,
            number,
            pageSize,
            object : RequestListener<CourseStudentListResponse?> {
                override fun onSuccess(response: CourseStudentListResponse?) {
                    setRefreshOrLoadingMore(number, false)
                    // A null body clears the busy flag but leaves the list and page number
                    // unchanged.
                    response?.let {
                        onSuccessCallback(it.students.map { wrapper -> wrapper.student })
                    }
                }

                override fun onFailure(e: BaseException?, throwable: Throwable?) {
                    // 取消刷新/加载更多状态
                    setRefreshOrLoadingMore(number, false)
                    // Only a BaseException message is shown; a failure carrying only a throwable
                    // ends silently.
                    if (e != null) {
                        ToastUtils.showShort(e.message)
                    }
                }
            })
    }

    // 设置刷新和加载more状态
    private fun setRefreshOrLoadingMore(pageNum: Int, status: Boolean) {
        // Page 1 always means refresh, and any other page means load-more.
        if (pageNum == 1) {
            isRefreshing.value = status
        } else {
            isLoadingMore = status
        }
    }

    // 提交选中学生
    fun postReissueStudents(onSuccessCallback: () -> Unit) {
        isLoading.value = true
        NetworkManager.getInstance().postReissueStudentIdList(
            courseId,
            reissueStudentIdSet.value.toList(),
            object : RequestListener<BaseResponse?> {
                override fun onSuccess(response: BaseResponse?) {
                    ToastUtils.showShort("补发成功")
                    isLoading.value = false
                    onSuccessCallback()
                }

                override fun onFailure(e: BaseException?, throwable: Throwable?) {
                    if (e != null) {
                        ToastUtils.showShort(e.message)
                    }
                    isLoading.value = false
                }
            })
    }

    fun changeOneStudent(student: Student, isAdd: Boolean) {
        if (isAdd) {
            reissueStudentIdSet.value = reissueStudentIdSet.value + student.id
        } else {
            reissueStudentIdSet.value = reissueStudentIdSet.value - student.id
        }
    }

    fun changeAllStudent(isAdd: Boolean) {
        if (isAdd) {
            studentList.value.forEach {
                // Each id is added in its own assignment, emitting a new set per student; ids
                // already chosen stay single because it is a set. Only pages already loaded are
                // covered.
                reissueStudentIdSet.value = reissueStudentIdSet.value + it.id
            }
        } else {
            reissueStudentIdSet.value = setOf()
        }
        isSelectAll.value = !isSelectAll.value
    }
}
