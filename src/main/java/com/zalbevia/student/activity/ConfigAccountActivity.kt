/*
 * Shows the account-and-security screen with a change-password row and a deactivate-account row,
 * and runs the first step of a password change. initView styles both rows through updateItem and
 * wires their clicks. The password row calls changeStudentPassword, which finds the student's
 * phone number in cached student info. It then either reopens the SMS-code screen while countdown
 * id 1 is running, or asks the server to send a code. Success, or a solved captcha after a 100013
 * failure, starts that countdown and opens SendSmsCodeActivity.
 */
package com.zalbevia.student.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.zalbevia.student.R
import com.zalbevia.student.activity.account.CountDownManager
import com.zalbevia.student.activity.account.SendSmsCodeActivity
import com.zalbevia.student.compose.ui.deleteaccount.DeleteAccountActivity
import com.zalbevia.student.manager.StudentManager
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.BaseResponse
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.StudentInfoResponse
import com.zalbevia.student.response.vo.Account
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.student.utils.ToastUtils
import com.zalbevia.student.view.CaptchaDialog
import org.apache.commons.lang.StringUtils

class ConfigAccountActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_account)
        initView()
    }

    private fun initView() {
        addBackBtn()
        setTitle("账号与安全")

        val changeText = Utils.getApp().getString(R.string.st_string_id124)
        updateItem(R.id.config_changepwd, changeText)
        updateItem(R.id.sign_out_account, "注销账号")
        findViewById<View>(R.id.sign_out_account).setOnClickListener {
            DeleteAccountActivity.start(mActivity)
        }
        findViewById<View>(R.id.config_changepwd).setOnClickListener { changeStudentPassword() }
    }

    /**
     * 修改密码
     */
    private fun changeStudentPassword() {
        // The number comes from the cached student info; the first account whose type is
        // TYPE_PHONE wins, and the loop stops there.
        val studentInfo = StudentManager.GetInstance().studentInfoResponse
        var mobile = ""
        if (studentInfo?.student != null) {
            if (!DataUtils.isListEmpty(studentInfo.student.accountList)) {
                val size = studentInfo.student.accountList.size
                for (i in 0 until size) {
                    val account = studentInfo.student.accountList[i]
                    if (account.accountType == Account.TYPE_PHONE) {
                        mobile = account.account
                        break
                    }
                }
            }
        }
        // With no student, no accounts or no phone account, mobile stays empty
        // (StringUtils.isEmpty also treats null as empty), so a message is shown and no request is
        // sent.
        if (StringUtils.isEmpty(mobile)) {
            showText(Utils.getApp().getString(R.string.st_string1))
            return
        }
        // Countdown id 1 is the same one started after a code is sent, so while it runs a repeat
        // tap skips the request and reopens the code-entry screen for the same number.
        val isCountingDown = CountDownManager.getInstance().isCountingDown(1)
        if (isCountingDown) {
            SendSmsCodeActivity.start(mActivity, 2, mobile)
            return
        }
        // Both callbacks hide this overlay before anything else, so every outcome clears it.
        showLoading(null, STYLE_TRANSPARENT)
        // Read-only copy of the number, captured by the callbacks below.
        val finalMobile = mobile
        networkManager.sendSmsCodeForChangePassword(mobile, object : RequestListener<BaseResponse?> {
            override fun onSuccess(baseResponse: BaseResponse?) {
                hideLoading()
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id122))
                // Starting countdown id 1 with 60 here is what arms the early return above for
                // later taps.
                CountDownManager.getInstance().startCountDown(60, null, 1)
                SendSmsCodeActivity.start(mActivity, 2, finalMobile)
            }

            override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                hideLoading()
                // 100013: a captcha is required before the SMS code can be sent
                if (exception != null && exception.code == 100013) {
                    val dialog = CaptchaDialog.showDialog(
                        supportFragmentManager, finalMobile,
                        2
                    )
                    // A solved captcha takes the same path as a direct success, without the toast.
                    dialog.setOnCaptchaResultListener {
                        CountDownManager.getInstance().startCountDown(
                            60,
                            null,
                            1
                        )
                        SendSmsCodeActivity.start(
                            mActivity,
                            2,
                            finalMobile
                        )
                    }
                    // Returning here keeps the generic failure handler from also reporting this
                    // case.
                    return
                }
                // Every other failure, including one with a null exception, goes to the shared
                // network error handling.
                networkManager.handleNetworkFailure(exception, throwable)
            }
        })
    }

    /**
     * Restyles an included row: 14 sp title, cleared data text, hidden divider and visible mark.
     * The view with itemId must contain all four child ids, since each lookup result is used
     * directly.
     */
    private fun updateItem(itemId: Int, text: String?) {
        val itemView = findViewById<View>(itemId)
        val titleView = itemView.findViewById<TextView>(R.id.item_myinfo_title)
        titleView.textSize = 14f
        titleView.text = text
        val dataView = itemView.findViewById<TextView>(R.id.item_myinfo_data)
        dataView.text = ""
        val dividerLine = itemView.findViewById<View>(R.id.item_divider_view)
        dividerLine.visibility = View.GONE
        val mark = itemView.findViewById<View>(R.id.item_myinfo_mark)
        mark.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Opens this screen from the given context with an explicit intent and no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ConfigAccountActivity::class.java)
            context.startActivity(intent)
        }
    }
}
