/*
 * Runs FFmpegKit command lines for two jobs: re-encoding a video into a fixed 720p frame, and
 * trimming a time range without re-encoding. Each call waits for FFmpegKit to return a session and
 * then checks its return code. On success it only logs. On failure it logs the full arguments,
 * stack trace and FFmpeg output, reports the same text through SentryUtils.sendException and
 * throws RuntimeException. Callers therefore get either a written file at destPath or an
 * exception.
 */
package com.zalbevia.common.utils

import android.util.Log

import com.arthenica.ffmpegkit.FFmpegKit

import kotlin.jvm.JvmStatic

private const val TAG = "VideoUtils"

object VideoUtils {
    /**
     * Scales the source down to fit inside 1280x720 (isHorizontal) or 720x1280, keeping its aspect
     * ratio, then centres it on a padded canvas of exactly that size, and encodes with libx264 at
     * 2,000,000 bit/s and AAC audio; for example a 1920x1080 source in portrait mode scales to
     * 720x405 and gets about 437 pixels of bars above and below, and -y lets it overwrite
     * destPath.
     */
    @JvmStatic
    fun encodeVideo(srcPath: String, destPath: String, isHorizontal: Boolean = false) {
        val session =
            FFmpegKit.executeWithArguments(if (isHorizontal)
                    arrayOf(
                        "-y", "-i", srcPath,
                        "-vf", "scale=w=1280:h=720:force_original_aspect_ratio=decrease,pad=1280:720:(ow-iw)/2:(oh-ih)/2",
                        "-b:v", "2000000", "-c:v", "libx264", "-c:a", "aac", destPath
                    )
                else
                    arrayOf(
                        "-y", "-i", srcPath,
                        "-vf", "scale=w=720:h=1280:force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2",
                        "-b:v", "2000000", "-c:v", "libx264", "-c:a", "aac", destPath
                    ))
        if (session.returnCode.isValueSuccess) {
            Log.i(TAG, "encodeVideo 转码成功")
        } else {
            // The failure text goes to both logcat and SentryUtils, and the throw stops callers
            // from treating a failed run as a finished file.
            val returnCode = session.returnCode
            val argsString = session.arguments.joinToString(" ")
            val failStackTrace = session.failStackTrace
            val allLogsAsString = session.allLogsAsString
            Log.e(
                TAG,
                "encodeVideo 通用api转码异常错误上报 -> resultCode: $returnCode, " +
                        "srcPath: $srcPath, destPath: $destPath, \n参数: $argsString, \nfailStackTrace: $failStackTrace, \nallLogsAsString: $allLogsAsString"
            )
            SentryUtils.sendException("通用api转码异常错误上报 -> resultCode: $returnCode, srcPath: $srcPath, destPath: $destPath, \n参数: $argsString, \nfailStackTrace: $failStackTrace, \nallLogsAsString: $allLogsAsString")
            throw RuntimeException("转码失败")
        }
    }

    /**
     * Gives Java callers a two-argument form, since the default value above is not visible from
     * Java; it always selects the portrait 720x1280 frame.
     */
    @JvmStatic
    fun encodeVideo(srcPath: String, destPath: String) {
        encodeVideo(srcPath, destPath, false)
    }

    /**
     * Putting -ss before -i seeks the input, and -c copy copies the streams without re-encoding,
     * so this is fast but the cut points fall on keyframes rather than exact times; startTime=10
     * and duration=5 request roughly seconds 10 to 15, both taken as whole seconds.
     */
    @JvmStatic
    fun cutVideo(srcPath: String, destPath: String, startTime: Int, duration: Int) {
        val session =
            FFmpegKit.executeWithArguments(
                arrayOf(
                    "-y",
                    "-ss",
                    "$startTime",
                    "-i",
                    srcPath,
                    "-t",
                    "$duration",
                    "-c",
                    "copy",
                    destPath
                )
            )
        if (session.returnCode.isValueSuccess) {
            Log.i(TAG, "cutVideo -> 转码成功")
        } else {
            val returnCode = session.returnCode
            val argsString = session.arguments.joinToString(" ")
            val failStackTrace = session.failStackTrace
            val allLogsAsString = session.allLogsAsString
            Log.e(
                TAG,
                "cutVideo 通用api转码异常错误上报 -> resultCode: $returnCode, " +
                        "srcPath: $srcPath, destPath: $destPath, \n参数: $argsString, \nfailStackTrace: " +
                        "$failStackTrace, \nallLogsAsString: $allLogsAsString"
            )
            // Same reporting as encodeVideo, but the report text marks it as a video cut so the
            // two failures can be told apart.
            SentryUtils.sendException("通用api 视频裁剪 异常错误上报 -> resultCode: $returnCode, " +
                "srcPath: $srcPath, destPath: $destPath, \n参数: $argsString, \nfailStackTrace: " +
                "$failStackTrace, \nallLogsAsString: $allLogsAsString")
            throw RuntimeException("转码失败")
        }
    }
}
