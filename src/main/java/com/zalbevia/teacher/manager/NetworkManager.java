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
import com.zalbevia.teacher.utils.DataUtils;
import com.zalbevia.teacher.utils.LanguageSwitchUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the teacher app's HTTP requests: login, profile, class and homework APIs.
 */
public class NetworkManager {
  private static NetworkManager networkManager;

  private final Context context;
  private final AsyncHttpClient asyncHttpClient;
  private final SyncHttpClient syncHttpClient;

  private final String applicationId;
  private final String customConfigId;

  /**
   * Declared but not read by any code in this class.
   */
  private static final int NET_FIXED_POOL_SIZE = 20;

  /**
   * The User-Agent has the form "ttlxapp/<version> (Android; <release>;
   * device/<manufacturer>,<model>; deviceId/<ANDROID_ID>)". The device id comes from
   * Settings.Secure.ANDROID_ID of the application's content resolver.
   */
  private String getUA() {
    String deviceId = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
    //user agent
    String systemVersion = "Android; " + Build.VERSION.RELEASE;
    String deviceType = Build.MANUFACTURER + "," + Build.MODEL;
    // The version name here comes from the student package's GlobalSettingManager, while the
    // 6tt-version header uses the one in this package.
    String user_agent = "ttlxapp/" + com.zalbevia.student.manager.GlobalSettingManager.GetVersionName() + " (" + systemVersion + "; device/" + deviceType + "; deviceId/" + deviceId + ")";
    return user_agent;
  }


  private NetworkManager(Context context) {
    this.context = context;

    // The false argument skips the SSL certificate-validation fix. Ports 80 and 443 are the plain
    // HTTP and HTTPS ports this client will use.
    asyncHttpClient = new AsyncHttpClient(false, 80, 443);
    // The async client waits up to 60 s to connect and 30 s for a response. The sync client below
    // uses 30 s for both.
    asyncHttpClient.setConnectTimeout(60000);
    asyncHttpClient.setResponseTimeout(30000);
    // The teacher id header is read once, when the singleton is built. If no teacher info exists
    // yet (before login), neither client carries 6tt-teacherId for the rest of this instance's
    // life.
    TeacherInfoResponse teacherInfoResponse = TeacherManager.GetInstance(context).getTeacherInfoResponse();
    if (teacherInfoResponse != null && teacherInfoResponse.teacher != null) {
      asyncHttpClient.addHeader("6tt-teacherId", "" + teacherInfoResponse.teacher.id);

    }
    asyncHttpClient.addHeader("6tt-version", GlobalSettingManager.GetVersionName(context));
    asyncHttpClient.addHeader("6tt-device", "ANDROID");
    asyncHttpClient.addHeader("User-Agent", getUA());

    // The blocking client carries the same identity headers as the async one. Callers passing
    // isSync=true must not be on the main thread, because the request runs on the calling thread.
    syncHttpClient = new SyncHttpClient(false, 80, 443);
    syncHttpClient.setConnectTimeout(30000);
    syncHttpClient.setResponseTimeout(30000);
    if (teacherInfoResponse != null && teacherInfoResponse.teacher != null) {
      syncHttpClient.addHeader("6tt-teacherId", "" + teacherInfoResponse.teacher.id);
    }
    syncHttpClient.addHeader("6tt-version", GlobalSettingManager.GetVersionName(context));
    syncHttpClient.addHeader("6tt-device", "ANDROID");
    syncHttpClient.addHeader("User-Agent", getUA());

    applicationId = GlobalSettingManager.GetApplicationId();
    customConfigId = GlobalSettingManager.GetCustomConfigId(context);
  }

  public static NetworkManager getInstance() {
    // Double-checked creation of the single instance. Only the first caller builds it, using the
    // application context from Utils.getApp(), so an Activity context is never held here.
    if (networkManager == null) {
      synchronized (NetworkManager.class) {
        if (networkManager == null) {
          networkManager = new NetworkManager(Utils.getApp());
        }
      }
    }

    // Accept-Language is set again on every getInstance call, not only when the instance is
    // created. A language switch therefore reaches the shared clients the next time any caller
    // fetches the manager. Requests sent through a client reference held from before the switch
    // keep the old value until then.
    networkManager.asyncHttpClient.addHeader("Accept-Language", LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()));
    networkManager.syncHttpClient.addHeader("Accept-Language", LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()));
    return networkManager;
  }

  public AsyncHttpClient getAsyncHttpClient() {
    return asyncHttpClient;
  }

  public void getHomepageImage(RequestListener<HomepageImageResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClientWrapper<HomepageImageResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/homepage/image"), requestParams, HomepageImageResponse.class, requestListener);
  }

  public void sendSmsCodeForPassword(String mobile, String timestamp, String captcha, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("timestamp", timestamp);
    requestParams.put("captcha", captcha);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/info/password/reset/smscode/send"), requestParams, BaseResponse.class, requestListener);
  }

  public void sendSmsCodeForFastLogin(String mobile, String timestamp, String captcha, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("timestamp", timestamp);
    requestParams.put("captcha", captcha);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/fast_login/smscode/send"), requestParams, BaseResponse.class, requestListener);
  }

  public void sendSmsCodeForSMSLogin(String mobile, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/fast_login/smscode/fast_send"), requestParams, BaseResponse.class, requestListener);
  }

  public void sendSmsCodeForChangePassword(String mobile, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/info/password/reset/smscode/fast_send"), requestParams, BaseResponse.class, requestListener);
  }

  public void login(String username, String password, RequestListener<LoginResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("account", username);
    requestParams.put("password", password);
    AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/login"), requestParams, LoginResponse.class, requestListener);
  }

  /**
   * No listener is passed, so the outcome of the delete is neither reported nor checked.
   */
  public void deleteTeacher() {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/delete"), requestParams, BaseResponse.class, null);
  }

  public void fastLogin(String mobile, String smsCode, RequestListener<LoginResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("smsCode", smsCode);
    AsyncHttpClientWrapper<LoginResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/fast_login"), requestParams, LoginResponse.class, requestListener);
  }

  public void checkSmsCode(String mobile, String smsCode, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("smsCode", smsCode);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/smscode/check"), requestParams, BaseResponse.class, requestListener);
  }

  public void resetPassword(String mobile, String password, String smsCode, RequestListener<BaseResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("mobile", mobile);
    requestParams.put("newPassword", password);
    requestParams.put("smsCode", smsCode);
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/info/password/reset"), requestParams, BaseResponse.class, requestListener);
  }

  /**
   * Builds a GET URL for a captcha image, signed over the single timestamp parameter. The same
   * timestamp value must be passed later to the sms-code send calls, so the server can pair the
   * captcha with the request. For example, timestamp 1700000000000 gives
   * ".../teacher/captcha?timestamp=1700000000000&sign=<sig>".
   */
  public String getCaptchaUrl(long timestamp) {
    HashMap<String, String> requestParams = new HashMap<>();
    requestParams.put("timestamp", timestamp + "");
    // The signature covers only the keys in this map. Adding a query parameter to the URL without
    // putting it in the map would make the sign not match.
    String sign = DataUtils.getRequestSignature(requestParams, "SIGNATURE_SECRET_PLACEHOLDER");


    String apiEntry = fullUrl("teacher/captcha");
    return apiEntry + "?timestamp=" + timestamp + "&sign=" + sign;
  }

  public void getTeacherInfo(RequestListener<TeacherInfoResponse> requestListener) {
    getTeacherInfo(false, requestListener);
  }

  /**
   * Picks the blocking or async client. With the sync client, the listener runs before this method
   * returns.
   */
  public void getTeacherInfo(boolean isSync, RequestListener<TeacherInfoResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClient client = isSync ? syncHttpClient : asyncHttpClient;
    AsyncHttpClientWrapper<TeacherInfoResponse> wrapper = new AsyncHttpClientWrapper<>(client, context);
    wrapper.startGetRequest(fullUrl("teacher/info"), requestParams, TeacherInfoResponse.class, requestListener);
  }

  public void getTeacherInfoWithToken(String token, RequestListener<TeacherInfoResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("token", token);
    AsyncHttpClientWrapper<TeacherInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/info"), requestParams, TeacherInfoResponse.class, requestListener);
  }

  public void getFocusPictures(int teacherId, RequestListener<FocusPictureListResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    // The teacher id is sent under the name orgId, which is the parameter name this endpoint
    // reads.
    requestParams.put("orgId", teacherId);
    AsyncHttpClientWrapper<FocusPictureListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/focus_picture/list"), requestParams, FocusPictureListResponse.class, requestListener);
  }

  public void getClassList(int pageSize, int pageNumber, boolean hasFakeClass, String searchStr, RequestListener<ClassListResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("pageSize", pageSize);
    requestParams.put("pageNumber", pageNumber);
    requestParams.put("hasFakeClass", hasFakeClass);
    // A blank search (null, empty or only whitespace) is left out, so the server returns the
    // unfiltered list.
    if (StringUtils.isNotBlank(searchStr)) {
      requestParams.put("searchStr", searchStr);
    }
    AsyncHttpClientWrapper<ClassListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("courseplan/teacher/class/list"), requestParams, ClassListResponse.class, requestListener);
  }

  public void getHwHome(boolean isSync, RequestListener<HwHomeResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClient client = isSync ? syncHttpClient : asyncHttpClient;
    AsyncHttpClientWrapper<HwHomeResponse> wrapper = new AsyncHttpClientWrapper<>(client, context);
    wrapper.startGetRequest(fullUrl("teacher/hw/home"), requestParams, HwHomeResponse.class, requestListener);
  }

  public void getTeacherClassHome(int teacherId, int pageSize, int start, String searchStr, RequestListener<TeacherClassHomeResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("orgId", teacherId);
    requestParams.put("pageSize", pageSize);
    requestParams.put("startIndex", start);
    // Unlike getClassList, this uses isNotEmpty, so a search string of only spaces is still sent.
    if (StringUtils.isNotEmpty(searchStr)) {
      requestParams.put("searchStr", searchStr);
    }

    AsyncHttpClientWrapper<TeacherClassHomeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/class/list/v3"), requestParams, TeacherClassHomeResponse.class, requestListener);
  }

  public void getClassHomeworkInfo(int classHwId, RequestListener<ClassHwInfoResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("id", classHwId);
    AsyncHttpClientWrapper<ClassHwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/class/hw/info"), requestParams, ClassHwInfoResponse.class, requestListener);
  }

  public void getClassHomeworkList(Integer classId,
                                   int pageSize,
                                   List<Byte> statusList,
                                   int lastId,
                                   Integer startIndex,
                                   Integer orderBy,
                                   RequestListener<ClassHwListResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    // Null optional arguments are omitted rather than sent. pageSize and pageLastId are always
    // sent, even when they are 0.
    if (classId != null) requestParams.put("classId", classId);
    requestParams.put("pageSize", pageSize);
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

  public void getQCEvalAuthority(RequestListener<QCEvalAuthorityResponse> requestListener) {
    RequestParams requestParams = getDefaultParams();
    AsyncHttpClientWrapper<QCEvalAuthorityResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/qcloud_oral_eval/sts_authority"), requestParams, QCEvalAuthorityResponse.class, requestListener);
  }

  public void getStudentHomeworkList(int pageNumber, int pageSize, int classHwId, RequestListener<StudentHwListResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("classHwId", classHwId);
    // Paging parameters are sent only when classHwId is 0. For any specific class homework, the
    // list is requested unpaged and pageNumber and pageSize are ignored.
    if(classHwId==0){
      requestParams.put("pageNumber", pageNumber);
      requestParams.put("pageSize", pageSize);
    }
    AsyncHttpClientWrapper<StudentHwListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/student/hw/list"), requestParams, StudentHwListResponse.class, listener);
  }

  public void getStudentExerciseList(int pageNumber, int pageSize, byte status, boolean hasSuggestScore, RequestListener<StudentExerciseListResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("status", status);
    requestParams.put("pageNumber", pageNumber);
    requestParams.put("pageSize", pageSize);
    requestParams.put("hasSuggestScore", hasSuggestScore);
    AsyncHttpClientWrapper<StudentExerciseListResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/student/hw/exercise/list"), requestParams, StudentExerciseListResponse.class, listener);
  }

  public void getStudentHwInfo(long studentHwId, RequestListener<HwInfoResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwId", studentHwId);
    AsyncHttpClientWrapper<HwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startGetRequest(fullUrl("teacher/student/hw/info"), requestParams, HwInfoResponse.class, listener);
  }

  public void updateStudentHwInfo(long id, boolean teacherEnableHwShow, RequestListener<HwInfoResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("id", id);
    requestParams.put("teacherEnableHwShow", teacherEnableHwShow);
    AsyncHttpClientWrapper<HwInfoResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/update"), requestParams, HwInfoResponse.class, listener);
  }

  /**
   * hasNextStudentHwId is always sent as true. A non-null doodScoreType is sent under the name
   * medalType. Empty or null audio lists are left out rather than sent as empty arrays.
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

    if (audioNameList != null && audioNameList.size() > 0) {
      requestParams.put("audioNameList", new JSONArray(audioNameList));
    }
    if (lengthList != null && lengthList.size() > 0) {
      requestParams.put("lengthList", new JSONArray(lengthList));
    }

    if (answers != null && answers.size() > 0) {
      JSONArray a = new JSONArray();
      // Each answer is serialized independently. If putting a field into an object throws
      // JSONException, that answer is logged and dropped, and the rest are still sent.
      for (JudgeAnswer answer : answers) {
        try {
          JSONObject obj = new JSONObject();
          obj.put("score", answer.score);
          obj.put("studentAnswerId", answer.studentAnswerId);
          obj.put("comment", answer.comment);
          obj.put("audioName", answer.audioName);
          obj.put("length", answer.length);
          obj.put("deleteAudio", answer.deleteAudio);

          // markTypes is added only when present. A null list means the key is absent, not an
          // empty array.
          if (answer.markTypes != null) {
            obj.put("markTypes", new JSONArray(answer.markTypes));
          }

          a.put(obj);
        } catch (JSONException je) {
          je.printStackTrace();
        }
      }

      requestParams.put("answers", a);
    }

    AsyncHttpClientWrapper<SubmitJudgeResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/judge/v3"), requestParams, SubmitJudgeResponse.class, listener);
  }

  /**
   * audioNameList and lengthList are always wrapped and sent here, even when empty, unlike
   * judgeStudentHomeworkV3, which omits empty lists. The two lists are expected to line up index
   * by index.
   */
  public void changeJudgeComment(long id, String comment, List<String> audioNameList, List<Integer> lengthList, List<JudgeAnswer> answers, RequestListener<BaseResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwId", id);
    requestParams.put("comment", comment);
    requestParams.put("audioNameList", new JSONArray(audioNameList));
    requestParams.put("lengthList", new JSONArray(lengthList));

    if (answers != null && answers.size() > 0) {
      JSONArray a = new JSONArray();
      for (JudgeAnswer answer : answers) {
        try {
          JSONObject obj = new JSONObject();
          obj.put("studentAnswerId", answer.studentAnswerId);
          obj.put("deleteAudio", answer.deleteAudio);
          // When an answer's audio is being deleted, only the id and the delete flag are sent.
          // Comment, audio name and length are left out for that answer.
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

      // Per-answer comments travel under answerComments here, not under answers as in the judge
      // and reject calls.
      requestParams.put("answerComments", a);
    }

    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/comment"), requestParams, BaseResponse.class, listener);
  }

  /**
   * The reject text, audio name and length are sent even when null. Answers with a JSONException
   * are dropped one by one, as in judgeStudentHomeworkV3.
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

      requestParams.put("answers", a);
    }

    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/reject/v2"), requestParams, BaseResponse.class, listener);
  }

  public void fastJudgeStudentHw(List<Long> studentHwIds, RequestListener<BaseResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    // The ids are sent as one JSON array string in a single parameter, not as repeated form
    // fields.
    requestParams.put("studentHwIds", new JSONArray(studentHwIds));
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/fast_judge/v2"), requestParams, BaseResponse.class, listener);
  }

  public void fastViewStudentHw(List<Long> studentHwIds, RequestListener<BaseResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    requestParams.put("studentHwIds", new JSONArray(studentHwIds));
    AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
    wrapper.startPostRequest(fullUrl("teacher/student/hw/fast_viewed"), requestParams, BaseResponse.class, listener);
  }
  public void updatePortrait(String filePath, RequestListener<PortraitUploadResponse> listener) {
    RequestParams requestParams = getDefaultParams();
    // If the file does not exist, the exception is only logged. The upload is still sent, without
    // the file part.
    try {
      requestParams.put("file", new File(filePath), "image/jpeg");
    } catch (FileNotFoundException fe) {
      fe.printStackTrace();
    }
    // Forces a multipart content type even when no file part was added, so the endpoint always
    // receives multipart form data.
    requestParams.setForceMultipartEntityContentType(true);

    AsyncHttpClientWrapper<PortraitUploadResponse> wrapper = new AsyncHttpClientWrapper<PortraitUploadResponse>(asyncHttpClient, context);
    wrapper.startMultipartPostRequest(fullUrl("teacher/portrait/upload"), requestParams, PortraitUploadResponse.class, listener);
  }


}
