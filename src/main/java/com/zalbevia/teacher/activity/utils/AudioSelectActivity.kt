/*
 * Copies an audio file chosen through a content Uri into a temporary file beside a target path,
 * then converts it to AAC-LC at that path with MediaManager. Callers launch it through start,
 * which stores the Uri and target path in companion fields before opening the screen, and onCreate
 * then reads them. The copy and conversion run on a cached thread pool while a loading view is
 * shown. The caller gets RESULT_OK on success and ERROR_CODE on failure.
 */
package com.zalbevia.teacher.activity.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import com.blankj.utilcode.util.ThreadUtils
import com.zalbevia.common.manager.MediaManager
import com.zalbevia.student.R
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.utils.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 *
 *  将选择的音频复制到本地并转码
 *
 * */
class AudioSelectActivity : BaseActivity(){

  companion object {
    /**
     * Set by start before launch and read in onCreate; a later start call overwrites them.
     */
    private var targetPath : String? = null
    private var uri : Uri? = null
    const val REQUEST_CODE = 1888
    const val ERROR_CODE = 2888
    fun start(activity: Activity, uri : Uri, targetPath : String){
      this.uri = uri
      this.targetPath = targetPath
      activity.startActivityForResult(Intent(activity,AudioSelectActivity::class.java), REQUEST_CODE)
    }
  }

  private val supportedFormats = listOf("wav", "wma", "mp3", "m4a", "aac", "flac", "amr")

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.te_activity_audio_select)
    showLoading("音频转码中...")
    // If the screen was opened without start, these fields are still null, so it shows a toast and
    // closes without setting a result here.
    if(uri==null || targetPath == null){
      ToastUtils.showLong("音频转码页面启动失败")
      finish()
    }else{
      ThreadUtils.getCachedPool().execute {
        val result = handleAudioUri(uri!!,targetPath!!)
        runOnUiThread {
          hideLoading()
        }
        setResult(if(result) Activity.RESULT_OK else ERROR_CODE)
        finish()
      }
    }
  }

  /**
   * Runs size check, copy and conversion in that order; the first failing step shows a toast and
   * returns false.
   */
  private fun handleAudioUri(uri : Uri, targetPath : String) : Boolean {
    contentResolver.query(uri,null,null,null,null)?.use {
      cursor ->
      cursor.moveToFirst()
      val size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
      // 512MB limit
      if(size>= 536870912L){
        ToastUtils.showLong("音频大小超过限制，请重新选择")
        return false
      }
    } ?: let {
      ToastUtils.showLong("音频读取错误")
      return false
    }


    // For example, a target of /a/b.aac gives /a/b_tmp.aac, so the copy keeps the source
    // extension's position.
    val tmpPath = insertStringInPath(targetPath,"_tmp")
    val tmpFile = File(tmpPath)
    try {
      contentResolver.openInputStream(uri).use { input ->
        FileOutputStream(tmpFile).use { out ->
          val buffer = ByteArray(4 * 1024) // or other buffer size
          var read = 0
          // read returns -1 at end of stream, and only the bytes filled on each pass are written.
          while ((input!!.read(buffer).also { read = it }) != -1) {
            out.write(buffer, 0, read)
          }
          out.flush()
        }
      }
    } catch (e : IOException){
      e.printStackTrace()
      ToastUtils.showLong("读取音频失败")
      return false
    }

    try {
      MediaManager.GetInstance(this).convertRecordToAACLC(tmpPath,targetPath)
    }catch (e : Exception){
      e.printStackTrace()
      ToastUtils.showLong("发生未知错误")
      return false
    }
    // The temporary copy is deleted only after the conversion succeeds.
    if(tmpFile.exists()){
      tmpFile.delete()
    }
    return true
  }
}
