/*
 * Fans out resource cache events to any number of registered listeners through a lazily created
 * singleton. setConfig configures the shared cache manager, turns caching on or off, and installs
 * a bridge listener whose callbacks forward into the notify methods. Registered listeners hear
 * nothing until setConfig has run. Listeners are held through weak references, so one that is no
 * longer referenced elsewhere stops receiving calls without being removed. loadResource and
 * preloadFile pass requests straight to the cache manager and return its result.
 */
package com.tencent.teduboard;

import android.content.Context;

import com.tencent.teduboard.log.TEduBoardLogger;
import com.tencent.tiw.cache.TIWCacheConfig;
import com.tencent.tiw.cache.TIWCacheListener;
import com.tencent.tiw.cache.TIWCacheManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TEduBoardResourceController {


    /**
     * Weak references let callers drop a listener without calling remove. Cleared entries stay in
     * the list and are skipped when notifying.
     */
    protected List<WeakReference<TEduBoardResourceListener>> boardResourceListeners = new ArrayList<>();

    private static TEduBoardResourceController instance;

    private TEduBoardResourceController() {
    }

    public static TEduBoardResourceController getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (TEduBoardResourceController.class) {
                if (instance == null) {
                    instance = new TEduBoardResourceController();

                }
            }
        }
        return instance;
    }

    private void notifyCallback_onTIWCacheCoursewareDownloaded(String resourceId, int resultCode, String errorInfo){
        // Each entry is logged before the null check, so a cleared reference still produces a log
        // line but no callback.
        for (WeakReference<TEduBoardResourceListener> listenerRef : boardResourceListeners) {
            TEduBoardResourceListener callback = listenerRef.get();
            TEduBoardLogger.log("ResourceController", "notifyCallback_onTIWCacheCoursewareDownloaded ", "");
            if (callback != null) {
                callback.onTIWCacheCoursewareDownloaded(resourceId,resultCode,errorInfo);
            }
        }
    }

    /**
     * Serves both courseware and single-file progress events, delivering all of them through
     * onTIWCacheDownloading.
     */
    private void notifyCallback_onTIWCacheCoursewareDownloading(String resourceId, int progress, String currentFile){
        for (WeakReference<TEduBoardResourceListener> listenerRef : boardResourceListeners) {
            TEduBoardResourceListener callback = listenerRef.get();
            TEduBoardLogger.log("ResourceController", "notifyCallback_onTIWCacheCoursewareDownloading ", "");
            if (callback != null) {
                callback.onTIWCacheDownloading(resourceId,progress,currentFile);
            }
        }
    }

    private void notifyCallback_onTIWCacheFileDownloaded(String resourceId,int resultCode,String errorInfo){
        for (WeakReference<TEduBoardResourceListener> listenerRef : boardResourceListeners) {
            TEduBoardResourceListener callback = listenerRef.get();
            TEduBoardLogger.log("ResourceController", "notifyCallback_onTIWCacheFileDownloaded ", "");
            if (callback != null) {
                callback.onTIWCacheFileDownloaded(resourceId,resultCode,errorInfo);
            }
        }
    }

    private void notifyCallback_onTIWCacheUpdateResourceCompleted(int progress){
        for (WeakReference<TEduBoardResourceListener> listenerRef : boardResourceListeners) {
            TEduBoardResourceListener callback = listenerRef.get();
            TEduBoardLogger.log("ResourceController", "notifyCallback_onTIWCacheUpdateResourceCompleted ", "");
            if (callback!= null) {
                callback.onTIWCacheUpdateResourceCompleted(progress);
            }
        }
    }

    private void setTEduBoardResourceListener(Context context){
        // Installed on every setConfig call. Callbacks are forwarded with their arguments
        // unchanged, so resultCode and errorInfo reach listeners exactly as the cache manager
        // reported them.
        TIWCacheManager.getInstance(context).setListener(new TIWCacheListener() {
            @Override
            public void onTIWCacheCoursewareDownloaded(String resourceId,int resultCode,String errorInfo) {
                notifyCallback_onTIWCacheCoursewareDownloaded(resourceId,resultCode,errorInfo);
            }

            @Override
            public void onTIWCacheCoursewareDownloading(String resourceId,int progress,String currentFile) {
                notifyCallback_onTIWCacheCoursewareDownloading(resourceId,progress,currentFile);
            }

            @Override
            public void onTIWCacheFileDownloaded(String resourceId,int resultCode,String errorInfo) {
                notifyCallback_onTIWCacheFileDownloaded(resourceId,resultCode,errorInfo);
            }

            @Override
            public void onTIWCacheFileDownloading(String resourceId,int progress,String currentFile) {
                notifyCallback_onTIWCacheCoursewareDownloading(resourceId,progress,currentFile);
            }

            @Override
            public void onTIWCacheUpdateResourceCompleted(int code) {
                notifyCallback_onTIWCacheUpdateResourceCompleted(code);
            }
        });

    }

    public void addTEduBoardResourceListener(TEduBoardResourceListener listener) {
        // Matching uses the listener's equals, so adding the same listener twice keeps a single
        // entry; a cleared reference never matches.
        for (WeakReference<TEduBoardResourceListener> listenerRef : boardResourceListeners) {
            TEduBoardResourceListener callback = listenerRef.get();
            if (callback != null && callback.equals(listener)) {
                return;
            }
        }
        WeakReference<TEduBoardResourceListener> listenerRef = new WeakReference<>(listener);
        boardResourceListeners.add(listenerRef);
        TEduBoardLogger.log("ResourceController", "addTEduBoardResourceListener ", "");
    }

    public void removeTEduBoardResourceListener(TEduBoardResourceListener listener){
        TEduBoardLogger.log("ResourceController", "removeTEduBoardResourceListener ", "");
        Iterator<WeakReference<TEduBoardResourceListener>> iterator = boardResourceListeners.iterator();
        while (iterator.hasNext()) {
            TEduBoardResourceListener callback = iterator.next().get();
            // Only the first matching entry is removed. That is enough because add never adds an
            // entry equal to a live one.
            if (callback != null && callback.equals(listener)) {
                iterator.remove();
                break;
            }
        }
    }

    public void setConfig(
            Context context,
            int sdkAppId,
            String userId

    ) {

        // All three cache folders point at the app's internal files directory. The remote config
        // URL and the packaged config and resource assets come from TEduBoardConstants.
        TIWCacheConfig config = new TIWCacheConfig();
        config.userId = userId;
        config.sdkAppId = sdkAppId;
        config.courseCacheDir = context.getFilesDir().toString();
        config.cacheFileDir =   context.getFilesDir().toString();
        config.resourceDir =  context.getFilesDir().toString();
        config.configUrl = TEduBoardConstants.CACHE_CONFIG_URL;
        config.configPath = TEduBoardConstants.CACHE_CONFIG_PATH;
        config.resourcePath = TEduBoardConstants.CACHE_RESOURCE_PATH;
        TIWCacheManager.getInstance(context).setConfig(config);

        // Caching is switched by whatever TEduBoardController.enableCache() returns, after the
        // config has been applied.
        TIWCacheManager.getInstance(context).enableCache(TEduBoardController.enableCache());
        TEduBoardLogger.log("ResourceController", "setConfig", " sdkAppId:" + sdkAppId + " userId：" + userId);
        // Because the bridge is installed here, listeners only get events once setConfig has been
        // called.
        setTEduBoardResourceListener(context);
    }


    public boolean loadResource(Context context,String resourceID, int priority){
       // Returns the cache manager's answer as is; priority is passed through without checks.
       boolean loadRes = TIWCacheManager.getInstance(context).preloadCourseware(resourceID,priority);
        TEduBoardLogger.log("ResourceController", "loadResource", " loadRes:" + loadRes);
        return loadRes;
    }

    public boolean preloadFile(Context context,String fileURL, int priority){
         boolean preloadFile = TIWCacheManager.getInstance(context).preloadFile(fileURL,priority);
        TEduBoardLogger.log("ResourceController", "preloadFile", " preloadFile:" + preloadFile);
         return preloadFile;
    }

    /**
     * The parameter names differ from the bridge. For onTIWCacheDownloading, the second argument
     * is the progress value and the third is the current file. For the two downloaded callbacks,
     * the third argument is the cache manager's errorInfo.
     */
    public interface TEduBoardResourceListener{
        /* H5包更新完成通知
         * @param code 结果码*/
        void onTIWCacheUpdateResourceCompleted(int code);

        /*课件下载完成通知
         * @param resourceId 当前下载课件的resourceId
         * @param code 结果码
         * @param HTMLFileURL 附加信息*/
        void onTIWCacheCoursewareDownloaded(String resourceId,int code,String HTMLFileURL);
        /*文件下载完成通知
         * @param resourceId  当前下载文件的resourceId
         * @param code 结果码
         * @param fileURL 附加信息*/
        void onTIWCacheFileDownloaded(String resourceId,int code,String fileURL);
        /*课件或文件下载中通知
         * @param resourceId 当前下载资源的resourceId
         * @param code 结果码
         * @param info 附加信息*/
        void onTIWCacheDownloading(String resourceId,int code,String info);

    }
}
