package com.zalbevia.teacher.VAPPSdk.react_native.module;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.request.ClearFileRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.DownloadFileRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.PreUploadFileRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.UploadFileRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.DownloadFileResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.UploadFileResponse;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.DownloadListener;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class FileModule extends BaseRNModule {

    public FileModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_app_file";
    }

    /**
     * One shared UploadFileManager instance serves both preUpload and upload.
     */
    UploadFileManager uploadFileManager = UploadFileManager.getInstance();

    @ReactMethod
    public void preUpload(String reqStr, Callback callback) {
        // parse req
        PreUploadFileRequest fileRequest = DataUtils.JsonStr2Obj(reqStr, PreUploadFileRequest.class);

        // check localpaths
        if (fileRequest == null || DataUtils.isListEmpty(fileRequest.getLocalFilePaths())) {
            // With nothing to warm up, the callback still reports success, so JS need not
            // special-case an empty list.
            invokeCallback(callback, new BaseVappResponse());
            return;
        }

        List<String> list = fileRequest.getLocalFilePaths().stream().filter(p -> p.startsWith("file://"))
                .map(p -> p.substring(7))
                .collect(Collectors.toList());

        // The lambda given to preUploadFile answers the callback with success and returns null to
        // satisfy the function type it implements.
        uploadFileManager.preUploadFile(list, (localPath) -> {
            invokeCallback(callback, new BaseVappResponse());
            return null;
        });
    }

    @ReactMethod
    public void upload(String reqStr, Callback callback) {

        // parse req
        UploadFileRequest uploadFileRequest = DataUtils.JsonStr2Obj(reqStr, UploadFileRequest.class);

        // invalid file path
        if (uploadFileRequest == null || !StringUtils.isNotEmpty(uploadFileRequest.getLocalFilePath()))
            return;

        // The upload id, together with the request's __signature, lets JS match later events to
        // this call; a missing or empty path returns earlier with no reply at all.
        String uploadId = UUID.randomUUID().toString();

        // upload task track
        invokeCallback(callback, new UploadFileResponse(uploadFileRequest.__signature, uploadId));

        // event upload start
        sendEvent("ttlx::uploadFileStart", new UploadFileResponse(uploadFileRequest.__signature, uploadId));

        // check
        if (!uploadFileRequest.getLocalFilePath().startsWith("file://")) {
            // The scheme is checked only after the start event is sent, so a bad path yields a
            // start event followed directly by a fail event.
            sendEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id1558), uploadId));
            return;
        }

        uploadFileManager.uploadFile(uploadFileRequest.getLocalFilePath().substring(7), new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float progress) {
                // event upload progress
                sendEvent("ttlx::uploadFileProgress", new UploadFileResponse(progress, uploadId));
            }

            @Override
            public void onSuccess(UploadResultResponse t) {
                // The complete response carries the id, the remote file name and the base URL, but
                // no signature.
                UploadFileResponse resp = new UploadFileResponse();
                resp.uploadId = uploadId;
                resp.remoteFileName = t.fileName;
                resp.baseUrl = t.baseUrl;

                // A success that brings no base URL is reported as a failure with code -1.
                if (resp.baseUrl == null) {
                    sendEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, "未获取到baseUrl", uploadId));
                    return;
                }

                // event upload complete
                sendEvent("ttlx::uploadFileComplete", resp);
            }

            @Override
            public void onFailure(BaseException error, Throwable t) {
                // event upload failed
                if (error != null) {
                    // Server errors pass their own code and message through; without one, the
                    // event uses -1 and a resource string.
                    sendEvent("ttlx::uploadFileFail",
                            new UploadFileResponse(uploadFileRequest.__signature, error.code, error.message, uploadId));
                } else {
                    sendEvent("ttlx::uploadFileFail",
                            new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id1559), uploadId));
                }
            }
        });
    }

    @ReactMethod
    public void uploadV2(String reqStr, Callback callback) {
        upload(reqStr, callback);
    }

    @ReactMethod
    public void download(String reqStr, Callback callback) {
        // parse req
        DownloadFileRequest request = DataUtils.JsonStr2Obj(reqStr, DownloadFileRequest.class);

        // invalid file url
        if (request == null || !StringUtils.isNotEmpty(request.fileUrl))
            return;

        // Only http and https URLs are accepted; others get a -1 callback and no id or events.
        if (!request.fileUrl.startsWith("http://") && !request.fileUrl.startsWith("https://")) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1590)));
            return;
        }

        // generate download id
        String downloadId = UUID.randomUUID().toString();

        // download task track
        invokeCallback(callback, new DownloadFileResponse(downloadId));

        // make download path
        String downloadFilePath = GlobalSettingManager.GetDownloadSavePath(request.fileUrl);

        // download start event
        sendEvent("ttlx::downloadFileStart", new DownloadFileResponse(downloadId));

        NetworkManager networkManager = NetworkManager.getInstance();
        // The file is written to the path GlobalSettingManager derives from the URL, and the
        // complete event reports that same path.
        networkManager.downloadFile(request.fileUrl, downloadFilePath, false, new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                // download complete event
                sendEvent("ttlx::downloadFileComplete", new DownloadFileResponse(downloadId, downloadFilePath));
            }

            @Override
            public void onFailure(BaseException error, Throwable t) {
                // download fail event
                sendEvent("ttlx::downloadFileFail", new DownloadFileResponse(error.code, error.message, downloadId));
            }

            @Override
            public void onProgress(float progress) {
                // download progress event
                sendEvent("ttlx::downloadFileProgress", new DownloadFileResponse(downloadId, progress));
            }
        });
    }

    @ReactMethod
    public void downloadV2(String reqStr, Callback callback) {
        download(reqStr, callback);
    }

    @ReactMethod
    public void clearLocalFile(String reqStr, Callback callback) {
        ClearFileRequest request = DataUtils.JsonStr2Obj(reqStr, ClearFileRequest.class);
        // An empty or unparsable list is an error here, unlike in preUpload.
        if (request == null || DataUtils.isListEmpty(request.filePaths)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1592)));
            return;
        }

        for (String path : request.filePaths) {
            if (!path.startsWith("file://")) {
                invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1591) + path));
                return;
            }
            FileUtils.delete(path.substring(7));
        }

        // Success is returned only when every path had the scheme; whether each delete actually
        // removed a file is not checked.
        invokeCallback(callback, new BaseVappResponse());
    }
}
