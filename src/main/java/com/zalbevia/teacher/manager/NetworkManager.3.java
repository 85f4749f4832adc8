package com.zalbevia.teacher.manager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalbevia.student.R;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.BatchDownloadRequestListener;
import com.zalbevia.teacher.network.DownloadListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AnnouncementInfoResponse;
import com.zalbevia.teacher.response.AnnouncementListResponse;
import com.zalbevia.teacher.response.AuthorityResponse;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.GradeClassListResponse;
import com.zalbevia.teacher.response.RCClassListResponse;
import com.zalbevia.teacher.response.RCUserInfoResponse;
import com.zalbevia.teacher.response.RNUpdateResponse;
import com.zalbevia.teacher.response.RankingListResponse;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.StudentExerciseStatResponse;
import com.zalbevia.teacher.response.StudentListResponse;
import com.zalbevia.teacher.response.TencentCosFileNameListResponse;
import com.zalbevia.teacher.response.UpdateCheckResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.DouyinShareRepsonse;
import com.zalbevia.teacher.response.vo.HwConfig;
import com.zalbevia.teacher.response.vo.MediaFileData;
import com.zalbevia.teacher.response.vo.RNUpdateLog;
import com.zalbevia.teacher.utils.DataUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    private final Context context;
    private final AsyncHttpClient asyncHttpClient;
    private final SyncHttpClient syncHttpClient;
    private final String applicationId;

    public void publishQBExercise(Byte type, Byte hwMode, List<Integer> lessonIds, List<Long> qbQuestionIds, String title,
                                  String hwDesc, List<MediaFileData> audioList, Integer fullScore,
                                  Integer playConfig, Integer translateConfig,Integer showOtherConfig, List<Integer> classIds, Long publishTime,
                                  Long deadline, Boolean repeatPublish, boolean commitAfterDeadline,
                                  HwConfig.RepeatPublishConfig repeatPublishConfig, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        requestParams.put("type", type);
        requestParams.put("hwMode", hwMode);
        requestParams.put("lessonIds", new JSONArray(lessonIds));

        // Question ids are sent only when the list is non-empty; an empty or null list leaves the
        // key out.
        if (qbQuestionIds != null && qbQuestionIds.size()>0) {
            requestParams.put("qbQuestionIds", new JSONArray(qbQuestionIds));
        }

        requestParams.put("title", title);
        requestParams.put("hwDesc", hwDesc);
        // The audio list is always sent, as an empty JSON array when there is no audio. Entries
        // that fail to serialize are skipped, so the array can be shorter than audioList.
        if (audioList != null && audioList.size()>0) {
            JSONArray jsonArray = new JSONArray();

            for (MediaFileData mediaFileData : audioList) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileName", mediaFileData.fileName);
                    jsonObject.put("mediaLength", mediaFileData.mediaLength);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            requestParams.put("audioDataList", jsonArray);
        }else {
            requestParams.put("audioDataList", new JSONArray());
        }

        requestParams.put("fullScore", 100);
        requestParams.put("playConfig", playConfig);
        requestParams.put("translateConfig", translateConfig);
        requestParams.put("showOtherConfig", showOtherConfig);


        // Class ids are sent only when present. A null or empty list leaves the key out instead of
        // sending an empty array.
        if (classIds!=null && classIds.size()>0) {
            requestParams.put("classIds", new JSONArray(classIds));
        }

        // A publish time of null or 0 is treated as not set and left out of the request.
        if (publishTime != null && publishTime != 0) {
            requestParams.put("publishTime", publishTime);
        }

        requestParams.put("deadline", deadline);
        requestParams.put("repeatPublish", repeatPublish);

        requestParams.put("commitAfterDeadline", commitAfterDeadline);
        if (repeatPublishConfig != null) {
            try {
                JSONObject repeatPublishConfigJson = new JSONObject();
                // Direct publishing is sent as on only when both reservation and repeat publishing
                // are off, so exactly one mode is reported when at most one of the two switches is
                // set.
                repeatPublishConfigJson.put("directPublishSwitch", !repeatPublishConfig.reservationPublishSwitch && !repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishSwitch", repeatPublishConfig.reservationPublishSwitch);
                repeatPublishConfigJson.put("repeatPublishSwitch", repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishTime", repeatPublishConfig.reservationPublishTime);
                repeatPublishConfigJson.put("repeatPublishStartDayTime", repeatPublishConfig.repeatPublishStartDayTime);
                repeatPublishConfigJson.put("repeatPublishEndDayTime", repeatPublishConfig.repeatPublishEndDayTime);
                repeatPublishConfigJson.put("repeatPublishHour", repeatPublishConfig.repeatPublishHour);
                repeatPublishConfigJson.put("repeatPublishMinute", repeatPublishConfig.repeatPublishMinute);
                // If any field fails to serialize, the whole repeatPublishConfig is left out of
                // the request rather than sent half-filled.
                requestParams.put("repeatPublishConfig",repeatPublishConfigJson);
            } catch (JSONException e) {
            }
        }

        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/question_bank_question_package/hw/publish"), requestParams, BaseResponse.class, requestListener);
    }

    public void getPublishClassList(RequestListener<GradeClassListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/hw/publish/class/list"), requestParams,
                        GradeClassListResponse.class, requestListener);
    }

    // 只要配置了自定义 RN bundle 地址，就直接强制更新到该地址。
    public void checkRNUpdate(String minVersion,String appCode,String appVersion, RequestListener<RNUpdateResponse> requestListener) {
        String customUrl = DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "CUSTOM_RN_BUNDLE_URL");

        // A non-blank custom bundle address in the perpetual preferences skips the server check
        // completely. The listener gets a forced update pointing at that address, with version
        // "0.0.0", and it is called at once on the calling thread rather than through the HTTP
        // client.
        if(StringUtils.isNotBlank(customUrl)){
            RNUpdateResponse response = new RNUpdateResponse();
            response.hasUpdate = true;
            response.forceUpdate = true;

            RNUpdateLog log = new RNUpdateLog();
            log.desc = Utils.getApp().getString(R.string.te_custom_rn_bundle_url);
            log.url = customUrl;
            log.version = "0.0.0";

            response.rnUpdateLog = log;
            requestListener.onSuccess(response);

            return;
        }

        RequestParams requestParams = getDefaultParams();
        requestParams.put("minVersion", minVersion);
        // An empty or null app version is sent as "0.0.0", so the server always receives a version
        // string.
        requestParams.put("appVersion", StringUtils.isEmpty(appVersion) ? "0.0.0" : appVersion);
        requestParams.put("appCode", appCode);

        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/rn/update/check"), requestParams,
                        RNUpdateResponse.class, requestListener);
    }

    public void downloadFile(String url, String targetPath, boolean ignoreCache, DownloadListener downloadListener) {
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startDownloadRequest(url, targetPath, ignoreCache, downloadListener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 异步批量下载
    ///////////////////////////////////////////////////////////////////////////
    public void downloadFilesAsync(List<String> urls, boolean ignoreCache, BatchDownloadRequestListener batchDownloadRequestListener) {
        Handler handler = new Handler(Looper.getMainLooper());

        final boolean[] hasError = {false};

        // The whole batch runs off the calling thread, because the waiting loop below blocks until
        // every download has reported back; results and progress are posted to the main looper
        // through handler.
        ThreadUtils.getSinglePool().execute(() -> {
            List<BaseException> errors = Collections.synchronizedList(new ArrayList<>());
            List<Float> progressList = Collections.synchronizedList(new ArrayList<>());
            final Semaphore semaphore = new Semaphore(0);

            progressList.clear();
            errors.clear();

            final int count = urls.size();

            ConcurrentHashMap<Integer, Float> progressMap = new ConcurrentHashMap<>();

            final AtomicLong lastCallbackTime = new AtomicLong(0L);

            for (String url : urls) {
                // Each URL gets a fixed slot index taken before the add, so with three URLs the
                // slots are 0, 1 and 2 and a download only ever overwrites its own entry in
                // progressMap.
                final int progressIndex = progressList.size();
                progressList.add(0f);
                progressMap.put(progressIndex, 0f);

                // Downloads run on a fixed pool of 20 threads, so at most 20 transfers are in
                // flight at once and the rest queue. Each uses the synchronous client, so a worker
                // thread stays busy until its file is done.
                ThreadUtils.getFixedPool(20).execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadFileSync(url, GlobalSettingManager.GetDownloadSavePath(url), ignoreCache, new DownloadListener() {
                            @Override
                            public void onSuccess(File file) {
                                // Every download releases the semaphore exactly once, on success
                                // or on failure, which lets the waiting loop count completions
                                // without knowing which URL finished.
                                semaphore.release();
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                // A single failure marks the whole batch as unsuccessful, but the
                                // other downloads keep running; all errors are collected and
                                // handed to onFinish together.
                                hasError[0] = true;
                                errors.add(e);

                                semaphore.release();
                            }

                            @Override
                            public void onProgress(float progress) {
                                progressMap.put(progressIndex, progress);

                                // Progress reports are throttled to about one every 16 ms across
                                // all downloads, roughly one per display frame, so the main thread
                                // is not flooded with posts. Reports that fall inside the window
                                // are dropped, so the last partial progress before completion may
                                // never be shown.
                                if ((System.currentTimeMillis() - lastCallbackTime.get()) > 16) {
                                    updateAsyncDownloadProgress(progressMap, urls.size(), handler, batchDownloadRequestListener);
                                    lastCallbackTime.set(System.currentTimeMillis());
                                }
                            }
                        });
                    }
                });

            }

            // The wait runs as a separate task on the single pool rather than inline, and needs
            // one permit per URL. With an empty list count is 0, so onFinish is posted at once
            // with success true and no errors.
            ThreadUtils.getSinglePool().execute(() -> {
                for (int i = 0; i < count; i++) {
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // onFinish is always delivered on the main thread, after every download has called
                // back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (batchDownloadRequestListener != null) {
                            batchDownloadRequestListener.onFinish(!hasError[0], errors);
                        }
                    }
                });
            });
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 同步下载
    ///////////////////////////////////////////////////////////////////////////
    public void downloadFileSync(String url, String targetPath, boolean ignoreCache, DownloadListener downloadListener) {
        new AsyncHttpClientWrapper<>(syncHttpClient, context)
                .startDownloadRequest(url, targetPath, ignoreCache, downloadListener);
    }

    /**
     * Overall progress is the plain mean of the per-file values, so every file weighs the same
     * whatever its size. For example, with four files at 1.0, 0.5, 0 and 0 the reported value is
     * 1.5 / 4 = 0.375.
     */
    private void updateAsyncDownloadProgress(ConcurrentHashMap<Integer, Float> progressMap, float count, Handler handler, BatchDownloadRequestListener batchDownloadRequestListener) {
        float totalProgress = 0;
        for (float progress : progressMap.values()) {
            totalProgress += progress;
        }

        float finalTotalProgress = totalProgress;
        Runnable run = () -> {
            if (batchDownloadRequestListener != null) {
                float p = finalTotalProgress / count;
                // An exception thrown by the listener's onProgress is swallowed, so a failing
                // progress callback cannot break the main-thread loop or stop later updates.
                try {
                    batchDownloadRequestListener.onProgress(p);
                } catch (Exception e) {
                }
            }
        };
        handler.post(run);
    }

    public void getRCClassList(RequestListener<RCClassListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/rcim/class/list"), requestParams, RCClassListResponse.class, requestListener);
    }

    public void getRCGroupUserInfo(int classId, RequestListener<RCUserInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", classId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/rcim/group/user/info"), requestParams, RCUserInfoResponse.class, requestListener);
    }

    /**
     * When sync is true the request runs on the calling thread through the synchronous client, so
     * it must not be called from the main thread in that mode.
     */
    public void getRCUserInfo(ArrayList<String> userIds, RequestListener<RCUserInfoResponse> requestListener, boolean sync) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("userIds", new JSONArray(userIds));
        if (sync) {
            // 同步使用syncHttpClient,异步使用asyncHttpClient
            new AsyncHttpClientWrapper<>(syncHttpClient, context)
                    .startPostRequest(fullUrl("teacher/rcim/user/info"), requestParams, RCUserInfoResponse.class, requestListener);
        } else {
            new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                    .startPostRequest(fullUrl("teacher/rcim/user/info"), requestParams, RCUserInfoResponse.class, requestListener);
        }
    }

    public void getHwShareInfo(long studentHwId, RequestListener<ShareInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentHwId", studentHwId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/hw/share/info"), requestParams, ShareInfoResponse.class, requestListener);
    }


    public void getDouyinShareInfo(long studentHwId, RequestListener<DouyinShareRepsonse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentHwId", studentHwId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/hw/share/info/douyin"), requestParams, DouyinShareRepsonse.class, requestListener);
    }

    public void getStsAuthority(RequestListener<AuthorityResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cos/sts_authority"), requestParams, AuthorityResponse.class, requestListener);
    }

    public void getCosFileNameList(List<String> fileNameList, RequestListener<TencentCosFileNameListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        // A null or empty list sends the request with no requestList at all. Names whose JSON put
        // fails are still added, as empty objects, so the array keeps one entry per input name.
        if (!DataUtils.isListEmpty(fileNameList)) {
            JSONArray jsonArray = new JSONArray();
            for (String fileName : fileNameList) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fileName", fileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            requestParams.put("requestList", jsonArray);
        }
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cos/filename/encode/batch"), requestParams, TencentCosFileNameListResponse.class, requestListener);
    }

    public void getClassInfo(Integer classId, RequestListener<ClassInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", classId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/class/info"), requestParams, ClassInfoResponse.class, requestListener);
    }

    public void addClassStudent(Integer id, String mobile, String name, String alias, Byte sex, Long birthday, Long scheduledDropTime, String publicSchoolName, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", id);
        requestParams.put("mobile", mobile);
        // Name and alias are sent only when they contain non-whitespace characters. The other
        // fields are put as given, even when null.
        if (StringUtils.isNotBlank(name)) requestParams.put("name", name);
        if (StringUtils.isNotBlank(alias)) requestParams.put("alias", alias);
        requestParams.put("sex", sex);
        requestParams.put("birthday", birthday);
        requestParams.put("scheduledDropTime", scheduledDropTime);
        requestParams.put("publicSchoolName", publicSchoolName);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("courseplan/teacher/class_student/add"), requestParams, BaseResponse.class, requestListener);
    }

    public void delClassStudent(Integer classId, Integer studentId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", classId);
        requestParams.put("studentId", studentId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/class/student/delete"), requestParams, BaseResponse.class, requestListener);
    }

    public void remindStudent(Long id, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentHwId", id);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/hw/remind"), requestParams, BaseResponse.class, requestListener);
    }

    public void rewardStudent(int id, int type, int credit, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("type", type);
        requestParams.put("credit", credit);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/credit/reward"), requestParams, BaseResponse.class, requestListener);
    }

    public void shareStudentStat(Integer studentId, RequestListener<ShareInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentId", studentId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/stat/share/info"), requestParams, ShareInfoResponse.class, requestListener);
    }

    public void remindClassHw(Integer classHwId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classHwId", classHwId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/class/hw/remind"), requestParams, BaseResponse.class, requestListener);
    }

    public String getStudentStatUrl(Integer studentId) {
        // The token goes into the query string of the web address, so the returned URL carries the
        // teacher's credentials.
        return fullWebUrl("student/stat?studentId=" + studentId + "&token=" + TeacherManager.GetInstance().getToken());
    }

    public void checkUpdate(RequestListener<UpdateCheckResponse> requestListener) {
        checkUpdate(false, requestListener);
    }

    /**
     * When sync is true the request blocks the calling thread; the one-argument overload always
     * uses the asynchronous client.
     */
    public void checkUpdate(boolean sync, RequestListener<UpdateCheckResponse> requestListener) {
        // sync 为 true 时使用同步请求
        RequestParams requestParams = getDefaultParams();
        requestParams.put("versionCode", GlobalSettingManager.GetVersionCode(context));
        requestParams.put("applicationId", applicationId);
        new AsyncHttpClientWrapper<>(sync ? syncHttpClient : asyncHttpClient, context)
                .startGetRequest(fullUrl("student/android/update/check"), requestParams, UpdateCheckResponse.class, requestListener);
    }

    public void updateClassInfo(Clazz clazz, RequestListener<ClassInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", clazz.id);

        // A portrait path whose file cannot be found is logged and skipped, and the rest of the
        // update is still sent.
        if (StringUtils.isNotEmpty(clazz.portraitPath)) {
            try {
                requestParams.put("portrait", new File(clazz.portraitPath), "image/jpeg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // info is checked with isNotEmpty, so whitespace-only text is still sent, while coverUrl
        // and coverName use isNotBlank and are left out when they are only whitespace.
        if (StringUtils.isNotEmpty(clazz.info)) {
            requestParams.put("info", clazz.info);
        }

        if (StringUtils.isNotBlank(clazz.coverUrl)) {
            requestParams.put("coverUrl", clazz.coverUrl);
        }

        if (StringUtils.isNotBlank(clazz.coverName)) {
            requestParams.put("coverName", clazz.coverName);
        }

        // Forcing a multipart content type keeps the request multipart even when no portrait file
        // was attached.
        requestParams.setForceMultipartEntityContentType(true);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startMultipartPostRequest(fullUrl("teacher/class/info/update"), requestParams, ClassInfoResponse.class, requestListener);
    }

    public void getNewStudentList(Integer id, RequestListener<StudentListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/class/hw/new_student/list"), requestParams, StudentListResponse.class, requestListener);
    }

    public void publishNewStudentHw(Integer classHwId, List<Integer> studentIds, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classHwId", classHwId);
        requestParams.put("studentIds", new JSONArray(studentIds));
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/class/hw/new_student/publish"), requestParams, BaseResponse.class, requestListener);
    }

    public void getRankingList(byte period, int scope, int order, Integer classPageNumber, Integer classPageSize, RequestListener<RankingListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("period", period);
        requestParams.put("scope", scope);
        requestParams.put("order", order);
        // Class paging is sent only when both page number and page size are given; if only one is
        // given, neither is sent.
        if ((classPageNumber != null) && (classPageSize != null)) {
            requestParams.put("classPageNumber", classPageNumber);
            requestParams.put("classPageSize", classPageSize);
        }
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/student/ranking/list"), requestParams, RankingListResponse.class, requestListener);
    }


    public void getStudentExerciseStat(int pageNumber, int pageSize, RequestListener<StudentExerciseStatResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/student/hw/exercise/stat"), requestParams, StudentExerciseStatResponse.class, requestListener);
    }

    // 公告列表
    public void getAnnouncementList(int pageNumber, int pageSize, RequestListener<AnnouncementListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/announcement/list"), requestParams, AnnouncementListResponse.class, requestListener);
    }

    // 公告详情
    public void getAnnouncementInfo(int id, RequestListener<AnnouncementInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);

        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/announcement/info"), requestParams, AnnouncementInfoResponse.class, requestListener);
    }
}
