/*
 * Loads the steps of the event held in EventStore, keeps one EventTask per step, and syncs each
 * task's book and topics with the server through NetworkManager callbacks. After a refresh it
 * selects a task, and it only fetches that task's topics when the step reports content but has no
 * topics loaded. Local deletions change the EventTask in place and set isCurTaskUnSave, so
 * saveCurTaskIfNeeded must run before the selection moves; it either uploads the task or clears
 * the step. Because tasks are changed in place rather than replaced, recomposeKey is bumped to
 * redraw, and the event's hasContentDays is recomputed after content changes.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import android.content.Context
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.lifecycle.ViewModel
import com.zalbevia.teacher.compose.data.conveter.topicVoToTopic
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.data.event.EventTask
import com.zalbevia.teacher.compose.data.event.Step
import com.zalbevia.teacher.compose.data.event.Topic
import com.zalbevia.teacher.compose.data.response.EventDetailResponseKt
import com.zalbevia.teacher.compose.data.response.StepResponse
import com.zalbevia.teacher.compose.ui.components.SwipeValue
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.screen.utils.HomeworkUtil
import com.zalbevia.teacher.manager.HomeworkManager
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.vo.Task
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.teacher.utils.ToastUtils
import kotlinx.coroutines.flow.MutableStateFlow

@OptIn(ExperimentalMaterialApi::class)
class EventTaskViewModel : ViewModel() {
    /**
     * Set by local edits (deleteAll, deleteSelectedQuestion) and cleared when the server save or
     * clear succeeds, or when a refresh rebuilds the tasks and discards the local edits.
     */
    internal var isCurTaskUnSave = false                            // 标记当前任务是否未保存

    /**
     * Read through .value each time, so the current event is used; getEventDetail needs its id to
     * be non-null, and genHasContentDays writes hasContentDays back into it.
     */
    private val curEvent = EventStore.curEvent                      // 当前 event


    val selectedIdx: MutableStateFlow<Int> = MutableStateFlow(0)    // 选中的索引
    val isLoading = MutableStateFlow(false)                    // loading 状态
    val loadingProgress = MutableStateFlow<Float?>(null)       // loading进度
    val loadingTitle = MutableStateFlow<String?>(null)         // loading提示文字

    val tasks = MutableStateFlow<List<EventTask>>(listOf())         // 任务列表
    /**
     * Incremented by recompose(); changing fields of an EventTask does not make the tasks flow
     * emit, so observers watch this counter to redraw.
     */
    val recomposeKey = MutableStateFlow<Long>(0)                    // 用于触发重组

    /**
     * Keyed by question id so a question row gets the same SwipeableState across recompositions;
     * entries are only ever added.
     */
    private val swipeStateMap = mutableMapOf<Int, SwipeableState<SwipeValue>>()
    init {
        // 初始话时需要刷新一次
        refreshTasks()
    }

    /**
     * Nothing in this class sets it; goToPreview's finish callback returns its negation.
     */
    var hasBeenPop = false

    private fun refreshTasks() = getEventDetail { eventDetail ->
        val steps = eventDetail.steps!!

        // The rebuilt tasks no longer hold the local edits, so there is nothing left to save.
        isCurTaskUnSave = false
        initTasks(steps)

        if (steps.isNotEmpty()) {
            // A stale index is clamped, e.g. selectedIdx 5 with 3 steps selects 2; since the
            // unsaved flag was just cleared, selectTask runs its body at once without a save
            // request.
            selectTask(selectedIdx.value.coerceIn(0, steps.size - 1))
        }
    }

    private fun initTasks(steps: List<Step>) {
        // Topics start empty and hasContent comes from the server's taskCount, so the topics of a
        // step are only loaded when selectTask fetches them; idx is the step's position in the
        // list.
        tasks.value = steps.mapIndexed { index, step -> EventTask(stepId = step.id, idx = index, hasContent = step.taskCount > 0) }

        genHasContentDays()
    }

    fun selectTask(idx: Int) = saveCurTaskIfNeeded {
        selectedIdx.value = idx

        // Throws IndexOutOfBoundsException if idx is outside tasks; refreshTasks keeps the
        // selectedIdx within the rebuilt step list before passing it.
        val task = tasks.value[idx]

        // Steps without content, or whose topics are already loaded, skip the request.
        if (task.hasContent && task.topics.isEmpty()) {
            getStepDetail(task.stepId) { taskVo ->
                updateTaskByTaskVo(task, taskVo)
                recompose()
            }
        }
    }

    private fun getEventDetail(successCallBack: (event: Event) -> Unit) {
        isLoading.value = true

        // A successful call with a null body skips the callback but still clears the loading
        // state.
        NetworkManager.getInstance().getEventDetailV2(curEvent.value.id!!, object : RequestListener<EventDetailResponseKt> {
            override fun onSuccess(eventDetailResponse: EventDetailResponseKt?) {
                if (eventDetailResponse != null) {
                    successCallBack(eventDetailResponse.event)
                }
                isLoading.value = false
            }

            override fun onFailure(e: BaseException?, throwable: Throwable?) {
                ToastUtils.showShort("服务器错误: ${e?.message}")
                isLoading.value = false
            }
        })
    }

    private fun getStepDetail(stepId: Long, successCallBack: (step: Task) -> Unit) {
        isLoading.value = true

        NetworkManager.getInstance().getStep(stepId, object : RequestListener<StepResponse> {
            override fun onSuccess(data: StepResponse?) {
                if (data != null) {
                    // Only the first entry of taskList is used; an empty list throws.
                    val task = data.step.taskList[0]
                    successCallBack(task)
                }
                isLoading.value = false
            }

            override fun onFailure(e: BaseException?, throwable: Throwable?) {
                ToastUtils.showShort("服务器错误: ${e?.message}")
                isLoading.value = false
            }
        })
    }

    /**
     * Takes the book selection left in HomeworkManager and uploads it for the selected task; if
     * either the topics or the book id is missing, nothing is sent.
     */
    fun selectBookCallback() {
        if (tasks.value.isEmpty()) {
            return
        }

        val (topics, bookId) = getSelectBookResult()

        if (topics != null && bookId != null) {
            val task = tasks.value[selectedIdx.value]

            createOrUpdateTask(
                stepId = task.stepId,
                taskId = task.id,
                bookId = bookId!!,
                topics = topics!!
            ) { // success callback
                updateTaskByTaskVo(task, it)
                recompose()
            }
        }
    }

    /**
     * 批量导入后刷新任务列表
     */
    fun batchImportCallback() {
        EventStore.hasBatchImport = false
        refreshTasks()
    }

    /**
     * 从 HomeworkManager 中获取选书学习数据
     */
    private fun getSelectBookResult(): Pair<List<Topic>?, Int?> {

        val homework = HomeworkManager.GetInstance().homework
        val homeworkTopics = homework?.topics

        // Null when there is no homework or it has no topic list; the caller then does nothing.
        val topics = if (homework != null && homeworkTopics != null) {
            homeworkTopics.map { topicVoToTopic(it) }
        } else null

        return Pair(topics, homework?.bookId)
    }

    private fun createOrUpdateTask(
        stepId: Long,
        taskId: Long?,
        bookId: Int,
        topics: List<Topic>,
        successCallBack: (task: Task) -> Unit
    ) {
        // Topics and their questions are flattened into two id lists, e.g. topics A with questions
        // [1,2] and B with [3] give topicIds [A,B] and questionIds [1,2,3].
        val topicIds = topics.map { it.id }
        val questionIds = mutableListOf<Int>()
        topics.forEach { topic ->
            topic.questions.forEach { question ->
                questionIds.add(question.id)
            }
        }

        isLoading.value = true

        NetworkManager.getInstance().createOrUpdateTask(stepId, taskId, bookId, topicIds, questionIds, object : RequestListener<StepResponse> {
            override fun onSuccess(data: StepResponse?) {
                if (data != null) {
                    val task = data.step.taskList[0]
                    // The flag is cleared before the callback, so code that runs from the callback
                    // already sees the task as saved.
                    isCurTaskUnSave = false
                    successCallBack(task)
                }
                isLoading.value = false
            }

            override fun onFailure(e: BaseException?, throwable: Throwable?) {
                ToastUtils.showShort("服务器错误: ${e?.message}")
                isLoading.value = false
            }
        })
    }

    private fun clearStepTask(stepId: Long, onSuccess: () -> Unit) {
        isLoading.value = true

        NetworkManager.getInstance().clearStepTask(stepId, object : RequestListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse?) {
                // The response body is ignored; any success counts as the step being cleared.
                onSuccess.invoke()
                isCurTaskUnSave = false
                isLoading.value = false
            }

            override fun onFailure(e: BaseException?, throwable: Throwable?) {
                ToastUtils.showShort("服务器错误: ${e?.message}")
                isLoading.value = false
            }
        })
    }

    /**
     * With no unsaved edits onSuccess runs straight away; otherwise it runs only after the server
     * accepts the upload or clear, so on failure the caller's action (such as changing selection)
     * does not happen and the flag stays set.
     */
    fun saveCurTaskIfNeeded(onSuccess: () -> Unit) {
        if (!isCurTaskUnSave) {
            onSuccess()
            return
        }

        val task = tasks.value[selectedIdx.value]
        if (task.topics.isNotEmpty() && task.bookId != null) {
            createOrUpdateTask(
                stepId = task.stepId,
                taskId = task.id,
                bookId = task.bookId!!,
                topics = task.topics
            ) { // success callback
                updateTaskByTaskVo(task, it)
                recompose()
                onSuccess()
            }

        } else {
            // Reached after all content was deleted; once the server clears the step, the local
            // id, topics and book are reset to match.
            clearStepTask(
                stepId = task.stepId,
                onSuccess = {
                    task.id = null
                    task.topics = emptyList()
                    task.bookId = null
                    onSuccess()
                }
            )
        }
    }

    /**
     * True only when every step has content; an empty task list also returns true.
     */
    fun checkTaskSettingReady(): Boolean {
        tasks.value.forEach {
            if (!it.hasContent) {
                return false
            }
        }

        return true
    }

    internal fun updateTaskByTaskVo(task: EventTask, taskVo: Task) {
        // Null if the finish config, its homework or its topics are missing, in which case the
        // task is left unchanged.
        val topics = taskVo.finishConfig?.homework?.topics?.map { topicVoToTopic(it) }

        if (topics != null) {
            task.id = taskVo.id
            task.topics = topics
            task.bookId = taskVo.finishConfig.homework.bookId
            task.bookName = taskVo.finishConfig.homework.bookName
            task.hasContent = topics.isNotEmpty()
        }
    }

    internal fun recompose() {
        recomposeKey.value += 1
    }

    fun deleteAll() {
        val task = tasks.value[selectedIdx.value]

        task.bookId = null
        task.topics = emptyList()
        // Always false here because topics were just emptied; days are recomputed below.
        task.hasContent = task.topics.isNotEmpty()

        isCurTaskUnSave = true

        genHasContentDays()
    }

    fun deleteSelectedQuestion(curDeleteQuestionId: Int) {
        val task = tasks.value[selectedIdx.value]


        // Deleting question 7 from topics A[7,8] and B[7] leaves A[8] and B[], and B is then
        // dropped by the next line.
        task.topics.forEach { topic ->
            topic.questions = topic.questions.filter {
                curDeleteQuestionId != it.id
            }
        }
        task.topics = task.topics.filterNot { it.questions.isEmpty() }   // 去掉下面全是空的 topic

        task.hasContent = task.topics.isNotEmpty()

        isCurTaskUnSave = true

        genHasContentDays()
    }

    /**
     * The first call for an id creates a state starting at SwipeValue.Default; later calls return
     * that same instance.
     */
    fun getUniqueSwipeState(questionId: Int): SwipeableState<SwipeValue> {
        return if (swipeStateMap.contains(questionId)) {
            swipeStateMap[questionId]!!
        } else {
            val swipeableState = SwipeableState(initialValue = SwipeValue.Default)
            swipeStateMap[questionId] = swipeableState
            swipeableState
        }
    }

    /**
     * Only a checked box is stored; unchecking writes nothing, so once set it stays true through
     * this method.
     */
    fun setNoWaringCheckedStatus(context: Context, isChecked: Boolean) {
        if (isChecked) {
            DataUtils.SetPreference(
                context,
                "com_tiantian_student_perpetual",
                "EVENT_SHOW_ADD_CONFIRM_WARNING",
                true
            )
        }
    }

    fun isNoWarningChecked(context: Context): Boolean {
        return DataUtils.GetPreference(
            context,
            "com_tiantian_student_perpetual",
            "EVENT_SHOW_ADD_CONFIRM_WARNING",
            false
        )
    }

    private fun genHasContentDays() {
        // Day numbers are 1-based: tasks at idx 0 and 2 with content give [1, 3].
        curEvent.value.hasContentDays = tasks.value.filter { it.hasContent }
            .map { it.idx + 1 }
    }

    fun goToPreview(context: Context) {
        val task = tasks.value[selectedIdx.value]
        val backupQuestions = mutableListOf<Int>()
        task.topics.forEach {
            it.questions.forEach {
                backupQuestions.add(it.id)
            }
        }

        isLoading.value = true
        loadingProgress.value = 0f
        loadingTitle.value = "预览资源下载中"

        // The homework type comes from the first topic's type, so the selected task needs at least
        // one topic or the index access throws.
        HomeworkUtil.getHomework(
            "预览",
            HomeworkUtil.getHwTypeByTopicType(task.topics[0].type),
            task.topics.map { it.id },
            null,
            backupQuestions,
            onFinish = { isSuccess, homework ->
                if (isSuccess) {
                    // Replaces the homework held in HomeworkManager, the same slot
                    // getSelectBookResult reads.
                    HomeworkManager.GetInstance().homework = homework
                    // The finish callback resets all three loading flows and returns the negation
                    // of hasBeenPop; progress updates are forwarded to loadingProgress.
                    HomeworkUtil.previewHomeWork(
                        context,
                        finishCallback = {
                            isLoading.value = false
                            loadingProgress.value = null
                            loadingTitle.value = null
                            return@previewHomeWork !hasBeenPop
                        },
                        progressCallback = { progress ->
                            loadingProgress.value = progress
                        }
                    )
                } else {
                    // A failed download resets the same three loading flows as the finish
                    // callback.
                    isLoading.value = false
                    loadingProgress.value = null
                    loadingTitle.value = null
                }
            }
        )
    }
}
