/*
 * Keeps the React Native JS bundle current and can warm up the React Native host in advance, so
 * pages open quickly. It asks the server whether a newer bundle exists, downloads the zip and
 * unzips it into the bundle directory. The flags isUpdating, updatingProgress and
 * isCachingReactNativeHost are shared state. startRnPage waits on them behind a progress or
 * loading view until they clear. initReactNativeManager drives the background path (check, update,
 * warm-up), while startRnPage runs an interactive update dialog only when preloading is off. Every
 * route ends in gotoRNPage.
 */
package com.zalbevia.student.manager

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
import com.zalbevia.student.VAPPSdk.react_native.ReactPageActivity
import com.zalbevia.student.VAPPSdk.vo.VAppParams
import com.zalbevia.student.activity.BaseActivity
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.DownloadListener
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.RNUpdateResponse
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.student.utils.DialogUtils
import com.zalbevia.student.utils.ToastUtils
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

    /**
     * True while a background preload download runs; set and cleared only in doUpdate, and awaited
     * by startRnPage.
     */
    private val isUpdating = MutableStateFlow(false)

    /**
     * Compose snapshot state, so startRnPage can observe it through snapshotFlow; holds the latest
     * progress reported during a preload download.
     */
    private var updatingProgress by mutableStateOf(0f)

    /**
     * Time of the last successful update check, used to limit updateJsBundleIfPossible to one
     * check per UPDATE_PERIOD.
     */
    private var lastCheckUpdateTime = 0L

    /**
     * True from the start of a host warm-up until the React context is initialized or startup
     * throws; startRnPage waits for it to turn false.
     */
    val isCachingReactNativeHost = MutableStateFlow(false)

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private const val UPDATE_PERIOD = 5 * 60 * 1000

    /**
     * Lets initReactNativeManager start the background check and warm-up only once per process.
     */
    @Volatile
    var hasInited = false

    /**
     * Copies the server's shouldPreload flag from the latest check; when true, updates happen in
     * the background and startRnPage skips the update dialog.
     */
    @Volatile
    var shouldPreload = false

    /**
     * Invoked after gotoRNPage has tried to open the page, whether or not a bundle was found.
     */
    interface OnStartPageListener {
        fun onStartPage()
    }

    /**
     * Time of the last accepted startRnPage call, used to ignore double taps.
     */
    private var lastClickRnPageTime = 0L

    @JvmStatic
    fun startNewPage(
        baseActivity: BaseActivity,
        vAppParams: VAppParams,
        onStartPageListener: OnStartPageListener?
    ) {
        // Runs on the IO dispatcher in the activity's lifecycle scope, so the waits below are
        // cancelled if the activity is destroyed.
        baseActivity.lifecycleScope.launch(Dispatchers.IO) {
            startRnPage(baseActivity, vAppParams, onStartPageListener)
        }
    }

    suspend fun startRnPage(
        baseActivity: BaseActivity,
        vAppParams: VAppParams,
        onStartPageListener: OnStartPageListener?
    ) {
        val curTime = System.currentTimeMillis()
        // Ignores calls within 500 ms of the last accepted one; taps at 1000 and 1300 ms start one
        // page, and a tap at 1600 ms starts another.
        if (curTime - lastClickRnPageTime < 500) return
        lastClickRnPageTime = curTime
        if (isUpdating.value) {
            ThreadUtils.runOnUiThread {
                baseActivity.showProgressView("正在更新")
            }
            // snapshotFlow emits each new updatingProgress value; views are updated on the UI
            // thread because this coroutine runs on IO.
            val collectJob = snapshotFlow { updatingProgress }.onEach {
                ThreadUtils.runOnUiThread {
                    baseActivity.updateProgressView(it)
                }
            }.launchIn(baseActivity.lifecycleScope)
            // Suspends until the flag is false, and returns at once if it already cleared.
            isUpdating.first { !it }
            // Cancelled explicitly because launchIn would otherwise keep collecting for the
            // activity's whole lifetime.
            collectJob.cancel()
            ThreadUtils.runOnUiThread {
                baseActivity.hideProgressView()
            }
        }
        // Waits for any host warm-up to finish, so the page opens on the prepared host instead of
        // racing its initialization.
        if (isCachingReactNativeHost.value) {
            ThreadUtils.runOnUiThread {
                Log.e(
                    "################",
                    "正在初始化"
                )
                baseActivity.showLoading(
                    "正在初始化",
                    BaseActivity.STYLE_TRANSPARENT
                )
            }
            isCachingReactNativeHost.first { !it }
            ThreadUtils.runOnUiThread {
                baseActivity.hideLoading()
            }
        }
        // With preloading on, the bundle was already handled in the background, so the page opens
        // directly.
        if (shouldPreload) {
            ThreadUtils.runOnUiThread {
                gotoRNPage(baseActivity, vAppParams, onStartPageListener)
            }
        } else {
            ThreadUtils.runOnUiThread {
                baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT)
                // Every branch hides the loading view before opening the page; a failed check
                // still opens the page with the current bundle.
                checkRNUpdate({ response ->
                    baseActivity.hideLoading()
                    if (response.hasUpdate) {
                        // A forced update offers only a confirm button, so the page opens after
                        // the download; the optional dialog lets cancel open the page with the
                        // existing bundle.
                        if (response.forceUpdate) {
                            DialogUtils.showConfirmDialog(
                                baseActivity, response.rnUpdateLog.desc
                            ) {
                                baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT)
                                // Progress is ignored here because a plain loading view is shown,
                                // not a progress view.
                                updateJsBundle(response.rnUpdateLog.url, response.rnUpdateLog.version, {

                                }, {
                                    baseActivity.hideLoading()
                                    gotoRNPage(baseActivity, vAppParams, onStartPageListener)
                                })
                            }
                        } else {
                            DialogUtils.showConfirmCancelDialog(baseActivity,
                                response.rnUpdateLog.desc,
                                {
                                    baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT)
                                    updateJsBundle(response.rnUpdateLog.url, response.rnUpdateLog.version, { }, {
                                        baseActivity.hideLoading()
                                        gotoRNPage(baseActivity, vAppParams, onStartPageListener)
                                    })
                                },
                                {
                                    gotoRNPage(baseActivity, vAppParams, onStartPageListener)
                                })
                        }
                    } else {
                        gotoRNPage(baseActivity, vAppParams, onStartPageListener)
                    }
                }, {
                    baseActivity.hideLoading()
                    gotoRNPage(baseActivity, vAppParams, onStartPageListener)
                })
            }
        }
    }

    /**
     * With preloading off it only clears the host, so the next page builds a fresh one from the
     * current bundle. Otherwise, on the UI thread, it clears the host and starts an unattached
     * ReactRootView to make the instance manager create a React context ahead of time.
     */
    fun reCacheReactNativeHost() {
        if (!shouldPreload) {
            val reactApplication = Utils.getApp() as ReactApplication
            reactApplication.reactNativeHost.clear()
            return
        }
        ThreadUtils.runOnUiThread {
            // A second call during a warm-up is ignored, so only one listener and root view exist
            // at a time.
            if (isCachingReactNativeHost.value) {
                Log.e("################", "isCachingReactNativeHost: true")
                return@runOnUiThread
            }
            isCachingReactNativeHost.value = true
            val reactApplication = Utils.getApp() as ReactApplication
            reactApplication.reactNativeHost.clear()
            Log.e("################", "before initReactNativeHost")
            val startTime = System.currentTimeMillis()

            val context = Utils.getApp()
            val rootView = ReactRootView(context)
            try {
                val reactInstanceManager =
                    (context as ReactApplication).reactNativeHost.reactInstanceManager
                reactInstanceManager.addReactInstanceEventListener(object :
                    ReactInstanceManager.ReactInstanceEventListener {
                    // Clears the flag once the context is ready, and removes itself so later
                    // context creations leave the flag alone.
                    override fun onReactContextInitialized(reactContext: ReactContext) {
                        Log.e(
                            "################",
                            "onReactContextInitialized, cost: ${System.currentTimeMillis() - startTime}"
                        )
                        isCachingReactNativeHost.value = false
                        reactInstanceManager.removeReactInstanceEventListener(this)
                    }
                })
                // Starting the application on a detached root view is what triggers context
                // creation; the component name must be one the bundle registers.
                rootView.startReactApplication(reactInstanceManager, "RnTest", null)
            } catch (e: Exception) {
                Log.e("################", "init reactNativeHost error:", e)
                // Resets the flag on failure so startRnPage does not wait forever.
                isCachingReactNativeHost.value = false
            }
        }
    }

    fun initReactNativeManager() {
        if (hasInited) return
        hasInited = true
        // The host is warmed up only when the update step reports true; this callback runs only
        // when the server enables preloading.
        updateJsBundleIfPossible {
            if (it) {
                reCacheReactNativeHost()
            }
        }
    }


    /**
     * Skips the check if it runs outside the main process or within UPDATE_PERIOD of the last
     * success. In both cases it returns without calling onFinish.
     */
    fun updateJsBundleIfPossible(onFinish: (Boolean) -> Unit) {
        // 仅在主进程进行预加载
        if (!StudentApp.isMainProcess()) return

        // Downloads when the server reports an update and otherwise reports success at once; it
        // refuses while another preload download is running.
        fun doUpdate(it: RNUpdateResponse) {
            Log.e(
                "################${android.os.Process.myPid()}",
                "${Utils.getApp().packageName} , ${StudentApp.getProcessName(android.os.Process.myPid())}"
            )
            Log.e("################", "进入预加载doUpdate")
            if (isUpdating.value) {
                Log.e("################", "不允许重复预加载，退出")
                return
            }
            if (it.hasUpdate) {
                Log.e(
                    "################",
                    "preUpdateJsBundle..."
                )
                // Set before the download starts, so startRnPage calls that arrive meanwhile wait
                // for it.
                isUpdating.value = true
                updatingProgress = 0f
                updateJsBundle(it.rnUpdateLog.url, it.rnUpdateLog.version, {
                    updatingProgress = it
                }, {
                    Log.e(
                        "################",
                        "preUpdateJsBundle finish"
                    )
                    isUpdating.value = false
                    onFinish(it)
                })
            } else {
                Log.e(
                    "################",
                    "no need to update js bundle"
                )
                onFinish(true)
            }
        }

        val curTime = System.currentTimeMillis()
        // With a last check at 0 ms, a call at 200000 ms returns without a request and a call at
        // 300000 ms proceeds. The time is recorded only on success, so a failed check does not
        // delay the next try.
        if (curTime - lastCheckUpdateTime < UPDATE_PERIOD) return
        checkRNUpdate({
            lastCheckUpdateTime = System.currentTimeMillis()
            shouldPreload = it.shouldPreload
            if (shouldPreload) doUpdate(it)
        })
    }

    private fun checkRNUpdate(onSuccess: (RNUpdateResponse) -> Unit, onFailed: () -> Unit = {}) {
        // Stored bundle version; null or empty means no downloaded bundle is recorded.
        var localRNJsVersion: String? = DataUtils.GetPreference(Utils.getApp(),
            "com_tiantian_student_perpetual",
            "RN_JS_VERSION"
        )
        // A recorded version without a bundle path is treated as inconsistent. The stored version
        // and both bundle directories are cleared, and the server is asked as if nothing were
        // installed.
        if (StringUtils.isNotEmpty(localRNJsVersion) && StringUtils.isEmpty(StudentApp.getJSBundleFilePath())) {
            //当本地缓存版本号存在，且路径为空时，判定为异常情况，清除本地文件
            DataUtils.ClearSinglePreference(
                Utils.getApp(),
                "com_tiantian_student_perpetual",
                "RN_JS_VERSION"
            )
            FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundlePath())
            FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundleTempPath())
            localRNJsVersion = null
        }
        // Sends fixed identifiers along with the local version, which may be null; a null response
        // body counts as a failure.
        NetworkManager.getInstance().checkRNUpdate("1.9.0",
            "QuestionBankRN",
            localRNJsVersion,
            object : RequestListener<RNUpdateResponse> {
                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    onFailed()
                }

                override fun onSuccess(response: RNUpdateResponse?) {
                    response?.run(onSuccess) ?: onFailed()
                }
            })
    }

    /**
     * On a background pool, moves the old bundle to the temp directory before unzipping, so it can
     * be moved back if extraction throws IOException. A failed download reports false.
     */
    private fun updateJsBundle(
        bundleUrl: String,
        bundleVersion: String,
        onProgress: (Float) -> Unit,
        onFinish: (Boolean) -> Unit
    ) {
        NetworkManager.getInstance().downloadFile(
            bundleUrl, GlobalSettingManager.GetDownloadSavePath(bundleUrl), true,
            object : DownloadListener {
                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    onFinish(false)
                }

                override fun onProgress(progress: Float) {
                    onProgress.invoke(progress)
                }

                override fun onSuccess(zipFile: File) {
                    ThreadUtils.getCachedPool().execute {
                        try {
                            // 移动原有JsBundle文件到temp目录下
                            FileUtils.move(
                                GlobalSettingManager.GetJsBundlePath(),
                                GlobalSettingManager.GetJsBundleTempPath()
                            )
                            //解压到JsBundle目录
                            ZipUtils.unzipFile(zipFile, File(GlobalSettingManager.GetJsBundlePath()))
                            // The path points at the "android" entry inside the unzipped
                            // directory. The version is stored only after unzipping returns, so an
                            // IOException keeps the previous version recorded.
                            DataUtils.SetPreference(
                                Utils.getApp(),
                                "com_tiantian_student_perpetual",
                                "RN_JS_PATH",
                                GlobalSettingManager.GetJsBundlePath() + "android"
                            )
                            DataUtils.SetPreference(
                                Utils.getApp(),
                                "com_tiantian_student_perpetual",
                                "RN_JS_VERSION",
                                bundleVersion
                            )
                            //执行到这里已完整解压，删除temp文件
                            FileUtils.deleteFilesInDir(GlobalSettingManager.GetJsBundleTempPath())
                        } catch (e: IOException) {
                            // Restores the previous bundle from temp and shows the exception
                            // message, if any, as a toast.
                            e.printStackTrace()
                            //若执行至此，属于解压缩遇到异常
                            //将temp的文件移回JsBundle目录
                            FileUtils.move(
                                GlobalSettingManager.GetJsBundleTempPath(),
                                GlobalSettingManager.GetJsBundlePath()
                            )
                            e.message?.let { ToastUtils.showShort(it) }
                        }
                        // Posted to the UI thread because callers touch views in onFinish.
                        ThreadUtils.runOnUiThread { onFinish(true) }
                    }
                }
            })
    }

    private fun gotoRNPage(
        baseActivity: BaseActivity,
        vAppParams: VAppParams,
        onStartPageListener: OnStartPageListener?
    ) {
        // Prefers the downloaded bundle path and falls back to the bundle packaged in assets; if
        // neither exists, a long toast is shown instead of opening the page.
        if (StringUtils.isNotEmpty(StudentApp.getJSBundleFilePath()) || isJsBundleAssetsExist(
                baseActivity
            )
        ) {
            ReactPageActivity.Start(baseActivity, vAppParams)
        } else {
            ToastUtils.showLong("本地资源文件不存在，请关闭APP后再重新进入")
        }
        // The listener is notified whether or not the page was started.
        onStartPageListener?.onStartPage()
    }

    /**
     * Checks by opening the asset: an IOException means it is absent, and the stream is closed at
     * once because only existence matters.
     */
    private fun isJsBundleAssetsExist(context: Context): Boolean {
        val inputStream: InputStream?
        try {
            inputStream = context.assets.open("index.android.bundle")
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        if (inputStream == null) return true
        try {
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

}
