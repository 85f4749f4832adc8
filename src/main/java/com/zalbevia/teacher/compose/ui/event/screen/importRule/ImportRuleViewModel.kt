/*
 * Holds the form state for an import rule on the current event and sends it to the server as a
 * quick-create task. At start the topic and question counts come from the topics held by
 * HomeworkManager, and the end day comes from the event's dayAmount. fetchTopicCount can then
 * replace those counts with server totals, and the UI edits fields through updateRuleState.
 * saveQuickTaskAndJump checks the rule, posts it and, only on success, navigates to the task
 * screen. Both flows read EventStore.curEvent.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.lifecycle.ViewModel
import androidx.navigation.NavController

import com.zalbevia.teacher.compose.data.event.ImportRuleState
import com.zalbevia.teacher.compose.data.event.ImportRuleType
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.manager.HomeworkManager
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.EventQuickCreateInfoResponse
import com.zalbevia.teacher.utils.ToastUtils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class ImportRuleViewModel() : ViewModel() {

    private val networkManager = NetworkManager.getInstance()
    private val homeworkManager = HomeworkManager.GetInstance()

    /**
     * The UI reads this flow and changes it only through updateRuleState, the init block and the
     * fetchTopicCount callback.
     */
    private val _state = MutableStateFlow(ImportRuleState())
    val state: StateFlow<ImportRuleState> get() = _state

    /**
     * True only while postQuickCreateTask is in flight.
     */
    private val _loadingState = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> get() = _loadingState

    init {
        // With no topics the map is empty, so both counts fall back to 0; a null dayAmount makes
        // the end day 1.
        val topicCountMap = getTopicCount()
        _state.update {
            it.copy(
                topicCount = topicCountMap["topicCount"] ?: 0,
                questionCount = topicCountMap["questionCount"] ?: 0,
                importToDay = EventStore.curEvent.value.formConfig.formDailyStepConfig.dayAmount ?: 1
            )
        }
    }

    /**
     * Each null argument keeps the current value, so a caller can change one field at a time; for
     * that reason no field can be cleared to null here.
     */
    fun updateRuleState(
        topicCount: Int? = null,
        questionCount: Int? = null,
        importFromDay: Int? = null,
        importToDay: Int? = null,
        importRuleType: ImportRuleType? = null,
        importPerCount: Int? = null
    ) {
        _state.update {
            it.copy(
                topicCount = topicCount ?: it.topicCount,
                questionCount = questionCount ?: it.questionCount,
                importFromDay = importFromDay ?: it.importFromDay,
                importToDay = importToDay ?: it.importToDay,
                importRuleType = importRuleType ?: it.importRuleType,
                importPerCount = importPerCount ?: it.importPerCount
            )
        }
    }

    /**
     * Adds up questionCount over all topics: three topics holding 2, 5 and 0 questions give
     * topicCount 3 and questionCount 7. An empty list returns an empty map, not zeros.
     */
    private fun getTopicCount(): HashMap<String, Int> {
        val result = hashMapOf<String, Int>()
        val topics = homeworkManager.homework.topics ?: ArrayList()
        if (topics.size <= 0) return result
        result["topicCount"] = topics.size
        result["questionCount"] = 0
        for (topic in topics) {
            result["questionCount"] = result["questionCount"]!! + topic.questionCount
        }
        return result
    }

    fun fetchTopicCount() {
        val topics = homeworkManager.homework.topics ?: ArrayList()
        if (topics.size <= 0) return
        // Sends the ids of the first and last topics as the range, and the response totals
        // overwrite both counts; a null response sets both to 0.
        networkManager.getEventQuickCreateInfo(
            topics[0].id,
            topics[topics.size - 1].id,
            object : RequestListener<EventQuickCreateInfoResponse> {
                override fun onSuccess(response: EventQuickCreateInfoResponse?) {
                    _state.update {
                        it.copy(
                            topicCount = response?.totalTopicCount ?: 0,
                            questionCount = response?.totalQuestionCount ?: 0
                        )
                    }
                }

                override fun onFailure(
                    exception: BaseException?,
                    throwable: Throwable?
                ) {
                    // The counts keep their previous values on failure.
                    networkManager.handleNetworkFailure(exception, throwable)
                }
            })
    }

    private fun createQuickTask(
        onSuccess: () -> Unit
    ) {
        // The values are read once, so the checks and the request use the same snapshot, apart
        // from importRuleType, which is read when the request is built.
        val importFromDay = state.value.importFromDay
        val importToDay = state.value.importToDay
        val importPerCount = state.value.importPerCount
        val topicCount = state.value.topicCount
        val dayAmount = EventStore.curEvent.value.formConfig.formDailyStepConfig.dayAmount ?: 1
        // Each failed check shows a toast and stops; for example, from day 3 to day 2 fails here.
        if (importToDay < importFromDay) return ToastUtils.showShort("\u7ed3\u675f\u6253\u5361\u5e8f\u53f7\u5e94\u8be5\u5927\u4e8e\u5f00\u59cb\u6253\u5361\u5e8f\u53f7")
        if (importToDay > dayAmount || importFromDay > dayAmount) return ToastUtils.showShort("\u6253\u5361\u5e8f\u53f7\u4e0d\u80fd\u5927\u4e8e\u6d3b\u52a8\u5929\u6570")
        // Days 2 to 5 at 3 per day need (5 - 2 + 1) * 3 = 12 topics, so a topicCount of 10 is
        // rejected.
        if ((importToDay - importFromDay + 1) * importPerCount > topicCount) return ToastUtils.showShort("\u6240\u9009\u9898\u76ee\u8fc7\u5c11\u65e0\u6cd5\u6ee1\u8db3\u8be5\u5206\u914d\u89c4\u5219")
        val topics = homeworkManager.homework.topics ?: ArrayList()
        if (topics.size <= 0) return
        // A missing event id ends the call with no message and no request.
        if (EventStore.curEvent.value.id == null) return
        // Loading is set only once the request is sent, so the early returns above leave it off.
        _loadingState.update { true }
        networkManager.postQuickCreateTask(
            topics[0].id,
            topics[topics.size - 1].id,
            EventStore.curEvent.value.id!!,
            importFromDay,
            importToDay,
            state.value.importRuleType.value,
            importPerCount,
            object : RequestListener<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    // Loading is cleared before the callback runs, and the failure path below
                    // clears it too, so no outcome leaves the spinner on.
                    _loadingState.update { false }
                    onSuccess.invoke()
                }

                override fun onFailure(
                    exception: BaseException?,
                    throwable: Throwable?
                ) {
                    _loadingState.update { false }
                    networkManager.handleNetworkFailure(exception, throwable)
                }
            })
    }

    /**
     * Navigation happens only inside the success callback; a failed check or request leaves the
     * screen as it is.
     */
    fun saveQuickTaskAndJump(navController: NavController) {
        createQuickTask {
            // Return to the task screen if it is on the back stack, otherwise open it.
            val popBackSuccess = navController.popBackStack(route = Screen.EventTask.route, inclusive = false)
            if (popBackSuccess) {
                // The flag is set only when an existing task screen is reached by popping back.
                EventStore.hasBatchImport = true
            }
            if (!popBackSuccess) {
                navController.navigate(Screen.EventTask.route) {
                    // popUpTo is not inclusive here, so EventInfo stays on the stack and screens
                    // above it are removed before the task screen opens.
                    popUpTo(Screen.EventInfo.route)
                }
            }
        }
    }
}
