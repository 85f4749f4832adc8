// Stand-in for the whiteboard resource cache's listener (com.tencent.tiw.cache.TIWCacheListener).
package com.tencent.tiw.cache;

public interface TIWCacheListener {
    void onTIWCacheCoursewareDownloaded(String resourceId, int resultCode, String info);

    void onTIWCacheCoursewareDownloading(String resourceId, int progress, String info);

    void onTIWCacheFileDownloaded(String resourceId, int resultCode, String info);

    void onTIWCacheFileDownloading(String resourceId, int progress, String info);

    void onTIWCacheUpdateResourceCompleted(int code);
}
