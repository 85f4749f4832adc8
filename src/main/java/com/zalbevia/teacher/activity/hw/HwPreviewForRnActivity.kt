/*
 * Screen that downloads homework files behind a progress view, then opens a homework preview or
 * reports the failure. start() packs an update flag and an entrance type into the intent.
 * downloadAndPreview reads them back, feeds download progress to the view, and in onFinish picks
 * the preview call. The activity finishes after every outcome, so it only hosts the download.
 */
package com.zalbevia.teacher.activity.hw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.zalbevia.student.R
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.manager.HomeworkManager
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException

class HwPreviewForRnActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.te_activity_global_navigation);
        downloadAndPreview()
    }

    private fun downloadAndPreview() {

        var activity = this
        val enableUpdate = intent.getBooleanExtra(INTENT_ENABLE_UPDATE, false)
        // A missing extra reads as 0, and 0 is then passed on as null rather than as a type.
        var type :Int? = intent.getIntExtra(INTENT_HOMEWORK_ENTRANCE_TYPE, 0)
        type?.run{
           if(this == 0) {
               type = null
           }
        }
        showProgressView()
        updateProgressView(0f)

        HomeworkManager.GetInstance().downloadHwFiles(NetworkManager.getInstance(), false, object :HomeworkManager.BatchRequestListener{
            override fun onProgress(progress: Float) {
                updateProgressView(progress)
            }

            override fun onFinish(isSucceed: Boolean, exceptionList: MutableList<out BaseException>?) {

                hideLoading()
                hideProgressView()
                // A successful download with no topics shows a toast instead of a preview.
                if (isSucceed) {
                    val hw = HomeworkManager.GetInstance().getHomework()
                    if ((hw?.topics ?: null) == null||hw.topics.size <= 0) {
                        ToastUtils.showLong(Utils.getApp().getString(R.string.te_string_id511))
                    } else {
                        // With update enabled, the preview uses mode 1 and gets the entrance type.
                        // Otherwise it uses mode 2 with no type.
                        if (enableUpdate) {
                            HwBaseActivity.PreviewHomework(
                                activity,
                                hw, 1, true, type, true
                            );
                        } else {
                            HwBaseActivity.PreviewHomework(
                                activity,
                                hw, 2
                            );
                        }
                    }
                } else {
                    // Only the first exception goes to the network failure handler. A null or
                    // empty list shows a generic toast instead.
                    if (exceptionList?.isEmpty() == false) {
                        val exception = exceptionList.get(0)
                        NetworkManager.getInstance().handleNetworkFailure(exception, null)
                    } else {
                        ToastUtils.showLong(Utils.getApp().getString(R.string.te_string_id422))
                    }
                }
                // Runs on success and on failure alike, closing this screen once the download
                // ends.
                activity.finish()
            }

        })
    }

    companion object {
        private val INTENT_ENABLE_UPDATE = "enableUpdate"
        private val INTENT_HOMEWORK_ENTRANCE_TYPE = "hwEntranceType"

        /**
         * Keys match the ones read in downloadAndPreview, so both sides must change together.
         */
        fun start(context: Context, enableUpdate: Boolean, hwEntranceType: Int?) {
            val starter = Intent(context, HwPreviewForRnActivity::class.java)
            starter.putExtra(INTENT_ENABLE_UPDATE, enableUpdate)
            starter.putExtra(INTENT_HOMEWORK_ENTRANCE_TYPE,hwEntranceType)
            context.startActivity(starter)
        }
    }
}
