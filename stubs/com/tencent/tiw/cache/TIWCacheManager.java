// Stand-in for the whiteboard resource cache (com.tencent.tiw.cache.TIWCacheManager). There is
// no courseware CDN here, so nothing is downloaded: a preload is accepted only while the cache is
// enabled and configured, and is reported through the listener as kept under the cache dirs.
package com.tencent.tiw.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class TIWCacheManager {
    public static final int RESULT_OK = 0;

    private static TIWCacheManager sInstance;

    private TIWCacheConfig mConfig;
    private boolean mEnabled;
    private TIWCacheListener mListener;

    private TIWCacheManager() {
    }

    public static synchronized TIWCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TIWCacheManager();
        }
        return sInstance;
    }

    public void setConfig(TIWCacheConfig config) {
        mConfig = config;
    }

    public void enableCache(boolean enable) {
        mEnabled = enable;
    }

    public void setListener(TIWCacheListener listener) {
        mListener = listener;
    }

    /**
     * priority is ignored and no file is written; both callbacks run on the calling thread before
     * this returns, with progress going straight to 100, whereas a real download reports later.
     */
    public boolean preloadCourseware(String resourceId, int priority) {
        if (!mEnabled || mConfig == null || resourceId == null) {
            return false;
        }
        String path = new File(mConfig.courseCacheDir, resourceId).getAbsolutePath();
        if (mListener != null) {
            mListener.onTIWCacheCoursewareDownloading(resourceId, 100, path);
            mListener.onTIWCacheCoursewareDownloaded(resourceId, RESULT_OK, path);
        }
        return true;
    }

    public boolean preloadFile(String fileURL, int priority) {
        if (!mEnabled || mConfig == null || fileURL == null) {
            return false;
        }
        String name = Uri.parse(fileURL).getLastPathSegment();
        String path = new File(mConfig.cacheFileDir, name == null ? "file" : name).getAbsolutePath();
        if (mListener != null) {
            mListener.onTIWCacheFileDownloading(fileURL, 100, path);
            mListener.onTIWCacheFileDownloaded(fileURL, RESULT_OK, path);
        }
        return true;
    }
}
