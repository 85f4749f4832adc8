/*
 * Holds the state for picking topics from a book's lessons, either one at a time or as a
 * continuous range from a start topic to an end topic. fetchBookDetail loads the book, pre-checks
 * topics whose ids are in EventStore.chosenTopicIdsParam, and publishes the book through state.
 * Later clicks flip flags directly on the Topic and Lesson objects held inside that state. Because
 * those in-place changes leave the state value unchanged, recompose bumps a separate counter
 * exposed by getRecomposeKey. confirmClick and goToPreview turn the checked topics into homework
 * through HomeworkUtil and hand it to HomeworkManager, reporting progress through isLoading and
 * the loading fields.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseTopic

import android.content.Context

import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.Utils
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.data.event.ChooseTopicState
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.screen.utils.HomeworkUtil
import com.zalbevia.teacher.consts.EventConsts
import com.zalbevia.teacher.manager.EventManager
import com.zalbevia.teacher.manager.HomeworkManager
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.manager.vo.BookSelectResult
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.BookDetailResponse
import com.zalbevia.teacher.response.vo.Lesson
import com.zalbevia.teacher.response.vo.Topic
import com.zalbevia.teacher.utils.ToastUtils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class ChooseTopicViewModel: ViewModel() {
    private val _state = MutableStateFlow(ChooseTopicState())
    val state: StateFlow<ChooseTopicState> = _state

    /**
     * Bumped by recompose after flags are mutated in place; only the fact that its value changes
     * carries meaning, not the number itself.
     */
    private val recomposeKey: MutableStateFlow<Long> = MutableStateFlow(0) // 无效刷新
    private val homeworkManager: HomeworkManager = HomeworkManager.GetInstance()

    /**
     * When true, topic clicks build a range instead of toggling single topics, confirmClick also
     * requires an end point, and the BookSelectedEventV2 post is skipped.
     */
    var isBatch: Boolean = false
    /**
     * Read only in the preview completion callback, which returns its negation.
     */
    var hasBeenPop: Boolean = false


    fun getRecomposeKey(): MutableStateFlow<Long> {
        return recomposeKey
    }

    // 触发重组
    private fun recompose() {
        recomposeKey.value++
    }

    // 获取课本信息
    fun fetchBookDetail(bookId: Int) {
        _state.update {
            it.copy(isLoading = true)
        }

        // On success, loading is cleared first, then the lessons are pre-checked and the book is
        // published with those lessons.
        NetworkManager.getInstance().getBookDetail(bookId, object : RequestListener<BookDetailResponse> {
            override fun onSuccess(response: BookDetailResponse?) {
                _state.update {
                    it.copy(
                        isLoading = false
                    )
                }

                // A missing book or lessons list falls back to an empty list; the result is
                // written back only when the book exists.
                val lessons  = initTopicSelect(response?.book?.lessons ?: ArrayList())

                response?.book?.lessons = lessons

                _state.update {
                    it.copy(
                        book = response?.book
                    )
                }

            }

            override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                _state.update {
                    it.copy(
                        isLoading = false
                    )
                }

                // A failure that carries only a Throwable clears loading without showing a toast.
                if (exception != null) {
                    ToastUtils.showShort(exception.message)
                }
            }
        })
    }

    // 参考选择知识点
    fun initTopicSelect(lessons: ArrayList<Lesson>): ArrayList<Lesson> {
        // Topics are checked when their id is in this set, and each lesson holding a checked topic
        // is expanded. Example: lessons [a, b], [c], [d] with chosen {c} give extendIndexes [1].
        val chosenId = EventStore.chosenTopicIdsParam
        // 选中的课程下标
        val extendIndexes = arrayListOf<Int>()

        lessons.forEachIndexed { lessonIndex, lesson ->
            var selectedLesson = false
            lesson.topics.forEach { topic ->
                topic.nativeIsChecked = chosenId.contains(topic.id)
                if (topic.nativeIsChecked) selectedLesson = true
            }

            if (selectedLesson) extendIndexes.add(lessonIndex)
        }

        // Replaces any previous expansion list instead of merging with it.
        _state.update {
            it.copy(
                extendIndexes = extendIndexes
            )
        }

        return lessons
    }

    // 点击拓展知识点
    fun handleExtends(lessonIndex: Int) {
        // The list from the current state is changed in place and then set on a deep copy, so the
        // flow sees a new state object and emits. Example: [0, 2], tapping lesson 2 leaves [0].
        val extendIndexes = state.value.extendIndexes

        if (extendIndexes.contains(lessonIndex)) {
            extendIndexes.remove(lessonIndex)
        } else {
            extendIndexes.add(lessonIndex)
        }

        _state.update {
            it.deepCopy().apply { this.extendIndexes = extendIndexes }
        }
    }

    // 点击知识点
    fun handleTopicClick(lessonIndex: Int, topicIndex: Int) {
        val lessons = state.value.book?.lessons ?: arrayListOf()
        if (lessons.size <= 0) return

        if (!isBatch) {
            manualSelect(lessonIndex, topicIndex)
            recompose()
            return
        }

        // CLEAN or a finished range starts a new range at the clicked topic. With only a start
        // set, the click becomes the end, unless it lies before the start; in that case the start
        // moves to it.
        when (getCheckStep()) {
            CheckStep.CLEAN, CheckStep.START_END -> {
                batchSelectStart(lessonIndex, topicIndex)
            }

            CheckStep.START -> {
                if (!batchSelectEnd(lessonIndex, topicIndex)) {
                    batchSelectStart(lessonIndex, topicIndex)
                }
            }

            else -> {}
        }


        // Runs only in batch mode, after the range has changed; single toggles leave lesson
        // isChecked untouched.
        setLessonState()
        recompose()
    }

    private fun manualSelect(lessonIndex: Int, topicIndex: Int) {
        val lessons = state.value.book?.lessons ?: return
        if (lessons.isEmpty()) return

        val topic = lessons[lessonIndex].topics[topicIndex]
        topic.nativeIsChecked = !topic.nativeIsChecked
    }

    private fun batchSelectStart(lessonIndex: Int, topicIndex: Int) {
        val lessons = state.value.book?.lessons ?: arrayListOf()
        if (lessons.size <= 0) return

        // Clears every other topic, so afterwards the clicked topic is the only checked one and
        // the only one with selectedPos 1. getCheckStep reads 1 as start, 2 as end and 3 as both.
        lessons.forEachIndexed { i, lesson ->
            lesson.topics.forEachIndexed { j, topic ->
                if (i == lessonIndex && j == topicIndex) {
                    topic.nativeIsChecked = true
                    topic.selectedPos = 1
                } else {
                    topic.nativeIsChecked = false
                    topic.selectedPos = 0
                }
            }
        }
    }

    private fun batchSelectEnd(lessonIndex: Int, topicIndex: Int): Boolean {
        val lessons = state.value.book?.lessons ?: arrayListOf()
        if (lessons.size <= 0) return false

        var startLessonIndex: Int = -1
        var endLessonIndex: Int = -1

        // Walks topics in lesson-then-topic order. Example: lessons [t0, t1], [t2] with start t1:
        // clicking t2 checks t1 and t2, and t2 gets 2. Clicking t0 instead returns false before
        // anything is checked.
        lessons.forEachIndexed { i, lesson ->
            lesson.topics.forEachIndexed { j, topic ->
                val isEndTopic = i == lessonIndex && j == topicIndex

                // The first checked topic is the start left by batchSelectStart; both index
                // variables only act as reached or not-reached flags.
                if (startLessonIndex < 0 && topic.nativeIsChecked) {
                    startLessonIndex = i
                }

                if (startLessonIndex < 0 && isEndTopic) {
                    return false
                }

                if (startLessonIndex >= 0 && endLessonIndex < 0) {
                    topic.nativeIsChecked = true
                    // Every topic inside the range is checked, but only the start keeps a nonzero
                    // marker.
                    topic.selectedPos = if (topic.selectedPos == 1 || topic.selectedPos == 3) 1 else 0

                    if (isEndTopic) {
                        endLessonIndex = i
                        // Clicking the start topic itself gives 3, a one-topic range.
                        topic.selectedPos = if (topic.selectedPos == 1) 3 else 2
                    }
                } else {
                    // Topics before the start and after the end are unchecked.
                    topic.nativeIsChecked = false
                }
            }
        }

        return true
    }

    private fun getCheckStep(): CheckStep {
        val lessons = state.value.book?.lessons ?: arrayListOf()

        if (lessons.size <= 0) return CheckStep.CLEAN

        var hasStart: Boolean = false
        var hasEnd: Boolean = false

        lessons.forEach {
            it.topics.forEach { topic ->
                when(topic.selectedPos) {
                    1 -> hasStart = true
                    2 -> hasEnd = true
                    3 -> {
                        hasStart = true
                        hasEnd = true
                    }
                }
            }
        }

        return when {
            hasStart && hasEnd -> CheckStep.START_END
            hasStart -> CheckStep.START
            // An end without a start also counts as a finished range, so the next click begins a
            // new one.
            hasEnd -> CheckStep.START_END
            else -> CheckStep.CLEAN
        }
    }

    // 设置课程选中状态
    private fun setLessonState() {
        val lessons = state.value.book?.lessons ?: arrayListOf()

        lessons.forEachIndexed {j, lesson ->
             val firstSelected = if (CollectionUtils.isEmpty(lesson.topics)) false else lesson.topics[0].nativeIsChecked
            // A lesson is marked only when its first topic is checked and the previous lesson's
            // last topic is checked too. Lesson 0 is therefore always false. Example: range t1 to
            // t2 above marks lesson 1.
            val isContinuous = if (j!= 0) lessons[j-1].topics.isNotEmpty() && lessons[j-1].topics.last().nativeIsChecked else false
            lesson.isChecked = firstSelected && isContinuous
        }
    }

    // 清除或全选课程
    fun cleanLessonOrSelectAll(lessonIndex: Int, isSelect: Boolean) {
        val lessons = state.value.book?.lessons ?: arrayListOf()
        if (lessons.size <= 0) return

        // Only nativeIsChecked changes; selectedPos markers and lesson isChecked stay as they
        // were.
        val topics = lessons[lessonIndex].topics
        topics.forEach {
            it.nativeIsChecked = isSelect
        }

        recompose()
    }


    // 获取题目和试题的数量
    fun getQuestionCount(): Pair<Int, Int> {
        // Example: two checked topics with 3 and 5 questions give (2, 8).
        val selectedTopic = getSelectedTopicList()

        var questionCount = 0
        selectedTopic.forEach {
            questionCount += it.questionCount
        }

        return (selectedTopic.size to questionCount)
    }

    private fun getSelectedTopicList(): ArrayList<Topic> {
        val lessons = state.value.book?.lessons ?: arrayListOf()

        val selectedTopic = arrayListOf<Topic>()
        if (lessons.isNullOrEmpty()) return selectedTopic
        // Preserves book order, so element 0 is the earliest checked topic.
        lessons.forEach {
            it.topics.forEach { topic ->
                if (topic.nativeIsChecked) selectedTopic.add(topic)
            }
        }

        return selectedTopic
    }

    private fun getSelectedLessonList(): ArrayList<Lesson> {
        val lessons = state.value.book?.lessons ?: arrayListOf()

        val selectedLesson = arrayListOf<Lesson>()
        lessons.forEach {
            if (it.topics.any { it.nativeIsChecked }) {
                selectedLesson.add(it)
            }
        }

        return selectedLesson

    }

    fun confirmClick(onSuccess: () -> Unit) {
        val selectedTopic = getSelectedTopicList()
        if (selectedTopic.isNullOrEmpty()) {
            ToastUtils.showShort("您还未选择任何内容")
            return
        }

        // A range with only a start point cannot be confirmed.
        if (isBatch && getCheckStep() == CheckStep.START) {
            ToastUtils.showShort("请选择结束点")
            return
        }

        _state.update {
            it.copy(isLoading = true)
        }

        // The homework type comes only from the first selected topic.
        val hwType = HomeworkUtil.getHwTypeByTopicType(selectedTopic[0].type)
        HomeworkUtil.getHomework("发布", hwType, selectedTopic.map { it.id }) { success, homework ->
            _state.update {
                it.copy(isLoading = false)
            }

            if (success && homework != null) {
                homework.apply {
                    gradeId = 0
                    // Uses !! on book, relying on the book having been loaded, since the selected
                    // topics came from it.
                    bookId = state.value.book!!.id
                }

                if (homework.topics != null && homework.topics.size > 0) {
                    homework.nativeBookSelectResult = BookSelectResult().also {
                        it.bookName = state.value.book!!.info// 课本名称
                        it.bookLessons = getSelectedLessonList()
                        it.bookPages = getSelectedTopicList()
                    }
                    // The homework is stored before the compatibility check, so it stays in the
                    // manager even when the check fails and onSuccess is skipped.
                    homeworkManager.setHomework(homework)

                    if (!homeworkManager.checkCompatibility()) {
                        ToastUtils.showShort( Utils.getApp().getString(R.string.te_string_id510))
                        return@getHomework
                    }

                    if (!isBatch) {
                        EventManager.GetInstance().post(EventConsts.BookSelectedEventV2())
                    }

                    onSuccess()
                } else {
                    ToastUtils.showShort( Utils.getApp().getString(R.string.te_string_id511))
                }
            }
        }
    }


    /**预览*/
    fun goToPreview(context: Context) {
        val selectedTopic = getSelectedTopicList()

        if (selectedTopic.isNullOrEmpty()) {
            ToastUtils.showShort("您还未选择任何内容")
            return
        }

        // Progress starts at 0 and is updated by the progress callback until the completion
        // callback clears all three fields.
        _state.update {
            it.copy(
                isLoading = true,
                loadingProgress = 0f,
                loadingTitle = "预览资源下载中"
            )
        }

        val hwType = HomeworkUtil.getHwTypeByTopicType(selectedTopic[0].type)
        HomeworkUtil.getHomework("预览", hwType, selectedTopic.map { it.id }) { success, homework ->
            if (!success) {
                _state.update {
                    it.copy(isLoading = false, loadingProgress = null, loadingTitle = null)
                }
                return@getHomework
            }

            // Uses the shared HomeworkManager instance, the same one confirmClick uses.
            HomeworkManager.GetInstance().setHomework(homework)
            HomeworkUtil.previewHomeWork(context, { isSuccess ->
                _state.update {
                    it.copy(
                        isLoading = false,
                        loadingProgress = null,
                        loadingTitle = null
                    )
                }

                // This Boolean, the negation of hasBeenPop, is the lambda's result passed back to
                // previewHomeWork.
                !hasBeenPop
            }, { progress ->
                _state.update {
                    it.copy(
                        loadingProgress = progress
                    )
                }
            })

        }

    }



    fun getTopicIcon(topicType: Byte): Int {
        // Types 1, 6 and 7 share one icon, and any unlisted type falls back to the choice icon.
        return when(topicType.toInt()) {
            1,6,7 -> R.drawable.ic_gendu
            2 -> R.drawable.ic_peiyin
            3 -> R.drawable.ic_clickread
            else -> R.drawable.ic_choice
        }
    }

}
