/*
 * Application class for the app process. On creation it stores itself as a static instance and
 * initialises utilities and third-party SDKs, with full SDK setup only after a stored
 * privacy-consent flag. It also registers lifecycle and orientation callbacks and applies the
 * saved language, reapplying it on configuration changes. It hosts React Native through a
 * ReactNativeHost that picks a native package variant by user role. That host loads the JS bundle
 * from a directory stored in preferences, returning null so the default bundle is used when none
 * is found. Companion fields hold process-wide update and SDK state for other code to read.
 */
package com.zalbevia.student

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.airbnb.android.react.lottie.LottiePackage
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.llew.huawei.verifier.LoadedApkHuaWei
import com.zalbevia.common.manager.MediaManager
import com.zalbevia.student.live_class.ticsdk.core.TICManager
import com.zalbevia.student.response.UpdateCheckResponse
import com.zalbevia.student.utils.DataUtils
import com.zalbevia.student.utils.LanguageSwitchUtil
import com.zalbevia.student.utils.ThirdSDKUtil
import com.zalbevia.util.UserUtil

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

import org.wonday.orientation.OrientationActivityLifecycle

class StudentApp: MultiDexApplication(), LifecycleObserver, ReactApplication {

    /**
     * Developer support is off, so the bundle comes from the stored file or the packaged default
     * rather than a development server.
     */
    private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        // Adds exactly one CommonRNPackage: the teacher variant only when getUserRole equals
        // ROLE_TEACHER, otherwise the student variant, which also covers a null role; the role at
        // the time the host builds its package list decides.
        override fun getPackages(): MutableList<ReactPackage> {
            // 这里可以手动添加一些自定义的ReactPackage
            val packages = PackageList(this).packages
            // 添加适应版本的CommonRNPackage的  VAPPSdk
            if (UserUtil.getUserRole() !=null && UserUtil.getUserRole() == UserUtil.ROLE_TEACHER) {
                packages.add(com.zalbevia.teacher.VAPPSdk.react_native.CommonRNPackage())
            } else {
                packages.add(com.zalbevia.student.VAPPSdk.react_native.CommonRNPackage())
            }
            // Lottie动画库
            packages.add(LottiePackage())
            return packages
        }

        override fun getJSBundleFile(): String? {
            return getJSBundleFilePath()
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }
    }

    companion object {
        @JvmField
        var checkResponse: UpdateCheckResponse? = null
        @JvmField
        var hasInitThirdSDK: Boolean = false
        @JvmField
        var hasNewVersion: Boolean = false
        val TAG: String = StudentApp::class.java.simpleName

        /**
         * Set in onCreate, so GetInstance returns null until then.
         */
        private var instance: StudentApp? = null

        @JvmStatic
        fun GetInstance(): StudentApp? = StudentApp.instance

        /**
         * Reads RN_JS_PATH from preferences, returns null when it is empty, then lists that
         * directory non-recursively and returns "dir/index.android.bundle" only if a file with
         * exactly that name exists; it relies on Utils already being initialised.
         */
        @JvmStatic
        fun getJSBundleFilePath(): String? {
            // bundle存储路径
            val path = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "RN_JS_PATH")
            if (StringUtils.isEmpty(path)) {
                return null
            }

            val pPath = path + File.separator
            val files = FileUtils.listFilesInDir(pPath, false)
            if (!DataUtils.isListEmpty(files)) {
                for (file in files) {
                    if (file.name.equals("index.android.bundle")) {
                        return pPath + "index.android.bundle"
                    }
                }
            }
            return null
        }

        /**
         * Whether is main process.
         *
         *
         * 可以通过判断包名([Utils.getApp].packageName) 是否和当前进程名([Process.myPid])相同.
         *
         * @return `true`: yes<br></br>`false`: no
         */
        fun isMainProcess(): Boolean {
            // If the process name cannot be read, getProcessName returns null and this comparison
            // yields false.
            return Utils.getApp().packageName == getProcessName(Process.myPid())
        }

        /**
         * Return the name of process.
         *
         * @param pid The pid.
         * @return the name of process
         */
        fun getProcessName(pid: Int): String? {
            // The first line of /proc/<pid>/cmdline holds the process name padded with NUL
            // separators, and the trim predicate (<= ' ') strips those along with spaces; any
            // exception is printed and null returned, and the reader is closed in finally either
            // way.
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
                var processName = reader.readLine()
                if (!TextUtils.isEmpty(processName)) {
                    processName = processName!!.trim { it <= ' ' }
                }
                return processName
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                try {
                    reader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    /**
     * instance is set first so GetInstance works during the rest of startup, and Utils.init runs
     * before anything that calls Utils.getApp; the preliminary SDK step always runs, but full SDK
     * init only when USER_PRIVACY_AGREE is stored as true, defaulting to false.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this

        Utils.init(this)

        // 提前预初始化友盟
        ThirdSDKUtil.preInitUmeng()
        if (DataUtils.GetPreference(this, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", false)) {
            ThirdSDKUtil.initThirdSDK(this)
        }
        MediaManager.GetInstance(this)

        // 华为设备注册白名单
        if ("HUAWEI".equals(Build.MANUFACTURER)) {
            registerHuaweiWhiteList()
        }
        // Registered here and removed in onTerminate.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        //初始化应用语言
        LanguageSwitchUtil.switchLanguage(this)
        registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
    }

    override fun attachBaseContext(base: Context?) {
        fixTimeoutExceptionForOppo()
        super.attachBaseContext(base)
    }
    override fun getReactNativeHost(): ReactNativeHost {
        return reactNativeHost
    }

    /**
     * Releases TICManager and removes the process-lifecycle observer added in onCreate.
     */
    override fun onTerminate() {
        TICManager.getInstance().unInit()
        super.onTerminate()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this);
    }

    // 配置变化时重新应用语言
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LanguageSwitchUtil.switchLanguage(this)
    }

    /**
     * OPPO设备TimeoutException处理的占位，目前没有实际处理
     * */
    private fun fixTimeoutExceptionForOppo() {
        if ("OPPO" != android.os.Build.MANUFACTURER) {
            return
        }
    }

    /**
     * 注册华为的白名单
     * */
    private fun registerHuaweiWhiteList() {
        // Catching Throwable keeps a failing hook from aborting onCreate; the error is only logged
        // at debug level with the manufacturer as the message.
        try {
            LoadedApkHuaWei.hookHuaWeiVerifier(this)
        } catch (throwable: Throwable) {
            Log.d("aaaaaaaaaaa", Build.MANUFACTURER, throwable)
        }
    }
}
