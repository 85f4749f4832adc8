/*
 * Copies an audio file picked by content Uri into a temporary file, converts that copy to AAC-LC
 * at a target path through MediaManager, and reports the outcome as an activity result. Callers go
 * through start, which stores the Uri and the target path in companion fields before launching.
 * onCreate reads those fields, runs the work on a cached thread pool and finishes with RESULT_OK
 * or ERROR_CODE.
 */
package com.zalbevia.student.activity.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import com.blankj.utilcode.util.ThreadUtils
import com.zalbevia.common.manager.MediaManager
import com.zalbevia.student.R
import com.zalbevia.student.activity.BaseActivity
import com.zalbevia.student.utils.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Inserts text just before the last dot, e.g. "/a/song.aac" with "_tmp" gives "/a/song_tmp.aac";
 * the path needs a dot, since lastIndexOf returns -1 otherwise and substring then throws.
 */
fun insertStringInPath(path: String, insert: String): String {
    val beforeDotIndex = path.lastIndexOf(".")
    val stringBeforeDot = path.substring(0, beforeDotIndex)
    val stringAfterDot = path.substring(beforeDotIndex)
    return  stringBeforeDot + insert + stringAfterDot
}

class AudioSelectActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 1888
        const val ERROR_CODE = 2888
        /**
         * Shared across instances: start writes these and the next onCreate reads them, so start
         * must run before the activity is launched.
         */
        private var uri: Uri? = null
        private var targetPath: String? = null

        fun start(activity: Activity, uri: Uri, targetPath: String) {
            this.uri = uri
            this.targetPath = targetPath
            activity.startActivityForResult(
                Intent(activity, AudioSelectActivity::class.java),
                REQUEST_CODE
            )
        }
    }

    private val supportedFormats = listOf(
        "wav",
        "wma",
        "mp3",
        "m4a",
        "aac",
        "flac",
        "amr"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_select)
        showLoading("音频转码中...")

        if (uri != null && targetPath != null) {
            ThreadUtils.getCachedPool().execute {
                val success = handleAudioUri(uri!!, targetPath!!)
                runOnUiThread {
                    hideLoading()
                }
                if (success) {
                    setResult(Activity.RESULT_OK)
                } else {
                    setResult(ERROR_CODE)
                }
                finish()
            }
        } else {
            // Reached when the activity was launched without start supplying a Uri and a path.
            ToastUtils.showLong("音频转码页面启动失败")
            finish()
        }
    }

    private fun handleAudioUri(uri: Uri, path: String): Boolean {
        contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            cursor.moveToFirst()
            // Only the first row's SIZE is read; the limit below works out to 536,870,912 bytes.
            val size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
            // Reject files of 512 MB or more
            if (size >= 1024 * 1024 * 512) {
                ToastUtils.showLong("音频大小超过限制，请重新选择")
                return false
            }
        } ?: run {
            ToastUtils.showLong("音频读取错误")
            return false
        }

        val tmpPath = insertStringInPath(path,"_tmp")

        // Copy the source audio into a temporary file before converting it
        val tmp = File(tmpPath)
        try {
            contentResolver.openInputStream(uri).use { input ->
                FileOutputStream(tmp).use { output ->
                    val buffer = ByteArray(4 * 1024)
                    var read: Int
                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    while (input!!.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                    }
                    output.flush()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.showLong("读取音频失败")
            return false
        }

        try {
            // Converts the temporary copy into the requested path; any exception counts as
            // failure.
            MediaManager.GetInstance(this).convertRecordToAACLC(tmpPath, path)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("发生未知错误")
            return false
        }

        if (tmp.exists()) {
            tmp.delete()
        }

        return true
    }
}
