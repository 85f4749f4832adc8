/*
 * Sends the teacher client's HTTP calls through one lazily created singleton that owns two loopj
 * clients: a non-blocking AsyncHttpClient and a blocking SyncHttpClient. Both get the same
 * identity headers when the singleton is built. Most request methods follow one path:
 * getDefaultParams() supplies the stored customConfigId and login token, the method adds its own
 * fields, fullUrl() prefixes the base URL, and a new AsyncHttpClientWrapper around one of the two
 * clients sends a GET, POST, multipart POST or download. Lists and nested data usually go in as
 * org.json values. Methods with a sync flag pick the blocking client, which also backs the batch
 * downloader; that downloader spreads files over a thread pool and reports averaged progress on
 * the main thread. The remaining helpers turn a BaseException code range into a toast, start an
 * update APK download through DownloadManager, or cancel pending async requests.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassHwInfoResponse;
import com.zalbevia.teacher.response.ClassHwListResponse;
import com.zalbevia.teacher.response.ClassListResponse;
import com.zalbevia.teacher.response.CollectHwListResponse;
import com.zalbevia.teacher.response.FocusPictureListResponse;
import com.zalbevia.teacher.response.HomepageImageResponse;
import com.zalbevia.teacher.response.HwHomeResponse;
import com.zalbevia.teacher.response.HwInfoResponse;
import com.zalbevia.teacher.response.LoginResponse;
import com.zalbevia.teacher.response.PortraitUploadResponse;
import com.zalbevia.teacher.response.StudentExerciseListResponse;
import com.zalbevia.teacher.response.StudentHwListResponse;
import com.zalbevia.teacher.response.SubmitJudgeResponse;
import com.zalbevia.teacher.response.TeacherClassHomeResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.JudgeAnswer;
import com.zalbevia.teacher.response.vo.QCEvalAuthorityResponse;
import com.zalbevia.teacher.response.vo.RejectAnswer;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.LanguageSwitchUtil;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.clazz.ClazzCreateUpdateActivity;
import com.zalbevia.teacher.compose.data.event.Event;
import com.zalbevia.teacher.compose.data.response.CourseStudentListResponse;
import com.zalbevia.teacher.compose.data.response.CreateEventResponse;
import com.zalbevia.teacher.compose.data.response.DefaultSharedPictureResponse;
import com.zalbevia.teacher.compose.data.response.EventDetailResponseKt;
import com.zalbevia.teacher.compose.data.response.EventListResponseKt;
import com.zalbevia.teacher.compose.data.response.GetBookTagsResponse;
import com.zalbevia.teacher.compose.data.response.HwEntranceGroupsResponse;
import com.zalbevia.teacher.compose.data.response.StepListResponse;
import com.zalbevia.teacher.compose.data.response.StepResponse;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BatchDownloadRequestListener;
import com.zalbevia.teacher.network.DownloadListener;
import com.zalbevia.teacher.network.NetworkError;
import com.zalbevia.teacher.response.AiExerciseClassStudentStatDetailResponse;
import com.zalbevia.teacher.response.AiExerciseClassStudentStatListResponse;
import com.zalbevia.teacher.response.AliyunLogTagResponse;
import com.zalbevia.teacher.response.AliyunLogTokenResponse;
import com.zalbevia.teacher.response.AnnouncementInfoResponse;
import com.zalbevia.teacher.response.AnnouncementListResponse;
import com.zalbevia.teacher.response.AppModuleConfigResponse;
import com.zalbevia.teacher.response.AuthorityResponse;
import com.zalbevia.teacher.response.BadgeListResponse;
import com.zalbevia.teacher.response.BookCollectionResponse;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.ChangeLogListResponse;
import com.zalbevia.teacher.response.ChangelogDetailResponse;
import com.zalbevia.teacher.response.CheckCompanyFastRegisterResponse;
import com.zalbevia.teacher.response.ChivoxErrorCodeMapResponse;
import com.zalbevia.teacher.response.ClassCourseplanLessonHwStatsResponse;
import com.zalbevia.teacher.response.ClassCourseplanLessonModuleDetailResponse;
import com.zalbevia.teacher.response.ClassDefaultInfoResponse;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.ClassStatListResponse;
import com.zalbevia.teacher.response.ClassStudentInfoResponse;
import com.zalbevia.teacher.response.ClassStudentStatListResponse;
import com.zalbevia.teacher.response.ClassroomBriefListResponse;
import com.zalbevia.teacher.response.ClassroomDetailResponse;
import com.zalbevia.teacher.response.ClassroomEntranceStatusResponse;
import com.zalbevia.teacher.response.ClassroomListResponse;
import com.zalbevia.teacher.response.ClassroomVideoPlayInfoResponse;
import com.zalbevia.teacher.response.CompanyBookSearchResponse;
import com.zalbevia.teacher.response.CompanyBookSeriesSearchResponse;
import com.zalbevia.teacher.response.CompanyBookTagResponse;
import com.zalbevia.teacher.response.CourseLessonInfoResponse;
import com.zalbevia.teacher.response.CourseLessonListResponse;
import com.zalbevia.teacher.response.CoursePlanEntranceResponse;
import com.zalbevia.teacher.response.CourseStatsDetailResponse;
import com.zalbevia.teacher.response.CourseStatsLessonModuleInfoResponse;
import com.zalbevia.teacher.response.CourseStatsLessonModuleListResponse;
import com.zalbevia.teacher.response.CourseStatsStudentLessonResponse;
import com.zalbevia.teacher.response.CourseStatsStudentResponse;
import com.zalbevia.teacher.response.CourseStatsStudentsResponse;
import com.zalbevia.teacher.response.CourseplanBriefListResponse;
import com.zalbevia.teacher.response.CourseplanLessonListResponse;
import com.zalbevia.teacher.response.CourseplanLessonModuleListResponse;
import com.zalbevia.teacher.response.CourseplanTimeOffsetConfigResponse;
import com.zalbevia.teacher.response.EntranceResponse;
import com.zalbevia.teacher.response.EventDetailResponse;
import com.zalbevia.teacher.response.EventListResponse;
import com.zalbevia.teacher.response.EventNewCountResponse;
import com.zalbevia.teacher.response.EventQuickCreateInfoResponse;
import com.zalbevia.teacher.response.EventStudentTaskListResponse;
import com.zalbevia.teacher.response.EventTemplateDetailResponse;
import com.zalbevia.teacher.response.EventTemplateListResponse;
import com.zalbevia.teacher.response.EventTemplateTagsResponse;
import com.zalbevia.teacher.response.ExerciseUnjudgedCountResponse;
import com.zalbevia.teacher.response.FastJudgeConfigResponse;
import com.zalbevia.teacher.response.GlobalClassResponse;
import com.zalbevia.teacher.response.GlobalClassStudentsResponse;
import com.zalbevia.teacher.response.GradeBookListResponse;
import com.zalbevia.teacher.response.GradeClassListResponse;
import com.zalbevia.teacher.response.GradeListResponse;
import com.zalbevia.teacher.response.HwConfigResponse;
import com.zalbevia.teacher.response.HwDetailResponse;
import com.zalbevia.teacher.response.HwPublishEntranceV3Response;
import com.zalbevia.teacher.response.HwPublishEntranceV4Response;
import com.zalbevia.teacher.response.IMLoginInfoResponse;
import com.zalbevia.teacher.response.IdResponse;
import com.zalbevia.teacher.response.IflyErrorCodeMapResponse;
import com.zalbevia.teacher.response.LiveAgreementResponse;
import com.zalbevia.teacher.response.LiveCertInitResponse;
import com.zalbevia.teacher.response.LivePPTListResponse;
import com.zalbevia.teacher.response.LiveromClassStudentResponse;
import com.zalbevia.teacher.response.LiveroomAudienceResponse;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.LiveroomListResponse;
import com.zalbevia.teacher.response.LiveroomLogDetailResponse;
import com.zalbevia.teacher.response.LiveroomLogListResponse;
import com.zalbevia.teacher.response.LiveroomPreCreateResponse;
import com.zalbevia.teacher.response.LogAudienceClassResponse;
import com.zalbevia.teacher.response.MessageCountResponse;
import com.zalbevia.teacher.response.MessageListResponse;
import com.zalbevia.teacher.response.ORGTeacherListResponse;
import com.zalbevia.teacher.response.OrgListResponse;
import com.zalbevia.teacher.response.PublishConfigResponse;
import com.zalbevia.teacher.response.QCloudLicenseResponse;
import com.zalbevia.teacher.response.QuizDetailResponse;
import com.zalbevia.teacher.response.RCClassListResponse;
import com.zalbevia.teacher.response.RCUserInfoResponse;
import com.zalbevia.teacher.response.RNUpdateResponse;
import com.zalbevia.teacher.response.RankingListResponse;
import com.zalbevia.teacher.response.RecordPreUpdateResponse;
import com.zalbevia.teacher.response.RepoAuthOrgListResponse;
import com.zalbevia.teacher.response.RepoNodeEntranceResponse;
import com.zalbevia.teacher.response.RepoNodeSearchResponse;
import com.zalbevia.teacher.response.ScheduledClassCourseplanLessonListResponse;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.StatUnfinishedHwListResponse;
import com.zalbevia.teacher.response.StatisticsClassStudentHwListResponse;
import com.zalbevia.teacher.response.StudentEvaluationListResponse;
import com.zalbevia.teacher.response.StudentExerciseStatResponse;
import com.zalbevia.teacher.response.StudentListResponse;
import com.zalbevia.teacher.response.TeacherClassInfoResponseV2;
import com.zalbevia.teacher.response.TeacherListResponse;
import com.zalbevia.teacher.response.TeacherStatListResponse;
import com.zalbevia.teacher.response.TeacherTaskClassListResponse;
import com.zalbevia.teacher.response.TeacherTaskClassStudentListResponse;
import com.zalbevia.teacher.response.TeacherTaskDetailResponse;
import com.zalbevia.teacher.response.TencentCosFileNameListResponse;
import com.zalbevia.teacher.response.TimeSlotListResponse;
import com.zalbevia.teacher.response.TopicDetailResponse;
import com.zalbevia.teacher.response.TopicListResponse;
import com.zalbevia.teacher.response.TranslateResponse;
import com.zalbevia.teacher.response.UpdateCheckResponse;
import com.zalbevia.teacher.response.VAppConfigResponse;
import com.zalbevia.teacher.response.VideoResolutionMapResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.DouyinShareRepsonse;
import com.zalbevia.teacher.response.vo.HwConfig;
import com.zalbevia.teacher.response.vo.MediaFileData;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.RNUpdateLog;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTimeOffset;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTypeTimeOffset;
import com.zalbevia.teacher.response.vo.publish_event.EventCreateRequest;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds and sends the teacher app's HTTP requests: login, profile, class and homework APIs.
 *
 * Builds and sends the teacher-side API requests. Every method starts from getDefaultParams(),
 * adds its own fields, and passes the relative path through fullUrl(). It then hands the request
 * to a fresh AsyncHttpClientWrapper around the one shared asyncHttpClient. Results arrive
 * asynchronously through the supplied RequestListener, typed to the response class given for that
 * path.
 *
 * API请求管理类
 *
 * Every method builds a new request from the default params and a fresh wrapper around the shared
 * client. Results come back only through the listener.
 */
public class NetworkManager {
  /**
   * Created on first use in getInstance(). There is only this one instance, so both clients and
   * every header added to them are shared by all callers in the process.
   */
  private static NetworkManager networkManager;

  /**
   * The application context from Utils.getApp(). It is handed to every wrapper and used for
   * settings, the external files folder and the DownloadManager system service.
   */
  private final Context context;
  /**
   * Non-blocking client used by most methods. A header added to it, here or later by a request
   * method, stays on the client and goes out with the requests it sends afterwards.
   */
  private final AsyncHttpClient asyncHttpClient;
  /**
   * Blocking client, used when a caller passes a sync flag and by downloadFileSync. loopj's
   * SyncHttpClient runs a request on the calling thread, so any path that reaches it must run off
   * the Android main thread.
   */
  private final SyncHttpClient syncHttpClient;

  /**
   * Read once in the constructor and final. Only checkUpdate sends it.
   */
  private final String applicationId;
  /**
   * Read once in the constructor and final. getDefaultParams adds it to each request when it is
   * non-null, so a later change in GlobalSettingManager is not seen by this instance.
   */
  private final String customConfigId;

  private static final int NET_FIXED_POOL_SIZE = 20;

  /**
   * Builds the User-Agent value, e.g. "ttlxapp/<version> (Android; 14; device/Maker,Model;
   * deviceId/<id>)". It joins the app version, the Android release, manufacturer and model, and
   * the ANDROID_ID. The constructor calls it once per client, so the string is fixed for the life
   * of the singleton.
   */
  private String getUA() {
    // ANDROID_ID is read through the app's content resolver. It is the only per-device value in
    // the string; the rest comes from Build constants and the app version.
    String deviceId = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
    //user agent
    String systemVersion = "Android; " + Build.VERSION.RELEASE;
    // Manufacturer and model are joined with a comma and no space, and the whole pair follows the
    // "device/" label in the final string.
    String deviceType = Build.MANUFACTURER + "," + Build.MODEL;
    String user_agent = "ttlxapp/" + com.zalbevia.student.manager.GlobalSettingManager.GetVersionName() + " (" + systemVersion + "; device/" + deviceType + "; deviceId/" + deviceId + ")";
    return user_agent;
  }


  /**
   * Private, so instances come only from getInstance(). It sets up both clients the same way apart
   * from the connect timeout, strips two Apache HttpClient steps, and then caches the application
   * and config ids.
   */
  private NetworkManager(Context context) {
    this.context = context;

    // The first argument, false, leaves loopj's fixNoHttpResponseException workaround off. 80 and
    // 443 are the HTTP and HTTPS ports registered in the client's scheme registry.
    asyncHttpClient = new AsyncHttpClient(false, 80, 443);
    // The async client waits up to 60 s to connect and 30 s for a response. The sync client below
    // uses 30 s for both, so a blocking call gives up sooner on a slow connect.
    asyncHttpClient.setConnectTimeout(60000);
    asyncHttpClient.setResponseTimeout(30000);
    // Teacher info is read only once, here. The teacherId header is added to both clients only if
    // a cached teacher with a non-null teacher object exists when the singleton is built.
    TeacherInfoResponse teacherInfoResponse = TeacherManager.GetInstance(context).getTeacherInfoResponse();
    if (teacherInfoResponse != null && teacherInfoResponse.teacher != null) {
      asyncHttpClient.addHeader("6tt-teacherId", "" + teacherInfoResponse.teacher.id);

    }
    // The version, device and User-Agent headers are fixed for the life of the client, unlike
    // Accept-Language, which getInstance re-sets on every call.
    asyncHttpClient.addHeader("6tt-version", GlobalSettingManager.GetVersionName(context));
    asyncHttpClient.addHeader("6tt-device", "ANDROID");
    asyncHttpClient.addHeader("User-Agent", getUA());

    // Same set-up for the blocking client, with the same ports and headers. Only the connect
    // timeout differs from the async client.
    syncHttpClient = new SyncHttpClient(false, 80, 443);
    syncHttpClient.setConnectTimeout(30000);
    syncHttpClient.setResponseTimeout(30000);
    if (teacherInfoResponse != null && teacherInfoResponse.teacher != null) {
      syncHttpClient.addHeader("6tt-teacherId", "" + teacherInfoResponse.teacher.id);
    }
    syncHttpClient.addHeader("6tt-version", GlobalSettingManager.GetVersionName(context));
    syncHttpClient.addHeader("6tt-device", "ANDROID");
    syncHttpClient.addHeader("User-Agent", getUA());
    // a client's requests run at once in one shared HttpContext, where the connection of one that has
    // just ended may stand: the two steps that would read it (the user token, proxy authentication,
    // neither used here) are left out, as they failed a request as if there were no network
    for (AsyncHttpClient client : new AsyncHttpClient[] {asyncHttpClient, syncHttpClient}) {
      // loopj exposes the underlying Apache client through the HttpClient interface. The cast to
      // AbstractHttpClient is needed to reach the user-token handler setter and the interceptor
      // removal used on the next two lines.
      org.apache.http.impl.client.AbstractHttpClient http = (org.apache.http.impl.client.AbstractHttpClient) client.getHttpClient();
      // A handler that returns null means no user token is tied to a connection, so a pooled
      // connection is not held back for a particular state object.
      http.setUserTokenHandler(httpContext -> null);
      http.removeRequestInterceptorByClass(org.apache.http.client.protocol.RequestProxyAuthentication.class);
    }

    // Both ids are read after the clients are set up. The fields are final, so these values stay
    // for as long as the singleton lives.
    applicationId = GlobalSettingManager.GetApplicationId();
    customConfigId = GlobalSettingManager.GetCustomConfigId(context);
  }

  /**
   * Returns the singleton, creating it on first use with the application context inside a class
   * lock. It re-sets the Accept-Language header on both clients on every call, so a language
   * switch reaches requests built after the next getInstance().
   */
  public static NetworkManager getInstance() {
    if (networkManager == null) {
      synchronized (NetworkManager.class) {
        if (networkManager == null) {
          // Uses Utils.getApp() instead of a caller's context, so the long-lived singleton holds
          // the application context rather than an Activity.
          networkManager = new NetworkManager(Utils.getApp());
        }
      }
    }

    // loopj keeps client headers in a map keyed by name, so each call replaces the earlier
    // Accept-Language value instead of adding a second header line.
    networkManager.asyncHttpClient.addHeader("Accept-Language", LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()));
    networkManager.syncHttpClient.addHeader("Accept-Language", LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()));
    return networkManager;
  }

  /**
   * Hands out the shared async client with all its headers, for callers that need to send through
   * it directly.
   */
  public AsyncHttpClient getAsyncHttpClient() {
    return asyncHttpClient;
  }

  /**
   * GET with only the default params. The homepage image data comes back as HomepageImageResponse.
   */
  public void getHomepageImage(RequestListener<HomepageImageResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClientWrapper<HomepageImageResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/homepage/image"), requestParams, HomepageImageResponse.class, requestListener);
  }

  /**
   * POSTs the mobile number with a timestamp and captcha text. The captcha variants here differ
   * from the fast_send variants below only by these two extra fields and by their paths.
   */
  public void sendSmsCodeForPassword(String mobile, String timestamp, String captcha, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("timestamp", timestamp);
    requestParams.put("captcha", captcha);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/info/password/reset/smscode/send"), requestParams, BaseResponse.class, requestListener);
  }

  /**
   * Same three fields as sendSmsCodeForPassword, sent to the fast-login SMS path instead of the
   * password-reset one.
   */
  public void sendSmsCodeForFastLogin(String mobile, String timestamp, String captcha, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("timestamp", timestamp);
    requestParams.put("captcha", captcha);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/fast_login/smscode/send"), requestParams, BaseResponse.class, requestListener);
  }

  /**
   * Sends only the mobile number, with no timestamp or captcha, to the fast_login fast_send path.
   */
  public void sendSmsCodeForSMSLogin(String mobile, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/fast_login/smscode/fast_send"), requestParams, BaseResponse.class, requestListener);
  }

  /**
   * Mobile-only variant that posts to the password-reset fast_send path. It is the captcha-free
   * counterpart of sendSmsCodeForPassword.
   */
  public void sendSmsCodeForChangePassword(String mobile, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/info/password/reset/smscode/fast_send"), requestParams, BaseResponse.class, requestListener);
  }

  /**
   * Posts the account and password as plain form fields next to the default params. The result is
   * parsed into LoginResponse and given to the listener.
   */
  public void login(String username, String password, RequestListener<LoginResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("account", username);
    requestParams.put("password", password);
    AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/login"), requestParams, LoginResponse.class, requestListener);
  }

  /**
   * Passes null as the listener, so nothing about the outcome of this POST is handed back to the
   * caller.
   */
  public void deleteTeacher() {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/delete"), requestParams, BaseResponse.class, null);
  }

  /**
   * Logs in with mobile and SMS code instead of account and password. The reply uses the same
   * LoginResponse type as login.
   */
  public void fastLogin(String mobile, String smsCode, RequestListener<LoginResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("smsCode", smsCode);
    AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/fast_login"), requestParams, LoginResponse.class, requestListener);
  }

  /**
   * Checks a mobile and SMS-code pair on its own, without logging in. Only a BaseResponse comes
   * back.
   */
  public void checkSmsCode(String mobile, String smsCode, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("smsCode", smsCode);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/smscode/check"), requestParams, BaseResponse.class, requestListener);
  }

  /**
   * The new password goes under the key newPassword, together with the mobile and the SMS code
   * that authorise the reset.
   */
  public void resetPassword(String mobile, String password, String smsCode, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("newPassword", password);
    requestParams.put("smsCode", smsCode);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/info/password/reset"), requestParams, BaseResponse.class, requestListener);
  }

  /**
   * Returns a URL instead of sending a request, so the caller can load the captcha directly.
   * getDefaultParams is not used, so neither token nor customConfigId is in it; only the timestamp
   * and its signature are.
   */
  public String getCaptchaUrl(long timestamp) {
    HashMap<String, String> requestParams = new HashMap<>();
    requestParams.put("timestamp", timestamp + "");
    // The signature is computed over exactly the map {timestamp}, so the query string built below
    // must carry the same parameter name and the same value.
    String sign = DataUtils.getRequestSignature(requestParams, "SIGNATURE_SECRET_PLACEHOLDER");


    String apiEntry = fullUrl("teacher/captcha");
    // Example: timestamp 42 gives "<base>teacher/captcha?timestamp=42&sign=<signature>". The
    // timestamp is written as a plain decimal number, as it was in the signed map.
    return apiEntry + "?timestamp=" + timestamp + "&sign=" + sign;
  }

  /**
   * Convenience overload that always uses the async client.
   */
  public void getTeacherInfo(RequestListener<TeacherInfoResponse> requestListener) {
    getTeacherInfo(false, requestListener);
  }

  /**
   * isSync true picks the blocking client, so that call must run off the main thread. Both
   * branches hit the same path with the same params.
   */
  public void getTeacherInfo(boolean isSync, RequestListener<TeacherInfoResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClient client = isSync ? syncHttpClient : asyncHttpClient;
    AsyncHttpClientWrapper<TeacherInfoResponse> wrapper = new AsyncHttpClientWrapper<>(client, context);
    wrapper.startGetRequest(fullUrl("teacher/info"), requestParams, TeacherInfoResponse.class, requestListener);
  }

  /**
   * Puts an explicit token after the default params. RequestParams keeps one value per key, so
   * this token replaces any token that getDefaultParams took from TeacherManager.
   */
  public void getTeacherInfoWithToken(String token, RequestListener<TeacherInfoResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("token", token);
    AsyncHttpClientWrapper<TeacherInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/info"), requestParams, TeacherInfoResponse.class, requestListener);
  }

  /**
   * The argument, though named teacherId, is sent under the key orgId.
   */
  public void getFocusPictures(int teacherId, RequestListener<FocusPictureListResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("orgId", teacherId);
    AsyncHttpClientWrapper<FocusPictureListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/focus_picture/list"), requestParams, FocusPictureListResponse.class, requestListener);
  }

  /**
   * pageSize, pageNumber and hasFakeClass always go. The search text is added only when it has at
   * least one non-whitespace character.
   */
  public void getClassList(int pageSize, int pageNumber, boolean hasFakeClass, String searchStr, RequestListener<ClassListResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("pageSize", pageSize);
    requestParams.put("pageNumber", pageNumber);
    requestParams.put("hasFakeClass", hasFakeClass);
    // isNotBlank drops null, empty and all-space strings, so "  " sends no searchStr here.
    if (StringUtils.isNotBlank(searchStr)) {
      requestParams.put("searchStr", searchStr);
    }
    AsyncHttpClientWrapper<ClassListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("courseplan/teacher/class/list"), requestParams, ClassListResponse.class, requestListener);
  }

  /**
   * isSync chooses between the blocking and non-blocking client; the path and params are the same
   * either way.
   */
  public void getHwHome(boolean isSync, RequestListener<HwHomeResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClient client = isSync ? syncHttpClient : asyncHttpClient;
    AsyncHttpClientWrapper<HwHomeResponse> wrapper = new AsyncHttpClientWrapper<>(client, context);
    wrapper.startGetRequest(fullUrl("teacher/hw/home"), requestParams, HwHomeResponse.class, requestListener);
  }

  /**
   * Pages by startIndex rather than pageNumber, and sends the teacherId argument under the key
   * orgId.
   */
  public void getTeacherClassHome(int teacherId, int pageSize, int start, String searchStr, RequestListener<TeacherClassHomeResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("orgId", teacherId);
    requestParams.put("pageSize", pageSize);
    requestParams.put("startIndex", start);
    // isNotEmpty, unlike the isNotBlank in getClassList, so a search string made only of spaces is
    // still sent here.
    if (StringUtils.isNotEmpty(searchStr)) {
      requestParams.put("searchStr", searchStr);
    }

    AsyncHttpClientWrapper<TeacherClassHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/class/list/v3"), requestParams, TeacherClassHomeResponse.class, requestListener);
  }

  /**
   * The class homework id is sent under the key id, and the reply is parsed as
   * ClassHwInfoResponse.
   */
  public void getClassHomeworkInfo(int classHwId, RequestListener<ClassHwInfoResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("id", classHwId);
    AsyncHttpClientWrapper<ClassHwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/class/hw/info"), requestParams, ClassHwInfoResponse.class, requestListener);
  }

  /**
   * Nullable filters are sent only when set. pageSize and lastId always go, and lastId is sent as
   * pageLastId, so a lastId of 0 is sent as 0 rather than left out.
   */
  public void getClassHomeworkList(Integer classId,
                                   int pageSize,
                                   List<Byte> statusList,
                                   int lastId,
                                   Integer startIndex,
                                   Integer orderBy,
                                   RequestListener<ClassHwListResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    if (classId != null) requestParams.put("classId", classId);
    requestParams.put("pageSize", pageSize);
    // statusList is put as a raw List, not wrapped in a JSONArray, so RequestParams applies its
    // own list encoding.
    if (statusList != null) {
      requestParams.put("statusList", statusList);
    }
    requestParams.put("pageLastId", lastId);
    if (startIndex != null) {
      requestParams.put("startIndex", startIndex);
    }
    if (orderBy != null) {
      requestParams.put("orderBy", orderBy);
    }
    AsyncHttpClientWrapper<ClassHwListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/class/hw/list"), requestParams, ClassHwListResponse.class, requestListener);
  }

  /**
   * pageSize always goes and startIndex only when non-null. The same path receives a POST in
   * collectHw.
   */
  public void getCollectHwList(int pageSize,
                               Integer startIndex,
                               RequestListener<CollectHwListResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("pageSize", pageSize);
    if (startIndex != null) {
      requestParams.put("startIndex", startIndex);
    }
    AsyncHttpClientWrapper<CollectHwListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/class/hw/collect"), requestParams, CollectHwListResponse.class, requestListener);
  }

  /**
   * Default params only. The reply holds STS authority data for QCloud oral evaluation.
   */
  public void getQCEvalAuthority(RequestListener<QCEvalAuthorityResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClientWrapper<QCEvalAuthorityResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/qcloud_oral_eval/sts_authority"), requestParams, QCEvalAuthorityResponse.class, requestListener);
  }

  /**
   * classHwId always goes, and the paging pair is added only when classHwId is 0. Example:
   * classHwId 15 sends no pageNumber or pageSize, while classHwId 0 with page 2 and size 20 sends
   * both.
   */
  public void getStudentHomeworkList(int pageNumber, int pageSize, int classHwId, RequestListener<StudentHwListResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("classHwId", classHwId);
    if(classHwId==0){
      requestParams.put("pageNumber", pageNumber);
      requestParams.put("pageSize", pageSize);
    }
    AsyncHttpClientWrapper<StudentHwListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/student/hw/list"), requestParams, StudentHwListResponse.class, listener);
  }

  /**
   * All four filters always go: status as a byte, the paging pair as ints and hasSuggestScore as a
   * boolean.
   */
  public void getStudentExerciseList(int pageNumber, int pageSize, byte status, boolean hasSuggestScore, RequestListener<StudentExerciseListResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("status", status);
    requestParams.put("pageNumber", pageNumber);
    requestParams.put("pageSize", pageSize);
    requestParams.put("hasSuggestScore", hasSuggestScore);
    AsyncHttpClientWrapper<StudentExerciseListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/student/hw/exercise/list"), requestParams, StudentExerciseListResponse.class, listener);
  }

  /**
   * GET with the student homework id under studentHwId. The reply is parsed as HwInfoResponse.
   */
  public void getStudentHwInfo(long studentHwId, RequestListener<HwInfoResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwId", studentHwId);
    AsyncHttpClientWrapper<HwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/student/hw/info"), requestParams, HwInfoResponse.class, listener);
  }

  /**
   * POST that sets teacherEnableHwShow for one student homework. The reply uses the same
   * HwInfoResponse type as getStudentHwInfo.
   */
  public void updateStudentHwInfo(long id, boolean teacherEnableHwShow, RequestListener<HwInfoResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("id", id);
    requestParams.put("teacherEnableHwShow", teacherEnableHwShow);
    AsyncHttpClientWrapper<HwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/update"), requestParams, HwInfoResponse.class, listener);
  }

  /**
   * Builds a judge submission. hasNextStudentHwId is always true, and the comment and medal type
   * are optional. The two audio lists and the answers go as JSON arrays only when non-empty, and
   * the doodScoreType argument is sent under the key medalType.
   */
  public void judgeStudentHomeworkV3(long id, int score, Integer doodScoreType, String comment, List<String> audioNameList, List<Integer> lengthList, List<JudgeAnswer> answers, RequestListener<SubmitJudgeResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwId", id);
    requestParams.put("hasNextStudentHwId", true);
    requestParams.put("score", score);
    if (comment != null) {
      requestParams.put("comment", comment);
    }
    if (doodScoreType != null) {
      requestParams.put("medalType", doodScoreType);
    }

    // audioNameList and lengthList are checked and sent on their own, so keeping them the same
    // length and in matching order is up to the caller.
    if (audioNameList != null && audioNameList.size() > 0) {
      requestParams.put("audioNameList", new JSONArray(audioNameList));
    }
    if (lengthList != null && lengthList.size() > 0) {
      requestParams.put("lengthList", new JSONArray(lengthList));
    }

    // Each JudgeAnswer becomes one object holding score, studentAnswerId, comment, audioName,
    // length and deleteAudio. An answer whose JSON building throws is printed and left out, and
    // the rest are still sent.
    if (answers != null && answers.size() > 0) {
      JSONArray a = new JSONArray();
      for (JudgeAnswer answer : answers) {
        try {
          JSONObject obj = new JSONObject();
          obj.put("score", answer.score);
          obj.put("studentAnswerId", answer.studentAnswerId);
          obj.put("comment", answer.comment);
          obj.put("audioName", answer.audioName);
          obj.put("length", answer.length);
          obj.put("deleteAudio", answer.deleteAudio);

          // markTypes is added only when present, so the server sees no key at all rather than a
          // null value.
          if (answer.markTypes != null) {
            obj.put("markTypes", new JSONArray(answer.markTypes));
          }

          a.put(obj);
        } catch (JSONException je) {
          je.printStackTrace();
        }
      }

      // The array goes under answers. changeJudgeComment sends its per-answer data under
      // answerComments instead.
      requestParams.put("answers", a);
    }

    AsyncHttpClientWrapper<SubmitJudgeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/judge/v3"), requestParams, SubmitJudgeResponse.class, listener);
  }

  /**
   * Changes the comments on a judged homework. Unlike judging, the comment and both audio lists
   * are always put here, and no score is sent.
   */
  public void changeJudgeComment(long id, String comment, List<String> audioNameList, List<Integer> lengthList, List<JudgeAnswer> answers, RequestListener<BaseResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwId", id);
    requestParams.put("comment", comment);
    requestParams.put("audioNameList", new JSONArray(audioNameList));
    requestParams.put("lengthList", new JSONArray(lengthList));

    // Per-answer entries go under answerComments here, not under answers as in judging and
    // rejecting.
    if (answers != null && answers.size() > 0) {
      JSONArray a = new JSONArray();
      for (JudgeAnswer answer : answers) {
        try {
          JSONObject obj = new JSONObject();
          obj.put("studentAnswerId", answer.studentAnswerId);
          obj.put("deleteAudio", answer.deleteAudio);
          // When deleteAudio is true, only the id and the flag are sent, so a deleted entry
          // carries no text, audio name or length.
          if (!answer.deleteAudio) {
            obj.put("comment", answer.comment);
            obj.put("audioName", answer.audioName);
            obj.put("length", answer.length);
          }

          a.put(obj);
        } catch (JSONException je) {
          je.printStackTrace();
        }
      }

      requestParams.put("answerComments", a);
    }

    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/comment"), requestParams, BaseResponse.class, listener);
  }

  /**
   * audioScript is sent as rejectText, and audioName and length are always put. The per-answer
   * objects use the same shape as in judgeStudentHomeworkV3.
   */
  public void rejectStudentHw(long id, String audioScript, String audioName, Integer length, List<RejectAnswer> answers, RequestListener<BaseResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwId", id);
    requestParams.put("rejectText", audioScript);
    requestParams.put("audioName", audioName);
    requestParams.put("length", length);

    if (answers != null && answers.size() > 0) {
      JSONArray a = new JSONArray();
      for (RejectAnswer answer : answers) {
        try {
          JSONObject obj = new JSONObject();
          obj.put("score", answer.score);
          obj.put("studentAnswerId", answer.studentAnswerId);
          obj.put("comment", answer.comment);
          obj.put("audioName", answer.audioName);
          obj.put("length", answer.length);
          obj.put("deleteAudio", answer.deleteAudio);

          if (answer.markTypes != null) {
            obj.put("markTypes", new JSONArray(answer.markTypes));
          }

          a.put(obj);
        } catch (JSONException je) {
          je.printStackTrace();
        }
      }

      // Sent under answers to the reject/v2 path. The answers array is left out when the list is
      // null or empty.
      requestParams.put("answers", a);
    }

    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/reject/v2"), requestParams, BaseResponse.class, listener);
  }

  /**
   * Posts all ids as one JSON array, so the whole batch goes in a single request.
   */
  public void fastJudgeStudentHw(List<Long> studentHwIds, RequestListener<BaseResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwIds", new JSONArray(studentHwIds));
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/fast_judge/v2"), requestParams, BaseResponse.class, listener);
  }

  /**
   * Same body as fastJudgeStudentHw, sent to the fast_viewed path.
   */
  public void fastViewStudentHw(List<Long> studentHwIds, RequestListener<BaseResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwIds", new JSONArray(studentHwIds));
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/fast_viewed"), requestParams, BaseResponse.class, listener);
  }
  /**
   * Uploads the image as a multipart file part named file, with content type image/jpeg. The
   * default params go as plain parts of the same request.
   */
  public void updatePortrait(String filePath, RequestListener<PortraitUploadResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    // If the file does not exist, the error is only printed and the request is still sent, without
    // a file part.
    try {
      requestParams.put("file", new File(filePath), "image/jpeg");
    } catch (FileNotFoundException fe) {
      fe.printStackTrace();
    }
    // Forces a multipart entity, so the server gets multipart/form-data even when the file part
    // was not added.
    requestParams.setForceMultipartEntityContentType(true);

    AsyncHttpClientWrapper<PortraitUploadResponse> wrapper = new AsyncHttpClientWrapper<PortraitUploadResponse>(asyncHttpClient, context);
    wrapper.startMultipartPostRequest(fullUrl("teacher/portrait/upload"), requestParams, PortraitUploadResponse.class, listener);
  }



    /**
     * 用户资料修改
     *
     * @param name
     * @param alias
     * @param sex
     * @param birthday
     * @param requestListener
     */
    public void updateTeacherInfo(String name, String alias, Byte sex, Long birthday, RequestListener<BaseResponse> requestListener) {
        // Each field is added only when non-null, so the request updates just the fields that were
        // given.
        RequestParams params = getDefaultParams();
        if (name != null)
            params.put("name", name);
        if (alias != null)
            params.put("alias", alias);
        if (sex != null)
            params.put("sex", sex);
        if (birthday != null)
            params.put("birthday", birthday);
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/info/update"), params, BaseResponse.class, requestListener);
    }

    /**
     * 查询各个年级教材
     *
     * @param types
     * @param requestListener
     */
    public void getBookList(List<Byte> types, RequestListener<GradeBookListResponse> requestListener) {
        // types goes as a raw List rather than a JSONArray, so RequestParams applies its own list
        // encoding.
        RequestParams params = getDefaultParams();
        params.put("types", types);
        AsyncHttpClientWrapper<GradeBookListResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/book/list"), params, GradeBookListResponse.class, requestListener);
    }

    /**
     * tagIds is added only when non-empty. keyword and the paging pair are put whatever their
     * values.
     */
    public void getBookListV3(String keyword, List<Byte> types, List<Integer> tagIds, int pageNumber, int pageSize, RequestListener<BookListResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("types", types);
        if (CollectionUtils.isNotEmpty(tagIds)) {
            params.put("tagIds", tagIds);
        }
        params.put("keyword", keyword);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        AsyncHttpClientWrapper<BookListResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/book/list/v3"), params, BookListResponse.class, requestListener);
    }

    /**
     * 获取教材详情
     *
     * @param bookId
     * @param requestListener
     */
    public void getBookDetail(int bookId, RequestListener<BookDetailResponse> requestListener) {
        // getBookDetailV2 takes the same bookId key and differs only by path.
        RequestParams params = getDefaultParams();
        params.put("bookId", bookId);
        AsyncHttpClientWrapper<BookDetailResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/book/info"), params, BookDetailResponse.class, requestListener);
    }

    /**
     * POST to the path that getCollectHwList reads with GET. isCollect chooses between collecting
     * and uncollecting the class homework.
     */
    public void collectHw(long classHwId, boolean isCollect, RequestListener<BaseResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("classHwId", classHwId);
        params.put("isCollect", isCollect);
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/class/hw/collect"), params, BaseResponse.class, requestListener);
    }

    public void getBookDetailV2(int bookId, RequestListener<BookDetailResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("bookId", bookId);
        AsyncHttpClientWrapper<BookDetailResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/book/info/v2"), params, BookDetailResponse.class, requestListener);
    }

    /**
     * The three filters are optional and are sent only when non-null. pageNumber and pageSize
     * always go, even when needPaging is false.
     */
    public void getAllTeacherClass(Integer orgId, Boolean needPaging, Boolean isServiceHwEnabled, int pageNumber, int pageSize, RequestListener<ClassListResponse> requestListener) {
        RequestParams params = getDefaultParams();
        if (orgId != null) {
            params.put("orgId", orgId);
        }

        if (needPaging != null) {
            params.put("needPaging", needPaging);
        }

        if (isServiceHwEnabled != null) {
            params.put("isServiceHwEnabled", isServiceHwEnabled);
        }

        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        AsyncHttpClientWrapper<ClassListResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/class/brief/list"), params, ClassListResponse.class, requestListener);
    }

    /**
     * 获取班级中所有的学生
     *
     * @param classId
     * @param requestListener
     */
    public void getAllClassStudent(int classId, RequestListener<StudentListResponse> requestListener) {
        // Lists every student of one class by classId.
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        AsyncHttpClientWrapper<StudentListResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/class/student/list"), params, StudentListResponse.class, requestListener);
    }

    /**
     * 获取作业预览：根据选择的题目，组装成作业预览
     *
     * @param requestListener
     */
    public void getHomeworkPreview(Byte type, Byte mode, String title, List<Integer> topicIds, List<Integer> lessonIds, List<Integer> questionIds, RequestListener<HwDetailResponse> requestListener) {
        // Builds the preview by POST. Each id list goes as a JSON array only when non-null, so an
        // empty list is still sent as [].
        RequestParams params = getDefaultParams();
        params.put("type", type);
        params.put("mode", mode);
        params.put("title", title);
        if (topicIds != null)
            params.put("topicIds", new JSONArray(topicIds));
        if (lessonIds != null)
            params.put("lessonIds", new JSONArray(lessonIds));
        if (questionIds != null)
            params.put("questionIds", new JSONArray(questionIds));

        AsyncHttpClientWrapper<HwDetailResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/hw/preview"), params, HwDetailResponse.class, requestListener);
    }

    /**
     * The id goes both as the id param and as the 6tt-classHomeworkId header.
     */
    public void deleteHomework(int holId, RequestListener<BaseResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("id", holId);
        // addHeader acts on the shared asyncHttpClient rather than on this request's params. It
        // runs before the wrapper is created so the header is on the client when startPostRequest
        // sends.
        asyncHttpClient.addHeader("6tt-classHomeworkId", holId + "");
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/class/hw/delete"), params, BaseResponse.class, requestListener);
    }

    /**
     * Publishes textbook homework. topicIds, questionIds and classIds go as JSON arrays only when
     * non-empty, audioDataList is always present, and publishTime is left out when null or 0. The
     * repeat-publish settings are nested in one JSON object.
     */
    public void publishBookHomework(Byte type, Byte mode, Integer bookId, List<Integer> topicIds, List<Integer> questionIds,
                                    String title, String hwDesc, List<MediaFileData> audioDataList, Integer fullScore,
                                    boolean teacherEnableHwShow, Integer listenRepeatTimes, Integer playConfig, Integer translateConfig, Integer showOtherConfig, Integer gradeId,
                                    List<Integer> classIds, Long publishTime, Long deadline, Boolean repeatPublish, boolean commitAfterDeadline,
                                    HwConfig.RepeatPublishConfig repeatPublishConfig, boolean enableContinuesClickReading,
                                    RequestListener<BaseResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("type", type);
        params.put("mode", mode);
        params.put("bookId", bookId);

        if (topicIds != null && topicIds.size() > 0)
            params.put("topicIds", new JSONArray(topicIds));
        if (questionIds != null && questionIds.size() > 0)
            params.put("questionIds", new JSONArray(questionIds));
        params.put("title", title);
        params.put("hwDesc", hwDesc);
        // Each MediaFileData becomes {fileName, mediaLength}. A null or empty list is sent as [],
        // so the audioDataList key is always present.
        if (audioDataList != null && audioDataList.size() > 0) {
            JSONArray audioData = new JSONArray();
            for (MediaFileData key : audioDataList) {
                try {
                    JSONObject audio = new JSONObject();
                    audio.put("fileName", key.fileName);
                    audio.put("mediaLength", key.mediaLength);
                    audioData.put(audio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("audioDataList", audioData);
        } else {
            params.put("audioDataList", new JSONArray());
        }
        params.put("fullScore", 100);
        params.put("teacherEnableHwShow", teacherEnableHwShow);
        params.put("listenRepeatTimes", listenRepeatTimes);
        params.put("playConfig", playConfig);
        params.put("translateConfig", translateConfig);
        params.put("showOtherConfig", showOtherConfig);

        params.put("gradeId", gradeId);
        if (classIds != null && classIds.size() > 0)
            params.put("classIds", new JSONArray(classIds));
        //定时发布
        if (publishTime != null && publishTime != 0) {
            // Reached only when publishTime is neither null nor 0, so both of those values send no
            // publishTime key at all.
            params.put("publishTime", publishTime);
        }
        params.put("deadline", deadline);
        //重复发布
        params.put("repeatPublish", repeatPublish);
        params.put("commitAfterDeadline", commitAfterDeadline);
        params.put("enableContinuesClickReading", enableContinuesClickReading);
        if (repeatPublishConfig != null) {
            // A JSONException here is swallowed, and repeatPublishConfig is then left out of the
            // request entirely.
            try {
                JSONObject repeatPublishConfigJson = new JSONObject();
                // directPublishSwitch is derived, not read: it is true only when both the
                // reservation and the repeat switches are false. Example: reservation false and
                // repeat true gives false; both false gives true.
                repeatPublishConfigJson.put("directPublishSwitch", !repeatPublishConfig.reservationPublishSwitch && !repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishSwitch", repeatPublishConfig.reservationPublishSwitch);
                repeatPublishConfigJson.put("repeatPublishSwitch", repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishTime", repeatPublishConfig.reservationPublishTime);
                repeatPublishConfigJson.put("repeatPublishStartDayTime", repeatPublishConfig.repeatPublishStartDayTime);
                repeatPublishConfigJson.put("repeatPublishEndDayTime", repeatPublishConfig.repeatPublishEndDayTime);
                repeatPublishConfigJson.put("repeatPublishHour", repeatPublishConfig.repeatPublishHour);
                repeatPublishConfigJson.put("repeatPublishMinute", repeatPublishConfig.repeatPublishMinute);
                params.put("repeatPublishConfig", repeatPublishConfigJson);
            } catch (JSONException e) {

            }
        }
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        // The repeatPublish flag goes at top level, and its detailed settings go in the nested
        // repeatPublishConfig object when one was given.
        aw.startPostRequest(fullUrl("teacher/hw/publish/v2"), params, BaseResponse.class, requestListener);
    }

    /**
     * Default params only. The reply holds the homework publish configuration.
     */
    public void getPublishHomeworkConfig(RequestListener<PublishConfigResponse> requestListener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<PublishConfigResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/hw/publish/config"), params, PublishConfigResponse.class, requestListener);
    }

    /**
     * 发布自定义跟读作业
     *
     * @param type
     * @param mode
     * @param bookId
     * @param topics
     * @param title
     * @param hwDesc
     * @param audioKeys
     * @param uploads
     * @param fullScore
     * @param teacherEnableHwShow
     * @param config
     * @param deadline
     * @param classIds
     * @param repeatPublishConfig
     * @param requestListener
     */
    public void publishCustomReadHomework(Byte type, Byte mode, Integer bookId, List<Topic> topics,
                                          String title, String hwDesc, List<String> audioKeys, Map<String, MediaFileData> uploads, Integer fullScore,
                                          boolean teacherEnableHwShow, HwConfig config, Long deadline, List<Integer> classIds,
                                          HwConfig.RepeatPublishConfig repeatPublishConfig,
                                          RequestListener<BaseResponse> requestListener) {
        // Unlike the flat publish methods, the homework fields go in one nested hwPublishRequest
        // object and the topics in a separate topicList array. uploads maps audio keys and local
        // paths to uploaded MediaFileData. config must be non-null because its fields are read
        // directly.
        RequestParams params = getDefaultParams();
        JSONObject hwPublishRequest = new JSONObject();
        // A JSONException anywhere in this block stops filling hwPublishRequest. Whatever was put
        // before it is still sent.
        try {
            hwPublishRequest.put("type", type);
            hwPublishRequest.put("mode", mode);
            hwPublishRequest.put("bookId", bookId);
            hwPublishRequest.put("title", title);
            hwPublishRequest.put("hwDesc", hwDesc);

            if (!DataUtils.isListEmpty(audioKeys)) {
                JSONArray audioData = new JSONArray();
                for (String key : audioKeys) {
                    try {
                        // A key with no upload entry throws inside this try, which catches
                        // Exception, so only that audio is skipped and the others remain.
                        MediaFileData uploadData = uploads.get(key);
                        JSONObject audio = new JSONObject();
                        audio.put("fileName", uploadData.fileName);
                        audio.put("mediaLength", uploadData.mediaLength);
                        audioData.put(audio);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hwPublishRequest.put("audioDataList", audioData);
            } else {
                hwPublishRequest.put("audioDataList", new JSONArray());
            }
            hwPublishRequest.put("fullScore", 100);
            hwPublishRequest.put("teacherEnableHwShow", teacherEnableHwShow);
            // The playback, translation, display and deadline-answering settings come from config,
            // not from separate arguments as in publishBookHomework.
            hwPublishRequest.put("listenRepeatTimes", config.nativePlayCount);
            hwPublishRequest.put("playConfig", config.play);
            hwPublishRequest.put("translateConfig", config.translate);
            hwPublishRequest.put("showOtherConfig", config.showOther);
            hwPublishRequest.put("isAfterDeadlineAnsweringAllowed", config.isAfterDeadlineAnsweringAllowed);

            if (classIds != null && classIds.size() > 0)
                hwPublishRequest.put("classIds", new JSONArray(classIds));
            //定时发布
            if (config.publishTime != 0)
                hwPublishRequest.put("publishTime", config.publishTime);
            // deadline comes from the argument, while publishTime, repeatPublish and
            // commitAfterDeadline come from config. A config.publishTime of 0 leaves the
            // publishTime key out.
            hwPublishRequest.put("deadline", deadline);
            //重复发布
            hwPublishRequest.put("repeatPublish", config.repeatPublish);
            hwPublishRequest.put("commitAfterDeadline", config.commitAfterDeadline);
            if (repeatPublishConfig != null) {
                JSONObject repeatPublishConfigJson = new JSONObject();
                repeatPublishConfigJson.put("directPublishSwitch", !repeatPublishConfig.reservationPublishSwitch && !repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishSwitch", repeatPublishConfig.reservationPublishSwitch);
                repeatPublishConfigJson.put("repeatPublishSwitch", repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishTime", repeatPublishConfig.reservationPublishTime);
                repeatPublishConfigJson.put("repeatPublishStartDayTime", repeatPublishConfig.repeatPublishStartDayTime);
                repeatPublishConfigJson.put("repeatPublishEndDayTime", repeatPublishConfig.repeatPublishEndDayTime);
                repeatPublishConfigJson.put("repeatPublishHour", repeatPublishConfig.repeatPublishHour);
                repeatPublishConfigJson.put("repeatPublishMinute", repeatPublishConfig.repeatPublishMinute);
                hwPublishRequest.put("repeatPublishConfig", repeatPublishConfigJson);
            }
        } catch (JSONException e) {

        }
        // Added even when the block above stopped early, so a partly filled object can be sent.
        params.put("hwPublishRequest", hwPublishRequest);
        JSONArray topicList = new JSONArray();
        // topics must be non-null. Each topic becomes {foreignTitle, imgName when there is an
        // image, lessonId, type 1, questionList}.
        for (int topicIndex = 0; topicIndex < topics.size(); topicIndex++) {
            Topic topic = topics.get(topicIndex);
            JSONObject topicJson = new JSONObject();
            try {
                topicJson.put("foreignTitle", topic.foreignTitle);
                if (StringUtils.isNotEmpty(topic.localImagePath)) {
                    // The image and question audio are looked up in uploads by their local path.
                    // Only JSONException is caught here, so a path with no entry throws
                    // NullPointerException out of this method before any request is sent.
                    MediaFileData uploadData = uploads.get(topic.localImagePath);
                    topicJson.put("imgName", uploadData.fileName);
                }
                topicJson.put("lessonId", topic.lessonId);
                topicJson.put("type", 1);
                JSONArray questions = new JSONArray();
                ArrayList<Question> questionList = topic.questions;
                if (questionList != null && questionList.size() > 0) {
                    for (int questionIndex = 0; questionIndex < questionList.size(); questionIndex++) {
                        Question question = questionList.get(questionIndex);
                        JSONObject questionJson = new JSONObject();
                        // answerType and type are fixed at 1 for every question built here, as is
                        // type for the topic itself.
                        questionJson.put("answerType", 1);
                        MediaFileData uploadData = uploads.get(question.localAudioPath);
                        questionJson.put("audioName", uploadData.fileName);
                        questionJson.put("foreignText", question.foreignText);
                        questionJson.put("nativeText", question.nativeText);
                        questionJson.put("type", 1);
                        questions.put(questionJson);
                    }
                }
                topicJson.put("questionList", questions);
                topicList.put(topicJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("topicList", topicList);
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/hw/custom_read/publish"), params, BaseResponse.class, requestListener);
    }

    /**
     * Custom homework uses hwType and hwMode as keys instead of type and mode. coverImgNames goes
     * only when non-empty, and mediaName is always put.
     */
    public void publishCustomHomework(Byte type, Byte mode, String title, String hwDesc, Byte answerType, List<String> coverImgNames, String mediaName,
                                      List<MediaFileData> audioDataList, Integer fullScore, Integer listenRepeatTimes, Integer playConfig, Integer translateConfig, Integer showOtherConfig,
                                      List<Integer> classIds, Long publishTime, Long deadline, Boolean repeatPublish, boolean commitAfterDeadline, HwConfig.RepeatPublishConfig repeatPublishConfig,
                                      RequestListener<BaseResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("hwType", type);
        params.put("hwMode", mode);
        params.put("title", title);
        params.put("hwDesc", hwDesc);
        params.put("answerType", answerType);
        if (coverImgNames != null && coverImgNames.size() > 0)
            params.put("coverImgNames", new JSONArray(coverImgNames));
        params.put("mediaName", mediaName);
        if (audioDataList != null && audioDataList.size() > 0) {
            JSONArray audioData = new JSONArray();
            for (MediaFileData key : audioDataList) {
                try {
                    JSONObject audio = new JSONObject();
                    audio.put("fileName", key.fileName);
                    audio.put("mediaLength", key.mediaLength);
                    audioData.put(audio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("audioDataList", audioData);
        } else {
            // As in the other publish methods, a null or empty audio list still sends
            // audioDataList as an empty array.
            params.put("audioDataList", new JSONArray());
        }
        params.put("fullScore", 100);
        params.put("listenRepeatTimes", listenRepeatTimes);
        params.put("playConfig", playConfig);
        params.put("translateConfig", translateConfig);
        params.put("showOtherConfig", showOtherConfig);

        if (classIds != null && classIds.size() > 0)
            params.put("classIds", new JSONArray(classIds));
        //定时发布
        if (publishTime != null && publishTime != 0) {
            // publishTime null or 0 leaves the key out, and any other value is sent as given.
            params.put("publishTime", publishTime);
        }
        params.put("deadline", deadline);
        //重复发布
        params.put("repeatPublish", repeatPublish);
        params.put("commitAfterDeadline", commitAfterDeadline);
        if (repeatPublishConfig != null) {
            try {
                JSONObject repeatPublishConfigJson = new JSONObject();
                repeatPublishConfigJson.put("directPublishSwitch", !repeatPublishConfig.reservationPublishSwitch && !repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishSwitch", repeatPublishConfig.reservationPublishSwitch);
                repeatPublishConfigJson.put("repeatPublishSwitch", repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishTime", repeatPublishConfig.reservationPublishTime);
                repeatPublishConfigJson.put("repeatPublishStartDayTime", repeatPublishConfig.repeatPublishStartDayTime);
                repeatPublishConfigJson.put("repeatPublishEndDayTime", repeatPublishConfig.repeatPublishEndDayTime);
                repeatPublishConfigJson.put("repeatPublishHour", repeatPublishConfig.repeatPublishHour);
                repeatPublishConfigJson.put("repeatPublishMinute", repeatPublishConfig.repeatPublishMinute);
                params.put("repeatPublishConfig", repeatPublishConfigJson);
            } catch (JSONException e) {

            }
        }
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/hw/custom/publish/v2"), params, BaseResponse.class, requestListener);

    }

    /**
     * Micro-lesson publish. Cover names and cover URLs go as two separate arrays when non-empty,
     * and the lesson body goes as topicContents built from topicContentList.
     */
    public void publishMicroLessonHomework(Byte type, Byte mode, String title, String hwDesc, Byte answerType,
                                           List<String> coverImgUrls, List<String> coverImgNames,
                                           List<MediaFileData> audioDataList, List<MediaFileData> topicContentList,
                                           Integer fullScore, Integer playConfig, Integer translateConfig, Integer showOtherConfig,
                                           List<Integer> classIds, Long publishTime, Long deadline,
                                           Boolean repeatPublish, boolean commitAfterDeadline, HwConfig.RepeatPublishConfig repeatPublishConfig,
                                           RequestListener<BaseResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("title", title);
        params.put("hwDesc", hwDesc);
        params.put("hwType", type);
        params.put("hwMode", mode);
        params.put("answerType", answerType);
        if (coverImgNames != null && coverImgNames.size() > 0) {
            params.put("coverImgNames", new JSONArray(coverImgNames));
        }
        if (coverImgUrls != null && coverImgUrls.size() > 0) {
            params.put("coverImgUrls", new JSONArray(coverImgUrls));
        }
        if (audioDataList != null && audioDataList.size() > 0) {
            JSONArray audioData = new JSONArray();
            for (MediaFileData key : audioDataList) {
                try {
                    JSONObject audio = new JSONObject();
                    audio.put("fileName", key.fileName);
                    audio.put("mediaLength", key.mediaLength);
                    audioData.put(audio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("audioDataList", audioData);
        } else {
            params.put("audioDataList", new JSONArray());
        }
        // Builds {"contents": [...]} in list order. Each item keeps its mediaType under type, plus
        // one field chosen by the switch below.
        if (!DataUtils.isListEmpty(topicContentList)) {
            JSONObject topicContentsJson = new JSONObject();
            JSONArray topicContents = new JSONArray();
            // One JSONException stops the loop, and topicContents is then not added at all,
            // because its put is inside the same try.
            try {
                for (int i = 0; i < topicContentList.size(); i++) {
                    MediaFileData mediaData = topicContentList.get(i);
                    JSONObject content = new JSONObject();
                    content.put("type", mediaData.mediaType);
                    // media type: 1 text, 2 image, 3 audio, 4 video
                    switch (mediaData.mediaType) {
                        // Example: an image item with fileName "c.png" becomes
                        // {"type":2,"imageUrl":"c.png"}. A type with no matching case keeps only
                        // its type field.
                        case 1:
                            content.put("text", mediaData.text);
                            break;
                        case 2:
                            content.put("imageUrl", mediaData.fileName);
                            break;
                        case 3:
                            content.put("audioUrl", mediaData.fileName);
                            break;
                        // Video items carry the cover image name next to the video file name.
                        case 4:
                            content.put("videoUrl", mediaData.fileName);
                            content.put("videoCoverName", mediaData.videoCoverName);
                            break;
                    }
                    topicContents.put(content);
                }
                topicContentsJson.put("contents", topicContents);

                params.put("topicContents", topicContentsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("fullScore", 100);
        params.put("playConfig", playConfig);
        params.put("translateConfig", translateConfig);
        params.put("showOtherConfig", showOtherConfig);

        if (classIds != null && classIds.size() > 0)
            params.put("classIds", new JSONArray(classIds));
        //定时发布
        if (publishTime != null && publishTime != 0) {
            params.put("publishTime", publishTime);
        }
        params.put("deadline", deadline);
        //重复发布
        params.put("repeatPublish", repeatPublish);
        params.put("commitAfterDeadline", commitAfterDeadline);
        if (repeatPublishConfig != null) {
            try {
                JSONObject repeatPublishConfigJson = new JSONObject();
                repeatPublishConfigJson.put("directPublishSwitch", !repeatPublishConfig.reservationPublishSwitch && !repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishSwitch", repeatPublishConfig.reservationPublishSwitch);
                repeatPublishConfigJson.put("repeatPublishSwitch", repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishTime", repeatPublishConfig.reservationPublishTime);
                repeatPublishConfigJson.put("repeatPublishStartDayTime", repeatPublishConfig.repeatPublishStartDayTime);
                repeatPublishConfigJson.put("repeatPublishEndDayTime", repeatPublishConfig.repeatPublishEndDayTime);
                repeatPublishConfigJson.put("repeatPublishHour", repeatPublishConfig.repeatPublishHour);
                repeatPublishConfigJson.put("repeatPublishMinute", repeatPublishConfig.repeatPublishMinute);
                params.put("repeatPublishConfig", repeatPublishConfigJson);
            } catch (JSONException e) {

            }
        }
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/hw/micro_lesson/publish"), params, BaseResponse.class, requestListener);

    }

    /**
     * Question-bank publish. lessonIds is always sent as an array, while qbQuestionIds and
     * classIds go only when non-empty. The rest follows the same rules as the other publish
     * methods.
     */
    public void publishQBExercise(Byte type, Byte hwMode, List<Integer> lessonIds, List<Long> qbQuestionIds, String title,
                                  String hwDesc, List<MediaFileData> audioList, Integer fullScore,
                                  Integer playConfig, Integer translateConfig,Integer showOtherConfig, List<Integer> classIds, Long publishTime,
                                  Long deadline, Boolean repeatPublish, boolean commitAfterDeadline,
                                  HwConfig.RepeatPublishConfig repeatPublishConfig, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        requestParams.put("type", type);
        requestParams.put("hwMode", hwMode);
        requestParams.put("lessonIds", new JSONArray(lessonIds));

        if (qbQuestionIds != null && qbQuestionIds.size()>0) {
            requestParams.put("qbQuestionIds", new JSONArray(qbQuestionIds));
        }

        requestParams.put("title", title);
        requestParams.put("hwDesc", hwDesc);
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


        if (classIds!=null && classIds.size()>0) {
            requestParams.put("classIds", new JSONArray(classIds));
        }

        if (publishTime != null && publishTime != 0) {
            requestParams.put("publishTime", publishTime);
        }

        requestParams.put("deadline", deadline);
        requestParams.put("repeatPublish", repeatPublish);

        requestParams.put("commitAfterDeadline", commitAfterDeadline);
        if (repeatPublishConfig != null) {
            try {
                JSONObject repeatPublishConfigJson = new JSONObject();
                repeatPublishConfigJson.put("directPublishSwitch", !repeatPublishConfig.reservationPublishSwitch && !repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishSwitch", repeatPublishConfig.reservationPublishSwitch);
                repeatPublishConfigJson.put("repeatPublishSwitch", repeatPublishConfig.repeatPublishSwitch);
                repeatPublishConfigJson.put("reservationPublishTime", repeatPublishConfig.reservationPublishTime);
                repeatPublishConfigJson.put("repeatPublishStartDayTime", repeatPublishConfig.repeatPublishStartDayTime);
                repeatPublishConfigJson.put("repeatPublishEndDayTime", repeatPublishConfig.repeatPublishEndDayTime);
                repeatPublishConfigJson.put("repeatPublishHour", repeatPublishConfig.repeatPublishHour);
                repeatPublishConfigJson.put("repeatPublishMinute", repeatPublishConfig.repeatPublishMinute);
                requestParams.put("repeatPublishConfig",repeatPublishConfigJson);
            } catch (JSONException e) {
            }
        }

        // Built and started in one expression; the wrapper's type is inferred from the listener.
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/question_bank_question_package/hw/publish"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Default params only. The reply lists the grades and classes that homework can be published
     * to.
     */
    public void getPublishClassList(RequestListener<GradeClassListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/hw/publish/class/list"), requestParams,
                        GradeClassListResponse.class, requestListener);
    }

    // 只要配置了自定义 RN bundle 地址，就直接强制更新到该地址。
    public void checkRNUpdate(String minVersion,String appCode,String appVersion, RequestListener<RNUpdateResponse> requestListener) {
        // The override URL is read from the perpetual preference file on every call, so setting or
        // clearing it takes effect on the next check.
        String customUrl = DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "CUSTOM_RN_BUNDLE_URL");

        // With an override, the listener is called at once on the caller's thread with a made-up
        // forced update, and no request is sent. requestListener must be non-null on this branch.
        if(StringUtils.isNotBlank(customUrl)){
            RNUpdateResponse response = new RNUpdateResponse();
            response.hasUpdate = true;
            response.forceUpdate = true;

            RNUpdateLog log = new RNUpdateLog();
            log.desc = Utils.getApp().getString(R.string.te_custom_rn_bundle_url);
            // The stored URL becomes the update log's download address, with a description taken
            // from a string resource and a fixed version of "0.0.0".
            log.url = customUrl;
            log.version = "0.0.0";

            response.rnUpdateLog = log;
            requestListener.onSuccess(response);

            return;
        }

        RequestParams requestParams = getDefaultParams();
        requestParams.put("minVersion", minVersion);
        // A null or empty appVersion is sent as "0.0.0", while minVersion and appCode are sent as
        // given.
        requestParams.put("appVersion", StringUtils.isEmpty(appVersion) ? "0.0.0" : appVersion);
        requestParams.put("appCode", appCode);

        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/rn/update/check"), requestParams,
                        RNUpdateResponse.class, requestListener);
    }

    /**
     * Downloads one URL to targetPath through the async client. No default params or base URL are
     * added, so url must already be absolute.
     */
    public void downloadFile(String url, String targetPath, boolean ignoreCache, DownloadListener downloadListener) {
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startDownloadRequest(url, targetPath, ignoreCache, downloadListener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 异步批量下载
    ///////////////////////////////////////////////////////////////////////////
    public void downloadFilesAsync(List<String> urls, boolean ignoreCache, BatchDownloadRequestListener batchDownloadRequestListener) {
        // Handler on the main looper, so progress and the final result reach the listener on the
        // UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        // A one-element array, so the anonymous listeners can set the flag. It only ever changes
        // from false to true.
        final boolean[] hasError = {false};

        // The whole fan-out runs on a background pool thread, so this method returns at once.
        ThreadUtils.getSinglePool().execute(() -> {
            List<BaseException> errors = Collections.synchronizedList(new ArrayList<>());
            List<Float> progressList = Collections.synchronizedList(new ArrayList<>());
            // Starts with no permits. Each finished download, success or failure, releases one,
            // and the waiter below acquires count of them.
            final Semaphore semaphore = new Semaphore(0);

            progressList.clear();
            errors.clear();

            // The URL count is taken once before any download is queued. It is the number of
            // permits the waiter expects.
            final int count = urls.size();

            // Latest progress per download, keyed by its position in urls. It is concurrent
            // because each pool thread writes its own entry while another may be summing all of
            // them.
            ConcurrentHashMap<Integer, Float> progressMap = new ConcurrentHashMap<>();

            // Starts at 0, so the first progress event always passes the throttle.
            final AtomicLong lastCallbackTime = new AtomicLong(0L);

            for (String url : urls) {
                // The index is the list size before the add, so downloads get 0, 1, 2 … in urls
                // order.
                final int progressIndex = progressList.size();
                progressList.add(0f);
                progressMap.put(progressIndex, 0f);

                // Each URL runs on a fixed pool of 20 threads, so at most 20 downloads run at once
                // and the rest wait in its queue.
                ThreadUtils.getFixedPool(20).execute(new Runnable() {
                    @Override
                    public void run() {
                        // The blocking client can be used here because this code already runs on a
                        // pool thread. The target path comes from GlobalSettingManager for each
                        // URL.
                        downloadFileSync(url, GlobalSettingManager.GetDownloadSavePath(url), ignoreCache, new DownloadListener() {
                            @Override
                            public void onSuccess(File file) {
                                semaphore.release();
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                // Records the failure, and the semaphore is still released so the
                                // waiter's count stays right.
                                hasError[0] = true;
                                errors.add(e);

                                semaphore.release();
                            }

                            @Override
                            public void onProgress(float progress) {
                                progressMap.put(progressIndex, progress);

                                // Progress is pushed at most about once per 16 ms across all
                                // downloads, roughly one update per 60 Hz frame.
                                if ((System.currentTimeMillis() - lastCallbackTime.get()) > 16) {
                                    // urls.size() is the divisor, so the value is the mean over
                                    // all files, including ones not yet started.
                                    updateAsyncDownloadProgress(progressMap, urls.size(), handler, batchDownloadRequestListener);
                                    lastCallbackTime.set(System.currentTimeMillis());
                                }
                            }
                        });
                    }
                });

            }

            // A separate task does the waiting. It blocks until every download has released a
            // permit.
            ThreadUtils.getSinglePool().execute(() -> {
                for (int i = 0; i < count; i++) {
                    try {
                        // If the thread is interrupted, that permit counts as taken and the loop
                        // goes on.
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (batchDownloadRequestListener != null) {
                            // Success is true only when no download reported a failure, and errors
                            // holds every BaseException seen. With an empty urls list no permit is
                            // awaited, and onFinish(true, []) is posted at once.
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
        // Same as downloadFile but on the blocking client, so it returns only after the download
        // ends and must not run on the main thread.
        new AsyncHttpClientWrapper<>(syncHttpClient, context)
                .startDownloadRequest(url, targetPath, ignoreCache, downloadListener);
    }

    /**
     * Sums the latest per-file progress on the download thread that called it and posts the mean
     * to the main thread. Example: four files at 1.0, 0.5, 0.5 and 0 sum to 2.0, giving 0.5.
     */
    private void updateAsyncDownloadProgress(ConcurrentHashMap<Integer, Float> progressMap, float count, Handler handler, BatchDownloadRequestListener batchDownloadRequestListener) {
        float totalProgress = 0;
        for (float progress : progressMap.values()) {
            totalProgress += progress;
        }

        // Copied to an effectively final local so the lambda can capture it.
        float finalTotalProgress = totalProgress;
        Runnable run = () -> {
            if (batchDownloadRequestListener != null) {
                float averageProgress = finalTotalProgress / count;
                try {
                    // An exception thrown by the listener is swallowed, so it does not propagate
                    // on the main thread.
                    batchDownloadRequestListener.onProgress(averageProgress);
                } catch (Exception e) {
                }
            }
        };
        handler.post(run);
    }

    /**
     * GET on the rcim class list path with default params only.
     */
    public void getRCClassList(RequestListener<RCClassListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/rcim/class/list"), requestParams, RCClassListResponse.class, requestListener);
    }

    /**
     * classId picks the group whose members' user info comes back.
     */
    public void getRCGroupUserInfo(int classId, RequestListener<RCUserInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", classId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/rcim/group/user/info"), requestParams, RCUserInfoResponse.class, requestListener);
    }

    /**
     * POSTs the ids as one JSON array. The two branches differ only in which client sends.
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

    /**
     * POSTs one student homework id and reads the share data as ShareInfoResponse.
     */
    public void getHwShareInfo(long studentHwId, RequestListener<ShareInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentHwId", studentHwId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/hw/share/info"), requestParams, ShareInfoResponse.class, requestListener);
    }


    /**
     * Same id as getHwShareInfo, sent to the douyin share path and parsed as DouyinShareRepsonse.
     */
    public void getDouyinShareInfo(long studentHwId, RequestListener<DouyinShareRepsonse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentHwId", studentHwId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/hw/share/info/douyin"), requestParams, DouyinShareRepsonse.class, requestListener);
    }

    /**
     * POST with only the default params. The reply holds COS STS authority data.
     */
    public void getStsAuthority(RequestListener<AuthorityResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cos/sts_authority"), requestParams, AuthorityResponse.class, requestListener);
    }

    /**
     * Wraps each file name as {fileName} inside requestList. With a null or empty list the key is
     * left out and only the default params go.
     */
    public void getCosFileNameList(List<String> fileNameList, RequestListener<TencentCosFileNameListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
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

    /**
     * classId is boxed and put under classId as given.
     */
    public void getClassInfo(Integer classId, RequestListener<ClassInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", classId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/class/info"), requestParams, ClassInfoResponse.class, requestListener);
    }

    /**
     * classId, mobile, sex, birthday, scheduledDropTime and publicSchoolName always go. name and
     * alias go only when they have non-whitespace text.
     */
    public void addClassStudent(Integer id, String mobile, String name, String alias, Byte sex, Long birthday, Long scheduledDropTime, String publicSchoolName, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", id);
        requestParams.put("mobile", mobile);
        if (StringUtils.isNotBlank(name)) requestParams.put("name", name);
        if (StringUtils.isNotBlank(alias)) requestParams.put("alias", alias);
        requestParams.put("sex", sex);
        requestParams.put("birthday", birthday);
        requestParams.put("scheduledDropTime", scheduledDropTime);
        requestParams.put("publicSchoolName", publicSchoolName);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("courseplan/teacher/class_student/add"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Removes one student from one class, by both ids.
     */
    public void delClassStudent(Integer classId, Integer studentId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId", classId);
        requestParams.put("studentId", studentId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/class/student/delete"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Reminds one student about one homework, by its studentHwId.
     */
    public void remindStudent(Long id, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentHwId", id);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/hw/remind"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * id, type and credit are all ints and are sent as given.
     */
    public void rewardStudent(int id, int type, int credit, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("type", type);
        requestParams.put("credit", credit);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/credit/reward"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * POSTs one studentId and reads share data for that student's statistics.
     */
    public void shareStudentStat(Integer studentId, RequestListener<ShareInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("studentId", studentId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/student/stat/share/info"), requestParams, ShareInfoResponse.class, requestListener);
    }

    /**
     * Reminds a whole class about one class homework.
     */
    public void remindClassHw(Integer classHwId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classHwId", classHwId);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/class/hw/remind"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Builds a web URL instead of a request, with the token read now and placed in the query.
     * Example: studentId 7 gives "<web base>student/stat?studentId=7&token=<token>", and a null
     * studentId gives "studentId=null".
     */
    public String getStudentStatUrl(Integer studentId) {
        return fullWebUrl("student/stat?studentId=" + studentId + "&token=" + TeacherManager.GetInstance().getToken());
    }

    /**
     * Convenience overload that always uses the async client.
     */
    public void checkUpdate(RequestListener<UpdateCheckResponse> requestListener) {
        checkUpdate(false, requestListener);
    }

    public void checkUpdate(boolean sync, RequestListener<UpdateCheckResponse> requestListener) {
        // sync 为 true 时使用同步请求
        RequestParams requestParams = getDefaultParams();
        // Sends this build's version code and the application id read at construction. The path is
        // under student/ even in this teacher client.
        requestParams.put("versionCode", GlobalSettingManager.GetVersionCode(context));
        requestParams.put("applicationId", applicationId);
        new AsyncHttpClientWrapper<>(sync ? syncHttpClient : asyncHttpClient, context)
                .startGetRequest(fullUrl("student/android/update/check"), requestParams, UpdateCheckResponse.class, requestListener);
    }

    /**
     * Multipart update of one class. id always goes; the portrait file, info, cover URL and cover
     * name go only when present. info uses isNotEmpty while the cover fields use isNotBlank, so an
     * all-space cover value is dropped.
     */
    public void updateClassInfo(Clazz clazz, RequestListener<ClassInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", clazz.id);

        if (StringUtils.isNotEmpty(clazz.portraitPath)) {
            try {
                // A missing portrait file is only printed, and the update goes on without it.
                requestParams.put("portrait", new File(clazz.portraitPath), "image/jpeg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (StringUtils.isNotEmpty(clazz.info)) {
            requestParams.put("info", clazz.info);
        }

        if (StringUtils.isNotBlank(clazz.coverUrl)) {
            requestParams.put("coverUrl", clazz.coverUrl);
        }

        if (StringUtils.isNotBlank(clazz.coverName)) {
            requestParams.put("coverName", clazz.coverName);
        }

        // Forces multipart even when no portrait part was added, as in updatePortrait.
        requestParams.setForceMultipartEntityContentType(true);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startMultipartPostRequest(fullUrl("teacher/class/info/update"), requestParams, ClassInfoResponse.class, requestListener);
    }

    /**
     * GET on the class homework new_student list for the given id.
     */
    public void getNewStudentList(Integer id, RequestListener<StudentListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/class/hw/new_student/list"), requestParams, StudentListResponse.class, requestListener);
    }

    /**
     * Publishes the class homework to the chosen students, whose ids go as a JSON array.
     */
    public void publishNewStudentHw(Integer classHwId, List<Integer> studentIds, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classHwId", classHwId);
        requestParams.put("studentIds", new JSONArray(studentIds));
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/class/hw/new_student/publish"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * The class paging pair goes only when both values are non-null; if either is null, neither is
     * sent.
     */
    public void getRankingList(byte period, int scope, int order, Integer classPageNumber, Integer classPageSize, RequestListener<RankingListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("period", period);
        requestParams.put("scope", scope);
        requestParams.put("order", order);
        if ((classPageNumber != null) && (classPageSize != null)) {
            requestParams.put("classPageNumber", classPageNumber);
            requestParams.put("classPageSize", classPageSize);
        }
        new AsyncHttpClientWrapper<>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/student/ranking/list"), requestParams, RankingListResponse.class, requestListener);
    }


    /**
     * Plain paged GET over exercise statistics.
     */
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

    /**
     * Default params only. The reply lists the classes that can be picked for a new announcement.
     */
    public void getAnnouncementClassList(RequestListener<GradeClassListResponse> listener) {
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<GradeClassListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/announcement/create/class/list"), params, GradeClassListResponse.class, listener);
    }

    /**
     * A scheduledTime of null or 0 leaves the key out. classIds is always wrapped as a JSON array.
     */
    public void createAnnouncement(String title, String message, Long scheduledTime, List<Integer> classIds, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("title", title);
        params.put("message", message);
        if (null!=scheduledTime && 0!=scheduledTime) {
            params.put("scheduledTime", scheduledTime);
        }
        params.put("classIds", new JSONArray(classIds));
        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/announcement/create"), params, BaseResponse.class, listener);
    }

    /**
     * Updates the title and message of one announcement. Classes and schedule are not sent.
     */
    public void updateAnnouncement(int id, String title, String message, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("title", title);
        params.put("message", message);
        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/announcement/update"), params, BaseResponse.class, listener);
    }

    /**
     * The id goes as a param and also as the 6tt-announcementId header on the shared async client.
     */
    public void deleteAnnouncement(int id, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        // Set before the wrapper is built, so the header is already on the client when this
        // request starts.
        asyncHttpClient.addHeader("6tt-announcementId", id+"");

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/announcement/delete"), params, BaseResponse.class, listener);
    }

    /**
     * GET on the recording preupdate info path for one id.
     */
    public void getRecordPreUpdateInfo(int id, RequestListener<RecordPreUpdateResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<RecordPreUpdateResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/record/preupdate/info"), params, RecordPreUpdateResponse.class, listener);
    }

    /**
     * Like deleteAnnouncement: the id also goes as the 6tt-recordLiveroomId header, set on the
     * shared client.
     */
    public void deleteRecord(int id, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        asyncHttpClient.addHeader("6tt-recordLiveroomId", id+"");

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/liveroom/record/delete"), params, BaseResponse.class, listener);
    }

    /**
     * Tag, org and class ids go only when non-empty. title, showType and isInvitationCodeOpen
     * always go.
     */
    public void updateRecord(int id, String title, List<Integer> liveroomTagIds, byte showType, List<Integer> orgIds, List<Integer> classIds, boolean isInvitationCodeOpen, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("title", title);
        if (null != liveroomTagIds && liveroomTagIds.size() > 0) {
            params.put("liveroomTagIds", new JSONArray(liveroomTagIds));
        }
        params.put("showType", showType);
        if (null != orgIds && orgIds.size() > 0) {
            params.put("orgIds", new JSONArray(orgIds));
        }
        if (null != classIds && classIds.size() > 0) {
            params.put("classIds", new JSONArray(classIds));
        }
        params.put("isInvitationCodeOpen", isInvitationCodeOpen);

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/liveroom/record/update"), params, BaseResponse.class, listener);
    }

    /**
     * Default params only.
     */
    public void getLiveroomPrecreateInfo(RequestListener<LiveroomPreCreateResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<LiveroomPreCreateResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/precreate/info"), params, LiveroomPreCreateResponse.class, listener);
    }

    /**
     * Same optional-list rule as updateRecord. The cover fields, showType and both flags always
     * go, and the reply is the created live room's detail.
     */
    public void createLiveroom(String title, String coverUrl, String coverName, List<Integer> liveroomTagIds, byte showType, List<Integer> orgIds, List<Integer> classIds, boolean isInvitationCodeOpen, boolean isRecordOpen, RequestListener<LiveroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("title", title);
        params.put("coverUrl", coverUrl);
        params.put("coverName", coverName);
        params.put("showType", showType);
        params.put("isInvitationCodeOpen", isInvitationCodeOpen);
        params.put("isRecordOpen", isRecordOpen);
        if (null != liveroomTagIds && liveroomTagIds.size() > 0) {
            params.put("liveroomTagIds", new JSONArray(liveroomTagIds));
        }
        if (null != orgIds && orgIds.size() > 0) {
            params.put("orgIds", new JSONArray(orgIds));
        }
        if (null != classIds && classIds.size() > 0) {
            params.put("classIds", new JSONArray(classIds));
        }

        new AsyncHttpClientWrapper<LiveroomDetailResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/liveroom/create"), params, LiveroomDetailResponse.class, listener);
    }

    /**
     * Closes one live room, and the reply is its detail.
     */
    public void closeLiveRoom(int id, RequestListener<LiveroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomDetailResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/liveroom/close"), params, LiveroomDetailResponse.class, listener);
    }

    /**
     * GET share data for one live room.
     */
    public void shareLiveRoom(int id, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ShareInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/share/info"), params, ShareInfoResponse.class, listener);
    }

    /**
     * GET share data for one recording.
     */
    public void shareRecord(int id, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ShareInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/record/share/info"), params, ShareInfoResponse.class, listener);
    }

    /**
     * Default params only. The reply holds chatroom login info.
     */
    public void getIMLoginInfo(RequestListener<IMLoginInfoResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<IMLoginInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/chatroom/login/info"), params, IMLoginInfoResponse.class, listener);
    }

    /**
     * Brief audience data for one live room.
     */
    public void getLiveroomAudience(int id, RequestListener<LiveroomAudienceResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomAudienceResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/audience/brief"), params, LiveroomAudienceResponse.class, listener);
    }

    /**
     * Students of one class who are in the audience of one live room.
     */
    public void getLiveroomClassStudentList(int liveroomId, int classId, RequestListener<LiveromClassStudentResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("liveroomId", liveroomId);
        params.put("classId", classId);

        new AsyncHttpClientWrapper<LiveromClassStudentResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/audience/class/student"), params, LiveromClassStudentResponse.class, listener);
    }

    /**
     * Paged list from the live room more/list path.
     */
    public void getMoreLiveroomList(int pageNumber, int pageSize, RequestListener<LiveroomListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<LiveroomListResponse>(asyncHttpClient, context)
        .startGetRequest(fullUrl("teacher/liveroom/more/list"), params, LiveroomListResponse.class, listener);
    }

    /**
     * Paged list of recordings, with the same response type as getMoreLiveroomList.
     */
    public void getRecordList(int pageNumber, int pageSize, RequestListener<LiveroomListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<LiveroomListResponse>(asyncHttpClient, context)
        .startGetRequest(fullUrl("teacher/liveroom/record/list"), params, LiveroomListResponse.class, listener);
    }

    /**
     * Detail of one live room by id.
     */
    public void getLiveroomDetail(int id, RequestListener<LiveroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/detail"), params, LiveroomDetailResponse.class, listener);
    }

    /**
     * Paged list of live room logs.
     */
    public void getLiveroomLogList(int pageNumber, int pageSize, RequestListener<LiveroomLogListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<LiveroomLogListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/log/list"), params, LiveroomLogListResponse.class, listener);
    }

    /**
     * Detail of one live room log by id.
     */
    public void getLiveroomLogDetail(int id, RequestListener<LiveroomLogDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomLogDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/log/detail"), params, LiveroomLogDetailResponse.class, listener);
    }

    /**
     * Students of one class in the audience of one logged live room.
     */
    public void getLiveroomLogClassAudience(int liveroomId, int classId, RequestListener<LogAudienceClassResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("liveroomId", liveroomId);
        params.put("classId", classId);

        new AsyncHttpClientWrapper<LogAudienceClassResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/log/audience/class/student"), params, LogAudienceClassResponse.class, listener);
    }

    /**
     * POST with default params only. The outcome comes back as a BaseResponse.
     */
    public void liveCertCheck(RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cert/check"), params, BaseResponse.class, listener);
    }

    /**
     * Default params only. The reply holds the live agreement.
     */
    public void getLiveAgreement(RequestListener<LiveAgreementResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<LiveAgreementResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/cert/agreement"), params, LiveAgreementResponse.class, listener);
    }

    /**
     * scheme is sent as given to the cert init path.
     */
    public void liveCertInit(String scheme, RequestListener<LiveCertInitResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("scheme", scheme);

        new AsyncHttpClientWrapper<LiveCertInitResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cert/init"), params, LiveCertInitResponse.class, listener);
    }

    /**
     * bizNo is sent as given to the cert confirm path.
     */
    public void liveCertConfirm(String bizNo, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("bizNo", bizNo);

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cert/confirm"), params, BaseResponse.class, listener);
    }

    /**
     * Paged changelog list.
     */
    public void getChangelogList(int pageNumber, int pageSize, RequestListener<ChangeLogListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<ChangeLogListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/changelog/list"), params, ChangeLogListResponse.class, listener);
    }

    /**
     * One changelog entry by id.
     */
    public void getChangelogDetail(int id, RequestListener<ChangelogDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ChangelogDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/changelog/detail"), params, ChangelogDetailResponse.class, listener);
    }

    /**
     * Default params only, to the event entrance path.
     */
    public void getEventEntranceInfo(RequestListener<EntranceResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<EntranceResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/entrance"), params, EntranceResponse.class, listener);
    }

    /**
     * Overload filtered by tag ids. tagIds goes as a raw List, with org, company and paging always
     * present.
     */
    public void getEventTemplateList(int orgId, int companyId, int pageSize, int pageNumber, List<String> tagIds, RequestListener<EventTemplateListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("companyId", companyId);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        params.put("tagIds", tagIds);

        new AsyncHttpClientWrapper<EventTemplateListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/template/list"), params, EventTemplateListResponse.class, listener);
    }

    /**
     * Same path as the tag overload, but filtered by title instead.
     */
    public void getEventTemplateList(int orgId, int companyId, int pageSize, int pageNumber, String title, RequestListener<EventTemplateListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("companyId", companyId);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        params.put("title", title);

        new AsyncHttpClientWrapper<EventTemplateListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/template/list"), params, EventTemplateListResponse.class, listener);
    }

    /**
     * Template tags for one org.
     */
    public void getEventTemplateTagList(int orgId, RequestListener<EventTemplateTagsResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);

        new AsyncHttpClientWrapper<EventTemplateTagsResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/template/tag/list"), params, EventTemplateTagsResponse.class, listener);
    }

    /**
     * One template by its long id.
     */
    public void getEventTemplateDetail(long id, RequestListener<EventTemplateDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<EventTemplateDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/template/detail"), params, EventTemplateDetailResponse.class, listener);
    }

    /**
     * Paged list on list/v2 without a title filter.
     */
    public void getEventList(int pageNumber, int pageSize, RequestListener<EventListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<EventListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/list/v2"), params, EventListResponse.class, listener);
    }

    /**
     * Same path as the overload above, with a title filter added.
     */
    public void getEventList(int pageNumber, int pageSize, String title, RequestListener<EventListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        params.put("title", title);

        new AsyncHttpClientWrapper<EventListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/list/v2"), params, EventListResponse.class, listener);
    }

    /**
     * One event by its long id.
     */
    public void getEventDetail(long id, RequestListener<EventDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<EventDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/detail"), params, EventDetailResponse.class, listener);
    }

    /**
     * One task by its long id.
     */
    public void getTaskDetail(long id, RequestListener<TeacherTaskDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<TeacherTaskDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/task/detail"), params, TeacherTaskDetailResponse.class, listener);
    }

    /**
     * Paged classes of one task.
     */
    public void getTaskClassList(long id, int pageNumber, int pageSize, RequestListener<TeacherTaskClassListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<TeacherTaskClassListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/task/class/list"), params, TeacherTaskClassListResponse.class, listener);
    }

    /**
     * Students of one class within one task.
     */
    public void getTaskClassStudentList(long classId, long taskId, RequestListener<TeacherTaskClassStudentListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("taskId", taskId);

        new AsyncHttpClientWrapper<TeacherTaskClassStudentListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/task/class/student/list"), params, TeacherTaskClassStudentListResponse.class, listener);
    }

    /**
     * taskId and paging always go. Both filters are optional and are sent only when non-null.
     */
    public void getTaskPoolStudentList(long taskId, int pageNumber, int pageSize, Byte studentHwStatus, Boolean hasStudentHwSuggestScore, RequestListener<TeacherTaskClassStudentListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("taskId", taskId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        if (hasStudentHwSuggestScore != null)
            params.put("hasStudentHwSuggestScore", hasStudentHwSuggestScore);
        if (studentHwStatus != null)
            params.put("studentHwStatus", studentHwStatus);
        new AsyncHttpClientWrapper<TeacherTaskClassStudentListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/task/pool/student/list"), params, TeacherTaskClassStudentListResponse.class, listener);
    }


    /**
     * POST that reminds one class about one task.
     */
    public void remindEventTask(long classId, long taskId, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("taskId", taskId);

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/event/task/class/remind"), params, BaseResponse.class, listener);
    }

    /**
     * All five values always go: id, sortBy, paging and isFinished.
     */
    public void getEventRankStudentTaskList(long id, byte sortBy, int pageSize, int pageNumber, boolean isFinished, RequestListener<EventStudentTaskListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("sortBy", sortBy);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        params.put("isFinished", isFinished);

        new AsyncHttpClientWrapper<EventStudentTaskListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/rank"), params, EventStudentTaskListResponse.class, listener);
    }

    /**
     * GET share data for one event.
     */
    public void getEventShareInfo(long id, RequestListener<ShareInfoResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ShareInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/share/info"), params, ShareInfoResponse.class, listener);
    }

    /**
     * 获取快速创建作业默认时间
     */
    public void getEventQuickCreateInfo(int fromTopicId, int toTopicId, RequestListener<EventQuickCreateInfoResponse> requestListener) {
        // Sends the topic range as fromTopicId and toTopicId. The reply holds default values for
        // quick creation.
        RequestParams requestParams = getDefaultParams();
        requestParams.put("fromTopicId", fromTopicId);
        requestParams.put("toTopicId", toTopicId);

        AsyncHttpClientWrapper<EventQuickCreateInfoResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/event/task/quickCreateInfo"), requestParams, EventQuickCreateInfoResponse.class, requestListener);
    }

    /**
     * 快速创建作业
     */
    public void postQuickCreateTask(int fromTopicId, int toTopicId,long eventId, int importFromDay, int importToDay, int importRuleType,int importPerCount, RequestListener<BaseResponse> requestListener) {
        // All seven values are sent as given, and none is optional.
        RequestParams requestParams = getDefaultParams();
        requestParams.put("fromTopicId", fromTopicId);
        requestParams.put("toTopicId", toTopicId);
        requestParams.put("eventId", eventId);
        requestParams.put("importFromDay", importFromDay);
        requestParams.put("importToDay", importToDay);
        requestParams.put("importRuleType", importRuleType);
        requestParams.put("importPerCount", importPerCount);

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("teacher/event/task/quickCreate"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * 补发
     *
     * @param id 模块id
     */
    public void postReissueStudentIdList(Long id, List<Integer> studentIds, RequestListener<BaseResponse> requestListener) {
        // Republishes one lesson module to the chosen students, whose ids go as a JSON array.
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("studentIds", new JSONArray(studentIds));

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("courseplan/teacher/lesson_module/republish"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * 获取action配置信息
     */
    public void getFastJudgeConfig(String key, Long value, RequestListener<FastJudgeConfigResponse> requestListener) {
        // The key is chosen by the caller, so this method can query by any id field.
        // getTeacherHwConfig reads the same path into a different response type.
        RequestParams requestParams = getDefaultParams();
        requestParams.put(key, value);

        AsyncHttpClientWrapper<FastJudgeConfigResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/hw/config"), requestParams, FastJudgeConfigResponse.class, requestListener);
    }

    /**
     * 获取对应vappId的约束
     */
    public void getVAppConfig(int id, RequestListener<VAppConfigResponse> requestListener) {
        // The vapp id is sent under id.
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);

        AsyncHttpClientWrapper<VAppConfigResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/vapp/config"), requestParams, VAppConfigResponse.class, requestListener);
    }

    /**
     * Updates one topic and its questions in a single POST. imgName is sent only when the image
     * path differs from oldTopic's. questionList holds added, updated and deleted items, in that
     * order, each marked by isDeleted.
     */
    public void updateTopic(String orgId, Topic oldTopic, Topic topic, ArrayList<Question> addQuestionList, ArrayList<Question> updateQuestionList, ArrayList<Question> deleteQuestionList, HashMap<String, MediaFileData> fileDataList, RequestListener<TopicDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("foreignTitle", topic.foreignTitle);
        // StringUtils.equals treats two nulls as equal, so an unchanged or still-missing image
        // sends no imgName. When the paths differ, fileDataList must hold the new path.
        if (!StringUtils.equals(topic.localImagePath, oldTopic.localImagePath)) {
            params.put("imgName", fileDataList.get(topic.localImagePath).fileName);
        }
        params.put("id", topic.id);
        JSONArray questionList = new JSONArray();
        try {
            // 新增的题
            for (int i = 0; i < addQuestionList.size(); i++) {
                Question question = addQuestionList.get(i);
                JSONObject questionRequest = new JSONObject();
                questionRequest.put("answerType", 1);
                // Added questions must have an uploaded audio in fileDataList. They carry the
                // topic id but no question id.
                questionRequest.put("audioName", fileDataList.get(question.localAudioPath).fileName);
                questionRequest.put("foreignText", question.foreignText);
                questionRequest.put("nativeText", question.nativeText);
                questionRequest.put("type", 1);
                questionRequest.put("isDeleted", false);
                questionRequest.put("topicId", topic.id);
                questionList.put(questionRequest);
            }
            // 修改的题
            for (int i = 0; i < updateQuestionList.size(); i++) {
                Question question = updateQuestionList.get(i);
                JSONObject questionRequest = new JSONObject();
                questionRequest.put("answerType", 1);
                // Updated questions get a new audioName only when their audio path was uploaded;
                // otherwise the key is left out.
                if (fileDataList.containsKey(question.localAudioPath)) {
                    questionRequest.put("audioName", fileDataList.get(question.localAudioPath).fileName);
                }
                questionRequest.put("foreignText", question.foreignText);
                questionRequest.put("nativeText", question.nativeText);
                questionRequest.put("type", 1);
                questionRequest.put("isDeleted", false);
                questionRequest.put("id", question.id);
                questionRequest.put("topicId", question.topicId);
                questionList.put(questionRequest);
            }
            // 删除的题
            for (int i = 0; i < deleteQuestionList.size(); i++) {
                // Deleted questions carry their id and isDeleted true, but no audio name.
                Question question = deleteQuestionList.get(i);
                JSONObject questionRequest = new JSONObject();
                questionRequest.put("answerType", 1);
                questionRequest.put("foreignText", question.foreignText);
                questionRequest.put("nativeText", question.nativeText);
                questionRequest.put("type", 1);
                questionRequest.put("isDeleted", true);
                questionRequest.put("id", question.id);
                questionRequest.put("topicId", question.topicId);
                questionList.put(questionRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("questionList", questionList);
        // orgId is a String here and is sent only when non-empty.
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<TopicDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<TopicDetailResponse>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/topic/update"), params, TopicDetailResponse.class, callback);
    }

    /**
     * Builds every topic into one array before the params. Each topic needs its image, when set,
     * and every question's audio in fileDataList.
     */
    public void createTopic(String orgId, List<Topic> topicList, HashMap<String, MediaFileData> fileDataList, RequestListener<BaseResponse> callback) {
        JSONArray topicArray = new JSONArray();
        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            JSONObject topicObject = new JSONObject();
            try {
                topicObject.put("foreignTitle", topic.foreignTitle);
                if (StringUtils.isNotEmpty(topic.localImagePath)) {
                    topicObject.put("imgName", fileDataList.get(topic.localImagePath).fileName);
                }
                topicObject.put("lessonId", topic.lessonId);
                topicObject.put("type", 1);
                JSONArray questionList = new JSONArray();
                ArrayList<Question> questions = topic.questions;
                if (questions != null && !questions.isEmpty()) {
                    for (int j = 0; j < questions.size(); j++) {
                        Question question = questions.get(j);
                        JSONObject questionObject = new JSONObject();
                        questionObject.put("answerType", 1);
                        questionObject.put("audioName", fileDataList.get(question.localAudioPath).fileName);
                        questionObject.put("foreignText", question.foreignText);
                        questionObject.put("nativeText", question.nativeText);
                        questionObject.put("type", 1);
                        questionList.put(questionObject);
                    }
                }
                topicObject.put("questionList", questionList);
                topicArray.put(topicObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The default params are created after the topic JSON; this order does not change what is
        // sent.
        RequestParams params = getDefaultParams();
        params.put("topicList", topicArray);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/topic/create/batch"), params, BaseResponse.class, callback);
    }

    /**
     * The lesson name is sent as info, and the reply carries the new id.
     */
    public void createLesson(String orgId, int bookId, String lessonName, RequestListener<IdResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("bookId", bookId);
        params.put("info", lessonName);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<IdResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<IdResponse>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/create"), params, IdResponse.class, callback);
    }

    /**
     * Renames one lesson. Its id is sent as id and the name as info.
     */
    public void updateLesson(String orgId, int lessonId, String lessonName, RequestListener<BaseResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", lessonId);
        params.put("info", lessonName);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/update"), params, BaseResponse.class, callback);
    }

    /**
     * isAsync true picks the async client, which is the opposite sense from the sync flags
     * elsewhere in this class.
     */
    public void translateLanguage(boolean isAsync, String source, RequestListener<TranslateResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("source", source);

        AsyncHttpClientWrapper<TranslateResponse> async = new AsyncHttpClientWrapper(isAsync ? asyncHttpClient : syncHttpClient, context);
        async.startPostRequest(fullUrl("teacher/translate"), requestParams, TranslateResponse.class, listener);
    }

    /**
     * The three entrance methods differ only in version path and response type.
     */
    public void getPublishEntranceV3(RequestListener<HwPublishEntranceV3Response> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<HwPublishEntranceV3Response> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/hw/publish/entrance/v3"), requestParams, HwPublishEntranceV3Response.class, requestListener);
    }

    public void getPublishEntranceV4(RequestListener<HwPublishEntranceV4Response> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<HwPublishEntranceV4Response> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/hw/publish/entrance/v4"), requestParams, HwPublishEntranceV4Response.class, requestListener);
    }

    public void getPublishEntranceV5(RequestListener<HwEntranceGroupsResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<HwEntranceGroupsResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/hw/publish/entrance/v5"), requestParams, HwEntranceGroupsResponse.class, requestListener);
    }

    /**
     * typeList is sent as one JSON array.
     */
    public void updatePublishEntrance(List<Integer> typeList, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("typeList", new JSONArray(typeList));

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("teacher/hw/publish/entrance/update"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * bookTypes goes as a raw List, and hwEntranceType goes as an int.
     */
    public void getSelectBookTags(int hwEntranceType, List<Byte> bookTypes, RequestListener<GetBookTagsResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("hwEntranceType", hwEntranceType);
        requestParams.put("bookTypes", bookTypes);

        AsyncHttpClientWrapper<GetBookTagsResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/search/book/tag/v2"), requestParams, GetBookTagsResponse.class, requestListener);
    }

    /**
     * orgId is a String here and is sent only when non-empty.
     */
    public void getMaterialBankBook(String orgId, RequestListener<BookDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BookDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/material_bank"), params, BookDetailResponse.class, callback);
    }

    /**
     * Default params only.
     */
    public void getMaterialBankBooks(RequestListener<BookListResponse> callback) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<BookListResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/material_bank/org/list"), params, BookListResponse.class, callback);
    }

    /**
     * types goes as a raw List, together with the paging pair.
     */
    public void getCollectionBooks(int pageNumber, int pageSize, List<Byte> types, RequestListener<BookCollectionResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("types", types);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<BookCollectionResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/collection/list"), params, BookCollectionResponse.class, callback);
    }

    /**
     * isDelete chooses the delete or create path; both take the same bookId field.
     */
    public void createOrDeleteBookCollection(int bookId, boolean isDelete, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("bookId", bookId);
        String url = isDelete ? "teacher/book/collection/delete" : "teacher/book/collection/create";

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl(url), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * The book id is sent under id.
     */
    public void getMaterialBankBookInfo(int bookId, RequestListener<BookDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", bookId);

        AsyncHttpClientWrapper<BookDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/material_bank/book/info"), params, BookDetailResponse.class, callback);
    }

    /**
     * The lesson id is sent under id, and orgId only when non-empty.
     */
    public void getTopicList(String orgId, int lessonId, int pageNumber, int pageSize, RequestListener<TopicListResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", lessonId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<TopicListResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/lesson/topic/list"), params, TopicListResponse.class, callback);
    }

    /**
     * The topic id is sent under id.
     */
    public void getTopicDetail(String orgId, int topicId, RequestListener<TopicDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", topicId);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<TopicDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/lesson/topic/detail"), params, TopicDetailResponse.class, callback);
    }

    /**
     * Deletes one lesson, sent under id.
     */
    public void deleteLesson(String orgId, int lessonId, RequestListener<BaseResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", lessonId);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/delete"), params, BaseResponse.class, callback);
    }

    /**
     * The topic ids go as a JSON array under ids.
     */
    public void deleteTopics(String orgId, List<Integer> topicIds, RequestListener<BaseResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("ids", new JSONArray(topicIds));
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/topic/delete/batch"), params, BaseResponse.class, callback);
    }

    /**
     * Default params only, to the interact_class_service entrance status path.
     */
    public void getClassroomEntranceStatus(RequestListener<ClassroomEntranceStatusResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<ClassroomEntranceStatusResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/entrance/status"), requestParams, ClassroomEntranceStatusResponse.class, requestListener);
    }

    /**
     * pageSize always goes. pageNumber and startIndex go only when non-null.
     */
    public void getClassroomList(Integer pageNumber, int pageSize, Integer startIndex, RequestListener<ClassroomListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("pageSize", pageSize);
        if (pageNumber != null) {
            requestParams.put("pageNumber", pageNumber);
        }
        if (startIndex != null) {
            requestParams.put("startIndex", startIndex);
        }
        AsyncHttpClientWrapper<ClassroomListResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/list"), requestParams, ClassroomListResponse.class, requestListener);
    }

    /**
     * Deletes one classroom by id.
     */
    public void deleteClassroom(long id, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/delete"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Default params only. The reply is parsed as VideoResolutionMapResponse.
     */
    public void getClassroomConfigMap(RequestListener<VideoResolutionMapResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<VideoResolutionMapResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/config/map"), requestParams, VideoResolutionMapResponse.class, requestListener);
    }

    /**
     * currentStage is sent under the key currentStatus, and identifierList as a JSON array.
     */
    public void updateClassroomStageStatus(long id, List<String> identifierList, byte currentStage, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("identifierList", new JSONArray(identifierList));
        requestParams.put("currentStatus", currentStage);

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/student/stage_status/update"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Default params only, for the QCloud SDK license.
     */
    public void getQCloudLicense(RequestListener<QCloudLicenseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<QCloudLicenseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/liveroom/qcloud_sdk/license"), requestParams, QCloudLicenseResponse.class, requestListener);
    }

    /**
     * version is a fixed string that the classroom detail, open, login info and create requests
     * all send.
     */
    public void getClassroomDetail(long id, RequestListener<ClassroomDetailResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("version", "1.2.0");

        AsyncHttpClientWrapper<ClassroomDetailResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/detail"), requestParams, ClassroomDetailResponse.class, requestListener);
    }

    /**
     * Opens one classroom; the id and the fixed version go as in getClassroomDetail.
     */
    public void activeClassroom(long id, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("version", "1.2.0");

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/open"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Login info for one classroom, with the fixed version string.
     */
    public void getClassroomLoginInfo(long id, RequestListener<IMLoginInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("version", "1.2.0");

        AsyncHttpClientWrapper<IMLoginInfoResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/login/info"), requestParams, IMLoginInfoResponse.class, requestListener);
    }

    /**
     * The courseId argument is sent under id.
     */
    public void joinClassroom(int courseId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", courseId);

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/join"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Paged PPT list.
     */
    public void getLivePPTList(int pageNumber, int pageSize, RequestListener<LivePPTListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);

        AsyncHttpClientWrapper<LivePPTListResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/ppt/list"), requestParams, LivePPTListResponse.class, requestListener);
    }

    /**
     * The course id is sent under id, with paging.
     */
    public void getCourseStudentList(Long courseId, int pageNumber, int pageSize, RequestListener<CourseStudentListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", courseId);
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/course/student/list"), requestParams, CourseStudentListResponse.class, requestListener);
    }

    /**
     * classId is optional and is sent only when non-null.
     */
    public void getClassDefaultInfo(Integer classId, RequestListener<ClassDefaultInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        if (classId != null) {
            requestParams.put("classId",classId);
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("interact_class_service/teacher/classroom/default/info"), requestParams, ClassDefaultInfoResponse.class, requestListener);
    }

    /**
     * Creates a classroom. classStudentMap goes both as an object keyed by class id and flattened
     * into one studentIds array, next to title, cover, times, the record flag and the fixed
     * version.
     */
    public void createClassroom(String title, String coverUrl, String coverName, long estimateStartTime, long estimateStopTime,
                                HashMap<Integer, ArrayList<Integer>> classStudentMap,boolean enableRecord, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("title", title);
        requestParams.put("coverUrl", coverUrl);
        requestParams.put("coverName", coverName);
        requestParams.put("estimateStartTime", estimateStartTime);
        requestParams.put("estimateStopTime", estimateStopTime);
        requestParams.put("enableRecord", enableRecord);
        requestParams.put("version", "1.2.0");

        JSONObject classStudentsJsonObject = new JSONObject();
        // Uses a raw iterator and casts, so each map value must be an ArrayList<Integer>.
        Iterator entries = classStudentMap.entrySet().iterator();
        List allStudentList = new ArrayList();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            try {
                // The key is turned into a string because JSON object keys are strings.
                classStudentsJsonObject.put(entry.getKey() + "", new JSONArray((ArrayList<Integer>) entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: {3:[10,11], 5:[11]} gives classStudentMap {"3":[10,11],"5":[11]} and
            // studentIds [10,11,11]. Duplicates are kept, and the order follows HashMap iteration.
            allStudentList.addAll((ArrayList<Integer>) entry.getValue());
        }
        requestParams.put("classStudentMap", classStudentsJsonObject);
        requestParams.put("studentIds", new JSONArray(allStudentList));

        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/classroom/create"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Closes one classroom by id.
     */
    public void closeClassroom(long classroomId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", classroomId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/classroom/close"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Paged message list from message-service.
     */
    public void getMessageList(int pageNumber, int pageSize, RequestListener<MessageListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("message-service/teacher/message/list"), requestParams, MessageListResponse.class, requestListener);
    }

    /**
     * Marks one message read by id.
     */
    public void notifyStudentReadMessage(long messageId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", messageId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("message-service/teacher/message/read"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * options and solutions each go as a JSON array. The reply carries the new quiz id.
     */
    public void createQuiz(long classroomId, List<String> options, List<String> solutions, RequestListener<IdResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classroomId", classroomId);
        requestParams.put("options", new JSONArray(options));
        requestParams.put("solutions", new JSONArray(solutions));
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/quiz/create"), requestParams, IdResponse.class, requestListener);
    }

    /**
     * One quiz by id.
     */
    public void getQuizDetail(long quizId, RequestListener<QuizDetailResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", quizId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("interact_class_service/teacher/quiz/detail"), requestParams, QuizDetailResponse.class, requestListener);
    }

    /**
     * Finishes one quiz by id.
     */
    public void finishQuiz(long quizId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", quizId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/quiz/finish"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Video play info for one classroom recording.
     */
    public void getClassroomRecordVideoInfo(long classroomId, RequestListener<ClassroomVideoPlayInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", classroomId);
        new AsyncHttpClientWrapper(asyncHttpClient, context).startGetRequest(
                fullUrl("interact_class_service/teacher/classroom/record/video/play/info"), requestParams, ClassroomVideoPlayInfoResponse.class, requestListener);
    }

    /**
     * keyword is sent only when non-empty.
     */
    public void searchBook(String keyword, int pageSize, int pageNumber, RequestListener<BookListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        if (StringUtils.isNotEmpty(keyword)) {
            requestParams.put("keyword", keyword);
        }
        requestParams.put("pageSize", pageSize);
        requestParams.put("pageNumber", pageNumber);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/book/search"), requestParams, BookListResponse.class, requestListener);
    }

    /**
     * Adds one book, sent under id.
     */
    public void addBook(int bookId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", bookId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/add"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * lessonIds is sent only when the list is non-empty.
     */
    public void addLessons(int bookId, List<Integer> lessonList, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("bookId", bookId);
        if (!DataUtils.isListEmpty(lessonList)) {
            requestParams.put("lessonIds", new JSONArray(lessonList));
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/lesson/add"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * type is a byte and info the book name.
     */
    public void createBook(byte type, String info, RequestListener<BookDetailResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("type", type);
        requestParams.put("info", info);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/create"), requestParams, BookDetailResponse.class, requestListener);
    }

    /**
     * pageSize always goes. info, pageNumber and startIndex go only when set.
     */
    public void getQuestionBank(String info, int pageSize, Integer pageNumber, Integer startIndex, RequestListener<BookListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        if (StringUtils.isNotEmpty(info)) {
            requestParams.put("info", info);
        }
        requestParams.put("pageSize", pageSize);
        if (pageNumber != null) {
            requestParams.put("pageNumber", pageNumber);
        }
        if (startIndex != null) {
            requestParams.put("startIndex", startIndex);
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/book/question_bank"), requestParams, BookListResponse.class, requestListener);
    }

    /**
     * Sends the ids in the order they should take, as one JSON array.
     */
    public void sortBook(List<Integer> bookIds, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("bookIds", new JSONArray(bookIds));
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/sort"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * The ids go under ids.
     */
    public void deleteBooks(List<Integer> bookIds, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("ids", new JSONArray(bookIds));
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/delete"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * title is sent as info, and type as an int.
     */
    public void updateBook(int bookId, String title, int type, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("info", title);
        requestParams.put("type", type);
        requestParams.put("id", bookId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/update"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * Default params only, on the stat2 log token path.
     */
    public void getAliyunLogToken(RequestListener<AliyunLogTokenResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/teacher/log/token"), requestParams, AliyunLogTokenResponse.class, requestListener);
    }

    /**
     * Default params only, on the stat2 log tag path.
     */
    public void getAliyunLogTag(RequestListener<AliyunLogTagResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/teacher/log/tag"), requestParams, AliyunLogTagResponse.class, requestListener);
    }

    /**
     * The sync flag picks the blocking client, as in the next three methods.
     */
    public void getBadgeList(boolean sync, RequestListener<BadgeListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/badge/list"), requestParams, BadgeListResponse.class, requestListener);
    }

    /**
     * Unread count from message-service.
     */
    public void getMessageUnreadCount(boolean sync, RequestListener<MessageCountResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("message-service/teacher/message/unread/count"), requestParams, MessageCountResponse.class, requestListener);
    }

    /**
     * Count of unjudged exercises.
     */
    public void getExerciseUnJudgedCount(boolean sync, RequestListener<ExerciseUnjudgedCountResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/student/hw/exercise/unjudged/count"), requestParams, ExerciseUnjudgedCountResponse.class, requestListener);
    }

    /**
     * fromTime is sent as a long.
     */
    public void getEventNewCount(boolean sync, long fromTime, RequestListener<EventNewCountResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("fromTime", fromTime);
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/list/new/count"), requestParams, EventNewCountResponse.class, requestListener);
    }

    /**
     * Default params only.
     */
    public void getIflyErrorMap(RequestListener<IflyErrorCodeMapResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/ifly/error_code_map"), requestParams, IflyErrorCodeMapResponse.class, requestListener);
    }

    /**
     * Default params only.
     */
    public void getChivoxErrorMap(RequestListener<ChivoxErrorCodeMapResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/chivox/error_code_map"), requestParams, ChivoxErrorCodeMapResponse.class, requestListener);
    }

    /**
     * The sync flag picks the client.
     */
    public void getOrgList(boolean sync, RequestListener<OrgListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/org/list"), requestParams, OrgListResponse.class, requestListener);
    }

    /**
     * The class id is sent under id, with paging.
     */
    public void getTeacherClassInfoV2(int classId, int pageNumber, int pageSize, RequestListener<TeacherClassInfoResponseV2> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",classId);
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/class/info/v2"), requestParams, TeacherClassInfoResponseV2.class, requestListener);
    }

    /**
     * The lesson id is sent under id.
     */
    public void getCourseLessonInfo(long lessonId, RequestListener<CourseLessonInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",lessonId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/lesson/info"), requestParams, CourseLessonInfoResponse.class, requestListener);
    }

    /**
     * Publishes one lesson module by id.
     */
    public void publishLessonModule(long moduleId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",moduleId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("courseplan/teacher/lesson_module/publish"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * orgId and the time range always go.
     */
    public void getClassStatList(long orgId, long fromTime, long toTime, Long teacherId, RequestListener<ClassStatListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId",orgId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        // A teacherId of null or 0 is left out.
        if (teacherId != null && teacherId != 0) {
            requestParams.put("teacherId",teacherId);
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/teacher/class/list"), requestParams, ClassStatListResponse.class, requestListener);
    }

    /**
     * Org teacher statistics over the time range.
     */
    public void getTeacherStatList(long orgId, long fromTime, long toTime, RequestListener<TeacherStatListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId",orgId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/org/teacher/hw_stat/list"), requestParams, TeacherStatListResponse.class, requestListener);
    }

    /**
     * Per-student statistics of one class over the time range.
     */
    public void getClassStudentStatList(long classId, long fromTime, long toTime, RequestListener<ClassStudentStatListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId",classId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/class/student/stat/list"), requestParams, ClassStudentStatListResponse.class, requestListener);
    }

    /**
     * Paged unfinished homework of one class over the time range.
     */
    public void getClassUnfinishedHwList(long classId, long fromTime, long toTime, int pageNumber, int pageSize, RequestListener<StatUnfinishedHwListResponse> requestListener){
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId",classId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        requestParams.put("pageSize",pageSize);
        requestParams.put("pageNumber",pageNumber);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/class/homework/list"), requestParams, StatUnfinishedHwListResponse.class, requestListener);
    }

    /**
     * Paged homework of one student in one class over the time range.
     */
    public void getStatisticsClassStudentHwList(long classId, long studentId, long fromTime, long toTime, int pageNumber, int pageSize, RequestListener<StatisticsClassStudentHwListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId",classId);
        requestParams.put("studentId",studentId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        requestParams.put("pageSize",pageSize);
        requestParams.put("pageNumber",pageNumber);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/class/student/hw/list"), requestParams, StatisticsClassStudentHwListResponse.class, requestListener);
    }

    /**
     * Default params only.
     */
    public void getCoursePlanEntrance(RequestListener<CoursePlanEntranceResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/entrance"), requestParams, CoursePlanEntranceResponse.class, requestListener);
    }


    /**
     * appModuleConfigVersion is a fixed string also sent by getWorkBenchModuleConfig.
     */
    public void getAppModuleConfigV2(boolean sync, RequestListener<AppModuleConfigResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("appModuleConfigVersion","1.3.0");
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/app_module_config/detail/v2"), requestParams, AppModuleConfigResponse.class, requestListener);
    }

    /**
     * orgId is always sent, next to the same fixed config version.
     */
    public void getWorkBenchModuleConfig(boolean sync, int orgId, RequestListener<AppModuleConfigResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId",orgId);
        requestParams.put("appModuleConfigVersion","1.3.0");
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/app_module_config/workbench/detail"), requestParams, AppModuleConfigResponse.class, requestListener);
    }

    /**
     * All three ids are optional and are sent only when non-null.
     */
    public void getTeacherHwConfig(Integer classHwId, Long classId, Integer orgId, final RequestListener<HwConfigResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        if (classHwId != null) {
            requestParams.put("classHwId",classHwId);
        }
        if (classId != null) {
            requestParams.put("classId",classId);
        }
        if (orgId != null) {
            requestParams.put("orgId",orgId);
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/hw/config"), requestParams, HwConfigResponse.class, requestListener);
    }

    /**
     * The org id is sent under id.
     */
    public void getOrgRepoNodeEntrance(long orgId, RequestListener<RepoNodeEntranceResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",orgId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("interact_class_service/teacher/repo/org_repo/entrance"), requestParams, RepoNodeEntranceResponse.class, requestListener);
    }

	/**
	 * classId is optional. The path is teacher/class/default/info, while getClassDefaultInfo uses
	 * the interact_class_service path.
	 */
	public void getClassSystemCover(Integer classId, final RequestListener<ClassDefaultInfoResponse> listener) {
		RequestParams params = getDefaultParams();
		if (classId != null) {
			params.put("classId", classId);
		}
		AsyncHttpClientWrapper<ClassDefaultInfoResponse> wrapper = new AsyncHttpClientWrapper<ClassDefaultInfoResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("teacher/class/default/info"), params, ClassDefaultInfoResponse.class, listener);
	}

	/**
	 * The id is sent under id.
	 */
	public void getCoursePlanSystemCover(int id, RequestListener<ClassDefaultInfoResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<ClassDefaultInfoResponse> wrapper = new AsyncHttpClientWrapper<ClassDefaultInfoResponse>(
				asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/class/cover/list"), params,
				ClassDefaultInfoResponse.class, listener);
	}

	/**
	 * Brief grade list for one org.
	 */
	public void getGradeBriefList(int orgId, RequestListener<GradeListResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		AsyncHttpClientWrapper<GradeListResponse> wrapper = new AsyncHttpClientWrapper<GradeListResponse>(
				asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("teacher/grade/brief/list"), params, GradeListResponse.class, listener);
	}
	
	/**
	 * The two flags choose whether students and course data are included.
	 */
	public void getCoursePlanClazzInfo(int id, boolean needStudents, boolean needCourse, final RequestListener<ClassInfoResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		params.put("needStudents", needStudents);
		params.put("needCourse", needCourse);
		AsyncHttpClientWrapper<ClassInfoResponse> wrapper = new AsyncHttpClientWrapper<ClassInfoResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/class/detail"), params, ClassInfoResponse.class, listener);
	}
	
	/**
	 * teacherId and isServiceHwEnabled go only when non-null. The other UploadItem fields are put
	 * as they are, and assistant ids go as assistTeacherIdList when non-empty.
	 */
	public void createClazz(int orgId, ClazzCreateUpdateActivity.UploadItem uploadItem, final RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("info", uploadItem.clazzInfo);
		if (uploadItem.mainTeacherId != null) {
			params.put("teacherId", uploadItem.mainTeacherId);
		}
		if (uploadItem.isServiceHwEnabled != null) {
			params.put("isServiceHwEnabled", uploadItem.isServiceHwEnabled);
		}
		params.put("coverUrl", uploadItem.coverUrl);
		params.put("coverName", uploadItem.coverName);
		params.put("deleteImage", uploadItem.deleteImage);
		params.put("courseplanId", uploadItem.coursePlanId);
		params.put("scheduledFinishTime", uploadItem.scheduledFinishTime);
		params.put("expectedStudentCount", uploadItem.expectedMaxCount);
		params.put("gradeId", uploadItem.gradeId);
		if (!DataUtils.isListEmpty(uploadItem.assistantTeacherIds)) {
			params.put("assistTeacherIdList", new JSONArray(uploadItem.assistantTeacherIds));
		}
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/class/create"), params, BaseResponse.class, listener);
	}
	
	/**
	 * With a null uploadItem only id and isDeleted are sent, and a null isDeleted is left out.
	 * Example: updateClazz(5, true, null, l) sends id 5 and isDeleted true.
	 */
	public void updateClazz(int id, Boolean isDeleted, ClazzCreateUpdateActivity.UploadItem uploadItem, final RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		if (uploadItem != null) {
			params.put("info", uploadItem.clazzInfo);
			if (uploadItem.mainTeacherId != null) {
				params.put("teacherId", uploadItem.mainTeacherId);
			}
			if (uploadItem.isServiceHwEnabled != null) {
				params.put("isServiceHwEnabled", uploadItem.isServiceHwEnabled);
			}
			params.put("coverUrl", uploadItem.coverUrl);
			params.put("coverName", uploadItem.coverName);
			params.put("deleteImage", uploadItem.deleteImage);
			params.put("courseplanId", uploadItem.coursePlanId);
			params.put("scheduledFinishTime", uploadItem.scheduledFinishTime);
			params.put("expectedStudentCount", uploadItem.expectedMaxCount);
			params.put("gradeId", uploadItem.gradeId);
			if (!DataUtils.isListEmpty(uploadItem.assistantTeacherIds)) {
				params.put("assistTeacherIdList", new JSONArray(uploadItem.assistantTeacherIds));
			}
		}
		if (isDeleted != null) {
			params.put("isDeleted", isDeleted);
		}
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/class/update"), params, BaseResponse.class, listener);
	}

	// interact_class_service/teacher/repo/teacher_repo/entrance
	public void getTeacherRepoNodeEntrance(long id,
			final RequestListener<RepoNodeEntranceResponse> listener) {
		// The repo owner id is sent under id.
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<RepoNodeEntranceResponse> wrapper = new AsyncHttpClientWrapper<RepoNodeEntranceResponse>(
				asyncHttpClient, context);
		wrapper.startGetRequest(
				fullUrl("interact_class_service/teacher/repo/teacher_repo/entrance"),
				params, RepoNodeEntranceResponse.class, listener);
	}

	// interact_class_service/teacher/repo/node/search
	public void searchRepoNode(HashMap<String, Object> reqParam,
			final RequestListener<RepoNodeSearchResponse> listener) {
		// Copies every caller entry after the defaults, so a caller key named token or
		// customConfigId replaces the default value.
		RequestParams params = getDefaultParams();
		for (Map.Entry<String, Object> entry : reqParam.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		AsyncHttpClientWrapper<RepoNodeSearchResponse> wrapper = new AsyncHttpClientWrapper<RepoNodeSearchResponse>(
				asyncHttpClient, context);
		wrapper.startGetRequest(
				fullUrl("interact_class_service/teacher/repo/node/search"),
				params, RepoNodeSearchResponse.class, listener);
	}

	public void getRepoAuthOrgList(int pageSize, int pageNumber,
			RequestListener<RepoAuthOrgListResponse> listener) {
		// Paged org list.
		RequestParams params = getDefaultParams();
		params.put("pageSize", pageSize);
		params.put("pageNumber", pageNumber);
		AsyncHttpClientWrapper<RepoAuthOrgListResponse> wrapper = new AsyncHttpClientWrapper<RepoAuthOrgListResponse>(
				asyncHttpClient, context);
		wrapper.startGetRequest(
				fullUrl("interact_class_service/teacher/repo/auth/org/list"),
				params, RepoAuthOrgListResponse.class, listener);
	}

    /**
     * bookId always goes. questionIds goes as a raw List only when non-empty, and lessonId only
     * when non-null.
     */
    public void getQuestionPreview(Integer bookId, List<Integer> questionIds, Integer lessonId, final RequestListener<HwDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("bookId", bookId);
        if (DataUtils.isListNotEmpty(questionIds)) {
            params.put("questionIds", questionIds);
        }
        if (lessonId != null) {
            params.put("lessonId", lessonId);
        }
        AsyncHttpClientWrapper<HwDetailResponse> wrapper = new AsyncHttpClientWrapper<HwDetailResponse>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("teacher/question/preview"), params, HwDetailResponse.class, listener);
    }
	
	public void getCourseList(Integer orgId, Byte status, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<CourseplanBriefListResponse> listener) {
		// orgId is sent under id. The other optional keys go only when non-null.
		RequestParams params = getDefaultParams();
		if (orgId != null) {			
			params.put("id", orgId);
		}
		params.put("pageSize", pageSize);
		if (pageNumber != null) {
			params.put("pageNumber", pageNumber);
		}
		if (status != null) {
			params.put("status", status);
		}
		if (startIndex != null) {
			params.put("startIndex", startIndex);
		}
		if (pageLastId != null) {
			params.put("pageLastId", pageLastId);
		}
		AsyncHttpClientWrapper<CourseplanBriefListResponse> wrapper = new AsyncHttpClientWrapper<CourseplanBriefListResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/courseplan/list"), params, CourseplanBriefListResponse.class, listener);
	}
	
	/**
	 * Sends classId and courseplanId to the course create path.
	 */
	public void bindCourse(int classId, long courseplanId, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("classId", classId);
		params.put("courseplanId", courseplanId);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/course/create"), params, BaseResponse.class, listener);		
	}
	
	public void getCourseplanCourseLessonList(int classId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<CourseLessonListResponse> listener) {
		// classId and pageSize always go, and the rest only when non-null.
		RequestParams params = getDefaultParams();
		params.put("classId", classId);
		params.put("pageSize", pageSize);
		if (pageNumber != null) {
			params.put("pageNumber", pageNumber);
		}
		if (startIndex != null) {
			params.put("startIndex", startIndex);
		}
		if (pageLastId != null) {
			params.put("pageLastId", pageLastId);
		}
		AsyncHttpClientWrapper<CourseLessonListResponse> wrapper = new AsyncHttpClientWrapper<CourseLessonListResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/course/lesson/list"), params, CourseLessonListResponse.class, listener);
	}
	
	public void getCourseplanStudentList(int classId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<ClassStudentInfoResponse> listener) {
		// Same paging rules as getCourseplanCourseLessonList.
		RequestParams params = getDefaultParams();
		params.put("classId", classId);
		params.put("pageSize", pageSize);
		if (pageNumber != null) {
			params.put("pageNumber", pageNumber);
		}
		if (startIndex != null) {
			params.put("startIndex", startIndex);
		}
		if (pageLastId != null) {
			params.put("pageLastId", pageLastId);
		}
		AsyncHttpClientWrapper<ClassStudentInfoResponse> wrapper = new AsyncHttpClientWrapper<ClassStudentInfoResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/class_student/list"), params, ClassStudentInfoResponse.class, listener);		
	}
	
	public void getCourseplanLessonList(Integer orgId, Integer classId, Long courseplanId, int scheduleStatus, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<CourseplanLessonListResponse> listener) {
		// scheduleStatus and pageSize always go. Every other key is optional.
		RequestParams params = getDefaultParams();
		if (orgId != null) {
			params.put("orgId", orgId);
		}
		if (classId != null) {			
			params.put("classId", classId);
		}
		if (courseplanId != null) {			
			params.put("courseplanId", courseplanId);
		}
		params.put("pageSize", pageSize);
		params.put("scheduleStatus", scheduleStatus);
		if (pageNumber != null) {
			params.put("pageNumber", pageNumber);
		}
		if (startIndex != null) {
			params.put("startIndex", startIndex);
		}
		if (pageLastId != null) {
			params.put("pageLastId", pageLastId);
		}
		AsyncHttpClientWrapper<CourseplanLessonListResponse> wrapper = new AsyncHttpClientWrapper<CourseplanLessonListResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/courseplan_lesson/list"), params, CourseplanLessonListResponse.class, listener);		
	}
	
	public void getCourseplanClassroomList(int orgId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<ClassroomBriefListResponse> listener) {
		// orgId and pageSize always go. The next three methods use the same paging rules.
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("pageSize", pageSize);
		if (pageNumber != null) {
			params.put("pageNumber", pageNumber);
		}
		if (startIndex != null) {
			params.put("startIndex", startIndex);
		}
		if (pageLastId != null) {
			params.put("pageLastId", pageLastId);
		}
		AsyncHttpClientWrapper<ClassroomBriefListResponse> wrapper = new AsyncHttpClientWrapper<ClassroomBriefListResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/classroom/list"), params, ClassroomBriefListResponse.class, listener);		
	}

	public void getCourseplanTimeSlotList(int orgId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<TimeSlotListResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("pageSize", pageSize);
		if (pageNumber != null) {
			params.put("pageNumber", pageNumber);
		}
		if (startIndex != null) {
			params.put("startIndex", startIndex);
		}
		if (pageLastId != null) {
			params.put("pageLastId", pageLastId);
		}
		AsyncHttpClientWrapper<TimeSlotListResponse> wrapper = new AsyncHttpClientWrapper<TimeSlotListResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/time_slot/list"), params, TimeSlotListResponse.class, listener);
	}
	
	public void getCourseplanTeacherList(int orgId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<TeacherListResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("pageSize", pageSize);
		if (pageNumber != null) {
			params.put("pageNumber", pageNumber);
		}
		if (startIndex != null) {
			params.put("startIndex", startIndex);
		}
		if (pageLastId != null) {
			params.put("pageLastId", pageLastId);
		}
		AsyncHttpClientWrapper<TeacherListResponse> wrapper = new AsyncHttpClientWrapper<TeacherListResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/lesson/teacher/list"), params, TeacherListResponse.class, listener);
	}
	
	/**
	 * Asks the server to create lessons automatically for the given id.
	 */
	public void autoCreateLesson(int id, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/lesson/create/auto"), params, BaseResponse.class, listener);		
	}
	
	/**
	 * Either list may be null and is then left out. Both are sent as the caller built them.
	 */
	public void createUpdateLessonBatch(int orgId, JSONArray createList, JSONArray updateList, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		if (createList != null) {
			params.put("createLessonList", createList);
		}
		if (updateList != null) {
			params.put("updateLessonList", updateList);
		}
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/lesson/create_update/batch"), params, BaseResponse.class, listener);
	}
	
	/**
	 * Removes one course plan lesson.
	 */
	public void deleteCourseplanLesson(long id, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/lesson/remove"), params, BaseResponse.class, listener);
	}
	
	/**
	 * status is a byte.
	 */
	public void toggleCourseplanStatus(long id, byte status, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		params.put("status", status);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/courseplan/status/toggle"), params, BaseResponse.class, listener);		
	}
	
	/**
	 * Deletes one course plan.
	 */
	public void deleteCourseplan(long id, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/courseplan/delete"), params, BaseResponse.class, listener);		
	}
	
	/**
	 * All four values always go.
	 */
	public void getOrgCourseplanLessonModuleList(int orgId, long courseplanLessonId, int pageSize, int pageNumber, RequestListener<CourseplanLessonModuleListResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("courseplanLessonId", courseplanLessonId);
		params.put("pageSize", pageSize);
		params.put("pageNumber", pageNumber);
		AsyncHttpClientWrapper<CourseplanLessonModuleListResponse> wrapper = new AsyncHttpClientWrapper<CourseplanLessonModuleListResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/courseplan_lesson_module/list"), params, CourseplanLessonModuleListResponse.class, listener);		
	}
	
	/**
	 * Reads the time offset config of one course plan.
	 */
	public void getCourseplanModuleTimeOffset(int orgId, long id, RequestListener<CourseplanTimeOffsetConfigResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("id", id);
		AsyncHttpClientWrapper<CourseplanTimeOffsetConfigResponse> wrapper = new AsyncHttpClientWrapper<CourseplanTimeOffsetConfigResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/courseplan/time_offset/config"), params, CourseplanTimeOffsetConfigResponse.class, listener);		
	}
	
	/**
	 * Sends one module's offsets under moduleTimeOffsetUpdateRequest. pubTimeOffset and
	 * deadlineTimeOffset must be non-null objects, since their fields are read directly.
	 */
	public void updateCourseplanLessonModuleTimeOffset(int orgId, ModuleTimeOffset moduleTimeOffset, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("id", moduleTimeOffset.courseplanLessonModuleId);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("courseplanLessonModuleId", moduleTimeOffset.courseplanLessonModuleId);
			jsonObject.put("timeConfigType", moduleTimeOffset.timeConfigType);
			// type 2 sends a day offset with a time of day; other types send an hour offset
			if (moduleTimeOffset.timeConfigType == 2) {
				// A null dayOffset gives clearPubOffset true with no pubTimeOffset object.
				// Otherwise dayOffset and msTime are sent and the clear flag is false.
				if (moduleTimeOffset.pubTimeOffset.dayOffset != null) {
					JSONObject pubTimeJson = new JSONObject();
					pubTimeJson.put("dayOffset", moduleTimeOffset.pubTimeOffset.dayOffset);
					pubTimeJson.put("msTime", moduleTimeOffset.pubTimeOffset.msTime);
					jsonObject.put("pubTimeOffset", pubTimeJson);
					jsonObject.put("clearPubOffset", false);
				} else {
					jsonObject.put("clearPubOffset", true);
				}
				if (moduleTimeOffset.deadlineTimeOffset.dayOffset != null) {
					JSONObject deadlineTimeJson = new JSONObject();
					deadlineTimeJson.put("dayOffset", moduleTimeOffset.deadlineTimeOffset.dayOffset);
					deadlineTimeJson.put("msTime", moduleTimeOffset.deadlineTimeOffset.msTime);
					jsonObject.put("deadlineTimeOffset", deadlineTimeJson);
					jsonObject.put("clearDeadlineOffset", false);
				} else {
					jsonObject.put("clearDeadlineOffset", true);
				}
			} else {
				// Hour mode sends only hourOffset; msTime is not used.
				if (moduleTimeOffset.pubTimeOffset.hourOffset != null) {
					JSONObject pubTimeJson = new JSONObject();
					pubTimeJson.put("hourOffset", moduleTimeOffset.pubTimeOffset.hourOffset);
					jsonObject.put("pubTimeOffset", pubTimeJson);
					jsonObject.put("clearPubOffset", false);
				} else {
					jsonObject.put("clearPubOffset", true);
				}
				if (moduleTimeOffset.deadlineTimeOffset.hourOffset != null) {
					JSONObject deadlineTimeJson = new JSONObject();
					deadlineTimeJson.put("hourOffset", moduleTimeOffset.deadlineTimeOffset.hourOffset);
					jsonObject.put("deadlineTimeOffset", deadlineTimeJson);
					jsonObject.put("clearDeadlineOffset", false);
				} else {
					jsonObject.put("clearDeadlineOffset", true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// id also goes at top level, next to the wrapped object.
		params.put("moduleTimeOffsetUpdateRequest", jsonObject);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/courseplan_lesson_module/time_offset/config/update"), params, BaseResponse.class, listener);		
	}

    public void updateCourseplanTimeOffset(int orgId, long cpId, ModuleTypeTimeOffset timeOffsetPreview, ModuleTypeTimeOffset timeOffsetReview, ModuleTypeTimeOffset timeOffsetExam, RequestListener<BaseResponse> listener) {

        // The same steps run three times, for the preview, review and exam modules. In each, both
        // offsets null sets clear<Type>Config true and sends no config object; otherwise the flag
        // is false and the config carries moduleType, timeConfigType and offset data with
        // per-offset clear flags.
        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId", orgId);
        requestParams.put("courseplanId", cpId);

        //预习
        // timeConfigType 2: offsets given in days, otherwise in hours
        if (timeOffsetPreview.timeConfigType == 2) {
            JSONObject previewJO = new JSONObject();
            // Example: day mode with a publish dayOffset of 1 and a null deadline dayOffset sends
            // clearPreviewConfig false and previewConfig {moduleType, timeConfigType 2,
            // pubTimeOffset {dayOffset 1, msTime}, clearPubOffset false, clearDeadlineOffset
            // true}.
            if (timeOffsetPreview.pubTimeOffset.dayOffset == null && timeOffsetPreview.deadlineTimeOffset.dayOffset == null) {
                requestParams.put("clearPreviewConfig", true);
            } else {
                requestParams.put("clearPreviewConfig", false);
                try {
                    previewJO.put("moduleType", timeOffsetPreview.moduleType);
                    previewJO.put("timeConfigType", timeOffsetPreview.timeConfigType);
                    if (timeOffsetPreview.pubTimeOffset.dayOffset != null) {
                        JSONObject pubJO = new JSONObject();
                        pubJO.put("dayOffset", timeOffsetPreview.pubTimeOffset.dayOffset);
                        pubJO.put("msTime", timeOffsetPreview.pubTimeOffset.msTime);
                        previewJO.put("pubTimeOffset", pubJO);
                        previewJO.put("clearPubOffset", false);
                    } else {
                        previewJO.put("clearPubOffset", true);
                    }
                    if (timeOffsetPreview.deadlineTimeOffset.dayOffset != null) {
                        JSONObject deadlineJO = new JSONObject();
                        deadlineJO.put("dayOffset", timeOffsetPreview.deadlineTimeOffset.dayOffset);
                        deadlineJO.put("msTime", timeOffsetPreview.deadlineTimeOffset.msTime);
                        previewJO.put("deadlineTimeOffset", deadlineJO);
                        previewJO.put("clearDeadlineOffset", false);
                    } else {
                        previewJO.put("clearDeadlineOffset", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestParams.put("previewConfig", previewJO);
            }
        } else {

            // Hour mode checks hourOffset instead, so a day value alone counts as empty here.
            if (timeOffsetPreview.pubTimeOffset.hourOffset == null && timeOffsetPreview.deadlineTimeOffset.hourOffset == null) {
                requestParams.put("clearPreviewConfig", true);
            } else {
                requestParams.put("clearPreviewConfig", false);
                JSONObject previewJO = new JSONObject();
                try {
                    previewJO.put("moduleType", timeOffsetPreview.moduleType);
                    previewJO.put("timeConfigType", timeOffsetPreview.timeConfigType);
                    if (timeOffsetPreview.pubTimeOffset.hourOffset != null) {
                        JSONObject pubJO = new JSONObject();
                        pubJO.put("hourOffset", timeOffsetPreview.pubTimeOffset.hourOffset);
                        previewJO.put("pubTimeOffset", pubJO);
                        previewJO.put("clearPubOffset", false);
                    } else {
                        previewJO.put("clearPubOffset", true);
                    }
                    if (timeOffsetPreview.deadlineTimeOffset.hourOffset != null) {
                        JSONObject deadlineJO = new JSONObject();
                        deadlineJO.put("hourOffset", timeOffsetPreview.deadlineTimeOffset.hourOffset);
                        previewJO.put("deadlineTimeOffset", deadlineJO);
                        previewJO.put("clearDeadlineOffset", false);
                    } else {
                        previewJO.put("clearDeadlineOffset", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestParams.put("previewConfig", previewJO);
            }
        }

        //复习
        if (timeOffsetReview.timeConfigType == 2) {
            JSONObject reviewJO = new JSONObject();
            // Same day-mode rule for the review module.
            if (timeOffsetReview.pubTimeOffset.dayOffset == null && timeOffsetReview.deadlineTimeOffset.dayOffset == null) {
                requestParams.put("clearReviewConfig", true);
            } else {
                requestParams.put("clearReviewConfig", false);
                try {
                    reviewJO.put("moduleType", timeOffsetReview.moduleType);
                    reviewJO.put("timeConfigType", timeOffsetReview.timeConfigType);
                    if (timeOffsetReview.pubTimeOffset.dayOffset != null) {
                        JSONObject pubJO = new JSONObject();
                        pubJO.put("dayOffset", timeOffsetReview.pubTimeOffset.dayOffset);
                        pubJO.put("msTime", timeOffsetReview.pubTimeOffset.msTime);
                        reviewJO.put("pubTimeOffset", pubJO);
                        reviewJO.put("clearPubOffset", false);
                    } else {
                        reviewJO.put("clearPubOffset", true);
                    }
                    if (timeOffsetReview.deadlineTimeOffset.dayOffset != null) {
                        JSONObject deadlineJO = new JSONObject();
                        deadlineJO.put("dayOffset", timeOffsetReview.deadlineTimeOffset.dayOffset);
                        deadlineJO.put("msTime", timeOffsetReview.deadlineTimeOffset.msTime);
                        reviewJO.put("deadlineTimeOffset", deadlineJO);
                        reviewJO.put("clearDeadlineOffset", false);
                    } else {
                        reviewJO.put("clearDeadlineOffset", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestParams.put("reviewConfig", reviewJO);
            }
        } else {
            // Same hour-mode rule for the review module.
            if (timeOffsetReview.pubTimeOffset.hourOffset == null && timeOffsetReview.deadlineTimeOffset.hourOffset == null) {
                requestParams.put("clearReviewConfig", true);
            } else {
                requestParams.put("clearReviewConfig", false);
                JSONObject reviewJO = new JSONObject();
                try {
                    reviewJO.put("moduleType", timeOffsetReview.moduleType);
                    reviewJO.put("timeConfigType", timeOffsetReview.timeConfigType);
                    if (timeOffsetReview.pubTimeOffset.hourOffset != null) {
                        JSONObject pubJO = new JSONObject();
                        pubJO.put("hourOffset", timeOffsetReview.pubTimeOffset.hourOffset);
                        reviewJO.put("pubTimeOffset", pubJO);
                        reviewJO.put("clearPubOffset", false);
                    } else {
                        reviewJO.put("clearPubOffset", true);
                    }
                    if (timeOffsetReview.deadlineTimeOffset.hourOffset != null) {
                        JSONObject deadlineJO = new JSONObject();
                        deadlineJO.put("hourOffset", timeOffsetReview.deadlineTimeOffset.hourOffset);
                        reviewJO.put("deadlineTimeOffset", deadlineJO);
                        reviewJO.put("clearDeadlineOffset", false);
                    } else {
                        reviewJO.put("clearDeadlineOffset", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestParams.put("reviewConfig", reviewJO);
            }
        }

        //测评
        if (timeOffsetExam.timeConfigType == 2) {
            JSONObject examJO = new JSONObject();
            // Same day-mode rule for the exam module.
            if (timeOffsetExam.pubTimeOffset.dayOffset == null && timeOffsetExam.deadlineTimeOffset.dayOffset == null) {
                requestParams.put("clearExamConfig", true);
            } else {
                requestParams.put("clearExamConfig", false);
                try {
                    examJO.put("moduleType", timeOffsetExam.moduleType);
                    examJO.put("timeConfigType", timeOffsetExam.timeConfigType);
                    if (timeOffsetExam.pubTimeOffset.dayOffset != null) {
                        JSONObject pubJO = new JSONObject();
                        pubJO.put("dayOffset", timeOffsetExam.pubTimeOffset.dayOffset);
                        pubJO.put("msTime", timeOffsetExam.pubTimeOffset.msTime);
                        examJO.put("pubTimeOffset", pubJO);
                        examJO.put("clearPubOffset", false);
                    } else {
                        examJO.put("clearPubOffset", true);
                    }
                    if (timeOffsetExam.deadlineTimeOffset.dayOffset != null) {
                        JSONObject deadlineJO = new JSONObject();
                        deadlineJO.put("dayOffset", timeOffsetExam.deadlineTimeOffset.dayOffset);
                        deadlineJO.put("msTime", timeOffsetExam.deadlineTimeOffset.msTime);
                        examJO.put("deadlineTimeOffset", deadlineJO);
                        examJO.put("clearDeadlineOffset", false);
                    } else {
                        examJO.put("clearDeadlineOffset", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestParams.put("examConfig", examJO);
            }
        } else {
            // Same hour-mode rule for the exam module.
            if (timeOffsetExam.pubTimeOffset.hourOffset == null && timeOffsetExam.deadlineTimeOffset.hourOffset == null) {
                requestParams.put("clearExamConfig", true);
            } else {
                requestParams.put("clearExamConfig", false);
                JSONObject examJO = new JSONObject();
                try {
                    examJO.put("moduleType", timeOffsetExam.moduleType);
                    examJO.put("timeConfigType", timeOffsetExam.timeConfigType);
                    if (timeOffsetExam.pubTimeOffset.hourOffset != null) {
                        JSONObject pubJO = new JSONObject();
                        pubJO.put("hourOffset", timeOffsetExam.pubTimeOffset.hourOffset);
                        examJO.put("pubTimeOffset", pubJO);
                        examJO.put("clearPubOffset", false);
                    } else {
                        examJO.put("clearPubOffset", true);
                    }
                    if (timeOffsetExam.deadlineTimeOffset.hourOffset != null) {
                        JSONObject deadlineJO = new JSONObject();
                        deadlineJO.put("hourOffset", timeOffsetExam.deadlineTimeOffset.hourOffset);
                        examJO.put("deadlineTimeOffset", deadlineJO);
                        examJO.put("clearDeadlineOffset", false);
                    } else {
                        examJO.put("clearDeadlineOffset", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestParams.put("examConfig", examJO);
            }
        }
        AsyncHttpClientWrapper<BaseResponse> arr = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        arr.startPostRequest(fullUrl("courseplan/teacher/courseplan/time_offset/config/update"), requestParams, BaseResponse.class, listener);
    }

    public void getOrgTeacherList(int orgId, int pageSize, int startIndex, final RequestListener<ORGTeacherListResponse> listener) {

        // Paged by startIndex.
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("pageSize", pageSize);
        params.put("startIndex", startIndex);
        AsyncHttpClientWrapper<ORGTeacherListResponse> arr = new AsyncHttpClientWrapper<ORGTeacherListResponse>(asyncHttpClient, context);
        arr.startGetRequest(fullUrl("teacher/org_teacher/list"), params, ORGTeacherListResponse.class, listener);
    }

    /**
     * nickName is sent as duty, and only when non-empty.
     */
    public void addTeacher(int orgId, String mobile, String nickName, byte role, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        if (StringUtils.isNotEmpty(nickName))
            params.put("duty", nickName);
        params.put("mobile", mobile);
        params.put("role", role);

        AsyncHttpClientWrapper<BaseResponse> arr = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        arr.startPostRequest(fullUrl("teacher/org_teacher/add"), params, BaseResponse.class, listener);
    }

    /**
     * duty is sent only when non-empty. mobile and role always go.
     */
    public void updateTeacher(int orgId, int id, String mobile, String duty, byte role, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("id", id);
        if (StringUtils.isNotEmpty(duty))
            params.put("duty", duty);
        params.put("mobile", mobile);
        params.put("role", role);

        AsyncHttpClientWrapper<BaseResponse> arr = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        arr.startPostRequest(fullUrl("teacher/org_teacher/update"), params, BaseResponse.class, listener);
    }

    /**
     * An overload that removes an org teacher. The no-argument deleteTeacher() posts to
     * teacher/delete instead.
     */
    public void deleteTeacher(int orgId, int id, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> arr = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        arr.startPostRequest(fullUrl("teacher/org_teacher/delete"), params, BaseResponse.class, listener);
    }


    /**
     * Turns the request object into flat params. Gson gives a JSON string, each top-level key
     * becomes one param, and nested objects or arrays stay as JSON values.
     */
    public void fastPublishEvent(EventCreateRequest request, int orgId, RequestListener<BaseResponse> listener) {
        RequestParams reqParams = getDefaultParams();
        Log.i(getClass().getSimpleName(), "fastPublishEvent -> request: " + request);

        String body = GsonUtils.toJson(request);

        Log.i(getClass().getSimpleName(), "fastPublishEvent -> s: " + body);

        try {
            JSONObject jsonParams = new JSONObject(body);
            jsonParams.put("orgId", orgId);
            Iterator<String> iter = jsonParams.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object obj = jsonParams.opt(key);
                // Leaves out Java null, JSONObject.NULL and the string "null", so those keys are
                // absent from the request.
                if (obj != null && obj != JSONObject.NULL && !"null".equals(obj)) {
                    reqParams.put(key, obj);
                }
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "fastPublishEvent -> error: ", e);

        }
        Log.i(getClass().getSimpleName(), "fastPublishEvent -> params: " + reqParams);

        AsyncHttpClientWrapper<BaseResponse> httpClient = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        httpClient.startPostRequest(fullUrl("teacher/event/fast_publish"), reqParams, BaseResponse.class, listener);
    }

    /**
     * Same flattening as fastPublishEvent but without the null filter. A non-null event id chooses
     * the update path, otherwise the create path.
     */
    public void createOrUpdateEvent(Event event, int orgId, RequestListener<CreateEventResponse> listener) {
        RequestParams reqParams = getDefaultParams();
        Log.i(getClass().getSimpleName(), "createOrUpdateEvent -> Event request: " + event);

        String body = GsonUtils.toJson(event);

        Log.i(getClass().getSimpleName(), "createOrUpdateEvent -> Event String: " + body);

        try {
            JSONObject jsonParams = new JSONObject(body);
            jsonParams.put("orgId", orgId);
            Iterator<String> iter = jsonParams.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object obj = jsonParams.opt(key);
                reqParams.put(key, obj);
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "createOrUpdateEvent -> error: ", e);
        }

        String url = event.getId() != null ? "teacher/event/update" : "teacher/event/create";
        Log.i(getClass().getSimpleName(), "createOrUpdateEvent -> params: " + reqParams);

        AsyncHttpClientWrapper<CreateEventResponse> httpClient = new AsyncHttpClientWrapper<CreateEventResponse>(asyncHttpClient, context);
        httpClient.startPostRequest(fullUrl(url), reqParams, CreateEventResponse.class, listener);
    }


    /**
     * The event id is sent under id, and the reply is the Kotlin detail type.
     */
    public void getEventDetailV2(long eventId, RequestListener<EventDetailResponseKt> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", eventId);

        AsyncHttpClientWrapper<EventDetailResponseKt> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/detailV2"), requestParams, EventDetailResponseKt.class, listener);
    }

    /**
     * Joins the ids with commas, e.g. [4, 7, 9] gives "4,7,9". String.join with one element
     * returns it unchanged, so that call adds nothing.
     */
    public void batchGetSteps(List<Long> stepIds, RequestListener<StepListResponse> listener) {
        StringBuilder stepIdStr = new StringBuilder();
        for (int i = 0; i < stepIds.size(); i++) {
            if (i != 0) {
                stepIdStr.append(",");
            }
            stepIdStr.append(stepIds.get(i));
        }
        RequestParams requestParams = getDefaultParams();
        requestParams.put("ids", String.join(",", stepIdStr.toString()));

        AsyncHttpClientWrapper<StepListResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/step/detail/batch"), requestParams, StepListResponse.class, listener);
    }

    /**
     * One step by id.
     */
    public void getStep(Long stepId, RequestListener<StepResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", stepId);

        AsyncHttpClientWrapper<StepResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/step/detail"), requestParams, StepResponse.class, listener);
    }

    /**
     * hwData bundles the book, topic and question ids. A non-null taskId adds taskId and switches
     * the path from create to update.
     */
    public void createOrUpdateTask(long stepId, Long taskId, Integer textbookId, List<Integer> knowledges, List<Integer> questionIds, RequestListener<StepResponse> listener) {
        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("bookId", textbookId);
            reqJsonObject.put("topicIds", new JSONArray(knowledges));
            reqJsonObject.put("questionIds", new JSONArray(questionIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams requestParams = getDefaultParams();
        requestParams.put("hwData", reqJsonObject);
        requestParams.put("stepId", stepId);
        String url = "teacher/event/task/create";
        if (taskId != null) {
            requestParams.put("taskId", taskId);
            url = "teacher/event/task/update";
        }

        AsyncHttpClientWrapper<StepResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl(url), requestParams, StepResponse.class, listener);
    }

    /**
     * Clears the task of one step.
     */
    public void clearStepTask(long stepId, RequestListener<BaseResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", stepId);
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/event/step/clearTask"), requestParams, BaseResponse.class, listener);
    }

    /**
     * ruleType is sent as an int.
     */
    public void getUnCompletedEvents(int ruleType, RequestListener<EventListResponseKt> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("ruleType", ruleType);
        AsyncHttpClientWrapper<EventListResponseKt> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/getUncompleted"), requestParams, EventListResponseKt.class, listener);
    }

    /**
     * Default params only.
     */
    public void getDefaultSharePicture(RequestListener<DefaultSharedPictureResponse> listener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<DefaultSharedPictureResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/getDefaultSharePictureUrls"), requestParams, DefaultSharedPictureResponse.class, listener);
    }

    /**
     * Publishes one event by id.
     */
    public void publishEvent(long eventId, RequestListener<BaseResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", eventId);

        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/event/publish"), requestParams, BaseResponse.class, listener);
    }

    /**
     * close event
     *
     * @param eventId  id of event
     * @param listener result
     */
    public void closeEvent(long eventId, RequestListener<BaseResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", eventId);
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/event/close"), requestParams, BaseResponse.class, listener);
    }

    /**
     * delete event
     *
     * @param eventId  id of event
     * @param listener result
     */
    public void deleteEvent(long eventId, RequestListener<BaseResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", eventId);
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/event/delete"), requestParams, BaseResponse.class, listener);
    }

    /**
     * The sorted ids go as one JSON array in their new order.
     */
    public void clazzSort(int orgId, List<Integer> sortedClassIdList, RequestListener<BaseResponse> listener) {
        RequestParams reqParams = getDefaultParams();
        reqParams.put("orgId", orgId);
        reqParams.put("sortedClassIdList", new JSONArray(sortedClassIdList));
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/class/sort"), reqParams, BaseResponse.class, listener);
    }

    /**
     * Every field is always put, and classIds is wrapped as a JSON array.
     */
    public void addOrgStudent(int orgId, String mobile, String name, String alias, Byte sex, Long birthday, Long scheduledDropTime, List<Integer> classIds, String publicSchoolName, RequestListener<BaseResponse> listener) {
        RequestParams reqParams = getDefaultParams();
        reqParams.put("orgId", orgId);
        reqParams.put("mobile", mobile);
        reqParams.put("name", name);
        reqParams.put("alias", alias);
        reqParams.put("sex", sex);
        reqParams.put("birthday", birthday);
        reqParams.put("scheduledDropTime", scheduledDropTime);
        reqParams.put("classIds", new JSONArray(classIds));
        reqParams.put("publicSchoolName", publicSchoolName);

        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/org_student/add"), reqParams, BaseResponse.class, listener);
    }

    /**
     * Same as addOrgStudent, but with studentId in place of mobile.
     */
    public void updateOrgStudent(int orgId, int studentId, String name, String alias, Byte sex, Long birthday, Long scheduledDropTime, List<Integer> classIds, String publicSchoolName, RequestListener<BaseResponse> listener) {
        RequestParams reqParams = getDefaultParams();
        reqParams.put("orgId", orgId);
        reqParams.put("studentId", studentId);
        reqParams.put("name", name);
        reqParams.put("alias", alias);
        reqParams.put("sex", sex);
        reqParams.put("birthday", birthday);
        reqParams.put("scheduledDropTime", scheduledDropTime);
        reqParams.put("classIds", new JSONArray(classIds));
        reqParams.put("publicSchoolName", publicSchoolName);

        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/org_student/update"), reqParams, BaseResponse.class, listener);
    }

    /**
     * isAsc is sent as true whenever sortBy is given, and nothing is sent for descending.
     */
    public void searchOrgStudent(int orgId, String searchStr, Byte addClassStatus, Byte sortBy, int startIndex, int pageSize, RequestListener<StudentListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("searchStr", searchStr);
        if (addClassStatus != null) {
            params.put("addClassStatus", addClassStatus);
        }
        if (sortBy != null) {
            params.put("sortBy", sortBy);
            params.put("isAsc", Boolean.valueOf(true));
        }
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<StudentListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/org_student/search"), params, StudentListResponse.class, listener);
    }

    /**
     * Drops one student from the org.
     */
    public void dropOrgStudent(int orgId, int studentId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("studentId", studentId);
        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/org_student/drop"), params, BaseResponse.class, listener);
    }

    /**
     * Evaluation list of the students in one class.
     */
    public void getStudentEvalList(int classId, int evaluationId, RequestListener<StudentEvaluationListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("evaluationId", evaluationId);
        new AsyncHttpClientWrapper<StudentEvaluationListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/class/student/eval/list"), params, StudentEvaluationListResponse.class, listener);
    }

    /**
     * All four values always go.
     */
    public void searchCompanyBookSeries(String name, byte searchScope, int startIndex, int pageSize, RequestListener<CompanyBookSeriesSearchResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("name", name);
        params.put("searchScope", searchScope);
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<CompanyBookSeriesSearchResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/company/book/series/search"), params, CompanyBookSeriesSearchResponse.class, listener);
    }

    /**
     * tagIds is a single Integer and is sent only when non-null.
     */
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

    /**
     * Either list may be null and is then left out.
     */
    public void addCompanyBookOrSeriesBatch(List<Integer> bookIds, List<Integer> bookSeriesIds, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        if (bookIds != null) {
            params.put("bookIds", new JSONArray(bookIds));
        }
        if (bookSeriesIds != null) {
            params.put("bookSeriesIds", new JSONArray(bookSeriesIds));
        }

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/company/book/add/batch"), params, BaseResponse.class, listener);
    }

    /**
     * Same rule as the add batch.
     */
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

    /**
     * Default params only.
     */
    public void getCompanyBookTag(RequestListener<CompanyBookTagResponse> listener) {
        RequestParams params = getDefaultParams();
        new AsyncHttpClientWrapper<CompanyBookTagResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/search/book/tag"), params, CompanyBookTagResponse.class, listener);
    }

    /**
     * POST with default params only.
     */
    public void checkSmsCodeForOrgRegister(RequestListener<CheckCompanyFastRegisterResponse> listener) {
        RequestParams params = getDefaultParams();
        new AsyncHttpClientWrapper<CheckCompanyFastRegisterResponse>(asyncHttpClient, context).startPostRequest(fullUrl("teacher/company/register/check"), params, CheckCompanyFastRegisterResponse.class, listener);
    }

    /**
     * All five fields are sent as given.
     */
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
     * Paged global course plan list.
     */
    public void getGlobalCourseplanList(int pageNumber, int pageSize, RequestListener<CourseplanBriefListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<CourseplanBriefListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/courseplan/list"), params, CourseplanBriefListResponse.class, listener);
    }

    /**
     * enrolled goes only when non-null, and searchStr only when non-empty.
     */
    public void getGlobalCourseplanClassList(int orgId, Byte enrolled, long scheduledCourseplanId, String searchStr, int pageNumber, int pageSize, RequestListener<GlobalClassResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("scheduledCourseplanId", scheduledCourseplanId);
        if (enrolled != null) {
            params.put("enrolled", enrolled);
        }
        if (StringUtils.isNotEmpty(searchStr)) {
            params.put("searchStr", searchStr);
        }
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        new AsyncHttpClientWrapper<GlobalClassResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/class/list"), params, GlobalClassResponse.class, listener);
    }

    /**
     * phase is optional.
     */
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

    /**
     * All three ids are required.
     */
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

    /**
     * All three ids are required.
     */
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

    /**
     * Enrollment info of one class in one scheduled course plan.
     */
    public void getGlobalCourseplanClassEnrollmentInfo(long classId,
                                                       long scheduledCourseplanId,
                                                       RequestListener<GlobalClassStudentsResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("scheduledCourseplanId", scheduledCourseplanId);
        new AsyncHttpClientWrapper<GlobalClassStudentsResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/global_courseplan/teacher/class_enrollment/info"), params, GlobalClassStudentsResponse.class, listener);
    }

    /**
     * Lesson statistics of one course.
     */
    public void getCourseplanLessonStatsList(long courseId,
                                             RequestListener<CourseStatsDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("courseId", courseId);
        new AsyncHttpClientWrapper<CourseStatsDetailResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/lesson_stats_list"), params, CourseStatsDetailResponse.class, listener);
    }

    /**
     * Module statistics of one lesson.
     */
    public void getCourseplanLessonModuleStatsList(long lessonId, RequestListener<CourseStatsLessonModuleListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("lessonId", lessonId);
        new AsyncHttpClientWrapper<CourseStatsLessonModuleListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/lesson_module_stats_list"), params, CourseStatsLessonModuleListResponse.class, listener);
    }

    /**
     * sortKey and sort are optional, and paging always goes.
     */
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

    /**
     * Statistics of one student in one course.
     */
    public void getCourseplanStudentStatsInfo(long courseId, long studentId, RequestListener<CourseStatsStudentResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("courseId", courseId);
        params.put("studentId", studentId);
        new AsyncHttpClientWrapper<CourseStatsStudentResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/student_stats/info"), params, CourseStatsStudentResponse.class, listener);
    }

    /**
     * Statistics of one student for one lesson of one course.
     */
    public void getCourseplanStudentLessonStatsInfo(long courseId, long studentId, long lessonId, RequestListener<CourseStatsStudentLessonResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("courseId", courseId);
        params.put("studentId", studentId);
        params.put("lessonId", lessonId);
        new AsyncHttpClientWrapper<CourseStatsStudentLessonResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/student_lesson_stats/info"), params, CourseStatsStudentLessonResponse.class, listener);
    }

    /**
     * Statistics of one lesson module by id.
     */
    public void getCourseplanLessonModuleStatsInfo(long id,
                                                   RequestListener<CourseStatsLessonModuleInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        new AsyncHttpClientWrapper<CourseStatsLessonModuleInfoResponse>(asyncHttpClient, context).startGetRequest(fullUrl("courseplan/teacher/course_stats/lesson_module_stats/info"), params, CourseStatsLessonModuleInfoResponse.class, listener);
    }

    /**
     * Per-student AI exercise statistics over the time range.
     */
    public void getAIClassStudentStatList(int classId, long fromTime, long toTime, RequestListener<AiExerciseClassStudentStatListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("fromTime", fromTime);
        params.put("toTime", toTime);
        new AsyncHttpClientWrapper<AiExerciseClassStudentStatListResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/ai_exercise/class/student_stat/list"), params, AiExerciseClassStudentStatListResponse.class, listener);
    }

    /**
     * orgId is sent only when greater than 0.
     */
    public void getAIClassStudentStatDetail(int studentId, int orgId, long fromTime, long toTime, RequestListener<AiExerciseClassStudentStatDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentId", studentId);
        if (orgId > 0) {
            params.put("orgId", orgId);
        }
        params.put("fromTime", fromTime);
        params.put("toTime", toTime);
        new AsyncHttpClientWrapper<AiExerciseClassStudentStatDetailResponse>(asyncHttpClient, context).startGetRequest(fullUrl("teacher/ai_exercise/class/student_stat/detail"), params, AiExerciseClassStudentStatDetailResponse.class, listener);
    }

    /**
     * Starts the update APK download through the system DownloadManager into the app's external
     * Downloads folder. It then stores the download id and version.
     */
    public void downloadUpdateApk(UpdateCheckResponse response) {
        Uri uri = Uri.parse(response.downloadAddress);
        // getQueryParameterNames throws UnsupportedOperationException for opaque URIs, so those
        // return here before it is reached.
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
        // The app's own external Downloads folder. Context.getExternalFilesDir can return null
        // when shared storage is not available.
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File downloadFile = new File(downloadDir, downloadFileName);
        if (!isInsideFolder(downloadDir, downloadFile)) {
            return;
        }
        // Removes any earlier file of that name so DownloadManager writes a new one.
        FileUtils.delete(downloadFile);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(Utils.getApp().getString(R.string.te_string_id1424));
        request.setDescription(Utils.getApp().getString(R.string.te_string_id1425));
        request.setAllowedOverRoaming(false);

        // Same folder and name as downloadFile, so the path checked above is where the APK lands.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, downloadFileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id goes to GlobalSettingManager and the version to the teacher preference
        // file.
        long downloadId = downloadManager.enqueue(request);
        GlobalSettingManager.SetUpdateId(context, downloadId);
        DataUtils.SetPreference(context, "com_tiantian_teacher", "UPDATE_DOWNLOAD_VERSION", version);
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symlinks. The base gets a
     * trailing separator before the prefix test, so a sibling such as "Downloads2" does not pass
     * for "Downloads". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = (folder != null ? folder : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the first exception is shown. A null or empty list does nothing.
     */
    public void handleNetworkFailureList(List<BaseException> exceptions, Throwable throwable) {
        if (exceptions == null || exceptions.isEmpty()) {
            return;
        }
        handleNetworkFailure(exceptions.get(0), throwable);
    }

    /**
     * Posts to the main looper so it can be called from any thread. Codes below
     * NETWORK_STATUS_EEROR are client-side errors, the next 1000 codes share one status text, and
     * higher codes show the server's message.
     */
    public void handleNetworkFailure(BaseException baseException, Throwable throwable) {
        new Handler(Looper.getMainLooper()).post(() -> {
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
                if (baseException != null && baseException.message != null) {
                    ToastUtils.showShort(baseException.message);

                    // These two codes also leave the teacher role through
                    // SelectRoleActivity.QuitFromTeacher after the toast.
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
     * Login variant. It runs on the calling thread, has no download branch and no logout, and
     * swaps one server message for another string resource.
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
                // The message is compared with a localised string resource, so whether it matches
                // depends on the current language.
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
     * Cancels pending requests on the async client only, and true lets running ones be
     * interrupted. Requests on the sync client are not affected.
     */
    public void cancelAllRequest() {
        asyncHttpClient.cancelAllRequests(true);
    }

    /**
     * Builds fresh params for each request. customConfigId is the value from construction, while
     * the token is read from TeacherManager now. Each is added only when non-null, so a token
     * saved after login is used by the next request.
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

    /**
     * Prepends the base URL as read on each call. The paths in this class have no leading slash
     * and are appended directly.
     */
    private String fullUrl(String url) {
        return GlobalSettingManager.GetBaseUrl(context) + url;
    }

    /**
     * Same for the web base used by getStudentStatUrl.
     */
    private String fullWebUrl(String url) {
        return GlobalSettingManager.GetWebUrl(context) + url;
    }
}
