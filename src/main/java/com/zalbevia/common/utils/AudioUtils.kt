/*
 * Converts audio files to AAC by running FFmpegKit synchronously on an argument array, with ffmpeg
 * choosing the output format from the output path. Both functions log on success, or on failure
 * send the session's details to SentryUtils and then throw.
 */
package com.zalbevia.common.utils

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit

private const val TAG = "AudioUtils"

object AudioUtils {
    @Throws(java.lang.Exception::class)
    @JvmOverloads
    @JvmStatic
    fun wavToAac(
        wavPath: String,
        aacPath: String,
        tag: String = ""
    ) {
        // wav 转 aac
        val command = arrayOf("-y", "-i", wavPath, aacPath)
        // This call blocks until ffmpeg exits, and "-y" overwrites any existing output file.
        val session = FFmpegKit.executeWithArguments(command)

        if (session.returnCode.isValueSuccess) {
            Log.i(TAG, "onFinish -> Success: ${command.joinToString(" ")}")
        } else {
            // failStackTrace can be null when ffmpeg just returns a failing code, so a fallback
            // message is used.
            val errorMessage = (session.failStackTrace ?: "未知错误").also {
                Log.e(TAG, "onFinish -> errorMessage: $it")
            }
            SentryUtils.sendException("$tag wavToAac 音频转码异常错误上报 -> resultCode: ${session.returnCode}, wavPath: $wavPath, aacPath: $aacPath, \n参数: ${session.arguments.joinToString(" ")}, \nfailStackTrace: ${session.failStackTrace}, \nallLogsAsString: ${session.allLogsAsString}")
            throw Exception(errorMessage)
        }
    }

    @Throws(java.lang.Exception::class)
    @JvmStatic
    fun pcmToAac(
        pcmPath: String,
        aacPath: String
    ) {
        // 转码 aac
        val command = arrayOf(
            "-y",
            "-f", "s16le",        // 指定输入音频格式为 16 位小端整型
            "-ar", "16000",           // 指定输入音频的采样率为 16000 Hz
            "-ac", "1",
            "-i", pcmPath, aacPath
        )
        // Raw PCM has no header, so sample format, rate and channels must come before -i. For
        // example, 16-bit mono at 16000 Hz is 32000 bytes per second.
        val session = FFmpegKit.executeWithArguments(command)

        if (session.returnCode.isValueSuccess) {
            Log.i(TAG, "onFinish -> Success: ${command.joinToString(" ")}")
        } else {
            val errorMessage = (session.failStackTrace ?: "未知错误").also {
                Log.e(TAG, "onFinish -> errorMessage: $it")
            }
            SentryUtils.sendException("pcmToAac 通用api转码异常错误上报 -> resultCode: ${session.returnCode}, pcmPath: $pcmPath, aacPath: $aacPath, \n参数: ${session.arguments.joinToString(" ")}, \nfailStackTrace: ${session.failStackTrace}, \nallLogsAsString: ${session.allLogsAsString}")
            throw Exception(errorMessage)
        }
    }
}
