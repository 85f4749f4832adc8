/*
 * Exposes an asynchronous dubbing job to React Native. It parses a JSON request and answers the
 * callback at once with a fresh id. Then, on a pooled thread, it re-times each answer audio clip,
 * mixes the clips into the source video and saves the first frame as a cover. Results arrive only
 * through "ttlx::dubVideoStart", "ttlx::dubVideoComplete" and "ttlx::dubVideoFail" events that
 * carry the same id, so the JS side must match events to the id it got back. Output videos and
 * covers share one cache directory, and the files in it are deleted when the host is destroyed.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.request.DubVideoRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.DubVideoResponse;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.student.utils.DataUtils;

import java.util.UUID;

import javax.annotation.Nonnull;

public class DubModule extends BaseRNModule implements LifecycleEventListener {
    /**
     * Name under which the module is registered on the JS side, as returned by getName.
     */
    public static final String MODULE_NAME = "ttlx_global_dub";

    public DubModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering as a lifecycle listener is what makes onHostDestroy run, and that is the
        // only place the dub cache is cleared.
        reactContext.addLifecycleEventListener(this);
    }

    public static String getVAppDubDirectory() {
        // Folder under the app cache path that holds every generated dub video and cover;
        // getLocalDubPath and getLocalDubCoverPath build file names inside it, and clearDubCache
        // empties it.
        return GlobalSettingManager.GetCachePath() + "vapp/dub/";
    }

    @ReactMethod
    public void generateDubVideo(String reqStr, Callback callback) {
        DubVideoRequest request = DataUtils.JsonStr2Obj(reqStr, DubVideoRequest.class);

        // A request that does not parse produces no callback and no event, so the JS caller gets
        // no reply at all.
        if (request == null) return;

        // The random UUID names both output files and tags every response, e.g. id "abc" gives
        // "<cache>vapp/dub/abc.mp4" and "<cache>vapp/dub/abc.jpg".
        final String dubVideoId = UUID.randomUUID().toString();
        final String dubDstPath = getLocalDubPath(dubVideoId);
        // strip the "file://" scheme
        final String srcPath = request.srcVideoPath.substring(7);
        for(Question question : request.audioItemList) {
            question.answerFilePath =   question.answerFilePath.substring(7);
        }

        // The callback returns only the id; the finished result arrives later in the complete
        // event.
        invokeCallback(callback, new DubVideoResponse(dubVideoId));

        sendEvent("ttlx::dubVideoStart", new DubVideoResponse(dubVideoId));

        // The media work runs on a cached thread pool so the bridge call returns right away; any
        // exception inside ends in the fail event.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    for (Question item : request.audioItemList) {
                        // Each clip is re-encoded beside its source with ".aac" appended, e.g.
                        // "/x/a.m4a" becomes "/x/a.m4a.aac"; any existing copy is deleted first so
                        // the speed change writes a fresh file.
                        String dstputAudioPath = item.answerFilePath + ".aac";
                        FileUtils.delete(dstputAudioPath);
                        MediaManager.GetInstance(getReactApplicationContext()).changeAudioSpeedRate(item.answerFilePath, dstputAudioPath, (float) item.dubConfig.speedRate);
                        // Pointing the item at the re-timed file makes generateMixedDubVideo mix
                        // the speed-adjusted audio rather than the original recording.
                        item.answerFilePath = dstputAudioPath;
                    }

                    MediaManager.GetInstance(getReactApplicationContext()).generateMixedDubVideo(srcPath, dubDstPath, request.audioItemList);

                    // The cover is taken from the mixed output rather than the source, so this
                    // step must follow the mix.
                    Bitmap bitmap = MediaManager.getFirstVideoFrame(dubDstPath);
                    String coverPath = getLocalDubCoverPath(dubVideoId);
                    boolean saveSuccess = ImageUtils.save(bitmap, coverPath, Bitmap.CompressFormat.JPEG);
                    if (!saveSuccess) {
                        // A failed save is turned into an exception so it reaches the same fail
                        // event as media errors.
                        throw new Exception(Utils.getApp().getString(R.string.te_string_id1585));
                    }

                    // The complete event carries the id, the output path, the duration read back
                    // from that file, and the cover path.
                    sendEvent("ttlx::dubVideoComplete",
                            new DubVideoResponse(
                                    dubVideoId,
                                    dubDstPath,
                                    MediaManager.getDuration(dubDstPath),
                                    coverPath));

                } catch (Exception e) {
                    // The fail response uses code -1 and the exception message, falls back to a
                    // resource string when the message is null or empty, and keeps the id for
                    // matching.
                    sendEvent(
                            "ttlx::dubVideoFail",
                            new DubVideoResponse(
                                    -1,
                                    StringUtils.isEmpty(e.getMessage()) ? Utils.getApp().getString(R.string.te_string_id1586) : e.getMessage(),
                                    dubVideoId));
                }
            }
        });
    }

    @ReactMethod
    public void generateDubVideoV2(String reqStr, Callback callback) {
        DubVideoRequest request = DataUtils.JsonStr2Obj(reqStr, DubVideoRequest.class);

        if (request == null) return;

        final String dubVideoId = UUID.randomUUID().toString();
        final String dubDstPath = getLocalDubPath(dubVideoId);
        // strip the "file://" scheme
        final String srcPath = request.srcVideoPath.substring(7);
        for(Question question : request.audioItemList) {
            question.answerFilePath =   question.answerFilePath.substring(7);
        }

        invokeCallback(callback, new DubVideoResponse(dubVideoId));

        sendEvent("ttlx::dubVideoStart", new DubVideoResponse(dubVideoId));

        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    for (Question item : request.audioItemList) {
                        String dstputAudioPath = item.answerFilePath + ".aac";
                        FileUtils.delete(dstputAudioPath);
                        MediaManager.GetInstance(getReactApplicationContext()).changeAudioSpeedRate(item.answerFilePath, dstputAudioPath, (float) item.dubConfig.speedRate);
                        item.answerFilePath = dstputAudioPath;
                    }

                    MediaManager.GetInstance(getReactApplicationContext()).generateMixedDubVideo(srcPath, dubDstPath, request.audioItemList);

                    Bitmap bitmap = MediaManager.getFirstVideoFrame(dubDstPath);
                    String coverPath = getLocalDubCoverPath(dubVideoId);
                    boolean saveSuccess = ImageUtils.save(bitmap, coverPath, Bitmap.CompressFormat.JPEG);
                    if (!saveSuccess) {
                        throw new Exception(Utils.getApp().getString(R.string.te_string_id1585));
                    }

                    sendEvent("ttlx::dubVideoComplete",
                            new DubVideoResponse(
                                    dubVideoId,
                                    dubDstPath,
                                    MediaManager.getDuration(dubDstPath),
                                    coverPath));

                } catch (Exception e) {
                    sendEvent(
                            "ttlx::dubVideoFail",
                            new DubVideoResponse(
                                    -1,
                                    StringUtils.isEmpty(e.getMessage()) ? Utils.getApp().getString(R.string.te_string_id1586) : e.getMessage(),
                                    dubVideoId));
                }
            }
        });
    }

    /**
     * Creates the dub folder if needed before returning the ".mp4" path, so the mixer can write to
     * it directly.
     */
    private String getLocalDubPath(String fileName) {
        final String dirPath = getVAppDubDirectory();
        FileUtils.createOrExistsDir(dirPath);
        return dirPath + fileName + ".mp4";
    }

    /**
     * Same as getLocalDubPath but for the ".jpg" cover image.
     */
    private String getLocalDubCoverPath(String fileName) {
        final String dirPath = getVAppDubDirectory();
        FileUtils.createOrExistsDir(dirPath);
        return dirPath + fileName + ".jpg";
    }

    private void clearDubCache() {
        final String dirPath = getVAppDubDirectory();
        // Removes the files inside the dub folder but keeps the folder itself.
        FileUtils.deleteFilesInDir(dirPath);
    }

    @Override
    public void onHostDestroy() {
        // Generated videos and covers therefore last only as long as the React host.
        clearDubCache();
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }
}
