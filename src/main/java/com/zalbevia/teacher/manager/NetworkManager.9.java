package com.zalbevia.teacher.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.NetworkError;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AiExerciseClassStudentStatDetailResponse;
import com.zalbevia.teacher.response.AiExerciseClassStudentStatListResponse;
import com.zalbevia.teacher.response.CheckCompanyFastRegisterResponse;
import com.zalbevia.teacher.response.ClassCourseplanLessonHwStatsResponse;
import com.zalbevia.teacher.response.ClassCourseplanLessonModuleDetailResponse;
import com.zalbevia.teacher.response.CompanyBookSearchResponse;
import com.zalbevia.teacher.response.CompanyBookSeriesSearchResponse;
import com.zalbevia.teacher.response.CompanyBookTagResponse;
import com.zalbevia.teacher.response.CourseStatsDetailResponse;
import com.zalbevia.teacher.response.CourseStatsLessonModuleInfoResponse;
import com.zalbevia.teacher.response.CourseStatsLessonModuleListResponse;
import com.zalbevia.teacher.response.CourseStatsStudentLessonResponse;
import com.zalbevia.teacher.response.CourseStatsStudentResponse;
import com.zalbevia.teacher.response.CourseStatsStudentsResponse;
import com.zalbevia.teacher.response.CourseplanBriefListResponse;
import com.zalbevia.teacher.response.GlobalClassResponse;
import com.zalbevia.teacher.response.GlobalClassStudentsResponse;
import com.zalbevia.teacher.response.ScheduledClassCourseplanLessonListResponse;
import com.zalbevia.teacher.response.StudentEvaluationListResponse;
import com.zalbevia.teacher.response.StudentListResponse;
import com.zalbevia.teacher.response.UpdateCheckResponse;
import com.zalbevia.teacher.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class NetworkManager {

    private final Context context;
    private final AsyncHttpClient asyncHttpClient;

    private final String customConfigId;

    public void searchOrgStudent(int orgId, String searchStr, Byte addClassStatus, Byte sortBy, int startIndex, int pageSize, RequestListener<StudentListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("searchStr", searchStr);
        if (addClassStatus != null) {
            params.put("addClassStatus", addClassStatus);
        }
        if (sortBy != null) {
            params.put("sortBy", sortBy);
            // Ascending order is sent only alongside an explicit sortBy. With no sortBy, neither
            // key is sent and the server's default ordering applies.
            params.put("isAsc", Boolean.valueOf(true));
        }
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<StudentListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/org_student/search"), params, StudentListResponse.class, listener);
    }

    public void dropOrgStudent(int orgId, int studentId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("studentId", studentId);
        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/org_student/drop"), params, BaseResponse.class, listener);
    }

    public void getStudentEvalList(int classId, int evaluationId, RequestListener<StudentEvaluationListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("evaluationId", evaluationId);
        new AsyncHttpClientWrapper<StudentEvaluationListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/class/student/eval/list"), params, StudentEvaluationListResponse.class, listener);
    }

    public void searchCompanyBookSeries(String name, byte searchScope, int startIndex, int pageSize, RequestListener<CompanyBookSeriesSearchResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("name", name);
        params.put("searchScope", searchScope);
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<CompanyBookSeriesSearchResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/company/book/series/search"), params, CompanyBookSeriesSearchResponse.class, listener);
    }

    public void searchCompanyBook(byte searchScope, int bookSeriesId, String keyword, Integer tagIds, int startIndex, int pageSize, RequestListener<CompanyBookSearchResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("searchScope", searchScope);
        params.put("bookSeriesId", bookSeriesId);
        params.put("keyword", keyword);
        if (tagIds != null) {
            params.put("tagIds", tagIds);
        }
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<CompanyBookSearchResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/company/book/search"), params, CompanyBookSearchResponse.class, listener);
    }

    public void addCompanyBookOrSeriesBatch(List<Integer> bookIds, List<Integer> bookSeriesIds, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        // A null list is left out entirely, while an empty list is still sent as "[]". Callers can
        // pass null for whichever of the two id lists they do not use.
        if (bookIds != null) {
            params.put("bookIds", new JSONArray(bookIds));
        }
        if (bookSeriesIds != null) {
            params.put("bookSeriesIds", new JSONArray(bookSeriesIds));
        }

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/company/book/add/batch"), params, BaseResponse.class, listener);
    }

    public void deleteCompanyBookOrSeriesBatch(List<Integer> bookIds, List<Integer> bookSeriesIds, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        if (bookIds != null) {
            params.put("bookIds", new JSONArray(bookIds));
        }
        if (bookSeriesIds != null) {
            params.put("bookSeriesIds", new JSONArray(bookSeriesIds));
        }

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/company/book/delete/batch"), params, BaseResponse.class, listener);
    }

    public void getCompanyBookTag(RequestListener<CompanyBookTagResponse> listener) {
        RequestParams params = getDefaultParams();
        new AsyncHttpClientWrapper<CompanyBookTagResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/search/book/tag"), params, CompanyBookTagResponse.class, listener);
    }

    public void checkSmsCodeForOrgRegister(RequestListener<CheckCompanyFastRegisterResponse> listener) {
        RequestParams params = getDefaultParams();
        new AsyncHttpClientWrapper<CheckCompanyFastRegisterResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/company/register/check"), params, CheckCompanyFastRegisterResponse.class, listener);
    }

    public void registerOrg(String name, String province, String city, String address, String logoUrl, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("name", name);
        params.put("province", province);
        params.put("city", city);
        params.put("address", address);
        params.put("logoUrl", logoUrl);

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/company/register"), params, BaseResponse.class, listener);
    }

    /**
     * The courseplan endpoints page by pageNumber, while the org-student and book search endpoints
     * above page by startIndex. The two styles are not interchangeable.
     */
    public void getGlobalCourseplanList(int pageNumber, int pageSize, RequestListener<CourseplanBriefListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<CourseplanBriefListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/courseplan/list"), params, CourseplanBriefListResponse.class, listener);
    }

    public void getGlobalCourseplanClassList(int orgId, Byte enrolled, long scheduledCourseplanId, String searchStr, int pageNumber, int pageSize, RequestListener<GlobalClassResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("scheduledCourseplanId", scheduledCourseplanId);
        if (enrolled != null) {
            params.put("enrolled", enrolled);
        }
        // An empty or null search string is left out entirely rather than sent as an empty value.
        if (StringUtils.isNotEmpty(searchStr)) {
            params.put("searchStr", searchStr);
        }
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<GlobalClassResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/class/list"), params, GlobalClassResponse.class, listener);
    }

    public void getGlobalCourseplanClassLessonList(long classId, long scheduledCourseplanId,
                                                   Byte phase,
                                                   int pageNumber,
                                                   int pageSize,
                                                   RequestListener<ScheduledClassCourseplanLessonListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("scheduledCourseplanId", scheduledCourseplanId);
        if (phase != null) params.put("phase", phase);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<ScheduledClassCourseplanLessonListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/class_courseplan_lesson/list"), params, ScheduledClassCourseplanLessonListResponse.class, listener);
    }

    public void getGlobalCourseplanClassLessonHWStats(long classId,
                                                      long scheduledCourseplanId,
                                                      long courseplanLessonId,
                                                      RequestListener<ClassCourseplanLessonHwStatsResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("scheduledCourseplanId", scheduledCourseplanId);
        params.put("courseplanLessonId", courseplanLessonId);
        new AsyncHttpClientWrapper<ClassCourseplanLessonHwStatsResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/class_courseplan_lesson/hw_stats"), params, ClassCourseplanLessonHwStatsResponse.class, listener);
    }

    public void getGlobalCourseplanLessonModuleDetail(long classId,
                                                      long scheduledCourseplanId,
                                                      long courseplanLessonModuleId,
                                                      RequestListener<ClassCourseplanLessonModuleDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("scheduledCourseplanId", scheduledCourseplanId);
        params.put("courseplanLessonModuleId", courseplanLessonModuleId);
        new AsyncHttpClientWrapper<ClassCourseplanLessonModuleDetailResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/class_courseplan_lesson_module/detail"), params, ClassCourseplanLessonModuleDetailResponse.class, listener);
    }

    public void getGlobalCourseplanClassEnrollmentInfo(long classId,
                                                       long scheduledCourseplanId,
                                                       RequestListener<GlobalClassStudentsResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("scheduledCourseplanId", scheduledCourseplanId);
        new AsyncHttpClientWrapper<GlobalClassStudentsResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/class_enrollment/info"), params, GlobalClassStudentsResponse.class, listener);
    }

    public void getCourseplanLessonStatsList(long courseId,
                                             RequestListener<CourseStatsDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("courseId", courseId);
        new AsyncHttpClientWrapper<CourseStatsDetailResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/lesson_stats_list"), params, CourseStatsDetailResponse.class, listener);
    }

    public void getCourseplanLessonModuleStatsList(long lessonId, RequestListener<CourseStatsLessonModuleListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("lessonId", lessonId);
        new AsyncHttpClientWrapper<CourseStatsLessonModuleListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/lesson_module_stats_list"), params, CourseStatsLessonModuleListResponse.class, listener);
    }

    public void getCourseplanStudentStatsList(long courseId,
                                              Integer sortKey,
                                              String sort,
                                              int pageNumber, int pageSize,
                                              RequestListener<CourseStatsStudentsResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("courseId", courseId);
        if (sortKey != null) params.put("sortKey", sortKey);
        if (sort != null) params.put("sort", sort);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<CourseStatsStudentsResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/student_stats_list"), params, CourseStatsStudentsResponse.class, listener);
    }

    public void getCourseplanStudentStatsInfo(long courseId, long studentId, RequestListener<CourseStatsStudentResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("courseId", courseId);
        params.put("studentId", studentId);
        new AsyncHttpClientWrapper<CourseStatsStudentResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/student_stats/info"), params, CourseStatsStudentResponse.class, listener);
    }

    public void getCourseplanStudentLessonStatsInfo(long courseId, long studentId, long lessonId, RequestListener<CourseStatsStudentLessonResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("courseId", courseId);
        params.put("studentId", studentId);
        params.put("lessonId", lessonId);
        new AsyncHttpClientWrapper<CourseStatsStudentLessonResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/student_lesson_stats/info"), params, CourseStatsStudentLessonResponse.class, listener);
    }

    public void getCourseplanLessonModuleStatsInfo(long id,
                                                   RequestListener<CourseStatsLessonModuleInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        new AsyncHttpClientWrapper<CourseStatsLessonModuleInfoResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/lesson_module_stats/info"), params, CourseStatsLessonModuleInfoResponse.class, listener);
    }

    public void getAIClassStudentStatList(int classId, long fromTime, long toTime, RequestListener<AiExerciseClassStudentStatListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("fromTime", fromTime);
        params.put("toTime", toTime);
        new AsyncHttpClientWrapper<AiExerciseClassStudentStatListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/ai_exercise/class/student_stat/list"), params, AiExerciseClassStudentStatListResponse.class, listener);
    }

    public void getAIClassStudentStatDetail(int studentId, int orgId, long fromTime, long toTime, RequestListener<AiExerciseClassStudentStatDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentId", studentId);
        // A non-positive orgId is treated as absent and is not sent.
        if (orgId > 0) {
            params.put("orgId", orgId);
        }
        params.put("fromTime", fromTime);
        params.put("toTime", toTime);
        new AsyncHttpClientWrapper<AiExerciseClassStudentStatDetailResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/ai_exercise/class/student_stat/detail"), params, AiExerciseClassStudentStatDetailResponse.class, listener);
    }

    public void downloadUpdateApk(UpdateCheckResponse response) {
        Uri uri = Uri.parse(response.downloadAddress);
        // getQueryParameterNames throws on an opaque URI such as "mailto:x", so only hierarchical
        // URIs continue. Anything else ends the method silently, with no download and no stored
        // id.
        if (!uri.isHierarchical()) {
            return;
        }

        String version = "";
        if (uri.getQueryParameterNames().contains("version")) {
            version = uri.getQueryParameter("version");
        }

        // The version comes from the download URL's own query string and goes straight into the
        // file name. It may therefore contain path characters, and that is why the result is
        // checked with isInsideFolder before anything is deleted or written. With no "version"
        // parameter the name becomes "zalbevia_teacher_.apk".
        String downloadFileName = "zalbevia_teacher_" + version + ".apk";
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File downloadFile = new File(downloadDir, downloadFileName);
        if (!isInsideFolder(downloadDir, downloadFile)) {
            return;
        }
        // An earlier file with the same name is removed first. This delete and the enqueue below
        // both depend on the containment check above. Reordering them would let a crafted name
        // delete a file outside the downloads folder.
        FileUtils.delete(downloadFile);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(Utils.getApp().getString(R.string.te_string_id1424));
        request.setDescription(Utils.getApp().getString(R.string.te_string_id1425));
        request.setAllowedOverRoaming(false);

        // This must use the same directory type and file name that were checked above, so that the
        // file DownloadManager writes is the one that was validated.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, downloadFileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue and the version are stored together afterwards. Code that
        // later matches a completed download to an update needs both values, and both are written
        // only after a successful enqueue.
        long downloadId = downloadManager.enqueue(request);
        GlobalSettingManager.SetUpdateId(context, downloadId);
        DataUtils.SetPreference(context, "com_tiantian_teacher", "UPDATE_DOWNLOAD_VERSION", version);
    }

    /**
     * Returns true only when file resolves, after canonicalisation, to a path strictly below
     * folder. Canonical paths collapse ".." and symlinks, so a name like "../x.apk" that escapes
     * the folder is rejected. A null folder is treated as new File(""), the current working
     * directory.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = (folder != null ? folder : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling sharing a prefix does not match. For
            // example, base "/a/Download" must not accept "/a/Downloads2/x.apk"; comparing against
            // "/a/Download/" rejects it. The folder itself also fails, because its canonical path
            // lacks the trailing separator.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the first exception in the list is reported. A null or empty list produces no toast at
     * all.
     */
    public void handleNetworkFailureList(List<BaseException> exceptions, Throwable throwable) {
        if (exceptions == null || exceptions.isEmpty()) {
            return;
        }
        handleNetworkFailure(exceptions.get(0), throwable);
    }

    /**
     * The toasts are posted to the main looper because this can be called from a network callback
     * thread. The exception is read only inside the posted task, so a null baseException fails
     * there, on the main thread.
     */
    public void handleNetworkFailure(BaseException baseException, Throwable throwable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Codes are split into three bands around NETWORK_STATUS_EEROR.code. Codes below it
            // are local network errors. Codes from it up to 999 above it get one fixed status
            // message. Everything higher is a server-reported error whose message is shown as is.
            if (baseException.code < NetworkError.NETWORK_STATUS_EEROR.code) {
                if (baseException.code == NetworkError.NETWORK_NO_CONNECTION.code) {
                    ToastUtils.showShort(baseException.message);
                } else if (baseException.code == NetworkError.NETWORK_DOWNLOAD_ERROR.code) {
                    ToastUtils.showShort(baseException.message);
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id7));
                }
            } else if (baseException.code < NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id6));
            } else {
                // The null check on baseException comes after baseException.code has already been
                // read in the conditions above, so only the message check can actually decide this
                // branch.
                if (baseException != null && baseException.message != null) {
                    ToastUtils.showShort(baseException.message);

                    // These two server codes show the server message and then also drop the user
                    // out of the teacher role through SelectRoleActivity.QuitFromTeacher. No other
                    // code in this band does that.
                    if (baseException.code == 100002 || baseException.code == 100203) {
                        SelectRoleActivity.QuitFromTeacher(context);
                    }
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1428));
                }
            }
        });
    }

    /**
     * This runs on the calling thread, unlike handleNetworkFailure, so callers must already be on
     * the main thread. It uses the same three code bands, but shows a generic message for download
     * errors.
     */
    public void handleLoginNetworkFailure(BaseException baseException, Throwable throwable) {
        if (baseException.code < NetworkError.NETWORK_STATUS_EEROR.code) {
            if (baseException.code == NetworkError.NETWORK_NO_CONNECTION.code) {
                ToastUtils.showShort(baseException.message);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1428));
            }
        } else if (baseException.code < NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id6));
        } else {
            if (baseException != null && baseException.message != null) {
                // One particular server message is swapped for a different string resource. The
                // match is exact text equality against the current locale's resource, so any
                // wording difference in the server message falls through and the raw server
                // message is shown.
                if (baseException.message.equals(Utils.getApp().getString(R.string.te_string_id1431))) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1432));
                } else {
                    ToastUtils.showShort(baseException.message);
                }
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1428));
            }
        }
    }

    /**
     * Passing true lets the client interrupt requests that are already running, not just those
     * still queued. Their listeners may not get a normal completion after this.
     */
    public void cancelAllRequest() {
        asyncHttpClient.cancelAllRequests(true);
    }

    /**
     * Every request starts from these params. customConfigId and the teacher token are added only
     * when they are non-null, so requests sent before login carry no token.
     */
    private RequestParams getDefaultParams() {
        RequestParams params = new RequestParams();

        if (customConfigId != null) {
            params.put("customConfigId", customConfigId);
        }
        String token = TeacherManager.GetInstance().getToken();
        if (token != null) {
            params.put("token", token);
        }

        return params;
    }

    private String fullUrl(String url) {
        return GlobalSettingManager.GetBaseUrl(context) + url;
    }

    private String fullWebUrl(String url) {
        return GlobalSettingManager.GetWebUrl(context) + url;
    }
}
