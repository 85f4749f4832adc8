/*
 * Holds the Compose state for a scheduled-publish switch, a scheduled-republish switch and their
 * time values, and passes each change to an optional listener. Each state field is watched by its
 * own flow, collected in the lifecycle scope of the owner given to the constructor, so listeners
 * stop being called when that scope ends. The two toggle methods keep the two switches from being
 * on at the same time.
 */
package com.zalbevia.teacher.compose.ui.appointAndRepublish

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalbevia.teacher.listener.CommonLambda
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 定时再发状态管理器
 *
 */
class AppointAndRepublishStateHolder(context: LifecycleOwner) {
    /**
     * 是否开启定时发布
     */
    var isAppointOpen by mutableStateOf(false)

    /**
     * 定时发布开关变化回调
     */
    var onAppointOpenChanged by mutableStateOf<CommonLambda.RunnableWithBoolean?>(null)

    /**
     * 定时发布时间
     */
    var appointTime by mutableStateOf(0L)

    /**
     * 定时发布时间变化回调
     */
    var onAppointTimeChanged by mutableStateOf<CommonLambda.RunnableWithLong?>(null)

    /**
     * 是否开启定时再发
     */
    var isRepublishOpen by mutableStateOf(false)

    /**
     * 定时再发开关变化回调
     */
    var onRepublishOpenChanged by mutableStateOf<CommonLambda.RunnableWithBoolean?>(null)

    /**
     * 再发开始时间
     */
    var republishStartDate by mutableStateOf(0L)

    /**
     * 再发开始时间变化回调
     */
    var onRepublishStartDateChanged by mutableStateOf<CommonLambda.RunnableWithLong?>(null)

    /**
     * 再发结束时间
     */
    var republishEndDate by mutableStateOf(0L)

    /**
     * 再发结束时间变化回调
     */
    var onRepublishEndDateChanged by mutableStateOf<CommonLambda.RunnableWithLong?>(null)

    /**
     * 再发时间
     */
    var republishTime by mutableStateOf(0L)

    /**
     * 再发时间变化回调
     */
    var onRepublishTimeChanged by mutableStateOf<CommonLambda.RunnableWithLong?>(null)

    init {
        // snapshotFlow emits the current value, then each new value that differs from the last.
        // The callback field is read when a value arrives, so a listener assigned after
        // construction still gets later changes.
        snapshotFlow { isAppointOpen }.onEach {
            onAppointOpenChanged?.invoke(it)
        }.launchIn(context.lifecycleScope)
        snapshotFlow { appointTime }.onEach {
            onAppointTimeChanged?.invoke(it)
        }.launchIn(context.lifecycleScope)
        snapshotFlow { isRepublishOpen }.onEach {
            onRepublishOpenChanged?.invoke(it)
        }.launchIn(context.lifecycleScope)
        snapshotFlow { republishStartDate }.onEach {
            onRepublishStartDateChanged?.invoke(it)
        }.launchIn(context.lifecycleScope)
        snapshotFlow { republishEndDate }.onEach {
            onRepublishEndDateChanged?.invoke(it)
        }.launchIn(context.lifecycleScope)
        snapshotFlow { republishTime }.onEach {
            onRepublishTimeChanged?.invoke(it)
        }.launchIn(context.lifecycleScope)
    }

    /**
     * 更新定时发布开关
     */
    fun updateAppointOpen() {
        isAppointOpen = !isAppointOpen
        // If turning appoint on finds republish already on, republish is switched off. For
        // example, appoint false and republish true becomes appoint true and republish false.
        // Turning appoint off leaves republish unchanged.
        if (isAppointOpen && isRepublishOpen)
            isRepublishOpen = !isRepublishOpen
    }

    /**
     * 更新定时再发开关
     */
    fun updateRepublishOpen() {
        isRepublishOpen = !isRepublishOpen
        // This is the reverse of the rule above: turning republish on clears appoint. Assigning
        // the fields directly skips this rule.
        if (isAppointOpen && isRepublishOpen) isAppointOpen = !isAppointOpen
    }
}
