/*
 * Queries Android's media store for external videos and turns each row whose file still exists
 * into a TCVideoFileInfo, oldest first. One lazily created instance is shared across the process
 * and holds only the application context. Because of that, the Context passed to any later
 * getInstance call is ignored. The query keeps no state between calls, so it can be repeated to
 * refresh the list.
 */
package com.zalbevia.student.txvideosdk.videochoose;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalbevia.student.txvideosdk.utils.TCVideoFileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the videos of the device's media store for the video chooser.
 */
public class TCVideoEditerMgr {

    /**
     * volatile is what lets the double-checked locking in getInstance hand a fully built instance
     * to other threads.
     */
    private static volatile TCVideoEditerMgr sInstance;

    private final Context mContext;

    private TCVideoEditerMgr(Context context) {
        // Keeping the application context rather than the caller's means a passed Activity is
        // never held by the singleton.
        mContext = context.getApplicationContext();
    }

    public static TCVideoEditerMgr getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TCVideoEditerMgr.class) {
                if (sInstance == null) {
                    sInstance = new TCVideoEditerMgr(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Queries the external video table, oldest first; files that no longer exist on disk are
     * skipped. Runs on the caller's thread, so callers call it off the main thread.
     */
    public ArrayList<TCVideoFileInfo> getAllVideo() {
        ArrayList<TCVideoFileInfo> videos = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED
        };
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " ASC");
            // A null cursor yields an empty list rather than an exception.
            if (cursor == null) {
                return videos;
            }
            while (cursor.moveToNext()) {
                // Rows whose DATA path is null or no longer on disk are dropped, so the chooser
                // never lists a stale entry.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                TCVideoFileInfo info = new TCVideoFileInfo();
                info.fileId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                info.filePath = path;
                info.fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                info.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                info.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                info.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                // The video table's content URI with the row id appended, so it addresses the same
                // row as fileId.
                info.fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info.fileId);
                videos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }
}
