/*
 * Shows the account-and-security screen with two rows, one for account deletion and one for
 * changing the password. Tapping change password finds the teacher's phone account. If countdown
 * slot 1 is still running, it goes straight to the SMS code screen. Otherwise it first asks the
 * server for a code. On success, or after a captcha is passed when the server returns code 100013,
 * it starts a 60-unit countdown in slot 1 before opening the code screen, so taps during that
 * countdown skip the request.
 */
package com.zalbevia.teacher.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.zalbevia.student.R
import com.zalbevia.student.compose.ui.deleteaccount.DeleteAccountActivity
import com.zalbevia.student.activity.account.CountDownManager
import com.zalbevia.teacher.activity.account.SendSmsCodeActivity
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.vo.Account
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.teacher.view.CaptchaDialog
import org.apache.commons.lang.StringUtils

/**
 * 账号与安全
 */
class ConfigAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.te_activity_config_account)
        initView()
    }

    private fun initView() {
        addBackBtn()
        setTitle("账号与安全")

        // Both rows use one shared row layout, and updateItem expects title, data, divider and
        // mark child views inside each row id.
        updateItem(R.id.config_changepwd, Utils.getApp().getString(R.string.st_string_id124))
        updateItem(R.id.sign_out_account, "注销账号")

        findViewById<View>(R.id.sign_out_account).setOnClickListener {
            DeleteAccountActivity.start(mActivity)
        }

        findViewById<View>(R.id.config_changepwd).setOnClickListener {
            changeTeacherPassword()
        }
    }

    /**
     * 更改密码
     */
    private fun changeTeacherPassword() {
        val accountInfo = TeacherManager.GetInstance().getTeacherInfoResponse()
        // Stays empty when there is no teacher info, no account list, or no TYPE_PHONE account,
        // and the empty check below then ends the flow.
        var phone = ""
        if (accountInfo?.teacher != null) {
            if (DataUtils.isListNotEmpty(accountInfo.teacher.accountList)) {
                val accountList = accountInfo.teacher.accountList
                for (i in 0 until accountList.size) {
                    // Only the first phone-type account is used, because the break skips any later
                    // ones.
                    if (accountList[i].accountType == Account.TYPE_PHONE) {
                        phone = accountList[i].account
                        break
                    }
                }
            }
        }
        if (StringUtils.isEmpty(phone)) {
            showText(Utils.getApp().getString(R.string.te_string1))
            return
        }

        // Slot 1 is the countdown started below after a code is sent, so while it runs no new code
        // is requested.
        if (CountDownManager.getInstance().isCountingDown(1)) {
            SendSmsCodeActivity.start(mActivity, 2, phone)
            return
        }
        // Each callback calls hideLoading before doing anything else, so the overlay never
        // outlives the request.
        showLoading(null, STYLE_TRANSPARENT)
        networkManager.sendSmsCodeForChangePassword(phone, object : RequestListener<BaseResponse> {
            override fun onSuccess(response: BaseResponse) {
                hideLoading()
                CountDownManager.getInstance().startCountDown(60, null, 1)
                SendSmsCodeActivity.start(mActivity, 2, phone)
            }

            override fun onFailure(exception: BaseException, throwable: Throwable) {
                hideLoading()
                // The generic failure handling runs for every error, including the captcha case
                // below.
                networkManager.handleNetworkFailure(exception, throwable)
                // the server asks for a captcha before sending the code
                if (exception.code == 100013) {
                    val dialog = CaptchaDialog.showDialog(supportFragmentManager, phone, 2)
                    // After the captcha succeeds, the same countdown and navigation as onSuccess
                    // run.
                    dialog.setOnCaptchaResultListener { // 更改验证码发送的状态
                        CountDownManager.getInstance().startCountDown(60, null, 1)
                        SendSmsCodeActivity.start(mActivity, 2, phone)
                    }
                }
            }
        })
    }

    /**
     * 更新item
     */
    private fun updateItem(itemId: Int, title: String) {
        val item = findViewById<View>(itemId)
        val itemTitle = item.findViewById<TextView>(R.id.item_myinfo_title)
        itemTitle.textSize = 14f
        itemTitle.text = title
        // Clears the value text, hides the divider and shows the mark view, so the row displays
        // only its title.
        item.findViewById<TextView>(R.id.item_myinfo_data).text = ""
        item.findViewById<View>(R.id.item_divider_view).visibility = View.GONE
        item.findViewById<View>(R.id.item_myinfo_mark).visibility = View.VISIBLE
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, ConfigAccountActivity::class.java)
            context.startActivity(intent)
        }
    }
}
