/*
 * Backs an account-switching screen by holding the stored login accounts as Compose state and
 * handling checking, removing, switching and adding accounts. On creation it seeds the stored list
 * from the loaded profiles when the list is empty, refreshes the current account's entry, and only
 * then reads the list into accounts. isCurAccount compares an account against the in-memory
 * teacher or student profile chosen by getUserRole, and both removeAccount and switchAccount rely
 * on it. Switching or adding clears the React Native host before another screen starts.
 */
package com.zalbevia.student.compose.ui.accounts

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.ReactApplication
import com.zalbevia.common.SelectRoleActivity
import com.zalbevia.student.activity.TabActivity
import com.zalbevia.student.compose.ui.moerduo.MoErDuoStore
import com.zalbevia.student.manager.NetworkManager
import com.zalbevia.student.manager.StudentManager
import com.zalbevia.student.manager.vo.Account
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.LoginResponse
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.util.UserUtil

class AccountListViewModel : ViewModel() {

    /**
     * Compose observable state, so every reassignment recomposes its readers; changes go through
     * UserUtil, and the list it returns is assigned back here.
     */
    var accounts by mutableStateOf(listOf<Account>())

    init {
        // Seeding and refreshing both write to UserUtil's store first, so the read on the last
        // step sees both changes.
        if (UserUtil.getLoginAccounts().isEmpty()) {
            initAccountsFromOld()
        }
        makeSureCurAccountUpdated()
        accounts = UserUtil.getLoginAccounts()
    }

    /**
     * Returns true only when the account id equals the id of the profile already loaded in memory,
     * and false when no profile is loaded. A role of 2 checks the teacher profile and any other
     * value checks the student profile. For example, with role 1 and a loaded student id of 42,
     * only an account whose id is 42L matches.
     */
    fun isCurAccount(account: Account): Boolean {
        when (UserUtil.getUserRole()) {
            2 -> {
                TeacherManager.GetInstance().teacherInfoResponse?.teacher?.let {
                    if (account.id == it.id.toLong()) {
                        return true
                    }
                }
            }
            else -> {
                StudentManager.GetInstance().studentInfoResponse?.student?.let {
                    if (account.id == it.id.toLong()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun removeAccount(context: Context, account: Account) {
        // Student accounts also get a server logout with their own token. Its result is only
        // logged, and local removal goes ahead without waiting for it.
        if ("Student" == account.role) {
            NetworkManager.getInstance().logout(
                "custom_config_id_1",
                account.token,
                object : RequestListener<LoginResponse> {
                    override fun onSuccess(result: LoginResponse) {
                        Log.i("AccountListViewModel", "onSuccess logout success...")
                    }

                    override fun onFailure(ex: BaseException?, e: Throwable) {
                        Log.i("AccountListViewModel", "onSuccess logout failure...")
                    }
                }
            )
        }
        // Removal comes before the current-account check, which still works because isCurAccount
        // reads the in-memory profile and not the stored list. Removing the current account then
        // quits to role selection.
        accounts = UserUtil.removeAccountById(account.id)
        if (isCurAccount(account)) {
            when (UserUtil.getUserRole()) {
                1 -> {
                    SelectRoleActivity.QuitFromStudent(context)
                }
                else -> {
                    SelectRoleActivity.QuitFromTeacher(context)
                }
            }
        }
    }

    fun switchAccount(context: Context, account: Account) {
        // Choosing the account already in use only shows a short toast.
        if (isCurAccount(account)) {
            ToastUtils.showShort("已经是当前账号")
            return
        }

        Log.e("##############", "清理reactNativeHost缓存")
        (Utils.getApp() as ReactApplication).reactNativeHost.clear()
        // The role string picks which manager receives the stored token and which tab screen
        // starts without back navigation. Any role other than Student takes the teacher path.
        if ("Student" == account.role) {
            StudentManager.GetInstance(context).setToken(account.id.toInt(), account.token)
            TabActivity.startNoBack(context)
        } else {
            TeacherManager.GetInstance(context).setToken(account.id.toInt(), account.token)
            com.zalbevia.teacher.activity.TabActivity.startNoBack(context)
        }

        // Playback state is reset after the new screen has been started.
        MoErDuoStore.clearCurPlayState()
    }

    fun jumpToAddAccount(context: Context) {
        Log.e("##############", "清理reactNativeHost缓存")
        (Utils.getApp() as ReactApplication).reactNativeHost.clear()
        SelectRoleActivity.StartWithBack(context)
    }
}
