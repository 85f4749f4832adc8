/*
 * Wraps blankj PermissionUtils so that callers name permission groups and get one SimpleCallback
 * answer. The answer is granted at once, denied when there is no activity, or the result of the
 * system prompt.
 */
package com.zalbevia.common.helper.PermisionHelper

import android.app.Activity
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils

/**
 * Asks for permission groups (the PermissionConstants names: CAMERA, STORAGE, MICROPHONE, ...)
 * with a short note of what they are used for.
 */
object PermissionHelper {

    /**
     * Granted groups call back onGranted at once. Otherwise the note is shown and the system asks;
     * the answer comes back through the callback. Without an activity nothing can be asked and the
     * request counts as denied.
     */
    fun request(activity: Activity?, explain: String?, callback: PermissionUtils.SimpleCallback?, vararg groups: String) {
        // A finishing activity counts as no activity; the callback, which may be null, gets
        // onDenied.
        if (activity == null || activity.isFinishing) {
            callback?.onDenied()
            return
        }
        // Each group expands to its manifest permissions, and nothing is asked only when all of
        // them are granted. So with CAMERA granted and MICROPHONE not, both groups are requested.
        val permissions = groups.flatMap { PermissionConstants.getPermissions(it).asList() }
        if (PermissionUtils.isGranted(*permissions.toTypedArray())) {
            callback?.onGranted()
            return
        }
        if (!explain.isNullOrEmpty()) {
            ToastUtils.showLong(explain)
        }
        PermissionUtils.permission(*groups)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    callback?.onGranted()
                }

                override fun onDenied() {
                    callback?.onDenied()
                }
            })
            .request()
    }
}
