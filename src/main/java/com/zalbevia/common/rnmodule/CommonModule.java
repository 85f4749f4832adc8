/*
 * Gives React Native common native features under the module name ttlx_global_common: sharing
 * links or images, extracting a video cover frame, showing toasts, and capturing or picking media.
 * Each request arrives as a JSON string parsed into a request object. Results go back through the
 * React callback or, for share outcomes, as ttlx::shareResult events. Media selection spans
 * several calls: selectMedia stores the request and callback and AlbumHelper launches a capture or
 * picker. The answer arrives later through onActivityResult or, while AlbumHelper reports a video
 * selection in progress, through onHostResume; in both cases invokeMediaSelectCallback answers
 * once and drops the callback.
 */
package com.zalbevia.common.rnmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.common.helper.PermisionHelper.PermissionHelper;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.react_native.module.BaseRNModule;
import com.zalbevia.student.VAPPSdk.vo.request.GetMediaMetaDataRequest;
import com.zalbevia.student.VAPPSdk.vo.request.SelectMediaRequest;
import com.zalbevia.student.VAPPSdk.vo.request.ShareRequest;
import com.zalbevia.student.VAPPSdk.vo.request.ToastRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.ImageResponse;
import com.zalbevia.student.VAPPSdk.vo.response.SelectMediaResponse;
import com.zalbevia.student.VAPPSdk.vo.response.ShareResponse;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.utils.ToastUtils;

import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Media-selection state lives in two fields, so only one selection can be answered at a time; a
 * second selectMedia call replaces the stored request and callback.
 */
public class CommonModule extends BaseRNModule implements LifecycleEventListener, ActivityEventListener {

    private static final String TAG = "CommonModule";

    /**
     * JavaScript reaches this module through this name, which getName returns.
     */
    public static final String MODULE_NAME = "ttlx_global_common";

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public CommonModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        reactContext.addActivityEventListener(this);
        // Registered on the UI thread; unregistered in invalidate, not in onHostDestroy.
        runOnUIThread(() -> EventManager.GetInstance().register(this));
    }

    /**
     * One output directory serves shared images, video frames and captured or selected media. It
     * is created when missing on each call, and callers name files with random UUIDs or media ids
     * so they don't collide.
     */
    public static String getVAppMediaDir(){
        String targetDir = GlobalSettingManager.GetCachePath() + "vapp/media/";
        FileUtils.createOrExistsDir(targetDir);
        return targetDir;
    }

    /**
     * Removes everything the constructor registered, so the module stops receiving lifecycle,
     * activity and event-bus callbacks once its React context is torn down.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        getReactApplicationContext().removeActivityEventListener(this);
        getReactApplicationContext().removeLifecycleEventListener(this);
        EventManager.GetInstance().unregister(this);
    }


    /**
     * event related.
     */


    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess shareSuccess){

        // Only outcomes that carry a shareId are forwarded; share sets one on each request it
        // handles, so JavaScript can match every result to the id its callback returned. Code 0
        // marks success.
        if(shareSuccess.shareInfoResponse != null && StringUtils.isNotEmpty(shareSuccess.shareInfoResponse.shareId)){
            ShareResponse response = new ShareResponse(null, 0, null, shareSuccess.shareInfoResponse.shareId);
            sendEvent("ttlx::shareResult", response);
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.ShareFail shareFail){

        // Uses the same matching rule as the success handler, reported with code -1 and a failure
        // message.
        if(shareFail.shareInfoResponse != null && StringUtils.isNotEmpty(shareFail.shareInfoResponse.shareId)){
            ShareResponse response = new ShareResponse(null, -1, Utils.getApp().getString(R.string.st_string_id416), shareFail.shareInfoResponse.shareId);
            sendEvent("ttlx::shareResult", response);
        }
    }

    @ReactMethod
    public void share(String requestJson, Callback callback){
        // If parsing fails or shareInfoResponse is absent, the callback is never invoked.
        ShareRequest request = DataUtils.JsonStr2Obj(requestJson, ShareRequest.class);
        if(request != null && request.shareInfoResponse != null){
            String shareId = UUID.randomUUID().toString();
            request.shareInfoResponse.shareId = shareId;

            // The callback answers at once with the new shareId and code 0, before anything is
            // shared. The real outcome comes later as a ttlx::shareResult event with the same id,
            // including the early failures below.
            invokeCallback(callback, new ShareResponse(request.__signature, 0, null, shareId));

            // 1 - 链接, 2 - 图片
            if(request.shareContentType == null || request.shareContentType == 1){

                if(StringUtils.isBlank(request.shareInfoResponse.messageLinkUrl)){
                    sendEvent("ttlx::shareResult", new ShareResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId));
                    return;
                }

                // shareType 1 goes to shareToWxFriends and 2 to shareToWxTimeline; any other value
                // shares nothing.
                if(request.shareType == 1){
                    ShareUtils.shareToWxFriends(getReactApplicationContext(), request.shareInfoResponse);
                }else if(request.shareType == 2){
                    ShareUtils.shareToWxTimeline(getReactApplicationContext(), request.shareInfoResponse);
                }

            }else if(request.shareContentType == 2){

                // An image share needs either base64 data or a local path; when both are present,
                // the base64 data wins.
                if(StringUtils.isBlank(request.shareInfoResponse.imageBitmapBase64Str) && StringUtils.isBlank(request.shareInfoResponse.localImagePath)){
                    sendEvent("ttlx::shareResult", new ShareResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId));
                    return;
                }

                boolean isSuccess = false;
                Bitmap shareBitmap = null;
                String localPath = null;

                if(StringUtils.isNotBlank(request.shareInfoResponse.imageBitmapBase64Str)){

                    String targetDir = getVAppMediaDir();
                    String targetPath = targetDir + UUID.randomUUID().toString() + ".jpg";

                    // The base64 image is decoded and saved again as a JPEG in the media
                    // directory, so the share always gets a file path; isSuccess reflects only
                    // whether that save worked.
                    byte[] imgByteArray = Base64.decode(request.shareInfoResponse.imageBitmapBase64Str, Base64.DEFAULT);
                    shareBitmap = BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length);
                    isSuccess = ImageUtils.save(shareBitmap, targetPath, Bitmap.CompressFormat.JPEG, false);
                    localPath = targetPath;

                }else{

                    if(StringUtils.isNotBlank(request.shareInfoResponse.localImagePath)){
                        // 去掉 "file://" 前缀
                        if(request.shareInfoResponse.localImagePath.startsWith("file://")){
                            request.shareInfoResponse.localImagePath = request.shareInfoResponse.localImagePath.substring(7);
                        }
                        shareBitmap = ImageUtils.getBitmap(request.shareInfoResponse.localImagePath);
                        // A local path counts as success without the result of getBitmap being
                        // checked.
                        isSuccess = true;
                        localPath = request.shareInfoResponse.localImagePath;
                    }
                }

                if(!isSuccess){
                    sendEvent("ttlx::shareResult", new ShareResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId));
                    return;
                }

                request.shareInfoResponse.shareBitmap = shareBitmap;
                request.shareInfoResponse.imagePath = localPath;
                // isToFriend is true only for shareType 1; every other value, including 2, is sent
                // as false.
                request.shareInfoResponse.isToFriend = request.shareType == 1 ? true : false;

                ShareUtils.shareImageByPath(getReactApplicationContext(), request.shareInfoResponse);
            }


        }
    }

    @ReactMethod
    public void shareV2(String requestJson, Callback callback) { share(requestJson, callback);}

    @ReactMethod
    public void getVideoCover(String requestJson, Callback callback){

        GetMediaMetaDataRequest request = DataUtils.JsonStr2Obj(requestJson, GetMediaMetaDataRequest.class);
        if(request != null && StringUtils.isNotEmpty(request.mediaPath)) {

            if(!request.mediaPath.startsWith("file://")){
                invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1452)));
                return;
            }

            String videoPath = request.mediaPath.substring(7);

            // Frame extraction and the JPEG save run on a cached pool thread, so the callback is
            // invoked from that worker. Success is judged by whether the target file exists
            // afterwards, so a null frame or a save that throws both end in the -1 answer.
            ThreadUtils.getCachedPool().execute(() -> {

                    Bitmap coverBitmap = MediaManager.getFirstVideoFrame(videoPath);

                    String targetDir = getVAppMediaDir();
                    String targetPath = targetDir + "frame_" + UUID.randomUUID().toString() + ".jpg";
                    if (coverBitmap != null) {
                        try {
                            ImageUtils.save(coverBitmap, targetPath, Bitmap.CompressFormat.JPEG);
                        } catch (Exception e) {
                        }
                    }

                    if (FileUtils.isFileExists(targetPath)) {
                        invokeCallback(callback, new ImageResponse(targetPath));
                    } else {
                        invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1460)));
                    }
                });
        }else{
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1453)));
        }
    }

    @ReactMethod
    public void getVideoCoverV2(String requestJson, Callback callback) { getVideoCover(requestJson, callback);}

    @ReactMethod
    public void showToast(String requestJson, Callback callback){
        // length 1 shows a short toast and 2 a long one; any other value shows nothing. The
        // callback always gets a default BaseVappResponse, even when parsing fails.
        ToastRequest request = DataUtils.JsonStr2Obj(requestJson, ToastRequest.class);
        if(request != null){
            if(request.length == 1){
                ToastUtils.showShort(request.msg);
            }else if(request.length == 2){
                ToastUtils.showLong(request.msg);
            }
        }
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void showToastV2(String requestJson, Callback callback) { showToast(requestJson, callback);}


    private SelectMediaRequest selectMediaRequest;
    private Callback selectMediaCallback;

    @ReactMethod
    public void selectMedia(String requestJson, Callback callback){
        // No answer is sent when the request can't be parsed or no Activity is current, and the
        // callback is then not stored; selectMediaRequest is overwritten even in that case.
        final Activity uiActivity = getCurrentActivity();

        final SelectMediaRequest _request = GsonUtils.fromJson(requestJson, SelectMediaRequest.class);
        Log.i(TAG, "selectMedia -> selectMediaRequest: " + _request);
        this.selectMediaRequest = _request;

        if(this.selectMediaRequest != null && uiActivity != null){

            this.selectMediaCallback = callback;

            // Only a denial answers here. onGranted launches the capture or picker and returns
            // without answering, and the result comes later from onActivityResult or onHostResume.
            // The new media id is stored in AlbumHelper so that the later answer can report it.
            PermissionHelper.INSTANCE.request(uiActivity, "用户拍摄用户头像;用于拍摄图片或视频任务，并以对应形式提交", new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    String mediaId = UUID.randomUUID().toString();
                    AlbumHelper.setMediaID(mediaId);

                    // mediaType: 1 - 图片, 2 - 视频, 3 - 音频; selectType: 1 - 拍摄, 2 - 本地选择
                    if (_request.mediaType == 1) {
                        // Each target file is named after the media id, so the id in the later
                        // answer matches the file name.
                        String targetPath = getVAppMediaDir() + mediaId + ".jpg";
                        if (_request.selectType == 1) {
                            // 拍照，已授权
                            AlbumHelper.captureImgImpl(uiActivity, targetPath);
                        } else if (_request.selectType == 2) {
                            // 从相册选择
                            AlbumHelper.selectLocalImgImpl(uiActivity, targetPath, _request);
                        }
                    } else if (_request.mediaType == 2) {
                        String targetPath = getVAppMediaDir() + mediaId + ".mp4";
                        if (_request.selectType == 1) {
                            // 录像，已授权
                            AlbumHelper.captureVideoImpl(uiActivity,targetPath);
                        } else if (_request.selectType == 2) {
                            // 从相册选择
                            AlbumHelper.selectLocalVideoImpl(uiActivity, targetPath);
                        }
                    } else if (_request.mediaType == 3) {
                        String targetPath = getVAppMediaDir() + mediaId + ".aac";
                        // Audio supports only selectType 2. selectType 1 and unknown media types
                        // launch nothing, so the stored callback stays unanswered until a later
                        // selectMedia call replaces it.
                        if (_request.selectType == 2) {
                            // 从本地选择
                            AlbumHelper.selectLocalAudioImpl(uiActivity, targetPath);
                        }
                    }
                }

                @Override
                public void onDenied() {
                    invokeMediaSelectCallback(new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1462)));
                }
            }, "CAMERA", "MICROPHONE", "STORAGE");
        }
    }

    @ReactMethod
    public void selectMediaV2(String requestJson, Callback callback){ selectMedia(requestJson, callback);}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 只处理媒体选择相关的请求
        if(!Arrays.asList(new Integer[]{1001, 1002, 69, 1005, 1888}).contains(requestCode)){
            // Request codes outside this list are left untouched here.
            return;
        }

        // AlbumHelper judges the result using the stored request and its own output path; return
        // values other than success or failure send no answer yet.
        int selectResult = AlbumHelper.handleActivityResult(getCurrentActivity(), AlbumHelper.getOutMediaPath(), requestCode, resultCode, data, selectMediaRequest);
        if(selectResult == AlbumHelper.RESULT_SUCCESS){
            invokeMediaSelectCallback(new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), 0));
        }else if(selectResult == AlbumHelper.RESULT_FAIL){
            invokeMediaSelectCallback(new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID()));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHostResume() {
        // A pending video selection is answered when the app returns to the foreground; the flag
        // is cleared first, so a later resume cannot answer a second time.
        if(AlbumHelper.isIsSelectingVideo()){
            // 选择视频后回到前台时在此返回结果
            AlbumHelper.setIsSelectingVideo(false);

            // The single pool runs the duration lookup, frame extraction and cover save off the
            // main thread, one job at a time. Success needs the video file, a first frame and a
            // saved JPEG cover named after the media id; if any step is missing, the answer is -1
            // with the media id.
            ThreadUtils.getSinglePool().execute(() -> {

                    if(FileUtils.isFileExists(AlbumHelper.getOutMediaPath())){

                        SelectMediaResponse selectMediaResponse = new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), MediaManager.getDuration(AlbumHelper.getOutMediaPath()));

                        Bitmap bitmap = MediaManager.getFirstVideoFrame(AlbumHelper.getOutMediaPath());

                        if(bitmap != null){
                            String targetDir = getVAppMediaDir();
                            String targetPath = targetDir + AlbumHelper.getMediaID() + ".jpg";
                            try {
                                boolean isCoverSBitmapSaved = ImageUtils.save(bitmap, targetPath, Bitmap.CompressFormat.JPEG);
                                if(isCoverSBitmapSaved){
                                    // 保存视频封面成功
                                    selectMediaResponse.coverImgPath = "file://" + targetPath;
                                    invokeMediaSelectCallback(selectMediaResponse);
                                }else{
                                    invokeMediaSelectCallback(new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID()));
                                }
                            }catch (Exception e){
                                invokeMediaSelectCallback(new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID()));
                            }

                        }else{
                            invokeMediaSelectCallback(new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID()));
                        }
                    }else{
                        invokeMediaSelectCallback(new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID()));
                    }
                });
        }
    }

    /**
     * React Native callbacks may be invoked only once, so the stored callback is cleared after
     * use; later activity results or resumes then do nothing until selectMedia stores a new one.
     */
    private void invokeMediaSelectCallback(BaseVappResponse response){
        if(selectMediaCallback != null){
            invokeCallback(selectMediaCallback, response);
            selectMediaCallback = null;
        }
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }
}
