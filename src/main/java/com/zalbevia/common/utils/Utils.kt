/*
 * Static helpers callable from Java and Kotlin: thread checks, a background PCM-to-AAC step that
 * reports back on the main thread, size and deletion of file or content uris, a FileProvider uri,
 * hiding the keyboard, and media inspection. The helpers that read files catch their own errors
 * and return 0 or false instead of throwing.
 */
package com.zalbevia.common.utils

import android.content.ContentResolver
import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ThreadUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException

private const val TAG = "Utils"

/**
 * Small helpers shared by both sides: threads, files behind uris, the keyboard and media lengths.
 */
object Utils {

    /**
     * A thread without a Looper has myLooper() null, which gives false.
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * A debuggable build counts as the development environment.
     */
    @JvmStatic
    fun isDevEnv(): Boolean = AppUtils.isAppDebug()

    /**
     * Encodes 16 kHz mono 16-bit PCM to AAC on a worker thread, then calls onFinish or onError on
     * the main thread.
     */
    @JvmStatic
    fun pcmToAac(pcmPath: String, aacPath: String, onFinish: () -> Unit, onError: (String) -> Unit) {
        // The handler is bound to the main looper, so this method can be called from any thread
        // and both callbacks still run on the main thread.
        val main = Handler(Looper.getMainLooper())
        ThreadUtils.getCachedPool().execute {
            try {
                AudioUtils.pcmToAac(pcmPath, aacPath)
                main.post { onFinish() }
            } catch (e: Exception) {
                // Any exception from the encoder is caught, and a null message is replaced by a
                // fixed text, so onError always gets a string.
                main.post { onError(e.message ?: "pcmToAac failed") }
            }
        }
    }

    /**
     * Deletes what the uri points at: a file, or an entry of a content provider. True when it was
     * removed.
     */
    @JvmStatic
    fun deleteUri(context: Context, uri: Uri?): Boolean {
        if (uri == null) return false
        return try {
            // A uri without a scheme is treated as a plain file path, the same as file:.
            if (ContentResolver.SCHEME_FILE == uri.scheme || uri.scheme == null) {
                val path = uri.path ?: return false
                File(path).delete()
            } else {
                // The provider reports how many rows it deleted; zero means nothing was removed.
                context.contentResolver.delete(uri, null, null) > 0
            }
        } catch (e: Exception) {
            Log.w(TAG, "deleteUri $uri", e)
            false
        }
    }

    /**
     * Size in bytes of what the uri points at; 0 when unknown.
     */
    @JvmStatic
    fun getFileSize(context: Context, uri: Uri?): Long {
        if (uri == null) return 0L
        if (ContentResolver.SCHEME_FILE == uri.scheme || uri.scheme == null) {
            return uri.path?.let { File(it).length() } ?: 0L
        }
        try {
            // The size column is tried first. When it is absent or null, the file is opened and
            // its descriptor length is used instead. The returns inside use exit the whole method
            // and still close the cursor or descriptor.
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (index >= 0 && !cursor.isNull(index)) {
                        return cursor.getLong(index)
                    }
                }
            }
            // The descriptor length is negative when unknown, and that case falls through to 0.
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { fd ->
                if (fd.length >= 0) return fd.length
            }
        } catch (e: Exception) {
            Log.w(TAG, "getFileSize $uri", e)
        }
        return 0L
    }

    /**
     * A content uri of a file of the app, through the app's file provider, for other apps to read.
     */
    @JvmStatic
    fun getFileUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", file)

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the window token is used, so any view in the keyboard's window will do.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Length in seconds of an AAC file with ADTS headers: 1024 samples per frame at the sampling
     * rate the headers give. 0 when the file cannot be read.
     */
    @JvmStatic
    fun calculateAacAdtsDuration(path: String?): Double {
        if (path == null) return 0.0
        val file = File(path)
        if (!file.isFile) return 0.0
        // Indexed by the header's 4-bit sampling index: index 8 is 16000 Hz, and indexes 13 to 15
        // have no entry.
        val rates = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
        return try {
            val bytes = FileInputStream(file).use { it.readBytes() }
            var pos = 0
            var frames = 0L
            var sampleRate = 0
            // Scans the whole file held in memory. A header needs 7 bytes, so fewer trailing bytes
            // end the scan, while a last frame cut short after its header still counts.
            while (pos + 7 <= bytes.size) {
                val b0 = bytes[pos].toInt() and 0xff
                val b1 = bytes[pos + 1].toInt() and 0xff
                // When the bytes are not a 12-bit 0xFFF sync word, the scan moves one byte and
                // looks again, which also steps over any bytes before the first frame.
                if (b0 != 0xff || (b1 and 0xf0) != 0xf0) {
                    pos++
                    continue
                }
                val b2 = bytes[pos + 2].toInt() and 0xff
                val b3 = bytes[pos + 3].toInt() and 0xff
                val b4 = bytes[pos + 4].toInt() and 0xff
                val b5 = bytes[pos + 5].toInt() and 0xff
                val rateIndex = (b2 shr 2) and 0x0f
                // The frame length is 13 bits, taken from the low 2 bits of byte 3, all 8 bits of
                // byte 4 and the top 3 bits of byte 5; it includes the 7-byte header.
                val frameLength = ((b3 and 0x03) shl 11) or (b4 shl 3) or (b5 shr 5)
                // A length shorter than the header, or an index past the table, marks a false
                // sync, so the scan steps one byte instead of jumping.
                if (frameLength < 7 || rateIndex >= rates.size) {
                    pos++
                    continue
                }
                sampleRate = rates[rateIndex]
                frames++
                pos += frameLength
            }
            // The rate of the last frame is used for all frames, so 100 frames at 16000 Hz give
            // 100 × 1024 / 16000 = 6.4 s. No valid frame gives 0.
            if (sampleRate == 0) 0.0 else frames * 1024.0 / sampleRate
        } catch (e: IOException) {
            Log.w(TAG, "calculateAacAdtsDuration $path", e)
            0.0
        }
    }

    /**
     * Length of a video in milliseconds; 0 when it cannot be read.
     */
    @JvmStatic
    fun getVideoDuration(path: String?): Long {
        if (path == null) return 0L
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // The duration key holds milliseconds as text; a missing or non-numeric value gives 0.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            Log.w(TAG, "getVideoDuration $path", e)
            0L
        } finally {
            // A failing release() is swallowed so it cannot replace the result.
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Whether the media file carries its sound as MP3.
     */
    @JvmStatic
    fun isAudioMP3(path: String?): Boolean {
        if (path == null) return false
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            (0 until extractor.trackCount).any {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME) == MediaFormat.MIMETYPE_AUDIO_MPEG
            }
        } catch (e: Exception) {
            Log.w(TAG, "isAudioMP3 $path", e)
            false
        } finally {
            extractor.release()
        }
    }
}
