/*
 * Keeps the React Native JS bundle current and opens React Native pages. updateJsBundleIfPossible
 * asks the server for a newer bundle at most once every five minutes, and updateJsBundle downloads
 * and unzips it into the bundle directory. After a successful update, reCacheReactNativeHost warms
 * up the React Native host. State shared across these steps lives in the isUpdating and
 * isCachingReactNativeHost flows and in updatingProgress, and startRnPage suspends on them until
 * both flags are false before it opens a page. The shouldPreload value from the last successful
 * check decides whether ReactPageActivity or UpdateReactActivity is started.
 */
package com.zalbevia.teacher.manager

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import com.zalbevia.student.StudentApp
import com.zalbevia.teacher.VAPPSdk.react_native.ReactPageActivity
import com.zalbevia.teacher.VAPPSdk.react_native.UpdateReactActivity
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.DownloadListener
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.RNUpdateResponse
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.teacher.utils.ToastUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.apache.commons.lang.StringUtils

object ReactNativeManager {
    // 是否初始化过
    @Volatile
    var hasInited = false

    // 上次检查是否有新版本的时间(主要用于控制5分钟内只检测一次)
    internal var lastCheckUpdateTime = 0L

    // 是否应该预加载 JS Bundle
    @Volatile
    var shouldPreload = false

    // 是否正在缓存 react native host
    val isCachingReactNativeHost = MutableStateFlow(false)

    // 用来标记当前是否正在更新
    internal val isUpdating = MutableStateFlow(false)

    /**
     * Compose snapshot state, so startRnPage can watch it through snapshotFlow. It is reset to 0
     * before each download and then holds whatever the download listener reports.
     */
    internal var updatingProgress by mutableStateOf(0f)

    /**
     * 5 * 60 * 1000 = 300000 ms. It is compared with lastCheckUpdateTime, which is set only when a
     * check succeeds, so a failed check can be retried at once.
     */
    private const val UPDATE_PERIOD = 5 * 60 * 1000 // 5 分钟

    // 上次点击 RN 页面的时间(用于防止快速连续点击）
    private var lastClickRnPageTime = 0L


    /**
     * Invoked on the UI thread after a page start has been requested, including when gotoRNPage
     * only shows the missing-resource toast.
     */
    interface OnStartPageListener {
        fun onStartPage()
    }

    /**
     * Runs on the IO dispatcher in the activity's lifecycleScope, so if the activity is destroyed
     * while startRnPage is waiting, the coroutine is cancelled and no page opens.
     */
    @JvmStatic
    fun startNewPage(baseActivity: BaseActivity, vAppParams: VAppParams, onStartPageListener: OnStartPageListener?) {
        //正常情况下跳转，有更新就处理更新，有缓存就处理缓存
        baseActivity.lifecycleScope.launch(Dispatchers.IO) {
            startRnPage(baseActivity, vAppParams, onStartPageListener)
        }
    }

    suspend fun startRnPage(
        baseActivity: BaseActivity,
        vAppParams: VAppParams,
        onStartPageListener: OnStartPageListener?
    ) {
        val currentTimeMillis = System.currentTimeMillis()
        // 500 ms debounce: a tap 300 ms after the previous one returns silently. The timestamp is
        // recorded before any waiting, so taps made during the wait are dropped too.
        if (currentTimeMillis - lastClickRnPageTime < 500) {
            // 防止快速连续点击
            return
        }
        lastClickRnPageTime = currentTimeMillis

        if (isUpdating.value) {
            ThreadUtils.runOnUiThread {
                baseActivity.showProgressView("正在更新")
            }

            // Each progress change is pushed to the progress view. The collector runs in the
            // activity's lifecycleScope, separately from this IO coroutine.
            val updatingProgressFlow = snapshotFlow { updatingProgress }.onEach {
                ThreadUtils.runOnUiThread {
                    baseActivity.updateProgressView(it)
                }
            }.launchIn(baseActivity.lifecycleScope)

            // Suspends until the update ends. first returns immediately if the flag has already
            // turned false.
            isUpdating.first { !it }

            // Stops the collector so it no longer updates the view once it is hidden.
            updatingProgressFlow.cancel()

            ThreadUtils.runOnUiThread {
                baseActivity.hideProgressView()
            }
        }

        // Waits for the host warm-up, so the page opens only after isCachingReactNativeHost has
        // returned to false.
        if (isCachingReactNativeHost.value) {
            ThreadUtils.runOnUiThread {
                Log.e("################", "正在初始化")
                baseActivity.showLoading("正在初始化", BaseActivity.STYLE_TRANSPARENT)
            }

            isCachingReactNativeHost.first { !it }

            ThreadUtils.runOnUiThread {
                baseActivity.hideLoading()
            }
        }

        // shouldPreload comes from the last successful check: true opens ReactPageActivity through
        // gotoRNPage, false starts UpdateReactActivity.
        if (shouldPreload) {
            ThreadUtils.runOnUiThread {
                gotoRNPage(baseActivity, vAppParams, onStartPageListener)
            }
        } else {
            ThreadUtils.runOnUiThread {
                UpdateReactActivity.Start(baseActivity, vAppParams)
                onStartPageListener?.onStartPage()
            }
        }
    }

    /**
     * 重新初始化 react native host
     */
    fun reCacheReactNativeHost() {
        // Without preloading, the host is only cleared, and nothing starts it here.
        if (!shouldPreload) {
            Utils.getApp().let {
                it as ReactApplication
                it.reactNativeHost.clear()
            }
            return
        }

        // The flag check and set both run on the UI thread, so two calls cannot both start a
        // warm-up, and the ReactRootView is created on that thread.
        ThreadUtils.runOnUiThread {
            if (isCachingReactNativeHost.value) {
                Log.e("################", "isCachingReactNativeHost: true")
                return@runOnUiThread
            }

            isCachingReactNativeHost.value = true

            Utils.getApp().let {
                it as ReactApplication
                it.reactNativeHost.clear()
            }

            Log.e("################", "before initReactNativeHost")
            val startTime = System.currentTimeMillis()
            val app = Utils.getApp()

            // The view only triggers creation of the React context and is never attached to a
            // window.
            val view = ReactRootView(app)

            try {
                val reactInstanceManager = (app as ReactApplication).reactNativeHost.reactInstanceManager
                // The listener clears the caching flag once the context is ready and removes
                // itself, so later context initialisations do not touch the flag.
                reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                    override fun onReactContextInitialized(reactContext: ReactContext) {
                        Log.e("################", "onReactContextInitialized, cost: ${System.currentTimeMillis() - startTime}")
                        isCachingReactNativeHost.value = false
                        // 移除监听器
                        reactInstanceManager.removeReactInstanceEventListener(this)
                    }
                })

                // Starts loading the bundle and building the context. If it throws, the flag is
                // reset so waiters in startRnPage do not hang.
                view.startReactApplication(reactInstanceManager, "RnTest", null)
            } catch (e: Exception) {
                Log.e("################", "init reactNativeHost error:", e)
                isCachingReactNativeHost.value = false
            }
        }
    }


    // 只初始化一次，防止重复预加载
    // 预加载 JS Bundle
    fun initReactNativeManager() {
        // hasInited is set before the check starts, so a second call returns even if the first
        // check fails. The shown code never resets it.
        if (hasInited) {
            return
        }
        hasInited = true

        // Recaching happens only on true, which means the update succeeded or none was needed.
        updateJsBundleIfPossible { success ->
            if (success) {
                // 重新缓存 react native host
                reCacheReactNativeHost()
            }
        }
    }

    /**
     * @param onFinish 回调函数，参数表示是否更新成功
     * 方法可以重复调用，注意条件控制
     * 5分钟只能检测一次更新
     * 上次预加载没有结束，不允许再次重复预加载
     */
    fun updateJsBundleIfPossible(onFinish: (Boolean) -> Unit) {
        // Outside the main process this returns without ever invoking onFinish.
        if (!StudentApp.isMainProcess()) {
            // 提前进行同进程判断
            return
        }

        /**
         * 有更新就进行更新，更新无论成功失败都返回给 onFinish 回调
         * 无更新返回 true
         */
        fun doUpdate(response: RNUpdateResponse) {
            Log.e("################${android.os.Process.myPid()}", "${Utils.getApp().packageName} , ${StudentApp.getProcessName(android.os.Process.myPid())}")
            Log.e("################", "进入预加载doUpdate")
            // While an update is running, this returns without calling onFinish.
            if (isUpdating.value) {
                Log.e("################", "不允许重复预加载，退出")
                return
            }
            if (response.hasUpdate) {
                // rn js更新
                Log.e("################", "preUpdateJsBundle...")
                isUpdating.value = true
                updatingProgress = 0f
                updateJsBundle(
                    response.rnUpdateLog.url,
                    response.rnUpdateLog.version,
                    onProgress = {
                        updatingProgress = it
                    },
                    onFinish = {
                        Log.e("################", "preUpdateJsBundle finish")
                        isUpdating.value = false
                        onFinish(it)
                    }
                )
            } else {
                Log.e("################", "no need to update js bundle")
                // 表示没有更新
                onFinish(true)
            }
        }

        // Throttle: with a last successful check at t=0, a call at t=120000 ms returns and one at
        // t=300000 ms proceeds. onFinish is not called when throttled.
        if (System.currentTimeMillis() - lastCheckUpdateTime < UPDATE_PERIOD) {
            return
        }

        // 检查版本
        checkRNUpdate(onSuccess = { rnUpdateResponse ->
            lastCheckUpdateTime = System.currentTimeMillis()
            shouldPreload = rnUpdateResponse.shouldPreload
            if (shouldPreload) {
                // doUpdate runs only when the response asks for preloading; otherwise nothing is
                // downloaded here and onFinish is not called.
                doUpdate(rnUpdateResponse)
            }
        })
    }

    /**
     * @param onSuccess 成功回调，RNUpdateResponse#hasUpdate表示是否有更新
     * @param onFailed 失败回调
     */
    private fun checkRNUpdate(onSuccess: (RNUpdateResponse) -> Unit, onFailed: () -> Unit = {}) {
        // If a version is stored but the bundle path is empty, the files count as lost: the stored
        // version and both directories are cleared, and the check is sent with no local version.
        var localVersion: String? = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "RN_JS_VERSION")
        if (StringUtils.isNotEmpty(localVersion) && StringUtils.isEmpty(StudentApp.getJSBundleFilePath())) {
            // 说明由于某些原因导致文件丢失
            // 清除存储
            DataUtils.ClearSinglePreference(Utils.getApp(), "com_tiantian_student_perpetual", "RN_JS_VERSION")
            // 删除文件
            FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundlePath())
            FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundleTempPath())
            // 由于已经删除，这里就不需要判断了，直接使用原始版本重新检测检测
            localVersion = null
        }

        // A null response is treated as failure. The default onFailed does nothing, and
        // lastCheckUpdateTime stays unchanged.
        NetworkManager.getInstance().checkRNUpdate("1.9.0", "QuestionBankRN", localVersion, object : RequestListener<RNUpdateResponse> {
            override fun onSuccess(response: RNUpdateResponse?) {
                if (response == null) {
                    onFailed()
                } else {
                    onSuccess.invoke(response)
                }
            }

            override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                onFailed()
            }
        })
    }

    /**
     * 更新 JS Bundle
     */
    internal fun updateJsBundle(
        bundleUrl: String,
        bundleVersion: String,
        onProgress: (Float) -> Unit,
        onFinish: (Boolean) -> Unit
    ) {
        // The zip is saved to a path derived from the URL, and its extraction runs on the cached
        // thread pool.
        NetworkManager.getInstance().downloadFile(bundleUrl, GlobalSettingManager.GetDownloadSavePath(bundleUrl), true, object : DownloadListener {
            override fun onSuccess(zipFile: File) {
                ThreadUtils.getCachedPool().execute {
                    try {
                        // The current bundle is moved to the temp path as a backup before
                        // unzipping. An IOException moves it back; after success the backup is
                        // deleted. The stored path expects an android folder inside the zip, and
                        // the version is saved only after unzipping.
                        FileUtils.move(GlobalSettingManager.GetJsBundlePath(), GlobalSettingManager.GetJsBundleTempPath())
                        ZipUtils.unzipFile(zipFile, File(GlobalSettingManager.GetJsBundlePath()))
                        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "RN_JS_PATH", GlobalSettingManager.GetJsBundlePath() + "android")
                        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "RN_JS_VERSION", bundleVersion)
                        FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundleTempPath())
                    } catch (e: IOException) {
                        e.printStackTrace()
                        FileUtils.move(GlobalSettingManager.GetJsBundleTempPath(), GlobalSettingManager.GetJsBundlePath())
                        e.message?.let { message -> ToastUtils.showShort(message) }
                    }
                    // onFinish is posted to the UI thread, so the isUpdating reset and recaching
                    // in doUpdate's callers run there.
                    ThreadUtils.runOnUiThread { onFinish(true) }
                }
            }

            override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                // false clears isUpdating in doUpdate and skips recaching.
                onFinish(false)
            }

            // Progress is passed unchanged into updatingProgress through doUpdate's lambda.
            override fun onProgress(progress: Float) {
                onProgress.invoke(progress)
            }
        })
    }

    private fun gotoRNPage(baseActivity: BaseActivity, vAppParams: VAppParams, onStartPageListener: OnStartPageListener?) {
        // The page opens if either a downloaded bundle path or the bundled asset exists; otherwise
        // a toast is shown. The listener fires in both cases.
        if ((StringUtils.isNotEmpty(StudentApp.getJSBundleFilePath()) || isJsBundleAssetsExist(baseActivity))) {
            ReactPageActivity.Start(baseActivity, vAppParams)
        } else {
            ToastUtils.showShort("本地资源文件不存在，请关闭APP后再重新进入")
        }
        onStartPageListener?.onStartPage()
    }

    /**
     * Bundle文件是否在Assets文件夹中存在
     */
    private fun isJsBundleAssetsExist(context: Context): Boolean {
        val inputStream: InputStream
        try {
            // Existence is tested by opening the asset, and an IOException counts as missing. The
            // stream is closed at once because only existence matters.
            inputStream = context.assets.open("index.android.bundle")
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        if (inputStream == null) {
            return true
        }
        try {
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
