/*
 * Builds Account records from the student and teacher profiles held in memory and writes them into
 * UserUtil's stored account list. initAccountsFromOld seeds the list, and
 * makeSureCurAccountUpdated refreshes the entry for the active role. Both catch and log any
 * exception, so the view model's creation continues.
 */
package com.zalbevia.student.compose.ui.accounts

import android.util.Log
import com.blankj.utilcode.util.Utils
import com.zalbevia.student.manager.StudentManager
import com.zalbevia.student.manager.vo.Account
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.util.UserUtil

private const val TAG = "AccountListViewModel"

/**
 * Adds the student account before the teacher one. Each is added only when that profile is loaded,
 * so the list can end with zero, one or two entries.
 */
fun initAccountsFromOld() {
    try {
        getCurStudentAccount()?.let {
            UserUtil.addAccount(it)
        }

        getCurTeacherAccount()?.let {
            UserUtil.addAccount(it)
        }
    } catch (e: java.lang.Exception) {
        Log.e(TAG, "initAccountsFromOld error: ${e.message}")
    }
}

fun getCurStudentAccount(): Account? {
    val studentManager = StudentManager.GetInstance(Utils.getApp())
    // Yields null when no student profile is loaded. A null portrait url becomes an empty string,
    // and the token comes from the manager, not the profile.
    val student = studentManager.studentInfoResponse?.student?.run {
        Account(
            this.id.toLong(),
            this.name,
            this.portraitUrl ?: "",
            "Student",
            StudentManager.GetInstance().getToken(),
            this.sex.toInt(),
            this.mobile,
        )
    }
    return student
}

fun getCurTeacherAccount(): Account? {
    val teacherManager = TeacherManager.GetInstance(Utils.getApp())
    // Mirrors the student case with the teacher profile and the role string Teacher, which the
    // view model handles through its non-Student branches.
    val teacher = teacherManager.teacherInfoResponse?.teacher?.run {
        Account(
            this.id.toLong(),
            this.name,
            this.portraitUrl ?: "",
            "Teacher",
            TeacherManager.GetInstance().getToken(),
            this.sex.toInt(),
            this.mobile
        )
    }
    return teacher
}

fun makeSureCurAccountUpdated() {
    try {
        // Role 1 picks the student profile and any other value the teacher one; a null account
        // leaves the store untouched.
        val account = when(UserUtil.getUserRole()) {
            1 -> {
                getCurStudentAccount()
            }
            else -> {
                getCurTeacherAccount()
            }
        }
        account?.let { UserUtil.updateAccount(it) }
    } catch (e: java.lang.Exception) {
        Log.e(TAG, "makeSureCurAccountUpdated error: ${e.message}")
    }
}
