/*
 * Shows the privacy settings screen: two rows that open web pages listing collected personal data
 * and data shared with third parties, and a switch for custom push. The switch state lives only in
 * a persistent preference. getCustomPush reads it, returning true when it was never set; each tap
 * writes its negation, and updatePushView redraws the image from whatever is stored.
 */
package com.zalbevia.student.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalbevia.student.R
import com.zalbevia.student.manager.GlobalSettingManager
import com.zalbevia.student.utils.DataUtils

class PrivacySettingActivity : BaseActivity() {
    /**
     * Assigned in initView before updatePushView or its click listener use it; reading a lateinit
     * property earlier throws.
     */
    private lateinit var pushBtn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        initView()
    }

    private fun initView() {
        addBackBtn()
        setTitle("隐私设置")
        updateItem(R.id.privacy_collect, "个人信息收集清单")
        updateItem(R.id.privacy_collect_sdk, "第三方信息共享清单")
        pushBtn = findViewById(R.id.config_push)
        updatePushView()
        findViewById<View>(R.id.privacy_collect).setOnClickListener {
            // The page URL is the base URL with every occurrence of /api/ removed, followed by the
            // page path.
            LexueWebViewActivity.Start(
                mActivity,
                GlobalSettingManager.GetBaseUrl(mActivity).replace(
                    "/api/",
                    ""
                ) + "/web/student/privacy_collect.vhtml",
                "个人信息收集清单"
            )
        }
        findViewById<View>(R.id.privacy_collect_sdk).setOnClickListener {
            // Same page with the sdk=true query, passing null and "landscape" as the two extra
            // arguments.
            LexueWebViewActivity.Start(
                mActivity,
                GlobalSettingManager.GetBaseUrl(mActivity).replace(
                    "/api/",
                    ""
                ) + "/web/student/privacy_collect.vhtml?sdk=true",
                "第三方信息共享清单",
                null,
                "landscape"
            )
        }
        // Reads the current value, stores its negation, then redraws, so the image follows the
        // stored value rather than a local flag.
        pushBtn.setOnClickListener {
            DataUtils.SetPreference(
                mActivity,
                "com_tiantian_student_perpetual",
                "CONFIG_CUSTOM_PUSH",
                !getCustomPush()
            )
            updatePushView()
        }
    }

    private fun getCustomPush(): Boolean {
        return DataUtils.GetPreference(
            mActivity,
            "com_tiantian_student_perpetual",
            "CONFIG_CUSTOM_PUSH",
            true
        )
    }

    private fun updatePushView() {
        // img_switch is shown while push is on, btn_switch_s while it is off.
        val pushImage = if (getCustomPush()) R.drawable.img_switch else R.drawable.btn_switch_s
        pushBtn.setImageResource(pushImage)
    }

    /**
     * Same row styling as in ConfigAccountActivity: 14 sp title, cleared data text, hidden
     * divider, visible mark.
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
        fun start(context: Context) {
            val intent = Intent(context, PrivacySettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
