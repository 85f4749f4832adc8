/*
 * Each start call wraps the listener in a JsonResponseHandler, or for downloads an anonymous
 * handler, and gives it to the loopj client. The handler decodes the JSON answer and turns
 * transport failures into a BaseException built from NetworkError. The wrapper keeps only the
 * client and context and no per-request state, so one wrapper can send any number of requests.
 * After a successful answer the listener runs first, and then GetMedalListActivity may open for
 * medals the answer lists.
 */
package com.zalbevia.student.network;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalbevia.student.activity.GetMedalListActivity;
import com.zalbevia.student.response.vo.AppDialog;
import com.zalbevia.student.response.vo.ExtraExceptionInfo;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request through the given client and hands the result to a listener. The server
 * answers {"code": 0, "message": "...", "data": {...}}: code 0 delivers data parsed into the
 * response class; any other code arrives as a BaseException with the server's code and message,
 * and the appDialog and extras the answer carries beside them. Callbacks run on the looper of the
 * calling thread, or on the request's own thread when the caller has no looper (the
 * SyncHttpClient calls made from worker threads). T is the response class, or File for downloads.
 */
public class AsyncHttpClientWrapper<T> {

    /**
     * Supplied by the caller; whether requests run asynchronously depends on the client type
     * chosen there.
     */
    private final AsyncHttpClient client;
    /**
     * Passed with every request; loopj groups its requests by this context.
     */
    private final Context context;

    public AsyncHttpClientWrapper(AsyncHttpClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    public <R extends BaseResponse> void startGetRequest(String url, RequestParams params, Class<R> clazz, RequestListener<R> listener) {
        client.get(context, url, params, new JsonResponseHandler<>(clazz, listener));
    }

    public <R extends BaseResponse> void startPostRequest(String url, RequestParams params, Class<R> clazz, RequestListener<R> listener) {
        // Same handler as the GET; only the HTTP method differs.
        client.post(context, url, params, new JsonResponseHandler<>(clazz, listener));
    }

    /**
     * A post whose params hold files (the caller forces the multipart content type). A
     * ProgressRequestListener gets the upload progress from 0 to 1.
     */
    public <R extends BaseResponse> void startMultipartPostRequest(String url, RequestParams params, Class<R> clazz, RequestListener<R> listener) {
        // Same call as startPostRequest; the multipart form comes from the params and the content
        // type the caller set.
        client.post(context, url, params, new JsonResponseHandler<>(clazz, listener));
    }

    /**
     * Downloads url to savePath. A file already at savePath is handed back without a request when
     * checkFileExist is set and forceReload is not. The body goes to a temporary file first, so a
     * broken download never leaves a partial file at savePath.
     */
    public void startDownloadRequest(String url, String savePath, boolean forceReload, boolean checkFileExist, final DownloadListener listener) {
        final File target = new File(savePath);
        // A zero-length file counts as missing and is downloaded again, as does any file when
        // forceReload is set.
        if (!forceReload && checkFileExist && target.exists() && target.length() > 0) {
            if (listener != null) {
                listener.onSuccess(target);
            }
            return;
        }
        // myLooper is read on the calling thread, so a caller without a looper gets the callbacks
        // on the request's thread.
        client.get(context, url, new AsyncHttpResponseHandler(Looper.myLooper() == null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Example: savePath a/b.mp3 is written first as a/b.mp3.download.
                File tmp = new File(target.getPath() + ".download");
                try {
                    File parent = target.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        // If the folder cannot be made, opening the stream throws IOException and
                        // the request ends in onFailure.
                        parent.mkdirs();
                    }
                    try (FileOutputStream out = new FileOutputStream(tmp)) {
                        if (responseBody != null) {
                            // A null body leaves an empty file, which is still reported as
                            // success.
                            out.write(responseBody);
                        }
                    }
                    if (target.exists()) {
                        // Deleted first because File.renameTo can fail when the destination
                        // already exists.
                        target.delete();
                    }
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot move download to " + target);
                    }
                } catch (IOException e) {
                    // The temporary file is removed on any I/O failure so it does not build up
                    // beside the target.
                    tmp.delete();
                    if (listener != null) {
                        listener.onFailure(new BaseException(NetworkError.NETWORK_DOWNLOAD_ERROR), e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSuccess(target);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (listener != null) {
                    // The HTTP status is not passed on; every failed download reports
                    // NETWORK_DOWNLOAD_ERROR with the cause.
                    listener.onFailure(new BaseException(NetworkError.NETWORK_DOWNLOAD_ERROR), error);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // No progress is sent while the total size is unknown (0 or less); 512 of 2048
                // bytes gives 0.25.
                if (listener != null && totalSize > 0) {
                    listener.onProgress((float) bytesWritten / totalSize);
                }
            }
        });
    }

    /**
     * Reads the {code, message, data} answer into clazz.
     */
    private static class JsonResponseHandler<R extends BaseResponse> extends AsyncHttpResponseHandler {
        private final Class<R> clazz;
        private final RequestListener<R> listener;

        JsonResponseHandler(Class<R> clazz, RequestListener<R> listener) {
            // The handler is built on the caller's thread inside the start methods, so this checks
            // the caller's looper.
            super(Looper.myLooper() == null);
            this.clazz = clazz;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            R data = null;
            BaseException exception = null;
            Throwable cause = null;
            try {
                String text = responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8);
                // A null body, or text that gives no JSON object, becomes NETWORK_EEROR without a
                // cause; text that fails to parse throws and gets one below.
                JSONObject json = text == null ? null : JSON.parseObject(text);
                if (json == null) {
                    exception = new BaseException(NetworkError.NETWORK_EEROR);
                } else if (json.getIntValue("code") != 0) {
                    exception = new BaseException();
                    exception.code = json.getIntValue("code");
                    exception.message = json.getString("message");
                    // Missing appDialog or extras come back as null.
                    exception.appDialog = json.getObject("appDialog", AppDialog.class);
                    exception.extras = json.getObject("extras", ExtraExceptionInfo.class);
                } else {
                    Object body = json.get("data");
                    // parsed from text: fastjson builds Kotlin data classes (no default constructor) only there
                    data = body == null ? JSON.parseObject("{}", clazz) : JSON.parseObject(json.getString("data"), clazz);
                }
            } catch (Exception e) {
                // Any parsing or mapping failure becomes NETWORK_EEROR, with the exception kept as
                // cause.
                exception = new BaseException(NetworkError.NETWORK_EEROR);
                cause = e;
            }
            // Without a listener the answer is decoded and then dropped, and the medal screen is
            // not opened either.
            if (listener == null) {
                return;
            }
            if (exception != null) {
                listener.onFailure(exception, cause);
            } else {
                listener.onSuccess(data);
                // medals that the request unlocked are shown over the screen on top
                if (data.unlockMedals != null && !data.unlockMedals.isEmpty()) {
                    // Opened from the application context after the listener returns, so it shows
                    // above whatever the listener put up.
                    GetMedalListActivity.Start(Utils.getApp(), JSON.toJSONString(data.unlockMedals));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (listener == null) {
                return;
            }
            // Status 0: no answer came back at all (no route, refused, timed out).
            BaseException exception = statusCode == 0
                    ? new BaseException(NetworkError.NETWORK_NO_CONNECTION)
                    : new BaseException(statusCode, NetworkError.NETWORK_STATUS_EEROR.message);
            // Example: a 404 gives BaseException(404, the generic server-error message); status 0
            // gives NETWORK_NO_CONNECTION.
            listener.onFailure(exception, error);
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Only listeners that implement ProgressRequestListener get progress; when the total
            // size is unknown, nothing is sent.
            if (listener instanceof ProgressRequestListener && totalSize > 0) {
                ((ProgressRequestListener<R>) listener).onProgress((float) bytesWritten / totalSize);
            }
        }
    }
}
