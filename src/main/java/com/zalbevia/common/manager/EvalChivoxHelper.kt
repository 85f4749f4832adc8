/*
 * Copies assets that have to exist as real files into the app's files folder, once per asset, and
 * returns their path. extractResourceOnce writes into a sibling with ".tmp" appended and renames
 * it onto the target only after everything was written. So the presence of the target alone marks
 * a finished copy, and an interrupted copy is retried on the next call.
 */
package com.zalbevia.common.manager

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

private const val TAG = "EvalChivoxHelper"

/**
 * Copies the files the Chivox engine reads by path (its provision, its resource packs) out of the
 * app's assets into the files folder.
 */
object EvalChivoxHelper {

    /**
     * Copies the asset once and returns its path; a later call finds the copy. With unzip the asset
     * is a zip that is unpacked into a folder of the same name, whose path is returned. Null when
     * the asset cannot be read.
     */
    @JvmStatic
    fun extractResourceOnce(context: Context, assetName: String, unzip: Boolean): String? {
        // With unzip the last extension is cut off, so "res.zip" unpacks into the folder "res"; a
        // name without a dot is kept whole.
        val target = File(context.filesDir, if (unzip) assetName.substringBeforeLast('.') else assetName)
        if (target.exists()) {
            return target.absolutePath
        }
        return try {
            context.assets.open(assetName).use { input ->
                if (unzip) {
                    val tmp = File(target.absolutePath + ".tmp")
                    tmp.mkdirs()
                    ZipInputStream(input).use { zip ->
                        var entry = zip.nextEntry
                        while (entry != null) {
                            val out = File(tmp, entry.name)
                            // An entry whose resolved path falls outside the temporary folder,
                            // such as one named with "../", aborts the whole extraction, and the
                            // method returns null.
                            if (!out.canonicalPath.startsWith(tmp.canonicalPath)) {
                                throw IOException("bad entry ${entry.name}")
                            }
                            if (entry.isDirectory) {
                                out.mkdirs()
                            } else {
                                // Parent folders are made for each file, since a file entry can
                                // come before its directory entry or have none.
                                out.parentFile?.mkdirs()
                                FileOutputStream(out).use { zip.copyTo(it) }
                            }
                            entry = zip.nextEntry
                        }
                    }
                    if (!tmp.renameTo(target)) throw IOException("cannot move $tmp")
                } else {
                    val tmp = File(target.absolutePath + ".tmp")
                    FileOutputStream(tmp).use { input.copyTo(it) }
                    if (!tmp.renameTo(target)) throw IOException("cannot move $tmp")
                }
            }
            target.absolutePath
        } catch (e: IOException) {
            Log.e(TAG, "extractResourceOnce $assetName", e)
            null
        }
    }
}
