/*
 * Produces dubbed videos for React Native in the background. A request parsed from JSON names a
 * source video and a list of recorded answer clips. Each clip is re-timed into a new .aac file,
 * the clips are mixed into the source, and the first frame of the result is saved as a JPEG cover.
 * The JS callback receives only a new id. Progress arrives as "ttlx::dubVideoStart", followed by
 * either "ttlx::dubVideoComplete" or "ttlx::dubVideoFail", each carrying that same id. The two
 * entry points differ only in how each clip's speed rate is chosen.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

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
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.request.DubVideoRequest;
import com.zalbevia.student.VAPPSdk.vo.response.DubVideoResponse;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.utils.DataUtils;

import java.util.UUID;

import javax.annotation.Nonnull;

public class DubModule extends BaseRNModule implements LifecycleEventListener {

    public static final String MODULE_NAME = "ttlx_global_dub";
    private static final String TAG = "DubModule";



    public DubModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering makes the host call onHostResume, onHostPause and onHostDestroy on this
        // module, and all three do nothing here.
        reactContext.addLifecycleEventListener(this);
    }


    @ReactMethod
    public void generateDubVideo(String requestParams, Callback callback){
        DubVideoRequest request = DataUtils.JsonStr2Obj(requestParams, DubVideoRequest.class);
        // A request that fails to parse produces neither a callback nor any event.
        if(request!=null){
            final String dubVideoId = UUID.randomUUID().toString();
            // Building the path also creates the dub directory if needed, so the destination
            // folder exists before the worker starts.
            final String dubDstPath = getLocalDubPath(dubVideoId);
            final String srcPath = request.srcVideoPath.substring(7);

            for(Question item: request.audioItemList){
                item.answerFilePath = item.answerFilePath.substring(7);
            }

            // The id is returned and the start event sent before any media work, so JS must match
            // all later events by this id.
            invokeCallback(callback, new DubVideoResponse(dubVideoId));
            sendEvent("ttlx::dubVideoStart", new DubVideoResponse(dubVideoId));
            // All media work runs on a shared cached thread pool, off the bridge thread that
            // called this method.
            ThreadUtils.getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for(Question item: request.audioItemList){
                            String outPutPath = item.answerFilePath+".aac";
                            // Removes any output left under the same name by an earlier run before
                            // converting.
                            FileUtils.delete(outPutPath);

                            // This version passes each clip's configured dubConfig.speedRate
                            // through unchanged.
                            MediaManager.GetInstance(getReactApplicationContext()).changeAudioSpeedRate(item.answerFilePath, outPutPath, (float) item.dubConfig.speedRate);
                            // Replacing the path means the mixer below receives the converted .aac
                            // files instead of the recorded originals.
                            item.answerFilePath = outPutPath;
                        }

                        MediaManager.GetInstance(getReactApplicationContext()).generateMixedDubVideo(srcPath, dubDstPath, request.audioItemList);
                        Bitmap coverBitmap = MediaManager.getFirstVideoFrame(dubDstPath);
                        String dubCoverPath = getLocalDubCoverPath(dubVideoId);
                        // ImageUtils.save returns false on failure; turning that into an exception
                        // routes it to the same fail event as mixing errors.
                        if(!ImageUtils.save(coverBitmap, dubCoverPath, Bitmap.CompressFormat.JPEG)){
                            // TODO 错误原因需要区分
                            String errorMsg = Utils.getApp().getString(R.string.st_string_id1467);
                            throw new Exception(errorMsg);
                        }
                        sendEvent("ttlx::dubVideoComplete", new DubVideoResponse(dubVideoId, dubDstPath, MediaManager.getDuration(dubDstPath), dubCoverPath));
                    }
                    catch (Exception e){
                        // An exception with no message falls back to a generic resource string, so
                        // the fail event always carries text.
                        String errorMessage = StringUtils.isEmpty(e.getMessage()) ? Utils.getApp().getString(R.string.st_string_id1468) : e.getMessage();
                        // The fail response pairs code -1 with the id so JS can tell which job
                        // failed.
                        sendEvent("ttlx::dubVideoFail", new DubVideoResponse(-1, errorMessage, dubVideoId));
                    }
                }
            });
        }
    }

    @ReactMethod
    public void generateDubVideoV2(String requestParams, Callback callback){
        DubVideoRequest request = DataUtils.JsonStr2Obj(requestParams, DubVideoRequest.class);
        if(request!=null){
            final String dubVideoId = UUID.randomUUID().toString();
            final String dubDstPath = getLocalDubPath(dubVideoId);
            final String srcPath = request.srcVideoPath.substring(7);

            for(Question item: request.audioItemList){
                item.answerFilePath = item.answerFilePath.substring(7);
            }

            invokeCallback(callback, new DubVideoResponse(dubVideoId));
            sendEvent("ttlx::dubVideoStart", new DubVideoResponse(dubVideoId));
            ThreadUtils.getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for(Question item: request.audioItemList){
                            String outPutPath = item.answerFilePath+".aac";
                            FileUtils.delete(outPutPath);

                            // Timeline values are milliseconds, so dividing by 1000.0 gives
                            // seconds; start 2000 and stop 6000 give 4.0.
                            double videoDuration = (item.timeline.stop - item.timeline.start)/1000.0;
                            double audioDuration = com.zalbevia.common.utils.Utils.calculateAacAdtsDuration(item.answerFilePath);

                            // The rate is the clip's own length over its timeline span. A 5.0 s
                            // clip for a 4.0 s span gives 1.25, and a 3.0 s clip gives 0.75.
                            MediaManager.GetInstance(getReactApplicationContext()).changeAudioSpeedRate(item.answerFilePath, outPutPath, (float) (audioDuration / videoDuration));
                            item.answerFilePath = outPutPath;
                        }

                        MediaManager.GetInstance(getReactApplicationContext()).generateMixedDubVideo(srcPath, dubDstPath, request.audioItemList);
                        Bitmap coverBitmap = MediaManager.getFirstVideoFrame(dubDstPath);
                        String dubCoverPath = getLocalDubCoverPath(dubVideoId);
                        if(!ImageUtils.save(coverBitmap, dubCoverPath, Bitmap.CompressFormat.JPEG)){
                            // TODO 错误原因需要区分
                            String errorMsg = Utils.getApp().getString(R.string.st_string_id1467);
                            throw new Exception(errorMsg);
                        }
                        sendEvent("ttlx::dubVideoComplete", new DubVideoResponse(dubVideoId, dubDstPath, MediaManager.getDuration(dubDstPath), dubCoverPath));
                    }
                    catch (Exception e){
                        String errorMessage = StringUtils.isEmpty(e.getMessage()) ? Utils.getApp().getString(R.string.st_string_id1468) : e.getMessage();
                        sendEvent("ttlx::dubVideoFail", new DubVideoResponse(-1, errorMessage, dubVideoId));
                    }
                }
            });
        }
    }

    @Override
    public @Nonnull String getName() {
        return MODULE_NAME;
    }

    private String getLocalDubPath(String dubId){
        String dubDstDir = getVAppDubDirectory();
        FileUtils.createOrExistsDir(dubDstDir);
        // The directory string ends in "/", so this yields <dub dir><id>.mp4, next to the cover
        // <id>.jpg from the method below.
        return dubDstDir + dubId + ".mp4";
    }

    private String getLocalDubCoverPath(String dubId){
        String dubDstDir = getVAppDubDirectory();
        FileUtils.createOrExistsDir(dubDstDir);
        return dubDstDir + dubId + ".jpg";
    }

    public void clearDubCache(){
        // Deletes every file in the dub directory, including videos and covers from all earlier
        // jobs.
        FileUtils.deleteFilesInDir(getVAppDubDirectory());
    }

    public static String getVAppDubDirectory(){
        return GlobalSettingManager.GetCachePath() + "vapp/dub/";
    }


    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
    }
}
