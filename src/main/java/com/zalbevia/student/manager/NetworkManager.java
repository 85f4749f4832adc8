package com.zalbevia.student.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.vip.VIPPayActivity;
import com.zalbevia.student.compose.data.audioplayer.AudioItem;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.network.AsyncHttpClientWrapper;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.BatchDownloadRequestListener;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.NetworkError;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.pk.PKPromptDialogManager;
import com.zalbevia.student.response.AliPayPrecreateResponse;
import com.zalbevia.student.response.AliyunRecognizeTokenResponse;
import com.zalbevia.student.response.AppModuleConfigResponse;
import com.zalbevia.student.response.AppNoticeResponse;
import com.zalbevia.student.response.AsrAuthorityResponse;
import com.zalbevia.student.response.AuthorityResponse;
import com.zalbevia.student.response.BadgeListResponse;
import com.zalbevia.student.response.BattleFinishedBriefResponse;
import com.zalbevia.student.response.BattleFinishedListResponse;
import com.zalbevia.student.response.BattleFinishedResponse;
import com.zalbevia.student.response.BookDetailResponse;
import com.zalbevia.student.response.BookHomeResponse;
import com.zalbevia.student.response.BookHotSearchResponse;
import com.zalbevia.student.response.BookListResponse;
import com.zalbevia.student.response.BookMoErDuoInfoResponse;
import com.zalbevia.student.response.BookRackResponse;
import com.zalbevia.student.response.BookSearchResponse;
import com.zalbevia.student.response.BookSectionDetailResponse;
import com.zalbevia.student.response.BookSectionListResponse;
import com.zalbevia.student.response.ChangeLogListResponse;
import com.zalbevia.student.response.ChangelogDetailResponse;
import com.zalbevia.student.response.CheckinInfoResponse;
import com.zalbevia.student.response.CheckinResponse;
import com.zalbevia.student.response.ChivoxErrorCodeMapResponse;
import com.zalbevia.student.response.ClassInfoResponse;
import com.zalbevia.student.response.ClassListResponse;
import com.zalbevia.student.response.ClassroomDetailResponse;
import com.zalbevia.student.response.ClassroomEntranceInfoResponse;
import com.zalbevia.student.response.ClassroomListResponse;
import com.zalbevia.student.response.ClassroomQuizDetailResponse;
import com.zalbevia.student.response.ClassroomVideoPlayInfoResponse;
import com.zalbevia.student.response.ClsAuthorityResponse;
import com.zalbevia.student.response.CommodityListResponse;
import com.zalbevia.student.response.CommunicationRoomDetailResponse;
import com.zalbevia.student.response.CoursePlanEntranceResponse;
import com.zalbevia.student.response.CourseplanClassInfoResponse;
import com.zalbevia.student.response.CreditConfigResponse;
import com.zalbevia.student.response.CreditLogResponse;
import com.zalbevia.student.response.CreditMallHomeResponse;
import com.zalbevia.student.response.CreditResponse;
import com.zalbevia.student.response.DouyinShareResponse;
import com.zalbevia.student.response.EntityCreateResponse;
import com.zalbevia.student.response.EntranceResponse;
import com.zalbevia.student.response.EvalCreateResponse;
import com.zalbevia.student.response.EvalFinishResponse;
import com.zalbevia.student.response.EvalIndexResponse;
import com.zalbevia.student.response.EvalInfoResponse;
import com.zalbevia.student.response.EvalListResponse;
import com.zalbevia.student.response.EvalNextResponse;
import com.zalbevia.student.response.EvalStartResponse;
import com.zalbevia.student.response.EvalTopicsResponse;
import com.zalbevia.student.response.EventDetailResponse;
import com.zalbevia.student.response.EventListResponse;
import com.zalbevia.student.response.EventStepDetailResponse;
import com.zalbevia.student.response.EventStudentTaskListResponse;
import com.zalbevia.student.response.GetVIPPriceListResponse;
import com.zalbevia.student.response.HomepageImageResponse;
import com.zalbevia.student.response.HwDetailResponse;
import com.zalbevia.student.response.HwInfoResponse;
import com.zalbevia.student.response.HwTypeResponse;
import com.zalbevia.student.response.IMLoginInfoResponse;
import com.zalbevia.student.response.IdResponse;
import com.zalbevia.student.response.IflyErrorCodeMapResponse;
import com.zalbevia.student.response.LiveHistoryResponse;
import com.zalbevia.student.response.LiveHomeResponse;
import com.zalbevia.student.response.LiveroomDetailResponse;
import com.zalbevia.student.response.LiveroomListResponse;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.student.response.MessageCountResponse;
import com.zalbevia.student.response.MessageListResponse;
import com.zalbevia.student.response.MoErDuoPlayerListResponse;
import com.zalbevia.student.response.MyMedalListResponse;
import com.zalbevia.student.response.NewBookHomeResponse;
import com.zalbevia.student.response.NewsListResponse;
import com.zalbevia.student.response.NoticeHomeResponse;
import com.zalbevia.student.response.OrderCreateResponse;
import com.zalbevia.student.response.OrderFinishListResponse;
import com.zalbevia.student.response.OrgNoticeListResponse;
import com.zalbevia.student.response.OuterNetInfoRepsonse;
import com.zalbevia.student.response.PKEntranceResponce;
import com.zalbevia.student.response.PKHomeResponse;
import com.zalbevia.student.response.PKMatchResponse;
import com.zalbevia.student.response.PKRankListResponse;
import com.zalbevia.student.response.PKStartResponse;
import com.zalbevia.student.response.PKTutorialFinishResponse;
import com.zalbevia.student.response.PortraitUploadResponse;
import com.zalbevia.student.response.QCEvalAuthorityResponse;
import com.zalbevia.student.response.RNUpdateResponse;
import com.zalbevia.student.response.RankingListResponse;
import com.zalbevia.student.response.SeasonListResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.ShowListResponse;
import com.zalbevia.student.response.StudentClassHomeResponse;
import com.zalbevia.student.response.StudentCourseEntranceResponse;
import com.zalbevia.student.response.StudentCreditResponse;
import com.zalbevia.student.response.StudentDiscoverResponse;
import com.zalbevia.student.response.StudentHwResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.StudentInventoryEntranceResponse;
import com.zalbevia.student.response.StudentInventoryResponse;
import com.zalbevia.student.response.StudentLessonInfoResponse;
import com.zalbevia.student.response.StudentNeltsResponse;
import com.zalbevia.student.response.StudentNoticeUnreadCountResponse;
import com.zalbevia.student.response.StudentWeeklyReportListResponse;
import com.zalbevia.student.response.StudentYearReportResponse;
import com.zalbevia.student.response.TeacherListResponse;
import com.zalbevia.student.response.TencentCosFileNameListResponse;
import com.zalbevia.student.response.UpdateCheckResponse;
import com.zalbevia.student.response.UseItemResponse;
import com.zalbevia.student.response.VAppConfigResponse;
import com.zalbevia.student.response.VIPAgreementUrlResponse;
import com.zalbevia.student.response.VIPDocumentUrlResponse;
import com.zalbevia.student.response.VideoResolutionMapResponse;
import com.zalbevia.student.response.WorkListResponse;
import com.zalbevia.student.response.WxPayPreCreateResponse;
import com.zalbevia.student.response.WxUserResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.AppDialog;
import com.zalbevia.student.response.vo.EvalQuestion;
import com.zalbevia.student.response.vo.EventTaskDetailResponse;
import com.zalbevia.student.response.vo.FinishAnswer;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.RNUpdateLog;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.WordKingAction;
import com.zalbevia.student.response.vo.interact_class.CommunicationSolution;
import com.zalbevia.student.response.vo.interact_class.TextReadQuizData;
import com.zalbevia.student.response.vo.interact_class.TextReadSolution;
import com.zalbevia.student.response.vo.interact_class.WordScore;
import com.zalbevia.student.response.vo.qb_question.structures.InputStringAnswer;
import com.zalbevia.student.response.vo.qb_question.structures.InputStringSingleBlankAnswer;
import com.zalbevia.student.response.vo.qb_question.structures.QBQuestionAnswer;
import com.zalbevia.student.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.student.response.vo.qb_question.structures.QuestionSelectionAnswer;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.LanguageSwitchUtil;
import com.zalbevia.student.utils.QBQuestionUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.util.UserUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, reached through getInstance. All requests share its three clients, so
 * a header set on one client applies to every later request sent through that client. The
 * constructor reads applicationId and customConfigId once, so the instance keeps those values for
 * its whole life.
 */
public class NetworkManager {

    /**
     * Log tag, used only by getDefaultParamsRoles when it logs which role's token it picked.
     */
    private final static String TAG = "NetworkManager";

    /**
     * Client used by most endpoint methods. It has 30-second connect and response timeouts, and
     * its studentId, version and device headers are fixed in the constructor. Accept-Language is
     * rewritten by getInstance and User-Agent is added by initUa.
     */
    private final AsyncHttpClient asyncHttpClient;

    /**
     * Blocking client: a request sent through it runs on the thread that starts it and returns
     * only when done. It is used by getCosFileNameListSync, downloadFileSync (and so by the batch
     * downloader), getOuterNetInfo, and by getClsAuthority or asrAuthority when async is false.
     * Unlike the other two clients, it never gets the 6tt-studentId header.
     */
    private final SyncHttpClient syncHttpClient;

    /**
     * Client for large transfers: the portrait upload, the answer-audio upload in
     * postQuestionAnswer, and both downloadFile forms. Its timeouts are ten times those of
     * asyncHttpClient.
     */
    private final AsyncHttpClient downloadHttpClient;

    /**
     * Application context from Utils.getApp(), passed by getInstance. It is handed to every
     * wrapper and used to read the base URL, preferences and system services, and to show dialogs
     * in the failure handlers.
     */
    private final Context context;
    /**
     * The single instance. It stays null until the first getInstance call and is assigned only
     * inside that method's class-level lock.
     */
    private static NetworkManager networkManager;

    List<StudentHomework> list;

    /**
     * Both values are read once in the constructor. customConfigId goes into every default
     * parameter set when it is non-null; applicationId is sent only by checkUpdate.
     */
    private final String applicationId, customConfigId;

    /**
     * Thread count of the fixed pool used by downloadFilesAsync. Each task there blocks its pool
     * thread for a whole synchronous download, so no more than 20 files of one batch download at
     * once.
     */
    private static final int NET_FIXED_POOL_SIZE = 20;


    /**
     * Builds the User-Agent string from the app's version name, the Android release, the device
     * maker and model, and the device's ANDROID_ID. For example, version 3.2.0, release 12, maker
     * M and model P1 give "ttlxapp/3.2.0 (Android; 12; device/M,P1; deviceId/<ANDROID_ID>)".
     */
    private String getUA() {
        // ANDROID_ID is read through the application's content resolver every time the string is
        // built; initUa builds it three times, once per client.
        String deviceId = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return "ttlxapp/" + GlobalSettingManager.GetVersionName() + " (Android; " + Build.VERSION.RELEASE + "; device/" + Build.MANUFACTURER + "," + Build.MODEL + "; deviceId/" + deviceId + ")";
    }

    /**
     * Private, so getInstance is the only way to get an instance. The three clients are built one
     * after another with the same version and device headers. They differ in timeouts and in
     * whether a student id header is added.
     */
    private NetworkManager(Context context) {
        this.context = context;
        // 异步请求
        asyncHttpClient = new AsyncHttpClient(getSchemeRegistry());
        // Timeouts are in milliseconds: 30 * 1000 = 30000, that is 30 seconds for connecting and
        // 30 seconds for waiting on the response.
        asyncHttpClient.setConnectTimeout(30 * 1000);
        asyncHttpClient.setResponseTimeout(30 * 1000);
        // The student id is looked up only here, at construction. If no student info is loaded
        // yet, neither async client gets a 6tt-studentId header, and nothing in this code adds one
        // later.
        StudentInfoResponse studentInfo = StudentManager.GetInstance(context).getStudentInfoResponse();
        if (studentInfo != null && studentInfo.student != null) {
            // The empty-string concatenation turns the numeric id into the String that addHeader
            // takes.
            asyncHttpClient.addHeader("6tt-studentId", "" + studentInfo.student.id);

        }
        // Version and device headers go on every request of this client, whichever endpoint sends
        // it.
        asyncHttpClient.addHeader("6tt-version", GlobalSettingManager.GetVersionName());
        asyncHttpClient.addHeader("6tt-device", "ANDROID");
        // 同步请求
        syncHttpClient = new SyncHttpClient(getSchemeRegistry());
        syncHttpClient.setConnectTimeout(30 * 1000);
        syncHttpClient.setResponseTimeout(30 * 1000);
        syncHttpClient.addHeader("6tt-version", GlobalSettingManager.GetVersionName());
        syncHttpClient.addHeader("6tt-device", "ANDROID");
        // 文件相关下载上传请求
        downloadHttpClient = new AsyncHttpClient(getSchemeRegistry());
        // 300 * 1000 = 300000 milliseconds, five minutes, so slow uploads and large downloads are
        // not cut off at 30 seconds.
        downloadHttpClient.setConnectTimeout(300 * 1000);
        downloadHttpClient.setResponseTimeout(300 * 1000);
        if (studentInfo != null && studentInfo.student != null) {
            downloadHttpClient.addHeader("6tt-studentId", "" + studentInfo.student.id);
        }
        downloadHttpClient.addHeader("6tt-version", GlobalSettingManager.GetVersionName());
        downloadHttpClient.addHeader("6tt-device", "ANDROID");
        // a client's requests run at once in one shared HttpContext, where the connection of one that has
        // just ended may stand: the two steps that would read it (the user token, proxy authentication,
        // neither used here) are left out, as they failed a request as if there were no network
        for (AsyncHttpClient client : new AsyncHttpClient[] {asyncHttpClient, syncHttpClient, downloadHttpClient}) {
            // The cast relies on the loopj client wrapping an Apache AbstractHttpClient; if it did
            // not, the constructor would throw ClassCastException and getInstance would fail.
            org.apache.http.impl.client.AbstractHttpClient http = (org.apache.http.impl.client.AbstractHttpClient) client.getHttpClient();
            http.setUserTokenHandler(httpContext -> null);
            http.removeRequestInterceptorByClass(org.apache.http.client.protocol.RequestProxyAuthentication.class);
        }
        // 基础参数
        this.applicationId = GlobalSettingManager.GetApplicationId();
        this.customConfigId = GlobalSettingManager.GetCustomConfigId(context);

    }

    /**
     * Not called by the constructor, so requests sent before the first initUa call carry no
     * User-Agent set by this class. Each client gets its own freshly built string.
     */
    public void initUa() {
        asyncHttpClient.addHeader("User-Agent", getUA());
        syncHttpClient.addHeader("User-Agent", getUA());
        downloadHttpClient.addHeader("User-Agent", getUA());
    }

    /**
     * Lazily creates the instance with double-checked locking on the class. Every call, including
     * those that find the instance already built, then sets Accept-Language on all three clients
     * from the current language choice. A language switch therefore reaches the next request sent
     * after any getInstance call.
     */
    public static NetworkManager getInstance() {
        // The first check skips the lock on every call after the instance exists.
        if (networkManager == null) {
            synchronized (NetworkManager.class) {
                // Checked again inside the lock, so two threads that both saw null still build
                // only one instance.
                if (networkManager == null) {
                    networkManager = new NetworkManager(Utils.getApp());
                }
            }
        }
        // Done outside the lock on purpose: it runs on every call, not only the first.
        networkManager.asyncHttpClient.addHeader("Accept-Language", LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()));
        networkManager.syncHttpClient.addHeader("Accept-Language", LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()));
        networkManager.downloadHttpClient.addHeader("Accept-Language", LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()));
        return networkManager;
    }

    /**
     * Each client gets its own registry: plain sockets on port 80 for http, and the library's
     * default SSL socket factory on port 443 for https.
     */
    private SchemeRegistry getSchemeRegistry() {
        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();

            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            return schemeRegistry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Exposes the shared client itself, so headers or settings changed through it apply to every
     * later request that goes through asyncHttpClient.
     */
    public AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    /**
     * GET student/homepage/image with only the default parameters. The response is parsed as
     * HomepageImageResponse and given to listener.
     */
    public void getHomepageImage(RequestListener<HomepageImageResponse> listener) {
        RequestParams params = getDefaultParams();
        // A new wrapper is made per request; it takes the shared client and context, and the
        // response class tells it what to build. Every endpoint method below follows this same
        // pattern.
        AsyncHttpClientWrapper<HomepageImageResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/homepage/image"), params, HomepageImageResponse.class, listener);
    }


    /**
     * GET student/app_notice with only the default parameters.
     */
    public void getAppNotice(RequestListener<AppNoticeResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<AppNoticeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/app_notice"), params, AppNoticeResponse.class, listener);
    }

    /**
     * POST of mobile, timestamp and captcha to the password-reset code path. The timestamp and
     * captcha belong to the image that getCaptchaUrl builds for that timestamp.
     * sendResetPasswordSmsCode reaches this method too.
     */
    public void sendSmsCodeForPassword(String mobile, String timestamp, String captcha,
                                       RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("timestamp", timestamp);
        params.put("captcha", captcha);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/info/password/reset/smscode/send"), params, BaseResponse.class, listener);
    }


    /**
     * POST to the fast_send form of the password-reset code path. It sends only the mobile, with
     * no timestamp or captcha.
     */
    public void sendSmsCodeForChangePassword(String mobile,
                                             RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/info/password/reset/smscode/fast_send"), params, BaseResponse.class, listener);
    }


    /**
     * Sends a login code with the captcha triple, like sendSmsCodeForPassword but to the
     * fast-login path. sendLoginSms calls it.
     */
    public void sendSmsCodeForFastLogin(String mobile, String timestamp, String captcha,
                                        RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("timestamp", timestamp);
        params.put("captcha", captcha);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/fast_login/smscode/send"), params, BaseResponse.class, listener);
    }

    /**
     * Captcha-checked code for the phone-binding login path; sendBindPhoneSms calls it.
     */
    public void sendSmsCodeForBandPhone(String mobile, String timestamp, String captcha,
                                        RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("timestamp", timestamp);
        params.put("captcha", captcha);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/wx_login/smscode/send"), params, BaseResponse.class, listener);

    }

    /**
     * Fast-login code request without a captcha; only the mobile is sent.
     */
    public void sendSmsCodeForSMSLogin(String mobile,
                                       RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/fast_login/smscode/fast_send"), params, BaseResponse.class, listener);
    }

    /**
     * Phone-binding code request without a captcha; only the mobile is sent.
     */
    public void sendSmsCodeForBindPhone(String mobile,
                                        RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/wx_login/smscode/fast_send"), params, BaseResponse.class, listener);

    }


    /**
     * POST of account and password to student/login; the reply is parsed as LoginResponse.
     * loginByPassword calls this method.
     */
    public void login(String account, String password, RequestListener<LoginResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("account", account);
        params.put("password", password);

        AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/login"), params, LoginResponse.class, listener);
    }

    /**
     * getDefaultParams has already put the stored customConfigId and token. The explicit
     * customConfigId put here replaces the stored value for that key, and studentToken is sent as
     * a separate field next to the default token.
     */
    public void logout(String customConfigId, String studentToken, RequestListener<LoginResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("customConfigId", customConfigId);
        params.put("studentToken", studentToken);
        AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/logout"), params, LoginResponse.class, listener);
    }

    /**
     * Fire-and-forget: the wrapper gets no listener, so the caller learns nothing of the outcome
     * from this method.
     */
    public void deleteStudent() {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/delete"), params, BaseResponse.class, null);
    }

    /**
     * POST of mobile and SMS code to student/fast_login; loginBySms calls it.
     */
    public void fastLogin(String mobile, String smsCode, RequestListener<LoginResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);

        AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/fast_login"), params, LoginResponse.class, listener);
    }


    /**
     * Sends the third-party login code. Unlike the other paths, this one starts with a slash, and
     * fullUrl appends it to the base URL exactly as written.
     */
    public void sendWxCodeForLogin(String code, RequestListener<WxUserResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("code", code);
        AsyncHttpClientWrapper<WxUserResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("/wx/3rd_login"), params, WxUserResponse.class, listener);
    }


    /**
     * Posts wxToken together with mobile and SMS code to the phone-binding login path; bindPhone
     * calls it.
     */
    public void weiXinLogin(String wxToken, String mobile, String smsCode, RequestListener<LoginResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("wxToken", wxToken);
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);

        AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/wx_login"), params, LoginResponse.class, listener);

    }


    /**
     * POST of mobile, password and SMS code to student/register. The ResponseCallback form of
     * register resolves to this overload.
     */
    public void register(String mobile, String password, String smsCode, RequestListener<LoginResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("smsCode", smsCode);

        AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/register"), params, LoginResponse.class, listener);
    }


    /**
     * POST of mobile, new password and SMS code. The ResponseCallback form of resetPassword
     * resolves to this overload.
     */
    public void resetPassword(String mobile, String newPassword, String smsCode,
                              RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("newPassword", newPassword);
        params.put("smsCode", smsCode);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/info/password/reset"), params, BaseResponse.class, listener);
    }

    /**
     * Asks the server whether the code matches the mobile, without logging in or changing anything
     * on this side.
     */
    public void checkSmsCode(String mobile, String smsCode,
                             RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/smscode/check"), params, BaseResponse.class, listener);
    }


    /**
     * GET student/info/v3 using the stored token from the default parameters.
     */
    public void getStudentInfo(RequestListener<StudentInfoResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<StudentInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/info/v3"), params, StudentInfoResponse.class, listener);
    }

    /**
     * GET of the saved player list for the given organisation id.
     */
    public void getMoErDuoPlayerList(int orgId, RequestListener<MoErDuoPlayerListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        AsyncHttpClientWrapper<MoErDuoPlayerListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/moerduo/player/list"), params, MoErDuoPlayerListResponse.class, listener);
    }

    /**
     * Same path as getMoErDuoPlayerList, but POST. The whole list is sent as playerList, with six
     * fields per item. A null or empty list still sends an empty JSON array, which the server
     * receives as the new list.
     */
    public void updateMoErDuoPlayerList(int orgId, List<AudioItem> playerList, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);

        JSONArray jsonArray = new JSONArray();
        if (playerList != null && playerList.size() > 0) {
            for (AudioItem item : playerList) {
                JSONObject jsonObject = new JSONObject();
                // The array put sits inside the try, so an item whose fields fail to go into JSON
                // is left out of the list instead of being sent half-filled.
                try {
                    jsonObject.put("bookId", item.getBookId());
                    jsonObject.put("title", item.getTitle());
                    jsonObject.put("parentTitle", item.getParentTitle());
                    jsonObject.put("coverUrl", item.getCoverUrl());
                    jsonObject.put("audioUrl", item.getAudioUrl());
                    jsonObject.put("lyricsUrl", item.getLyricsUrl());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        params.put("playerList", jsonArray);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/moerduo/player/list"), params, BaseResponse.class, listener);

    }

    /**
     * Same request as getStudentInfo, but the given token replaces the stored one put by
     * getDefaultParams. Info can then be fetched for a token that is not the stored one.
     */
    public void getStudentInfoWithToken(String token, RequestListener<StudentInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("token", token);
        AsyncHttpClientWrapper<StudentInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/info/v3"), params, StudentInfoResponse.class, listener);
    }

    /**
     * Each name is wrapped as an object with one field, for example ["a.mp3","b.jpg"] becomes
     * [{"fileName":"a.mp3"},{"fileName":"b.jpg"}]. A null or empty list sends no requestList field
     * at all.
     */
    public void getCosFileNameList(List<String> fileNameList, RequestListener<TencentCosFileNameListResponse> listener) {
        RequestParams params = getDefaultParams();
        //声明jsonArray 和 jsonObject
        if (!DataUtils.isListEmpty(fileNameList)) {
            JSONArray jsonArray = new JSONArray();
            for (String fileName : fileNameList) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // A failed put still leaves the object to be appended below, so the array
                    // keeps one entry per input name.
                    jsonObject.put("fileName", fileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            params.put("requestList", jsonArray);
        }
        AsyncHttpClientWrapper<TencentCosFileNameListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/cos/filename/encode/batch"), params, TencentCosFileNameListResponse.class, listener);
    }

    /**
     * Same body as getCosFileNameList, but through syncHttpClient. The calling thread waits for
     * the whole request, so this must run off the main thread, where Android forbids network I/O.
     */
    public void getCosFileNameListSync(List<String> fileNameList, RequestListener<TencentCosFileNameListResponse> listener) {
        RequestParams params = getDefaultParams();
        //声明jsonArray 和 jsonObject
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
            params.put("requestList", jsonArray);
        }
        AsyncHttpClientWrapper<TencentCosFileNameListResponse> wrapper = new AsyncHttpClientWrapper<>(syncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/cos/filename/encode/batch"), params, TencentCosFileNameListResponse.class, listener);
    }

    /**
     * Multipart upload of the image file through downloadHttpClient, so it gets the five-minute
     * timeout. If the file is missing, the exception is only printed and the request still goes
     * out without a file field.
     */
    public void updatePortrait(String filePath, RequestListener<PortraitUploadResponse> listener) {
        RequestParams params = getDefaultParams();
        try {
            params.put("file", new File(filePath), "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 文件上传时需要设置这个参数
        params.setForceMultipartEntityContentType(true);

        AsyncHttpClientWrapper<PortraitUploadResponse> wrapper = new AsyncHttpClientWrapper<>(downloadHttpClient, context);
        wrapper.startMultipartPostRequest(fullUrl("student/portrait/upload"), params, PortraitUploadResponse.class, listener);
    }

    /**
     * Each null argument is left out, so only the fields the caller gives are sent; for example, a
     * name alone posts just name plus the default parameters.
     */
    public void updateStudentInfo(String name, String alias, Byte sex, Long birthday, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        if (name != null) {
            params.put("name", name);
        }
        if (alias != null) {
            params.put("alias", alias);
        }
        if (sex != null) {
            params.put("sex", sex);
        }
        if (birthday != null) {
            params.put("birthday", birthday);
        }
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/info/update"), params, BaseResponse.class, listener);
    }

    /**
     * Same update path as updateStudentInfo, carrying only showMedalId.
     */
    public void updateStudentProtraitMedal(int medalId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("showMedalId", medalId);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/info/update"), params, BaseResponse.class, listener);
    }

    /**
     * POST of one boolean switch to student/config/update.
     */
    public void updateStudentConfig(boolean enableOtherStudentFinishHwNotice, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("enableOtherStudentFinishHwNotice", enableOtherStudentFinishHwNotice);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/config/update"), params, BaseResponse.class, listener);
    }

    /**
     * consumeCode is always sent. bookId is left out when null, and foreignBookId when null or
     * empty.
     */
    public void activateBook(Integer bookId, String consumeCode, String foreignBookId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        if (bookId != null) {
            params.put("bookId", bookId);
        }
        params.put("consumeCode", consumeCode);
        if (StringUtils.isNotEmpty(foreignBookId)) {
            params.put("foreignBookId", foreignBookId);
        }

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/book/consumecode/auth"), params, BaseResponse.class, listener);
    }


    /**
     * POST for temporary storage credentials with only the default parameters.
     */
    public void getStsAuthority(RequestListener<AuthorityResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<AuthorityResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/cos/sts_authority"), params, AuthorityResponse.class, listener);
    }

    /**
     * async picks the client: true sends through asyncHttpClient; false sends through
     * syncHttpClient, so the request runs on the calling thread.
     */
    public void getClsAuthority(boolean async, RequestListener<ClsAuthorityResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<ClsAuthorityResponse> wrapper = new AsyncHttpClientWrapper<>(async ? asyncHttpClient : syncHttpClient, context);
        wrapper.startGetRequest(fullUrl("custom/clsSts"), params, ClsAuthorityResponse.class, listener);
    }

    /**
     * GET of the v4 book home with only the default parameters.
     */
    public void getBookHomeV4(RequestListener<NewBookHomeResponse> listener) {
        RequestParams param = getDefaultParams();
        AsyncHttpClientWrapper<NewBookHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/home/v4"), param, NewBookHomeResponse.class, listener);
    }

    /**
     * GET student/course/entrance with only the default parameters.
     */
    public void getCourseEntrance(RequestListener<StudentCourseEntranceResponse> listener) {
        RequestParams param = getDefaultParams();
        AsyncHttpClientWrapper<StudentCourseEntranceResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/course/entrance"), param, StudentCourseEntranceResponse.class, listener);
    }

    /**
     * Paged GET: pageNumber and pageSize are sent as given, with no default values filled in here.
     */
    public void getCourseList(int pageNumber, int pageSize, RequestListener<BookSectionListResponse> listener) {
        RequestParams param = getDefaultParams();
        param.put("pageSize", pageSize);
        param.put("pageNumber", pageNumber);
        AsyncHttpClientWrapper<BookSectionListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/course/list"), param, BookSectionListResponse.class, listener);
    }

    /**
     * Paged GET of one class's books.
     */
    public void getClassBookList(long classId, int pageNumber, int pageSize,
                                 RequestListener<BookListResponse> listener) {
        RequestParams param = getDefaultParams();
        param.put("classId", classId);
        param.put("pageSize", pageSize);
        param.put("pageNumber", pageNumber);

        AsyncHttpClientWrapper<BookListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/class/book/list"), param, BookListResponse.class, listener);
    }

    /**
     * Paged GET of one class's explanation books; same fields as getClassBookList, different path.
     */
    public void getClassExplanationBookList(long classId, int pageNumber, int pageSize,
                                            RequestListener<BookListResponse> listener) {
        RequestParams param = getDefaultParams();
        param.put("classId", classId);
        param.put("pageSize", pageSize);
        param.put("pageNumber", pageNumber);

        AsyncHttpClientWrapper<BookListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/class/explanation/book/list"), param, BookListResponse.class, listener);
    }

    /**
     * The argument couserClassCourseId is sent under the name courseClassCourseId, and only when
     * it is non-null.
     */
    public void getMenuBookList(long menuId, Long couserClassCourseId, int pageNumber, int pageSize,
                                RequestListener<BookListResponse> listener) {

        RequestParams param = getDefaultParams();
        param.put("menuId", menuId);
        if (couserClassCourseId != null) {
            param.put("courseClassCourseId", couserClassCourseId);
        }
        param.put("pageSize", pageSize);
        param.put("pageNumber", pageNumber);
        AsyncHttpClientWrapper<BookListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/menu"), param, BookListResponse.class, listener);

    }

    /**
     * The primitive hasTopic is boxed, so it is always sent; both course ids are passed as null,
     * so they are left out.
     */
    public void getBookDetail(int bookId, boolean hasTopic, RequestListener<BookDetailResponse> listener) {
        getBookDetail(bookId, hasTopic, null, null, listener);
    }

    /**
     * hasTopic and both course ids are each left out when null; bookId is always sent.
     */
    public void getBookDetail(int bookId, Boolean hasTopic, Long courseClassCourseId, Long bookSectionMenuBookRelId, RequestListener<BookDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("bookId", bookId);
        if (hasTopic != null) {
            params.put("hasTopic", hasTopic);
        }
        if (courseClassCourseId != null) {
            params.put("courseClassCourseId", courseClassCourseId);
        }
        if (bookSectionMenuBookRelId != null) {
            params.put("bookSectionMenuBookRelId", bookSectionMenuBookRelId);
        }
        AsyncHttpClientWrapper<BookDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/info"), params, BookDetailResponse.class, listener);
    }

    /**
     * GET of one player book by id.
     */
    public void getBookMoErDuoDetail(int id, RequestListener<BookMoErDuoInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        AsyncHttpClientWrapper<BookMoErDuoInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/train_ear_player/info"), params, BookMoErDuoInfoResponse.class, listener);
    }

    /**
     * GET of the hot search tags with only the default parameters.
     */
    public void getBookHotSearchTags(RequestListener<BookHotSearchResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<BookHotSearchResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/hot_search"), params, BookHotSearchResponse.class, listener);
    }

    /**
     * A negative bookSectionId means no section filter: -1 leaves the field out, while 0 is sent
     * as 0. The keyword, classSearch and paging are always sent.
     */
    public void searchBooksByKeyWord(String keyword, long bookSectionId, boolean classSearch, int pageNumber, int pageSize,
                                     RequestListener<BookSearchResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("keyword", keyword);
        if (bookSectionId >= 0) {
            params.put("bookSectionId", bookSectionId);
        }
        params.put("classSearch", classSearch);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<BookSearchResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/search"), params, BookSearchResponse.class, listener);
    }

    /**
     * courseClassCourseId is left out when null.
     */
    public void getBookSectionDetail(long id, Long courseClassCourseId, RequestListener<BookSectionDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        if (courseClassCourseId != null) {
            params.put("courseClassCourseId", courseClassCourseId);
        }
        AsyncHttpClientWrapper<BookSectionDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book_section/detail"), params, BookSectionDetailResponse.class, listener);
    }

    /**
     * GET student/class/list with only the default parameters.
     */
    public void getClassList(RequestListener<ClassListResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<ClassListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/class/list"), params, ClassListResponse.class, listener);

    }

    /**
     * Paged GET of the student's own medals.
     */
    public void getMyMedalList(int pageNumber, int pageSize, RequestListener<MyMedalListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<MyMedalListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/medal/mylist"), params, MyMedalListResponse.class, listener);

    }

    /**
     * topicId is sent only when above zero: 0 leaves it out, 5 sends 5. hwType and mode go as
     * bytes.
     */
    public void getHomeworkPreview(int lessonId, int topicId, byte hwType, byte mode, RequestListener<HwDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("lessonId", lessonId);
        if (topicId > 0) {
            params.put("topicId", topicId);
        }
        params.put("hwType", hwType);
        params.put("mode", mode);

        AsyncHttpClientWrapper<HwDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/lesson/info"), params, HwDetailResponse.class, listener);
    }

    /**
     * Same topicId rule as getHomeworkPreview: it is sent only when above zero.
     */
    public void getHomeworkTypeList(int lessonId, Integer topicId, RequestListener<HwTypeResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("lessonId", lessonId);
        if (topicId > 0) {
            params.put("topicId", topicId);
        }

        AsyncHttpClientWrapper<HwTypeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/lesson/hw/type_and_mode/list"), params, HwTypeResponse.class, listener);
    }

    /**
     * classId is left out when null; paging is always sent.
     */
    public void getUnfinishedHomeworkList(Integer classId, int pageNumber, int pageSize, RequestListener<StudentHwResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        if (classId != null) {
            params.put("classId", classId);
        }

        AsyncHttpClientWrapper<StudentHwResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/hw/unfinished/list"), params, StudentHwResponse.class, listener);
    }


    /**
     * Same fields as getUnfinishedHomeworkList, on the finished-homework path.
     */
    public void getFinishedHomeworkList(Integer classId, int pageNumber, int pageSize, RequestListener<StudentHwResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        if (classId != null) {
            params.put("classId", classId);
        }

        AsyncHttpClientWrapper<StudentHwResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/hw/finished/list"), params, StudentHwResponse.class, listener);
    }

    /**
     * studentHwId and selfStudentHwId are sent together, and only when studentHwId is non-null and
     * non-zero: with studentHwId 0, only classHwId and the defaults go out.
     */
    public void getStudentHwInfo(Long studentHwId, Long selfStudentHwId, Integer classHwId, RequestListener<HwInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        if (studentHwId != null && studentHwId != 0) {
            params.put("studentHwId", studentHwId);
            params.put("selfStudentHwId", selfStudentHwId);
        }
        params.put("classHwId", classHwId);

        AsyncHttpClientWrapper<HwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/hw/info"), params, HwInfoResponse.class, listener);
    }

    /**
     * Same parameter rule as getStudentHwInfo, on the brief path.
     */
    public void getStudentHwBrief(Long studentHwId, Long selfStudentHwId, Integer classHwId, RequestListener<HwInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        if (studentHwId != null && studentHwId != 0) {
            params.put("studentHwId", studentHwId);
            params.put("selfStudentHwId", selfStudentHwId);
        }
        params.put("classHwId", classHwId);

        AsyncHttpClientWrapper<HwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/hw/brief"), params, HwInfoResponse.class, listener);
    }

    /**
     * GET of the organisation's teacher list.
     */
    public void getTeacherList(RequestListener<TeacherListResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<TeacherListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/org/teacher/list"), params, TeacherListResponse.class, listener);
    }

    /**
     * GET of credentials for the oral evaluation service.
     */
    public void getQCEvalAuthority(RequestListener<QCEvalAuthorityResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<QCEvalAuthorityResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/qcloud_oral_eval/sts_authority"), params, QCEvalAuthorityResponse.class, listener);
    }

    /**
     * studentHwId is sent under the name id.
     */
    public void postHwToTeacher(Long studentHwId, Integer teacherId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", studentHwId);
        params.put("teacherId", teacherId);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/exercise/submit"), params, BaseResponse.class, listener);
    }

    /**
     * Uploads one answer as a multipart POST through downloadHttpClient, so a slow audio upload
     * gets the five-minute timeout. The student homework id and student eval id are each optional.
     * Scores and selections come from question.answer, fill-blank strings come from the question
     * itself, and the audio comes from a file or an already-uploaded media name.
     */
    public void postQuestionAnswer(Long studentHwId, Integer studentEvalId, int topicId, int questionId, int length,
                                   String answerPath, String mediaName, Question question,
                                   ProgressRequestListener<EntityCreateResponse> listener) {

        // question must be non-null, since it is dereferenced here; its answer may be null, which
        // skips all the answer fields below.
        Answer answer = question.answer;

        RequestParams params = getDefaultParams();

        if (studentHwId != null) {
            params.put("studentHwId", studentHwId);
        }

        if (studentEvalId != null) {
            params.put("studentEvalId", studentEvalId);
        }

        params.put("topicId", topicId);
        params.put("questionId", questionId);
        params.put("length", length);

        if (answer != null) {
            // 单字评分
            if (answer.wordScores != null && answer.wordScores.size() >= 0) {
                JSONArray wordScoresJson = new JSONArray();
                for (int i = 0, len = answer.wordScores.size(); i < len; ++i) {
                    try {
                        JSONObject wordScoreJson = new JSONObject();
                        wordScoreJson.put("word", answer.wordScores.get(i).word);
                        wordScoreJson.put("score", answer.wordScores.get(i).score);
                        wordScoresJson.put(wordScoreJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The word scores travel as one JSON text string, not as an array field; for
                // example, "cat" scored 80 gives [{"word":"cat","score":80}]. An entry whose put
                // fails is left out.
                params.put("wordScoresJson", wordScoresJson.toString());
            }

            // 语音识别分数
            if (answer.machineScore != null) {
                // Sent only when the answer carries a machine score.
                params.put("machineScore", answer.machineScore);
            }

            // 选择题的答案ID列表
            if (answer.selectionIdList != null && answer.selectionIdList.size() > 0) {
                // Sent only when at least one selection id exists.
                params.put("selectionIds", answer.selectionIdList);
            }
        }

        // 填空题
        if (question.type == 7) {
            // For type 7, the strings come from resolveFillBlankAnswerStrs on the question, not
            // from the answer object.
            params.put("fillStrs", question.resolveFillBlankAnswerStrs());
        }

        // A local audio path takes precedence: when answerPath is non-null, mediaName is not sent,
        // even if the file turns out to be missing and is left out of the request.
        if (answerPath != null) {
            try {
                params.put("audio", new File(answerPath), "audio/aac");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (mediaName != null) {
            params.put("mediaName", mediaName);
        }
        // 文件上传时需要设置这个参数
        params.setForceMultipartEntityContentType(true);
        // The five-minute client is used because this request carries the audio file.
        AsyncHttpClientWrapper<EntityCreateResponse> wrapper = new AsyncHttpClientWrapper<>(downloadHttpClient, context);
        wrapper.startMultipartPostRequest(fullUrl("student/hw/answer/upload"), params, EntityCreateResponse.class, listener);


    }

    /**
     * Completes a homework with one POST. studentHwId is always sent and suggestScore only when
     * non-null. totalStudyLength goes only when non-null and at least 0, so -1 is left out while 0
     * is sent. The answers are sent as a JSON array when the list is non-empty.
     */
    public void finishHomeworkV2(long hwId, Integer suggestScore, List<FinishAnswer> answers, Long totalStudyLength, RequestListener<CreditResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentHwId", hwId);
        if (suggestScore != null) {
            params.put("suggestScore", suggestScore);
        }
        if (null != totalStudyLength && totalStudyLength >= 0) {
            params.put("totalStudyLength", totalStudyLength);
        }
        if (answers != null && answers.size() > 0) {
            JSONArray answerArray = new JSONArray();
            // Each answer becomes one object. org.json drops a key whose value is null, so null
            // names or scores are simply absent. A JSONException drops only that answer, because
            // the array put is inside the try.
            for (FinishAnswer answer : answers) {
                try {
                    JSONObject answerItem = new JSONObject();
                    answerItem.put("questionId", answer.questionId);
                    answerItem.put("audioName", answer.audioName);
                    answerItem.put("videoName", answer.videoName);
                    answerItem.put("imageName", answer.imageName);
                    answerItem.put("coverName", answer.coverName);
                    answerItem.put("length", answer.length);
                    // The list fields selectionIds, fillStrs and textInputStrs are each added only
                    // when they hold at least one element; an empty list leaves the key out
                    // instead of sending [].
                    if (answer.selectionIds != null && answer.selectionIds.size() > 0) {
                        answerItem.put("selectionIds", new JSONArray(answer.selectionIds));
                    }
                    if (answer.fillStrs != null && answer.fillStrs.size() > 0) {
                        answerItem.put("fillStrs", new JSONArray(answer.fillStrs));
                    }
                    if (answer.textInputStrs != null && answer.textInputStrs.size() > 0) {
                        answerItem.put("textInputStrs", new JSONArray(answer.textInputStrs));
                    }
                    answerItem.put("trueOrFalseSelection", answer.trueOrFalseSelection);

                    answerItem.put("machineScore", answer.machineScore);
                    answerItem.put("suggestScore", answer.suggestScore);
                    answerItem.put("iflyScore", answer.iflyScore);
                    answerItem.put("wordScoresJson", answer.wordScoresJson);
                    answerItem.put("questionLength", answer.questionLength);
                    answerItem.put("evalType", answer.evalType);
                    answerItem.put("isSkipped", answer.isSkipped);
                    answerArray.put(answerItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With a null or empty list, no answers field is sent at all.
            params.put("answers", answerArray);
        }

        AsyncHttpClientWrapper<CreditResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/complete/v2"), params, CreditResponse.class, listener);
    }

    /**
     * Completes a question-bank homework on the same path as finishHomeworkV2. totalStudyLength is
     * primitive here, so it is always sent. Only questions that QBQuestionUtils reports finished
     * are sent, and a finished question with sub-questions is replaced by those sub-questions.
     */
    public void finishQBHomeworkV2(long hwId, Integer suggestScore, List<QBQuestion> answers, long totalStudyLength,
                                   RequestListener<CreditResponse> listener) {

        RequestParams params = getDefaultParams();
        params.put("studentHwId", hwId);
        if (suggestScore != null) {
            params.put("suggestScore", suggestScore);
        }
        params.put("totalStudyLength", totalStudyLength);
        {
            JSONArray array = new JSONArray();
            // Flattening: a finished composite Q with sub-questions S1 and S2, plus a finished
            // plain P, gives [S1, S2, P]. The sub-questions are taken as they are, without their
            // own finished check.
            List<QBQuestion> finishedQuestions = new ArrayList<>();
            for (QBQuestion q : answers) {
                if (QBQuestionUtils.isQuestionFinished(q)) {
                    List<QBQuestion> subQuestions = q.getSubQuestions();
                    if (!DataUtils.isListEmpty(subQuestions)) {
                        finishedQuestions.addAll(subQuestions);
                    } else {
                        finishedQuestions.add(q);
                    }
                }
            }

            for (QBQuestion q : finishedQuestions) {
                JSONObject answerItem = new JSONObject();
                // qbAnswerItem is put into answerItem before it is filled. The JSONObject keeps
                // that same object, so the selection or blank answers added to it later still
                // appear in the output.
                JSONObject qbAnswerItem = new JSONObject();
                try {
                    answerItem.put("questionBankQuestionId", q.getId());
                    answerItem.put("qbAnswer", qbAnswerItem);
                    List<QBStudentAnswer> sas = q.getStudentAnswers();
                    // Each question sent must have at least one student answer; only the first one
                    // is read.
                    QBQuestionAnswer qbQuestionAnswer = sas.get(0).qbAnswer;
                    QuestionSelectionAnswer selectionAnswer = qbQuestionAnswer.getSelectionAnswer();
                    InputStringAnswer inputStringAnswer = qbQuestionAnswer.getInputStringAnswer();
                    // A selection answer wins; the input-string answer is used only when there is
                    // no selection answer. With neither, qbAnswer stays an empty object.
                    if (selectionAnswer != null) {
                        JSONObject saj = new JSONObject();
                        saj.put("ids", new JSONArray(selectionAnswer.getIds()));
                        qbAnswerItem.put("selectionAnswer", saj);
                    } else if (inputStringAnswer != null) {
                        JSONObject se = new JSONObject();
                        List<InputStringSingleBlankAnswer> strings = inputStringAnswer.getBlanks();
                        JSONArray sse = new JSONArray();
                        // Blanks keep their order; for example, blanks "am" and "is" give
                        // {"blanks":[{"string":"am"},{"string":"is"}]}.
                        for (int i = 0; i < strings.size(); i++) {
                            JSONObject sl = new JSONObject();
                            String str = strings.get(i).getString();
                            sl.put("string", str);
                            sse.put(sl);
                        }
                        se.put("blanks", sse);
                        qbAnswerItem.put("inputStringAnswer", se);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so an item is appended even if building its answer threw
                // halfway, and every flattened question gets one entry.
                array.put(answerItem);
            }
            params.put("answers", array);
        }
        AsyncHttpClientWrapper<CreditResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/complete/v2"), params, CreditResponse.class, listener);

    }


    /**
     * Both id lists are wrapped as JSON arrays, and the request goes to the exercise-create path.
     */
    public void createExercise(Integer bookId, Integer hwType, List<Integer> questionIds, List<Integer> topicIds, RequestListener<EntityCreateResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("questionIds", new JSONArray(questionIds));
        params.put("topicIds", new JSONArray(topicIds));
        params.put("bookId", bookId);
        params.put("hwType", hwType);
        AsyncHttpClientWrapper<EntityCreateResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/exercise/create"), params, EntityCreateResponse.class, listener);

    }

    /**
     * Same create path as createExercise, but it sends question-bank ids, lessonId and hwMode
     * instead of question and topic ids.
     */
    public void createQBExercise(Integer bookId, Integer lessonId, Integer hwType, Integer hwMode, List<Long> qbQuestionIds, RequestListener<EntityCreateResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("qbQuestionIds", new JSONArray(qbQuestionIds));
        params.put("hwMode", hwMode);
        params.put("bookId", bookId);
        params.put("lessonId", lessonId);
        params.put("hwType", hwType);
        AsyncHttpClientWrapper<EntityCreateResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/exercise/create"), params, EntityCreateResponse.class, listener);

    }

    /**
     * Paged GET of exercises filtered by category; the boxed arguments are passed as they are.
     */
    public void getExerciseList(Integer pageNumber, Integer pageSize, Byte category, RequestListener<StudentHwResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        params.put("category", category);

        AsyncHttpClientWrapper<StudentHwResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/hw/exercise/list"), params, StudentHwResponse.class, listener);
    }

    /**
     * POST of the ids to delete, as a JSON array under ids.
     */
    public void deleteExercise(List<Long> homeworkIdList, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("ids", new JSONArray(homeworkIdList));
        asyncHttpClient.addHeader("6tt-homeworkIdList", DataUtils.Obj2JsonStr(homeworkIdList));
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/exercise/delete"), params, BaseResponse.class, listener);
    }


    /**
     * GET student/badge/list with only the default parameters.
     */
    public void getBudgeList(RequestListener<BadgeListResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<BadgeListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/badge/list"), params, BadgeListResponse.class, listener);

    }

    /**
     * GET of the discover home with only the default parameters.
     */
    public void getDiscoveryHome(RequestListener<StudentDiscoverResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<StudentDiscoverResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/discover/home"), params, StudentDiscoverResponse.class, listener);
    }

    /**
     * GET student/eval/entrance with only the default parameters.
     */
    public void getNeltsInfo(RequestListener<StudentNeltsResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<StudentNeltsResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/eval/entrance"), params, StudentNeltsResponse.class, listener);
    }

    /**
     * GET of the year report entrance with only the default parameters.
     */
    public void getYearReportInfo(RequestListener<StudentYearReportResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<StudentYearReportResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/year_report/entrance"), params, StudentYearReportResponse.class, listener);
    }

    /**
     * Same request as getYearReportInfo, on the path with an extra year segment.
     */
    public void getYearReportInfoOf2019(RequestListener<StudentYearReportResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<StudentYearReportResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/year_report/entrance/2019"), params, StudentYearReportResponse.class, listener);
    }

    /**
     * RN热更新
     */
    public void checkRNUpdate(String currentPatchVersion, String appCode, String appVersion, RequestListener<RNUpdateResponse> listener) {
        // If a custom bundle URL is stored in preferences, the server is skipped. A response
        // marked as a forced update to that URL, with version "0.0.0", is built here and given to
        // listener at once on the calling thread, so listener must be non-null.
        String customUrl = DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "CUSTOM_RN_BUNDLE_URL");
        if (StringUtils.isNotBlank(customUrl)) {
            RNUpdateResponse response = new RNUpdateResponse();
            response.hasUpdate = true;
            response.forceUpdate = true;
            RNUpdateLog log = new RNUpdateLog();
            log.desc = "自定义RN-Bundle";
            log.url = customUrl;
            log.version = "0.0.0";
            response.rnUpdateLog = log;
            listener.onSuccess(response);
            return;
        }
        RequestParams params = getDefaultParams();
        params.put("minVersion", currentPatchVersion);
        params.put("appCode", appCode);
        // An empty or null appVersion is sent as "0.0.0".
        params.put("appVersion", StringUtils.isEmpty(appVersion) ? "0.0.0" : appVersion);
        AsyncHttpClientWrapper<RNUpdateResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/rn/update/check"), params, RNUpdateResponse.class, listener);
    }


    /**
     * Downloads through the five-minute client, with checkFileExiste set to true.
     */
    public void downloadFile(String fileUrl, String savePath, boolean forceReload, DownloadListener listener) {
        AsyncHttpClientWrapper<File> wrapper = new AsyncHttpClientWrapper<File>(downloadHttpClient, context);
        wrapper.startDownloadRequest(fileUrl, savePath, forceReload, true, listener);
    }

    /**
     * Same as the four-argument form, but the caller chooses checkFileExiste.
     */
    public void downloadFile(String fileUrl, String savePath, boolean forceReload, boolean checkFileExiste, DownloadListener listener) {
        AsyncHttpClientWrapper<File> wrapper = new AsyncHttpClientWrapper<File>(downloadHttpClient, context);
        wrapper.startDownloadRequest(fileUrl, savePath, forceReload, checkFileExiste, listener);
    }

    /**
     * Runs the download on the calling thread through syncHttpClient, so it has that client's
     * 30-second timeouts, not the five-minute ones of downloadFile. downloadFilesAsync relies on
     * it blocking.
     */
    public void downloadFileSync(String fileUrl, String savePath, boolean forceReload, DownloadListener listener) {
        AsyncHttpClientWrapper<File> wrapper = new AsyncHttpClientWrapper<File>(syncHttpClient, context);
        wrapper.startDownloadRequest(fileUrl, savePath, forceReload, true, listener);
    }

    /**
     * Downloads every URL, each to GetDownloadSavePath(url), and calls listener.onFinish once on
     * the main thread after all of them have ended. The result is true only if none failed, and
     * the failures list comes with it. Setup runs on the single pool; each URL gets a fixed-pool
     * task that blocks on downloadFileSync and releases one semaphore permit when done. A second
     * single-pool task then takes one permit per URL before reporting. An empty list reports
     * onFinish(true, []) straight away.
     */
    public void downloadFilesAsync(final List<String> urlList, final boolean forceReload, final BatchDownloadRequestListener listener) {
        // Main-looper handler; every progress and finish callback is posted through it, so
        // listener code runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // One-element array, because the anonymous listeners can only capture effectively final
        // locals but must set this flag.
        final boolean[] hasErr = {false};
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                // Synchronized because failures are added from several pool threads at once.
                final List<BaseException> exceptions = Collections.synchronizedList(new ArrayList<BaseException>());
                final List<Float> progresses = Collections.synchronizedList(new ArrayList<Float>());
                // Starts with no permits; every finished download, successful or not, releases
                // one, so the waiter can count completions.
                final Semaphore semaphore = new Semaphore(0);
                progresses.clear();
                exceptions.clear();
                // Fixed before any download starts; the waiter takes exactly this many permits.
                final int totalRequestCount = urlList.size();
                // Latest progress per URL index, written from pool threads and summed by
                // updateAsyncDownloadProgress.
                final ConcurrentHashMap<Integer, Float> progressMap = new ConcurrentHashMap<>();
                // Time of the last progress dispatch, shared by all downloads to throttle
                // callbacks.
                final AtomicLong lastDisaptchTime = new AtomicLong(0);
                for (final String url : urlList) {
                    // The index is the list size before the add, so URLs get 0, 1, 2 and so on.
                    // This is unique because the loop runs on one thread.
                    final int index = progresses.size();
                    progresses.add(0f);
                    progressMap.put(index, 0f);
                    Runnable runnable;
                    // At most NET_FIXED_POOL_SIZE of these tasks run at once; the others wait in
                    // the pool's queue.
                    ThreadUtils.getFixedPool(NET_FIXED_POOL_SIZE).execute(runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Blocks this pool thread until the file is done or has failed.
                            downloadFileSync(url, GlobalSettingManager.GetDownloadSavePath(url), forceReload, new DownloadListener() {
                                @Override
                                public void onSuccess(File file) {
                                    // Success only releases a permit; nothing is added to the
                                    // exception list.
                                    semaphore.release();
                                }

                                @Override
                                public void onFailure(BaseException error, Throwable e) {
                                    // The flag is set and the error is kept before the permit is
                                    // released, so the waiter sees them when it finishes.
                                    hasErr[0] = true;
                                    exceptions.add(error);
                                    semaphore.release();
                                }

                                @Override
                                public void onProgress(float progress) {
                                    // Stored on every event, even throttled ones, so the next
                                    // dispatched average uses the newest values.
                                    progressMap.put(index, progress);
                                    // 限制进度回调频率
                                    if (System.currentTimeMillis() - lastDisaptchTime.get() > 16) {
                                        updateAsyncDownloadProgress(progressMap, urlList.size(), handler, listener);
                                        lastDisaptchTime.set(System.currentTimeMillis());
                                    }
                                }
                            });

                        }
                    });
                }
                // Queued on the single pool behind the task running this code, so it starts only
                // after every URL has been handed to the fixed pool.
                ThreadUtils.getSinglePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // One permit per URL, taken in any order.
                        for (int i = 0; i < totalRequestCount; i++) {
                            try {
                                semaphore.acquire();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The final result is posted to the main thread, and only after all
                        // permits are taken, so onFinish fires after the last download has ended.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFinish(!hasErr[0], exceptions);
                                }
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * Averages progress over all downloads: the sum of every stored value divided by the total
     * count. For example, three files at 1.0, 0.5 and 0 give 1.5 / 3 = 0.5. Files that have
     * reported nothing yet count as 0.
     */
    private void updateAsyncDownloadProgress(ConcurrentHashMap<Integer, Float> progressMap, final float totalRequestCount, Handler handler, final BatchDownloadRequestListener listener) {
        float sum = 0f;
        for (Float i : progressMap.values()) {
            sum = sum + i;
        }
        // Copied into a final local so the lambda posted below can use it.
        final float finalSum = sum;
        handler.post(() -> {
                    if (listener != null) {
                        float progress = finalSum / totalRequestCount;
                        // Anything onProgress throws is caught and dropped here, so it does not
                        // propagate into the main looper.
                        try {
                            listener.onProgress(progress);
                        } catch (Exception e) {
                        }
                    }
                }
        );


    }

    /**
     * Builds the captcha image URL with no request. It signs a map holding only the timestamp
     * using DataUtils.getRequestSignature and appends both as query fields; timestamp 123 gives
     * "<base>student/captcha?timestamp=123&sign=<signature>". The same timestamp is then sent with
     * the captcha in the SMS code requests.
     */
    public String getCaptchaUrl(long timestamp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp + "");
        String sign = DataUtils.getRequestSignature(params, "YOUR_REQUEST_SIGN_KEY");
        return fullUrl("student/captcha") + "?timestamp=" + timestamp + "&sign=" + sign;
    }

    /**
     * GET of one speech engine's error-code map with only the default parameters.
     */
    public void getIflyErrorMap(RequestListener<IflyErrorCodeMapResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<IflyErrorCodeMapResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/ifly/error_code_map"), params, IflyErrorCodeMapResponse.class, listener);
    }

    /**
     * GET of the other speech engine's error-code map with only the default parameters.
     */
    public void getChivoxErrorMap(RequestListener<ChivoxErrorCodeMapResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<ChivoxErrorCodeMapResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/chivox/error_code_map"), params, ChivoxErrorCodeMapResponse.class, listener);
    }

    /**
     * POST of the homework's share info, with infoConfirmShare always false.
     */
    public void getHwShareInfo(long studentHwId, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentHwId", studentHwId);
        params.put("infoConfirmShare", false);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/share/info"), params, ShareInfoResponse.class, listener);

    }

    /**
     * Confirms the share on a separate path, with notifyConfirmShare always true.
     */
    public void getHwShareConfirm(long studentHwId, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentHwId", studentHwId);
        params.put("notifyConfirmShare", true);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/share/confirm"), params, ShareInfoResponse.class, listener);

    }

    /**
     * GET of the advertisement share info for one page type; getShareInfo calls it.
     */
    public void getAdShareInfo(byte type, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("sharePageType", type);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/advertisement/share/info"), params, ShareInfoResponse.class, listener);

    }

    /**
     * POST of the homework id to a share-info path for a second share target.
     */
    public void getDouyinShareInfo(long studentHwId, RequestListener<DouyinShareResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentHwId", studentHwId);
        AsyncHttpClientWrapper<DouyinShareResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/share/info/douyin"), params, DouyinShareResponse.class, listener);
    }


    /**
     * topicId is sent only when above zero, as in getHomeworkPreview; the lessionId argument is
     * sent as lessonId.
     */
    public void getBookShareInfo(int lessionId, int topicId, int mode, int hwType, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("lessonId", lessionId);
        if (topicId > 0) {
            params.put("topicId", topicId);
        }
        params.put("hwType", hwType);
        params.put("mode", mode);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/lesson/share/info"), params, ShareInfoResponse.class, listener);

    }

    /**
     * GET of one battle's share info by id.
     */
    public void getBattleShareInfo(long id, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/battle/share/info"), params, ShareInfoResponse.class, listener);

    }

    /**
     * GET of one season brief's share info by seasonId.
     */
    public void getSeasonShareInfo(long seasonId, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("seasonId", seasonId);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/battle/season_brief/share/info"), params, ShareInfoResponse.class, listener);

    }

    /**
     * POST of an invitation code to the course-plan join path; the reply is a ClassInfoResponse.
     */
    public void joinClass(String invitationCode, RequestListener<ClassInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("invitationCode", invitationCode);

        AsyncHttpClientWrapper<ClassInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("courseplan/student/class/join"), params, ClassInfoResponse.class, listener);
    }

    /**
     * Paged GET of organisation announcements.
     */
    public void getOrgAnnouncementList(int pageNumber, int pageSize, RequestListener<OrgNoticeListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<OrgNoticeListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/org/announcement/list"), params, OrgNoticeListResponse.class, listener);
    }

    /**
     * GET of the credit mall home page URL.
     */
    public void getCreditMallHomePageUrl(RequestListener<CreditMallHomeResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<CreditMallHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/creditmall/homepage"), params, CreditMallHomeResponse.class, listener);
    }

    /**
     * GET of the check-in state, v2 path.
     */
    public void getCheckinInfo(RequestListener<CheckinInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<CheckinInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/checkin/info/v2"), params, CheckinInfoResponse.class, listener);
    }

    /**
     * POST that checks the student in, v2 path.
     */
    public void checkin(RequestListener<CheckinResponse> listener) {
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<CheckinResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/checkin/v2"), params, CheckinResponse.class, listener);
    }

    /**
     * Sends the installed versionCode and the applicationId captured at construction; the reply
     * says whether a newer APK exists, and downloadUpdateApk takes it.
     */
    public void checkUpdate(RequestListener<UpdateCheckResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("versionCode", GlobalSettingManager.GetVersionCode());
        params.put("applicationId", applicationId);

        AsyncHttpClientWrapper<UpdateCheckResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/android/update/check"), params, UpdateCheckResponse.class, listener);
    }

    /**
     * Paged GET of credit log entries.
     */
    public void getCreditList(int pageNumber, int pageSize, RequestListener<CreditLogResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<CreditLogResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/credit/log/list"), params, CreditLogResponse.class, listener);
    }

    /**
     * Paged GET of the show list; order goes as a byte.
     */
    public void getShowList(int pageNumber, int pageSize, byte order, RequestListener<ShowListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        params.put("order", order);

        AsyncHttpClientWrapper<ShowListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/hw/show/list"), params, ShowListResponse.class, listener);
    }

    /**
     * GET of a ranking; period, scope and order are sent as given.
     */
    public void getRankingList(int period, int scope, int order, RequestListener<RankingListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("period", period);
        params.put("scope", scope);
        params.put("order", order);

        AsyncHttpClientWrapper<RankingListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/ranking/list"), params, RankingListResponse.class, listener);
    }

    /**
     * GET of the evaluation home with only the default parameters.
     */
    public void getIndexEvaluation(RequestListener<EvalIndexResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<EvalIndexResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/eval/home"), params, EvalIndexResponse.class, listener);
    }

    /**
     * Paged GET of the evaluations under one evaluationId.
     */
    public void getEvalList(int pageNumber, int pageSize, int evaluationId, RequestListener<EvalListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        params.put("evaluationId", evaluationId);

        AsyncHttpClientWrapper<EvalListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/eval/list"), params, EvalListResponse.class, listener);
    }

    /**
     * Posts the evaluation id and the questions done so far to student/eval/next. A non-empty list
     * becomes objects with questionId, topicId and machineScore; an empty list goes through the
     * JSONArray constructor instead, giving [].
     */
    public void getEvalTopics(int evaluationId, List<EvalQuestion> evalQuestions, RequestListener<EvalTopicsResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("evaluationId", evaluationId);
        if (evalQuestions != null && evalQuestions.size() > 0) {
            JSONArray evalQuestionArray = new JSONArray();
            for (EvalQuestion evalQuestion : evalQuestions) {
                try {
                    JSONObject evalQuestionItem = new JSONObject();
                    evalQuestionItem.put("questionId", evalQuestion.questionId);
                    evalQuestionItem.put("topicId", evalQuestion.topicId);
                    evalQuestionItem.put("machineScore", evalQuestion.machineScore);
                    evalQuestionArray.put(evalQuestionItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("evalQuestions", evalQuestionArray);
        } else {
            params.put("evalQuestions", new JSONArray(evalQuestions));
        }


        AsyncHttpClientWrapper<EvalTopicsResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/eval/next"), params, EvalTopicsResponse.class, listener);
    }

    /**
     * Same evalQuestions encoding as getEvalTopics, sent to the create path.
     */
    public void createEval(int evaluationId, List<EvalQuestion> evalQuestions, RequestListener<EvalCreateResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("evaluationId", evaluationId);

        if (evalQuestions != null && evalQuestions.size() > 0) {
            JSONArray evalQuestionArray = new JSONArray();
            for (EvalQuestion evalQuestion : evalQuestions) {
                try {
                    JSONObject evalQuestionItem = new JSONObject();
                    evalQuestionItem.put("questionId", evalQuestion.questionId);
                    evalQuestionItem.put("topicId", evalQuestion.topicId);
                    evalQuestionItem.put("machineScore", evalQuestion.machineScore);
                    evalQuestionArray.put(evalQuestionItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("evalQuestions", evalQuestionArray);
        } else {
            params.put("evalQuestions", new JSONArray(evalQuestions));
        }

        AsyncHttpClientWrapper<EvalCreateResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/eval/create"), params, EvalCreateResponse.class, listener);
    }

    /**
     * The student evaluation id is sent as id.
     */
    public void finishEval(int studentEvaluationId, RequestListener<EvalFinishResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", studentEvaluationId);

        AsyncHttpClientWrapper<EvalFinishResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/eval/finish"), params, EvalFinishResponse.class, listener);
    }

    /**
     * POST of the student evaluation id, under studentEvalId, for share info.
     */
    public void getEvalShareInfo(int studentEvaluationId, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentEvalId", studentEvaluationId);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/eval/share/info"), params, ShareInfoResponse.class, listener);
    }

    /**
     * GET of one evaluation by id.
     */
    public void getEvalInfo(int id, RequestListener<EvalInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<EvalInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/eval/info"), params, EvalInfoResponse.class, listener);
    }

    /**
     * Starts an evaluation through the v2 create path, sending only its id.
     */
    public void evalStart(int id, RequestListener<EvalStartResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<EvalStartResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/eval/create/v2"), params, EvalStartResponse.class, listener);
    }

    /**
     * Posts answers to the v2 next path in the same shape as finishHomeworkV2, without imageName,
     * coverName, evalType or isSkipped. Null fields drop out, and a failing answer is left out of
     * the array.
     */
    public void evalNext(int studentEvaluationId, List<FinishAnswer> answers, RequestListener<EvalNextResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentEvaluationId", studentEvaluationId);
        if (answers != null && answers.size() > 0) {
            JSONArray answerArray = new JSONArray();
            for (FinishAnswer answer : answers) {
                try {
                    JSONObject answerItem = new JSONObject();
                    answerItem.put("questionId", answer.questionId);
                    answerItem.put("audioName", answer.audioName);
                    answerItem.put("videoName", answer.videoName);
                    answerItem.put("length", answer.length);
                    if (answer.selectionIds != null && answer.selectionIds.size() > 0) {
                        answerItem.put("selectionIds", new JSONArray(answer.selectionIds));
                    }
                    if (answer.fillStrs != null && answer.fillStrs.size() > 0) {
                        answerItem.put("fillStrs", new JSONArray(answer.fillStrs));
                    }
                    if (answer.textInputStrs != null && answer.textInputStrs.size() > 0) {
                        answerItem.put("textInputStrs", new JSONArray(answer.textInputStrs));
                    }
                    answerItem.put("trueOrFalseSelection", answer.trueOrFalseSelection);
                    answerItem.put("machineScore", answer.machineScore);
                    answerItem.put("suggestScore", answer.suggestScore);
                    answerItem.put("iflyScore", answer.iflyScore);
                    answerItem.put("wordScoresJson", answer.wordScoresJson);
                    answerItem.put("questionLength", answer.questionLength);
                    answerArray.put(answerItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("answers", answerArray);
        }
        AsyncHttpClientWrapper<EvalNextResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/eval/next/v2"), params, EvalNextResponse.class, listener);
    }

    /**
     * Paged GET of finished orders.
     */
    public void getOrderFinishList(int pageNumber, int pageSize, RequestListener<OrderFinishListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<OrderFinishListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/vip/order/finished/list"), params, OrderFinishListResponse.class, listener);
    }

    /**
     * Paged GET of change logs.
     */
    public void getChangelogList(int pageNumber, int pageSize, RequestListener<ChangeLogListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<ChangeLogListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/changelog/list"), params, ChangeLogListResponse.class, listener);
    }

    /**
     * GET of one change log by id.
     */
    public void getChangelogDetail(int id, RequestListener<ChangelogDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<ChangelogDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/changelog/detail"), params, ChangelogDetailResponse.class, listener);
    }

    /**
     * GET of the price list with only the default parameters.
     */
    public void getVIPPriceList(RequestListener<GetVIPPriceListResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<GetVIPPriceListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/vip/price/list"), params, GetVIPPriceListResponse.class, listener);
    }

    /**
     * POST that checks whether a purchase is allowed; the reply carries only the base response
     * fields.
     */
    public void checkVIPPurchase(RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/vip/purchase/check"), params, BaseResponse.class, listener);
    }

    /**
     * Creates an order for one price id; paymentType goes as a byte, and the OrderCreateResponse
     * carries the order that the pre-create calls take.
     */
    public void createOrder(int vipPriceId, byte paymentType, RequestListener<OrderCreateResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("vipPriceId", vipPriceId);
        params.put("paymentType", paymentType);

        AsyncHttpClientWrapper<OrderCreateResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/vip/order/create"), params, OrderCreateResponse.class, listener);
    }

    /**
     * POST of an order id to the first payment provider's pre-create path.
     */
    public void getAliPayPreCreateInfo(int id, RequestListener<AliPayPrecreateResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<AliPayPrecreateResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/payment/alipay/order/precreate"), params, AliPayPrecreateResponse.class, listener);
    }

    /**
     * POST of an order id to the second payment provider's pre-create path.
     */
    public void getWxPayPreCreateInfo(int id, RequestListener<WxPayPreCreateResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<WxPayPreCreateResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/payment/wxpay/order/precreate"), params, WxPayPreCreateResponse.class, listener);
    }

    /**
     * GET of the agreement URL with only the default parameters.
     */
    public void getVIPAgreementUrl(RequestListener<VIPAgreementUrlResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<VIPAgreementUrlResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/vip/agreement/url"), params, VIPAgreementUrlResponse.class, listener);
    }

    /**
     * GET of the document URL with only the default parameters.
     */
    public void getVIPDocumentUrl(RequestListener<VIPDocumentUrlResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<VIPDocumentUrlResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/vip/document/url"), params, VIPDocumentUrlResponse.class, listener);
    }

    /**
     * GET of the arena season list with only the default parameters.
     */
    public void getArenaSeasonList(RequestListener<SeasonListResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<SeasonListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/season/list"), params, SeasonListResponse.class, listener);
    }

    /**
     * Paged GET of one season's finished battles.
     */
    public void getBattleFinishedList(long seasonId, int pageNumber, int pageSize, RequestListener<BattleFinishedListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("seasonId", seasonId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<BattleFinishedListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/battle/finished/list"), params, BattleFinishedListResponse.class, listener);
    }

    /**
     * GET of one season's finished-battle summary.
     */
    public void getBattleFinishedBrief(long seasonId, RequestListener<BattleFinishedBriefResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("seasonId", seasonId);

        AsyncHttpClientWrapper<BattleFinishedBriefResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/battle/finished/brief"), params, BattleFinishedBriefResponse.class, listener);
    }

    /**
     * pageSize is fixed at 500 and no pageNumber is sent, so one request returns at most the first
     * 500 items.
     */
    public void getCommodityList(int category, int merchantId, int type, RequestListener<CommodityListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("category", category);
        params.put("merchantId", merchantId);
        params.put("pageSize", 500);
        params.put("type", type);

        AsyncHttpClientWrapper<CommodityListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/commodity/list"), params, CommodityListResponse.class, listener);
    }

    /**
     * POST of a commodity id and a count to exchange.
     */
    public void exchangeCommodity(int exchangedCommodityNums, int commodityId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("exchangedCommodityNums", exchangedCommodityNums);
        params.put("commodityId", commodityId);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/commodity/exchange"), params, BaseResponse.class, listener);
    }

    /**
     * GET of the inventory entrance with only the default parameters.
     */
    public void getInvetoryEntrance(RequestListener<StudentInventoryEntranceResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<StudentInventoryEntranceResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/item/inventory/entrance"), params, StudentInventoryEntranceResponse.class, listener);
    }

    /**
     * GET of inventory items of one category.
     */
    public void getInvetoryItemList(int category, RequestListener<StudentInventoryResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("category", category);

        AsyncHttpClientWrapper<StudentInventoryResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/item/inventory"), params, StudentInventoryResponse.class, listener);
    }

    /**
     * Uses one owned item, identified by studentItemId.
     */
    public void useArenaItem(long studentItemId, RequestListener<UseItemResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentItemId", studentItemId);

        AsyncHttpClientWrapper<UseItemResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/item/use"), params, UseItemResponse.class, listener);
    }

    /**
     * Uses itemNum items of one kind, sent as itemId and count.
     */
    public void useArenaItemBatch(long itemId, int itemNum, RequestListener<UseItemResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("itemId", itemId);
        params.put("count", itemNum);

        AsyncHttpClientWrapper<UseItemResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/item/use/batch"), params, UseItemResponse.class, listener);
    }

    /**
     * Equips one owned item by studentItemId.
     */
    public void equipArenaItem(long studentItemId, RequestListener<UseItemResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentItemId", studentItemId);

        AsyncHttpClientWrapper<UseItemResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/item/equip"), params, UseItemResponse.class, listener);
    }

    /**
     * Unequips one owned item by studentItemId.
     */
    public void unequipArenaItem(long studentItemId, RequestListener<UseItemResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("studentItemId", studentItemId);

        AsyncHttpClientWrapper<UseItemResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/item/unequip"), params, UseItemResponse.class, listener);
    }

    /**
     * GET of the credit record of one type; type goes as a byte.
     */
    public void getStudentCredit(byte type, RequestListener<StudentCreditResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("type", type);

        AsyncHttpClientWrapper<StudentCreditResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/record/credit"), params, StudentCreditResponse.class, listener);
    }

    /**
     * GET of chat-room login info with only the default parameters.
     */
    public void getIMLoginInfo(RequestListener<IMLoginInfoResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<IMLoginInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/chatroom/login/info"), params, IMLoginInfoResponse.class, listener);
    }

    /**
     * The room id is sent as id, for the live room's share info.
     */
    public void shareLiveRoom(int liveRoomId, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", liveRoomId);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/liveroom/share/info"), params, ShareInfoResponse.class, listener);
    }

    /**
     * Same id field as shareLiveRoom, but for the room's record.
     */
    public void shareRecord(int liveRoomId, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", liveRoomId);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/liveroom/record/share/info"), params, ShareInfoResponse.class, listener);
    }

    /**
     * GET of the live home with only the default parameters.
     */
    public void getLiveHome(RequestListener<LiveHomeResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<LiveHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/liveroom/home"), params, LiveHomeResponse.class, listener);
    }

    /**
     * POST of the room id to the heartbeat path; repeating it is up to the caller.
     */
    public void liveroomHeartBeat(int id, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/liveroom/heartbeat"), params, BaseResponse.class, listener);
    }

    /**
     * Paged GET of the more-rooms list.
     */
    public void getLiveroomList(int pageNumber, int pageSize, RequestListener<LiveroomListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<LiveroomListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/liveroom/more/list"), params, LiveroomListResponse.class, listener);
    }

    /**
     * Paged GET of room history.
     */
    public void getLiveroomHistory(int pageNumber, int pageSize, RequestListener<LiveHistoryResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<LiveHistoryResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/liveroom/history/list"), params, LiveHistoryResponse.class, listener);
    }

    /**
     * Paged GET of one class's rooms.
     */
    public void getClazzLiveroomList(int classId, int pageNumber, int pageSize, RequestListener<LiveroomListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<LiveroomListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/class/liveroom/list"), params, LiveroomListResponse.class, listener);
    }

    /**
     * The room id goes as id and the invite code as invitationCode.
     */
    public void getLiveroomDetail(int liveRoomId, String inviteCode, RequestListener<LiveroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", liveRoomId);
        params.put("invitationCode", inviteCode);

        AsyncHttpClientWrapper<LiveroomDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/liveroom/detail"), params, LiveroomDetailResponse.class, listener);
    }

    /**
     * Paged GET of the current season's ranking.
     */
    public void getCurSeasonRankList(int pageNumber, int pageSize, RequestListener<PKRankListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<PKRankListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/season_ranking/current_season/list"), params, PKRankListResponse.class, listener);
    }

    /**
     * GET of the arena entrance with only the default parameters.
     */
    public void getPKEntranceInfo(RequestListener<PKEntranceResponce> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<PKEntranceResponce> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/entrance"), params, PKEntranceResponce.class, listener);
    }

    /**
     * GET of the arena home with only the default parameters.
     */
    public void getPKHomeData(RequestListener<PKHomeResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<PKHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/home"), params, PKHomeResponse.class, listener);
    }

    /**
     * Creates a battle for one game mode; the reply is a PKMatchResponse.
     */
    public void createBattle(int gameMode, RequestListener<PKMatchResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("gameMode", gameMode);

        AsyncHttpClientWrapper<PKMatchResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/battle/create"), params, PKMatchResponse.class, listener);
    }

    /**
     * Starts the battle with the given id.
     */
    public void startBattle(long battleId, RequestListener<PKStartResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", battleId);

        AsyncHttpClientWrapper<PKStartResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/battle/start"), params, PKStartResponse.class, listener);
    }

    /**
     * Shares its finish path with submitPKWordKingResult. This one sends the caller's JSON object
     * as cardPairingReplayData.
     */
    public void submitPkSpeedClearResult(long battleId, JSONObject cardReplayData, RequestListener<BattleFinishedResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", battleId);
        params.put("cardPairingReplayData", cardReplayData);

        AsyncHttpClientWrapper<BattleFinishedResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/battle/finish"), params, BattleFinishedResponse.class, listener);
    }

    /**
     * Sends the battle id and, when actions is non-null, a replay object {"actions":[...]} under
     * vocabularyAnswerReplayData. The try wraps the whole loop, so one failing put drops all the
     * replay data and only the id is sent.
     */
    public void submitPKWordKingResult(long battleId, List<WordKingAction> actions, RequestListener<BattleFinishedResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", battleId);

        if (actions != null) {
            try {
                JSONObject replayData = new JSONObject();
                JSONArray actionArray = new JSONArray();
                for (WordKingAction action : actions) {
                    JSONObject actionItem = new JSONObject();
                    actionItem.put("questionId", action.questionId);
                    actionItem.put("actionTime", action.actionTime);
                    actionItem.put("type", action.type);
                    // selectionIds are added only when non-empty.
                    if (action.selectionIds != null && action.selectionIds.size() > 0) {
                        actionItem.put("selectionIds", new JSONArray(action.selectionIds));
                    }
                    actionItem.put("trueOrFalseSelection", action.trueOrFalseSelection);
                    // useItemData is sent only when it exists and has a non-empty identity, and
                    // then only that identity.
                    if (action.useItemData != null && StringUtils.isNotEmpty(action.useItemData.identity)) {
                        JSONObject useItemDataItem = new JSONObject();
                        useItemDataItem.put("identity", action.useItemData.identity);
                        actionItem.put("useItemData", useItemDataItem);
                    }
                    actionArray.put(actionItem);
                }
                replayData.put("actions", actionArray);
                params.put("vocabularyAnswerReplayData", replayData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AsyncHttpClientWrapper<BattleFinishedResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/battle/finish"), params, BattleFinishedResponse.class, listener);
    }

    /**
     * Same replay shape as submitPKWordKingResult, without type or useItemData, sent to the
     * tutorial finish path.
     */
    public void submitPKTutorialResult(long battleId, List<WordKingAction> actions, RequestListener<PKTutorialFinishResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", battleId);

        if (actions != null) {
            try {
                JSONObject replayData = new JSONObject();
                JSONArray actionArray = new JSONArray();
                for (WordKingAction action : actions) {
                    JSONObject actionItem = new JSONObject();
                    actionItem.put("questionId", action.questionId);
                    actionItem.put("actionTime", action.actionTime);
                    if (action.selectionIds != null && action.selectionIds.size() > 0) {
                        actionItem.put("selectionIds", new JSONArray(action.selectionIds));
                    }
                    actionItem.put("trueOrFalseSelection", action.trueOrFalseSelection);
                    actionArray.put(actionItem);
                }
                replayData.put("actions", actionArray);
                params.put("vocabularyAnswerReplayData", replayData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AsyncHttpClientWrapper<PKTutorialFinishResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/tutorial/finish"), params, PKTutorialFinishResponse.class, listener);
    }

    /**
     * POST of the battle id to give the battle up.
     */
    public void giveUpGame(long battleId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", battleId);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/arena/battle/give_up"), params, BaseResponse.class, listener);
    }

    /**
     * A GET, unlike createBattle's POST; it returns the same PKMatchResponse type.
     */
    public void createTutorial(RequestListener<PKMatchResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<PKMatchResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/arena/tutorial/start"), params, PKMatchResponse.class, listener);
    }

    /**
     * GET of one event step by id.
     */
    public void getStepDetail(long id, RequestListener<EventStepDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<EventStepDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/step/detail"), params, EventStepDetailResponse.class, listener);
    }


    /**
     * GET of one event task by id.
     */
    public void getTaskDetail(long id, RequestListener<EventTaskDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<EventTaskDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/task/detail"), params, EventTaskDetailResponse.class, listener);
    }

    /**
     * The picture URL is sent under the name field, together with the step id.
     */
    public void uploadSharePicture(long stepId, String sharePictureUrl, RequestListener<EventStepDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("stepId", stepId);
        params.put("name", sharePictureUrl);

        AsyncHttpClientWrapper<EventStepDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/event/step/share_picture_url/update"), params, EventStepDetailResponse.class, listener);
    }

    /**
     * GET of the event entrance, v2 path.
     */
    public void getEventEntranceInfoV2(RequestListener<EntranceResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<EntranceResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/entrance/v2"), params, EntranceResponse.class, listener);
    }

    /**
     * Paged GET of events, v2 path.
     */
    public void getEventList(int pageNumber, int pageSize, RequestListener<EventListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        AsyncHttpClientWrapper<EventListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/list/v2"), params, EventListResponse.class, listener);
    }

    /**
     * Paged GET of the events the student has joined.
     */
    public void getJoinedEventList(int pageNumber, int pageSize, RequestListener<EventListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        AsyncHttpClientWrapper<EventListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/joined/list"), params, EventListResponse.class, listener);
    }

    /**
     * GET of one event by id.
     */
    public void getEventDetail(long eventId, RequestListener<EventDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", eventId);

        AsyncHttpClientWrapper<EventDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/detail"), params, EventDetailResponse.class, listener);
    }

    /**
     * GET of one event's ranked task list; sortBy goes as a byte and isFinished as a boolean,
     * together with the paging fields.
     */
    public void getEventRankStudentTaskList(long eventId, byte sortBy, int pageSize, int pageNumber, boolean isFinished, RequestListener<EventStudentTaskListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", eventId);
        params.put("sortBy", sortBy);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        params.put("isFinished", isFinished);

        AsyncHttpClientWrapper<EventStudentTaskListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/rank"), params, EventStudentTaskListResponse.class, listener);
    }

    /**
     * GET of one event's share info.
     */
    public void getEventShareInfo(long eventId, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", eventId);

        AsyncHttpClientWrapper<ShareInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/share/info"), params, ShareInfoResponse.class, listener);
    }

    /**
     * Creates the homework for an event, with the event id sent as id.
     */
    public void createEventHw(int eventId, RequestListener<IdResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", eventId);

        AsyncHttpClientWrapper<IdResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/hw/event/create"), params, IdResponse.class, listener);
    }

    /**
     * POST of the event id to join it.
     */
    public void joinEvent(long eventId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", eventId);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/event/join"), params, BaseResponse.class, listener);
    }

    /**
     * Reports that the step's picture was shared.
     */
    public void notifySharePictureShare(long stepId, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("stepId", stepId);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/event/step/share_picture/share/notify"), params, BaseResponse.class, listener);
    }

    /**
     * Paged GET under the message-service path prefix, joined to the same base URL as the other
     * paths.
     */
    public void getMessageList(int pageNumber, int pageSize, RequestListener<MessageListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<MessageListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("message-service/student/message/list"), params, MessageListResponse.class, listener);
    }

    /**
     * GET of the unread message count.
     */
    public void getMessageUnreadCount(RequestListener<MessageCountResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<MessageCountResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("message-service/student/message/unread/count"), params, MessageCountResponse.class, listener);
    }

    /**
     * GET of the unread announcement count, on the student path rather than the message service.
     */
    public void getNoticeUnreadCount(RequestListener<StudentNoticeUnreadCountResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<StudentNoticeUnreadCountResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/notice/announcement/unread/count"), params, StudentNoticeUnreadCountResponse.class, listener);
    }

    /**
     * Marks one message read by id.
     */
    public void notifyStudentReadMessage(long id, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("message-service/student/message/read"), params, BaseResponse.class, listener);
    }

    /**
     * The organisation id is sent as id.
     */
    public void getVAPPGonfig(int orgId, RequestListener<VAppConfigResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", orgId);

        AsyncHttpClientWrapper<VAppConfigResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/vapp/config"), params, VAppConfigResponse.class, listener);
    }

    /**
     * Paged GET of the book rack; sort is sent as the given string.
     */
    public void getBookRack(String sort, int pageNumber, int pageSize, RequestListener<BookRackResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("sort", sort);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        AsyncHttpClientWrapper<BookRackResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/rack"), params, BookRackResponse.class, listener);
    }

    /**
     * GET of a speech recogniser token with only the default parameters.
     */
    public void getAliyunRecognizeToken(RequestListener<AliyunRecognizeTokenResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<AliyunRecognizeTokenResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/speech_recognizer/token"), params, AliyunRecognizeTokenResponse.class, listener);
    }

    /**
     * The one request here whose URL is a fixed full address rather than fullUrl. It goes through
     * syncHttpClient, so it blocks the calling thread and must not run on the main thread.
     */
    public void getOuterNetInfo(RequestListener<OuterNetInfoRepsonse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<OuterNetInfoRepsonse> wrapper = new AsyncHttpClientWrapper<>(syncHttpClient, context);
        wrapper.startGetRequest("http://ip.taobao.com/service/getIpInfo.php?ip=myip", params, OuterNetInfoRepsonse.class, listener);
    }

    /**
     * Paged GET of classrooms.
     */
    public void getClassroomList(int pageNumber, int pageSize, RequestListener<ClassroomListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        AsyncHttpClientWrapper<ClassroomListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/classroom/list"), params, ClassroomListResponse.class, listener);
    }

    /**
     * GET of the classroom config map, parsed as a VideoResolutionMapResponse.
     */
    public void getClassroomConfigMap(RequestListener<VideoResolutionMapResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<VideoResolutionMapResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/classroom/config/map"), params, VideoResolutionMapResponse.class, listener);
    }

    /**
     * GET of one classroom's status, parsed as the same type as the detail.
     */
    public void getClassroomStatus(int id, RequestListener<ClassroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<ClassroomDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/classroom/status"), params, ClassroomDetailResponse.class, listener);
    }

    /**
     * Sends a fixed version "1.2.0" together with the room id.
     */
    public void getClassroomDetail(int id, RequestListener<ClassroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("version", "1.2.0");

        AsyncHttpClientWrapper<ClassroomDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/classroom/detail"), params, ClassroomDetailResponse.class, listener);
    }

    /**
     * POST of the room id to the open path.
     */
    public void activeClassroom(int id, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("interact_class_service/student/classroom/open"), params, BaseResponse.class, listener);
    }

    /**
     * Same fixed version field as getClassroomDetail.
     */
    public void getClassroomLoginInfo(int id, RequestListener<IMLoginInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("version", "1.2.0");

        AsyncHttpClientWrapper<IMLoginInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/classroom/login/info"), params, IMLoginInfoResponse.class, listener);
    }

    /**
     * POST of the room id to the join path.
     */
    public void joinClassroom(int id, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("interact_class_service/student/classroom/join"), params, BaseResponse.class, listener);
    }

    /**
     * GET of the classroom entrance status.
     */
    public void getClassroomEntranceInfo(RequestListener<ClassroomEntranceInfoResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<ClassroomEntranceInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/classroom/entrance/status"), params, ClassroomEntranceInfoResponse.class, listener);
    }

    /**
     * The answer strings go as one JSON array under answer.
     */
    public void submitQuiz(long id, List<String> answers, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("answer", new JSONArray(answers));

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("interact_class_service/student/quiz/submit"), params, BaseResponse.class, listener);
    }

    /**
     * POST of the battle id to the prepare path.
     */
    public void prepareBattle(long id, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("interact_class_service/student/battle/prepare"), params, BaseResponse.class, listener);
    }

    /**
     * GET of one quiz by id.
     */
    public void getClassroomQuizDetail(long id, RequestListener<ClassroomQuizDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<ClassroomQuizDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/quiz/detail"), params, ClassroomQuizDetailResponse.class, listener);


    }


    /**
     * Sends one part of a quiz. roomId is optional and sent as classroomQuizCommunicationRoomId.
     * Each of the two solution objects is sent only when non-null. data must be non-null whenever
     * a solution is given, since its enableAutoEvaluation flag decides whether score and
     * wordScores are included.
     */
    public void submitPartQuiz(long classroomQuizId, int type, Integer roomId, TextReadQuizData data, TextReadSolution solution, CommunicationSolution communicationSolution, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", classroomQuizId);
        params.put("type", type);
        if (roomId != null) {
            params.put("classroomQuizCommunicationRoomId", roomId);
        }
        if (null != solution) {
            JSONObject textReadSolution = new JSONObject();
            try {
                textReadSolution.put("audioName", solution.audioName);
                textReadSolution.put("questionId", solution.questionId);
                // Without auto evaluation, only the audio name and question id are sent; the score
                // fields stay out.
                if (data.enableAutoEvaluation) {
                    textReadSolution.put("score", solution.score);
                    JSONArray wordScoreArray = new JSONArray();
                    List<WordScore> wordScores = solution.wordScores;
                    for (int i = 0; i < wordScores.size(); i++) {
                        WordScore ws = wordScores.get(i);
                        JSONObject wordScore = new JSONObject();
                        wordScore.put("score", ws.score);
                        wordScore.put("word", ws.word);
                        wordScoreArray.put(wordScore);
                    }
                    textReadSolution.put("wordScores", wordScoreArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Outside the try, so a partly built object is still sent if a put failed.
            params.put("textReadSolution", textReadSolution);
        }
        // Same shape as the text-read solution, plus roundIdx, and the same auto-evaluation flag
        // taken from data.
        if (null != communicationSolution) {
            JSONObject communicationSolutionJson = new JSONObject();
            try {
                communicationSolutionJson.put("roundIdx", communicationSolution.roundIdx);
                communicationSolutionJson.put("audioName", communicationSolution.audioName);
                communicationSolutionJson.put("questionId", communicationSolution.questionId);
                if (data.enableAutoEvaluation) {
                    communicationSolutionJson.put("score", communicationSolution.score);
                    JSONArray wordScoreArray = new JSONArray();
                    List<WordScore> wordScores = communicationSolution.wordScores;
                    for (int i = 0; i < wordScores.size(); i++) {
                        WordScore ws = wordScores.get(i);
                        JSONObject wordScore = new JSONObject();
                        wordScore.put("score", ws.score);
                        wordScore.put("word", ws.word);
                        wordScoreArray.put(wordScore);
                    }
                    communicationSolutionJson.put("wordScores", wordScoreArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("communicationSolution", communicationSolutionJson);
        }

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("interact_class_service/student/quiz/part/submit"), params, BaseResponse.class, listener);

    }

    /**
     * Text-read only: no room and no communication solution. The byte type widens to the int
     * parameter.
     */
    public void submitPartQuiz(long classroomQuizId, byte type, TextReadQuizData data, TextReadSolution solution, RequestListener<BaseResponse> listener) {
        submitPartQuiz(classroomQuizId, type, null, data, solution, null, listener);
    }

    /**
     * GET of the play info for a classroom's recorded video.
     */
    public void getClassroomRecordVideoInfo(long classroomId, RequestListener<ClassroomVideoPlayInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", classroomId);

        AsyncHttpClientWrapper<ClassroomVideoPlayInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/classroom/record/video/play/info"), params, ClassroomVideoPlayInfoResponse.class, listener);

    }

    /**
     * Posts only the code and gets back the unlocked books as a BookListResponse.
     */
    public void fastAuthConsumeCode(String consumeCode, RequestListener<BookListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("consumeCode", consumeCode);

        AsyncHttpClientWrapper<BookListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/book/consumecode/fast_auth"), params, BookListResponse.class, listener);
    }

    /**
     * The student id is sent as id, to the stat2 report path.
     */
    public void getWeeklyReportList(long studentId, RequestListener<StudentWeeklyReportListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", studentId);

        AsyncHttpClientWrapper<StudentWeeklyReportListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("stat2/student/weekly/report/list"), params, StudentWeeklyReportListResponse.class, listener);
    }

    /**
     * GET of the course-plan entrance with only the default parameters.
     */
    public void getCoursePlanEntrance(RequestListener<CoursePlanEntranceResponse> listener) {
        RequestParams params = getDefaultParams();


        AsyncHttpClientWrapper<CoursePlanEntranceResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("courseplan/student/entrance"), params, CoursePlanEntranceResponse.class, listener);
    }

    /**
     * Sends a fixed appModuleConfigVersion "1.1.0".
     */
    public void getAppModuleConfig(RequestListener<AppModuleConfigResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("appModuleConfigVersion", "1.1.0");

        AsyncHttpClientWrapper<AppModuleConfigResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/app_module_config/detail/v2"), params, AppModuleConfigResponse.class, listener);
    }

    /**
     * GET of the credit config with only the default parameters.
     */
    public void getCreditConfig(RequestListener<CreditConfigResponse> listener) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<CreditConfigResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/credit/config"), params, CreditConfigResponse.class, listener);
    }

    /**
     * GET of one communication room by id.
     */
    public void getCommunicationRoomDetail(int roomId, RequestListener<CommunicationRoomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", roomId);

        AsyncHttpClientWrapper<CommunicationRoomDetailResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("interact_class_service/student/quiz/communication/room/detail"), params, CommunicationRoomDetailResponse.class, listener);
    }

    /**
     * Moves the room to its next question, sending the current question id and round index.
     */
    public void nextQuestion(int quizId, long curQuestionId, int curRoundIdx, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", quizId);
        params.put("curQuestionId", curQuestionId);
        params.put("curRoundIdx", curRoundIdx);

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("interact_class_service/student/quiz/communication/room/question/next"), params, BaseResponse.class, listener);

    }

    /**
     * Note the argument order: pageSize comes before pageNumber.
     */
    public void getStudentClassHome(int pageSize, int pageNumber, RequestListener<StudentClassHomeResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        AsyncHttpClientWrapper<StudentClassHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/class/home"), params, StudentClassHomeResponse.class, listener);
    }

    /**
     * classId and pageSize are always sent. studentCourseId, pageNumber, startIndex and pageLastId
     * are each left out when null, so the caller picks either number paging or index and last-id
     * paging.
     */
    public void getCouseplanClassInfo(int classId, Integer studentCourseId, int pageSize, Integer pageNumber, Integer startIndex, Long pageLastId, RequestListener<CourseplanClassInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        if (studentCourseId != null) {
            params.put("studentCourseId", studentCourseId);
        }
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

        AsyncHttpClientWrapper<CourseplanClassInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("courseplan/student/class/info"), params, CourseplanClassInfoResponse.class, listener);
    }

    /**
     * GET of one student lesson by id.
     */
    public void getCourseplanLessonInfo(long id, RequestListener<StudentLessonInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        AsyncHttpClientWrapper<StudentLessonInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("courseplan/student/student_lesson/info"), params, StudentLessonInfoResponse.class, listener);
    }

    /**
     * Cancels the pending requests of all three clients, letting running ones be interrupted.
     */
    public void cancelAllRequest() {
        asyncHttpClient.cancelAllRequests(true);
        syncHttpClient.cancelAllRequests(true);
        downloadHttpClient.cancelAllRequests(true);
    }

    /**
     * Only the first error of the list is shown; a null or empty list shows nothing.
     */
    public void handleNetworkFailureList(List<BaseException> errors) {
        if (errors != null && !errors.isEmpty()) {
            handleNetworkFailure(errors.get(0), null);
        }
    }

    /**
     * Picks one reaction per failure, in this order. No error gives a generic toast. An attached
     * appDialog is shown through PKPromptDialogManager, whatever the code. Codes below
     * NETWORK_STATUS_EEROR are local network errors. The next 1000 codes get a fixed toast. 10001
     * shows its message. Other codes with a message get the special handling below, and without a
     * message a fixed toast.
     */
    public void handleNetworkFailure(BaseException error, Throwable e) {
        if (null == error) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id55));
        } else if (null != error.appDialog) {
            List<AppDialog> dialogs = new ArrayList<>();
            dialogs.add(error.appDialog);
            PKPromptDialogManager.getInstance().setShowDialogs(dialogs);
            PKPromptDialogManager.getInstance().showPromptDialog(context);
        } else if (error.code < NetworkError.NETWORK_STATUS_EEROR.code) {
            if (error.code == NetworkError.NETWORK_NO_CONNECTION.code) {
                ToastUtils.showShort(error.message);
            } else if (error.code == NetworkError.NETWORK_DOWNLOAD_ERROR.code) {
                ToastUtils.showShort(error.message);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id55));
            }
        } else if (error.code < NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id54));
        } else if (error.code == 10001) {
            ToastUtils.showShort(error.message);
        } else {
            if (null != error.message) {
                // This code opens an update-style dialog built from three strings; its button
                // starts VIPPayActivity from the clicked view's context, and no cancel action is
                // given.
                if (error.code == 100115) {
                    DialogUtils.showUpdateDialog(context,
                            Utils.getApp().getString(R.string.st_string_id1188),
                            Utils.getApp().getString(R.string.st_string_id1189),
                            Utils.getApp().getString(R.string.st_string_id1190), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VIPPayActivity.Start(v.getContext());
                                }
                            }, null);
                } else if (error.code == 100105 || error.code == 100103 || error.code == 100002 || error.code == 100203) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1191));
                    SelectRoleActivity.QuitFromStudent(context);
                } else {
                    ToastUtils.showShort(error.message);
                }
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1192));
            }
        }
    }

    /**
     * Same code bands as handleNetworkFailure, but with no dialog, special codes or logout: a
     * local error other than no-connection, or any failure without a message, gets the
     * st_string_id1192 toast. error must be non-null, since its code is read first.
     */
    public void handleLoginNetworkFailure(BaseException error, Throwable e) {
        if (error.code < NetworkError.NETWORK_STATUS_EEROR.code) {
            if (error.code == NetworkError.NETWORK_NO_CONNECTION.code) {
                ToastUtils.showShort(error.message);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1192));
            }
        } else if (error.code < NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id54));
        } else {
            if (null != error && null != error.message) {
                ToastUtils.showShort(error.message);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1192));
            }
        }
    }

    /**
     * Downloads the update APK through the system DownloadManager into the app's external
     * Downloads folder. The file name carries the version query parameter; for example, a
     * downloadAddress ending in app.apk?version=3.2.1 gives zalbevia_3.2.1.apk. The enqueue id and
     * the version are then saved so later code can find this download.
     */
    public void downloadUpdateApk(UpdateCheckResponse response) {
        Uri uri = Uri.parse(response.downloadAddress);
        // A non-hierarchical URI such as mailto:x has no query to read, so the method returns
        // without downloading.
        if (!uri.isHierarchical()) {
            //不符合URI规范，不作处理
            return;
        }

        // If the URL has no version parameter, the file name becomes "zalbevia_.apk".
        String version = "";
        if (uri.getQueryParameterNames().contains("version")) {
            version = uri.getQueryParameter("version");
        }
        String fileName = "zalbevia_" + version + ".apk";
        // Any file of the same name left by an earlier download is removed before the new one is
        // written to that place.
        FileUtils.delete(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName));
        //使用系统API下载文件到本地
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置在通知栏可见，默认可见模式VISIBILITY_VISIBLE
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //设置文件的标题，默认为文件名
        request.setTitle(Utils.getApp().getString(R.string.st_string_id1196));
        //设置文件的描述，默认没有
        request.setDescription(Utils.getApp().getString(R.string.st_string_id1197));
        //设置文件的保存目录，默认在/storage/emulated/0/Android/data/包名/files/Download
        //Environment.DIRECTORY_DOWNLOADS可以更换成其他目录
        request.setAllowedOverRoaming(false);
        // The app-specific external files directory, so no storage permission is needed to write
        // there.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once with the download's id; the transfer itself continues in the
        // system service.
        long id = manager.enqueue(request);
        // The id is stored for later lookup of this download.
        GlobalSettingManager.SetUpdateId(context, id);
        // The version, empty when the URL had none, is stored beside the id.
        DataUtils.SetPreference(context, "com_tiantian_student", "UPDATE_DOWNLOAD_VERSION", version);

    }


    /**
     * Base parameters for most requests. customConfigId is added when non-null. The token is read
     * from StudentManager on every call, so a login or logout changes the token of the very next
     * request built here; with no token stored, the field is left out.
     */
    private RequestParams getDefaultParams() {
        RequestParams params = new RequestParams();
        if (customConfigId != null) {
            params.put("customConfigId", customConfigId);
        }
        String token = StudentManager.GetInstance().getToken();
        if (token != null) {
            params.put("token", token);
        }

        return params;
    }

    /**
     * Like getDefaultParams, but the token depends on the role: when UserUtil.getUserRole(2)
     * returns 2, the teacher's token from TeacherManager is used, otherwise the student's. The
     * role is logged on each call.
     */
    private RequestParams getDefaultParamsRoles() {
        RequestParams params = new RequestParams();
        if (customConfigId != null) {
            params.put("customConfigId", customConfigId);
        }
        boolean isTeacher = 2 == UserUtil.getUserRole(2);
        Log.i(TAG, "getDefaultParamsRoles -> isTeacher: " + isTeacher);
        String token = isTeacher ? TeacherManager.GetInstance().getToken() : StudentManager.GetInstance().getToken();
        if (token != null) {
            params.put("token", token);
        }

        return params;
    }

    /**
     * The same role test picks both the token, through getDefaultParamsRoles, and the teacher or
     * student path. async picks the client as in getClsAuthority.
     */
    public void asrAuthority(boolean async, RequestListener<AsrAuthorityResponse> listener) {
        RequestParams params = getDefaultParamsRoles();
        boolean isTeacher = 2 == UserUtil.getUserRole(2);
        AsyncHttpClientWrapper<AsrAuthorityResponse> wrapper = new AsyncHttpClientWrapper<>(async ? asyncHttpClient : syncHttpClient, context);
        wrapper.startPostRequest(
                fullUrl(isTeacher ? "teacher/asr/sts_authority"
                        : "student/asr/sts_authority"), params, AsrAuthorityResponse.class, listener);
    }


    /**
     * Plain concatenation with the base URL, read fresh each call: base "B/" and path
     * "student/login" give "B/student/login". The base URL has to end where the path can follow
     * directly.
     */
    private String fullUrl(String path) {
        return GlobalSettingManager.GetBaseUrl(context) + path;
    }

    /**
     * GET of one event's works by id.
     */
    public void getWorksList(long eventId, RequestListener<WorkListResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", eventId);

        AsyncHttpClientWrapper<WorkListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/event/work/list"), params, WorkListResponse.class, listener);
    }

    /**
     * Batch delete: the ids go as one JSON array.
     */
    public void delWork(List<Long> ids, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("ids", new JSONArray(ids));

        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/event/work/delete/batch"), params, BaseResponse.class, listener);
    }

    /************************** the older screens' forms ***********************************/
    // The older login, bind-phone and info screens call these names with a
    // com.zalbevia.network.ResponseCallback; each hands its request to the method above that
    // makes it, and its answer or failure on to that callback.

    public void loginByPassword(String account, String password, ResponseCallback<LoginResponse> callback) {
        // Calls the RequestListener form of login; toListener converts both the success and the
        // failure.
        login(account, password, toListener(callback));
    }

    public void loginBySms(String mobile, String smsCode, ResponseCallback<LoginResponse> callback) {
        // Calls fastLogin with the converted listener.
        fastLogin(mobile, smsCode, toListener(callback));
    }

    public void sendLoginSms(String mobile, String timestamp, String captcha, ResponseCallback<BaseResponse> callback) {
        // Calls the captcha-checked fast-login code request.
        sendSmsCodeForFastLogin(mobile, timestamp, captcha, toListener(callback));
    }

    public void sendResetPasswordSmsCode(String mobile, String timestamp, String captcha, ResponseCallback<BaseResponse> callback) {
        // Calls the captcha-checked password-reset code request.
        sendSmsCodeForPassword(mobile, timestamp, captcha, toListener(callback));
    }

    /**
     * The code for a new account, sent with the picture captcha of the timestamp.
     */
    public void sendRegisterSmsCode(String mobile, String timestamp, String captcha, ResponseCallback<BaseResponse> callback) {
        // Built here instead of delegating, since no RequestListener form of this register-code
        // request exists. It sends the same mobile, timestamp and captcha triple as the other
        // captcha requests.
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("timestamp", timestamp);
        params.put("captcha", captcha);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/register/smscode/send"), params, BaseResponse.class, toListener(callback));
    }

    public void register(String mobile, String password, String smsCode, ResponseCallback<LoginResponse> callback) {
        // toListener returns a RequestListener, so this call picks the RequestListener overload of
        // register and does not call itself.
        register(mobile, password, smsCode, toListener(callback));
    }

    public void resetPassword(String mobile, String newPassword, String smsCode, ResponseCallback<BaseResponse> callback) {
        // As with register, the converted listener makes this call pick the other resetPassword
        // overload.
        resetPassword(mobile, newPassword, smsCode, toListener(callback));
    }

    /**
     * Binds a phone to the WeChat user of the token, which logs in.
     */
    public void bindPhone(String wxToken, String mobile, String smsCode, ResponseCallback<LoginResponse> callback) {
        // Calls weiXinLogin; the reply is the login of that user.
        weiXinLogin(wxToken, mobile, smsCode, toListener(callback));
    }

    public void sendBindPhoneSms(String mobile, String timestamp, String captcha, ResponseCallback<BaseResponse> callback) {
        // Calls sendSmsCodeForBandPhone with the same captcha triple.
        sendSmsCodeForBandPhone(mobile, timestamp, captcha, toListener(callback));
    }

    /**
     * Moves the logged-in student's account to a new phone, with the code sent to that phone.
     */
    public void changePhone(String mobile, String smsCode, ResponseCallback<BaseResponse> callback) {
        // Built here; it posts the new mobile and its code with the stored token, so a student has
        // to be logged in.
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/info/mobile/update"), params, BaseResponse.class, toListener(callback));
    }

    public void sendChangePhoneSms(String mobile, String timestamp, String captcha, ResponseCallback<BaseResponse> callback) {
        // Captcha-checked code request for the phone-change path.
        RequestParams params = getDefaultParams();
        params.put("mobile", mobile);
        params.put("timestamp", timestamp);
        params.put("captcha", captcha);
        AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startPostRequest(fullUrl("student/info/mobile/update/smscode/send"), params, BaseResponse.class, toListener(callback));
    }

    public void uploadPortrait(String filePath, ResponseCallback<PortraitUploadResponse> callback) {
        // Calls updatePortrait, which uploads through the five-minute client.
        updatePortrait(filePath, toListener(callback));
    }

    public void updateProfile(String name, String alias, Byte sex, Long birthday, ResponseCallback<BaseResponse> callback) {
        // Calls updateStudentInfo, so null fields are left out as there.
        updateStudentInfo(name, alias, sex, birthday, toListener(callback));
    }

    public void getStudentInfo(ResponseCallback<StudentInfoResponse> callback) {
        // Resolves to the RequestListener overload of getStudentInfo through the converted
        // listener.
        getStudentInfo(toListener(callback));
    }

    public void checkUpdate(ResponseCallback<UpdateCheckResponse> callback) {
        // Resolves to the RequestListener overload of checkUpdate in the same way.
        checkUpdate(toListener(callback));
    }

    public void getShareInfo(byte sharePageType, ResponseCallback<ShareInfoResponse> callback) {
        // Calls getAdShareInfo with the page type.
        getAdShareInfo(sharePageType, toListener(callback));
    }

    public void getCreditMall(ResponseCallback<CreditMallHomeResponse> callback) {
        // Calls getCreditMallHomePageUrl.
        getCreditMallHomePageUrl(toListener(callback));
    }

    public void getPkEntrance(ResponseCallback<PKEntranceResponce> callback) {
        // Calls getPKEntranceInfo.
        getPKEntranceInfo(toListener(callback));
    }

    public void getEvalIndex(ResponseCallback<EvalIndexResponse> callback) {
        // Calls getIndexEvaluation.
        getIndexEvaluation(toListener(callback));
    }

    /**
     * The notice page's head: the newest organisation announcement and credit change, with the
     * unread counts.
     */
    public void getNoticeHome(ResponseCallback<NoticeHomeResponse> callback) {
        // GET student/notice/home with only the default parameters.
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<NoticeHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/notice/home"), params, NoticeHomeResponse.class, toListener(callback));
    }

    public void getNewsList(int pageNumber, int pageSize, ResponseCallback<NewsListResponse> callback) {
        // Paged GET of news.
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        AsyncHttpClientWrapper<NewsListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/news/list"), params, NewsListResponse.class, toListener(callback));
    }

    /**
     * The older book home: the carousel and the book tags.
     */
    public void getBookHome(ResponseCallback<BookHomeResponse> callback) {
        // GET of the book home without a version segment, unlike getBookHomeV4.
        RequestParams params = getDefaultParams();
        AsyncHttpClientWrapper<BookHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("student/book/home"), params, BookHomeResponse.class, toListener(callback));
    }

    /**
     * Shows a failure that an older screen got, as handleNetworkFailure does.
     */
    public void handleError(com.zalbevia.network.BaseException error, Throwable e) {
        // Copies code, message and appDialog into this package's BaseException type, which
        // handleNetworkFailure takes. A null error stays null and so gets the generic toast.
        BaseException exception = null;
        if (error != null) {
            exception = new BaseException();
            exception.code = error.code;
            exception.message = error.message;
            exception.appDialog = error.appDialog;
        }
        handleNetworkFailure(exception, e);
    }

    /**
     * Adapts a ResponseCallback to a RequestListener. Success passes the response through
     * unchanged. Failure copies code, message and appDialog into the other package's
     * BaseException, or passes null when there is no exception, and the throwable goes along as
     * is. callback must be non-null, since both methods call it directly.
     */
    private static <T extends BaseResponse> RequestListener<T> toListener(final ResponseCallback<T> callback) {
        return new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                com.zalbevia.network.BaseException error = null;
                if (exception != null) {
                    error = new com.zalbevia.network.BaseException();
                    error.code = exception.code;
                    error.message = exception.message;
                    error.appDialog = exception.appDialog;
                }
                callback.onFailure(error, throwable);
            }
        };
    }
}
