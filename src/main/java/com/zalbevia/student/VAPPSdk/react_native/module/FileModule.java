package com.zalbevia.student.VAPPSdk.react_native.module;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.request.ClearFileRequest;
import com.zalbevia.student.VAPPSdk.vo.request.DownloadFileRequest;
import com.zalbevia.student.VAPPSdk.vo.request.PreUploadFileRequest;
import com.zalbevia.student.VAPPSdk.vo.request.UploadFileRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.DownloadFileResponse;
import com.zalbevia.student.VAPPSdk.vo.response.UploadFileResponse;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class FileModule extends BaseRNModule {

    /**
     * A single manager instance, fetched when the module is created, serves every upload call from
     * this module.
     */
    UploadFileManager uploadFileManager = UploadFileManager.getInstance();

    public FileModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ttlx_app_file";
    }

    @ReactMethod
    public void preUpload(String requestParams, Callback callback){
        PreUploadFileRequest request =  DataUtils.JsonStr2Obj(requestParams, PreUploadFileRequest.class);
        if(request != null && !DataUtils.isListEmpty(request.getLocalFilePaths())){
            List<String> files = request.getLocalFilePaths().stream().filter(s -> s.startsWith("file://")).map(s -> s.substring(7)).collect(Collectors.toList());
            // The callback fires only after the manager reports its results, and those results are
            // not passed to JS; the null return satisfies the lambda's return type.
            uploadFileManager.preUploadFile(files, (results) -> {
                invokeCallback(callback, new BaseVappResponse());
                return null;
            });
        }else{
            // A missing request or an empty path list counts as success with nothing to do.
            invokeCallback(callback, new BaseVappResponse());
        }
    }

    @ReactMethod
    public void upload(String requestParams, Callback callback){
        UploadFileRequest uploadFileRequest = DataUtils.JsonStr2Obj(requestParams, UploadFileRequest.class);
        // A request that fails to parse, or has an empty path, produces neither a callback nor any
        // event.
        if(uploadFileRequest != null && StringUtils.isNotEmpty(uploadFileRequest.getLocalFilePath())){
            String uploadId = UUID.randomUUID().toString();
            // The request's __signature is echoed in the responses along with uploadId, so JS can
            // match replies to the request that caused them.
            UploadFileResponse response = new UploadFileResponse(uploadFileRequest.__signature, uploadId);
            invokeCallback(callback, response);
            sendEvent("ttlx::uploadFileStart", new UploadFileResponse(uploadFileRequest.__signature, uploadId));
            // The prefix check comes after the callback and start event, so a bad path shows up as
            // a fail event following a start, not as a callback error.
            if(!uploadFileRequest.getLocalFilePath().startsWith("file://")){
                sendEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id1420), uploadId));
                return;
            }
            uploadFileManager.uploadFile(uploadFileRequest.getLocalFilePath().substring(7), new ProgressRequestListener<UploadResultResponse>() {
                @Override
                public void onProgress(float progress) {
                    sendEvent("ttlx::uploadFileProgress", new UploadFileResponse(progress, uploadId));
                }
                @Override
                public void onSuccess(UploadResultResponse data) {
                    UploadFileResponse response = new UploadFileResponse();
                    response.uploadId = uploadId;
                    response.remoteFileName = data.fileName;
                    response.baseUrl = data.baseUrl;
                    // A success whose baseUrl is null becomes a fail event with code -1, so every
                    // complete event carries a baseUrl.
                    if(response.baseUrl == null){
                        sendEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, "未获取到baseUrl", uploadId));
                    }else{
                        sendEvent("ttlx::uploadFileComplete", response);
                    }
                }

                @Override
                public void onFailure(BaseException exception, Throwable tr) {
                    // A server-side exception has its code and message forwarded; without one,
                    // code -1 and a generic resource message are sent.
                    if(exception != null){
                        sendEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, exception.code, exception.message, uploadId));
                    }
                    else{
                        sendEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id1421), uploadId));
                    }
                }
            });
        }
    }

    @ReactMethod
    public void uploadV2(String requestParams, Callback callback){
        upload(requestParams, callback);
    }


    @ReactMethod
    public void download(String requestParams, Callback callback){
        DownloadFileRequest request = DataUtils.JsonStr2Obj(requestParams, DownloadFileRequest.class);
        // A missing request or an empty URL gets no callback at all.
        if(request != null && StringUtils.isNotEmpty(request.fileUrl)){
            if(!request.fileUrl.startsWith("http://") && !request.fileUrl.startsWith("https://")){
                invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1473)));
            }else{
                final String downloadId = UUID.randomUUID().toString();
                invokeCallback(callback, new DownloadFileResponse(downloadId));
                // The local save path is derived from the URL and returned in the complete event,
                // so JS learns where the file landed.
                final String downloadFilePath = GlobalSettingManager.GetDownloadSavePath(request.fileUrl);
                sendEvent("ttlx::downloadFileStart", new DownloadFileResponse(downloadId));
                NetworkManager.getInstance().downloadFile(request.fileUrl, downloadFilePath, false, new DownloadListener() {
                    @Override
                    public void onSuccess(File result) {
                        sendEvent("ttlx::downloadFileComplete", new DownloadFileResponse(downloadId, downloadFilePath));
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable tr) {
                        sendEvent("ttlx::downloadFileFail", new DownloadFileResponse(exception.code, exception.message, downloadId));
                    }

                    @Override
                    public void onProgress(float progress) {
                        sendEvent("ttlx::downloadFileProgress", new DownloadFileResponse(downloadId, progress));
                    }
                });
            }
        }
    }

    @ReactMethod
    public void downloadV2(String requestParams, Callback callback){
        download(requestParams, callback);
    }

    @ReactMethod
    public void clearLocalFile(String requestParams, Callback callback){
        ClearFileRequest request = DataUtils.JsonStr2Obj(requestParams, ClearFileRequest.class);
        if(request != null && !DataUtils.isListEmpty(request.filePaths)){
            for(String s : request.filePaths){
                if(s.startsWith("file://")){
                    FileUtils.delete(s.substring(7));
                }else{
                    invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1474)+s));
                    return;
                }
            }
            invokeCallback(callback, new BaseVappResponse());
        }else{
            // An empty or missing list is an error here, unlike in preUpload where it counts as
            // success.
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1475)));
        }
    }

}
