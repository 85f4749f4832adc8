package com.zalbevia.teacher.manager;

import android.content.Context;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ChangeLogListResponse;
import com.zalbevia.teacher.response.ChangelogDetailResponse;
import com.zalbevia.teacher.response.EntranceResponse;
import com.zalbevia.teacher.response.EventDetailResponse;
import com.zalbevia.teacher.response.EventListResponse;
import com.zalbevia.teacher.response.EventStudentTaskListResponse;
import com.zalbevia.teacher.response.EventTemplateDetailResponse;
import com.zalbevia.teacher.response.EventTemplateListResponse;
import com.zalbevia.teacher.response.EventTemplateTagsResponse;
import com.zalbevia.teacher.response.GradeClassListResponse;
import com.zalbevia.teacher.response.IMLoginInfoResponse;
import com.zalbevia.teacher.response.LiveAgreementResponse;
import com.zalbevia.teacher.response.LiveCertInitResponse;
import com.zalbevia.teacher.response.LiveromClassStudentResponse;
import com.zalbevia.teacher.response.LiveroomAudienceResponse;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.LiveroomListResponse;
import com.zalbevia.teacher.response.LiveroomLogDetailResponse;
import com.zalbevia.teacher.response.LiveroomLogListResponse;
import com.zalbevia.teacher.response.LiveroomPreCreateResponse;
import com.zalbevia.teacher.response.LogAudienceClassResponse;
import com.zalbevia.teacher.response.RecordPreUpdateResponse;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.TeacherTaskClassListResponse;
import com.zalbevia.teacher.response.TeacherTaskClassStudentListResponse;
import com.zalbevia.teacher.response.TeacherTaskDetailResponse;
import java.util.List;
import org.json.JSONArray;

/**
 * Builds and sends the teacher-side API requests. Every method starts from getDefaultParams(),
 * adds its own fields, and passes the relative path through fullUrl(). It then hands the request
 * to a fresh AsyncHttpClientWrapper around the one shared asyncHttpClient. Results arrive
 * asynchronously through the supplied RequestListener, typed to the response class given for that
 * path.
 */
public class NetworkManager {
    private final Context context;
    private final AsyncHttpClient asyncHttpClient;

    /**
     * Fetches the classes that can be chosen as targets when creating an announcement. The request
     * has no fields beyond the defaults.
     */
    public void getAnnouncementClassList(RequestListener<GradeClassListResponse> listener) {
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<GradeClassListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/announcement/create/class/list"), params, GradeClassListResponse.class, listener);
    }

    public void createAnnouncement(String title, String message, Long scheduledTime, List<Integer> classIds, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("title", title);
        params.put("message", message);
        // A null or zero scheduledTime leaves the field out entirely, so the server receives no
        // schedule. Zero is never sent as a time.
        if (null!=scheduledTime && 0!=scheduledTime) {
            params.put("scheduledTime", scheduledTime);
        }
        // classIds is always sent as a JSON array, without the null or empty check used for the
        // list fields in updateRecord and createLiveroom.
        params.put("classIds", new JSONArray(classIds));
        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/announcement/create"), params, BaseResponse.class, listener);
    }

    public void updateAnnouncement(int id, String title, String message, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("title", title);
        params.put("message", message);
        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/announcement/update"), params, BaseResponse.class, listener);
    }

    public void deleteAnnouncement(int id, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        // The announcement id goes out both as a request parameter and as this header. It is added
        // on the shared asyncHttpClient instance, not on the per-request wrapper.
        asyncHttpClient.addHeader("6tt-announcementId", id+"");

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/announcement/delete"), params, BaseResponse.class, listener);
    }

    public void getRecordPreUpdateInfo(int id, RequestListener<RecordPreUpdateResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<RecordPreUpdateResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/record/preupdate/info"), params, RecordPreUpdateResponse.class, listener);
    }

    public void deleteRecord(int id, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        // As with announcement deletion, the record id is sent both as a parameter and as a header
        // added to the shared client.
        asyncHttpClient.addHeader("6tt-recordLiveroomId", id+"");

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/liveroom/record/delete"), params, BaseResponse.class, listener);
    }

    /**
     * Sends the full set of editable record fields. showType and isInvitationCodeOpen are always
     * included, while the three id lists are included only when non-empty.
     */
    public void updateRecord(int id, String title, List<Integer> liveroomTagIds, byte showType, List<Integer> orgIds, List<Integer> classIds, boolean isInvitationCodeOpen, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);
        params.put("title", title);
        // Null and empty tag lists are both omitted rather than sent as an empty JSON array. The
        // same rule applies to orgIds and classIds below.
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

    public void getLiveroomPrecreateInfo(RequestListener<LiveroomPreCreateResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<LiveroomPreCreateResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/precreate/info"), params, LiveroomPreCreateResponse.class, listener);
    }

    /**
     * Scalar fields are always sent, and the three id lists only when non-empty. The response is
     * the created liveroom's detail.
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
     * Closing returns the liveroom detail rather than a bare BaseResponse.
     */
    public void closeLiveRoom(int id, RequestListener<LiveroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomDetailResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/liveroom/close"), params, LiveroomDetailResponse.class, listener);
    }

    /**
     * Live rooms and records use separate share-info paths, though both return ShareInfoResponse.
     */
    public void shareLiveRoom(int id, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ShareInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/share/info"), params, ShareInfoResponse.class, listener);
    }

    public void shareRecord(int id, RequestListener<ShareInfoResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ShareInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/record/share/info"), params, ShareInfoResponse.class, listener);
    }

    public void getIMLoginInfo(RequestListener<IMLoginInfoResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<IMLoginInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/chatroom/login/info"), params, IMLoginInfoResponse.class, listener);
    }

    public void getLiveroomAudience(int id, RequestListener<LiveroomAudienceResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomAudienceResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/audience/brief"), params, LiveroomAudienceResponse.class, listener);
    }

    /**
     * Both ids are required together; the server path scopes the student list to one class within
     * one liveroom.
     */
    public void getLiveroomClassStudentList(int liveroomId, int classId, RequestListener<LiveromClassStudentResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("liveroomId", liveroomId);
        params.put("classId", classId);

        new AsyncHttpClientWrapper<LiveromClassStudentResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/audience/class/student"), params, LiveromClassStudentResponse.class, listener);
    }

    /**
     * This and getRecordList return the same LiveroomListResponse type from different paths.
     * pageNumber and pageSize are passed through unchecked.
     */
    public void getMoreLiveroomList(int pageNumber, int pageSize, RequestListener<LiveroomListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<LiveroomListResponse>(asyncHttpClient, context)
        .startGetRequest(fullUrl("teacher/liveroom/more/list"), params, LiveroomListResponse.class, listener);
    }

    public void getRecordList(int pageNumber, int pageSize, RequestListener<LiveroomListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<LiveroomListResponse>(asyncHttpClient, context)
        .startGetRequest(fullUrl("teacher/liveroom/record/list"), params, LiveroomListResponse.class, listener);
    }

    public void getLiveroomDetail(int id, RequestListener<LiveroomDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/detail"), params, LiveroomDetailResponse.class, listener);
    }

    public void getLiveroomLogList(int pageNumber, int pageSize, RequestListener<LiveroomLogListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<LiveroomLogListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/log/list"), params, LiveroomLogListResponse.class, listener);
    }

    public void getLiveroomLogDetail(int id, RequestListener<LiveroomLogDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<LiveroomLogDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/log/detail"), params, LiveroomLogDetailResponse.class, listener);
    }

    /**
     * This mirrors getLiveroomClassStudentList, but reads from the log path and returns
     * LogAudienceClassResponse.
     */
    public void getLiveroomLogClassAudience(int liveroomId, int classId, RequestListener<LogAudienceClassResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("liveroomId", liveroomId);
        params.put("classId", classId);

        new AsyncHttpClientWrapper<LogAudienceClassResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/liveroom/log/audience/class/student"), params, LogAudienceClassResponse.class, listener);
    }

    /**
     * This is a POST with only the default params. The outcome is carried solely by the
     * BaseResponse.
     */
    public void liveCertCheck(RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cert/check"), params, BaseResponse.class, listener);
    }

    public void getLiveAgreement(RequestListener<LiveAgreementResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<LiveAgreementResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/cert/agreement"), params, LiveAgreementResponse.class, listener);
    }

    /**
     * scheme is forwarded as given. The response type carries whatever the server returns for
     * initialising certification.
     */
    public void liveCertInit(String scheme, RequestListener<LiveCertInitResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("scheme", scheme);

        new AsyncHttpClientWrapper<LiveCertInitResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cert/init"), params, LiveCertInitResponse.class, listener);
    }

    /**
     * bizNo is sent as given to confirm certification; no check is made here on its value.
     */
    public void liveCertConfirm(String bizNo, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("bizNo", bizNo);

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/cert/confirm"), params, BaseResponse.class, listener);
    }

    public void getChangelogList(int pageNumber, int pageSize, RequestListener<ChangeLogListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<ChangeLogListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/changelog/list"), params, ChangeLogListResponse.class, listener);
    }

    public void getChangelogDetail(int id, RequestListener<ChangelogDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ChangelogDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/changelog/detail"), params, ChangelogDetailResponse.class, listener);
    }

    public void getEventEntranceInfo(RequestListener<EntranceResponse> listener){
        RequestParams params = getDefaultParams();

        new AsyncHttpClientWrapper<EntranceResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/entrance"), params, EntranceResponse.class, listener);
    }

    /**
     * Filters templates by tag ids. It shares its path with the title-based overload below; only
     * the extra field differs.
     */
    public void getEventTemplateList(int orgId, int companyId, int pageSize, int pageNumber, List<String> tagIds, RequestListener<EventTemplateListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("companyId", companyId);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        // Unlike the other list parameters in this class, tagIds is handed to RequestParams as a
        // plain List, not wrapped in a JSONArray. It is also put unconditionally, even when null
        // or empty.
        params.put("tagIds", tagIds);

        new AsyncHttpClientWrapper<EventTemplateListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/template/list"), params, EventTemplateListResponse.class, listener);
    }

    /**
     * Filters templates by title and uses the same path as the tag-based overload. title is put
     * even when null.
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

    public void getEventTemplateTagList(int orgId, RequestListener<EventTemplateTagsResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);

        new AsyncHttpClientWrapper<EventTemplateTagsResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/template/tag/list"), params, EventTemplateTagsResponse.class, listener);
    }

    /**
     * Event and task ids in this group are long, while liveroom, record and announcement ids above
     * are int.
     */
    public void getEventTemplateDetail(long id, RequestListener<EventTemplateDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<EventTemplateDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/template/detail"), params, EventTemplateDetailResponse.class, listener);
    }

    /**
     * Both getEventList overloads call the same v2 path; this one sends no title field.
     */
    public void getEventList(int pageNumber, int pageSize, RequestListener<EventListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        new AsyncHttpClientWrapper<EventListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/list/v2"), params, EventListResponse.class, listener);
    }

    /**
     * Adds a title filter to the paged event list.
     */
    public void getEventList(int pageNumber, int pageSize, String title, RequestListener<EventListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        params.put("title", title);

        new AsyncHttpClientWrapper<EventListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/list/v2"), params, EventListResponse.class, listener);
    }

    public void getEventDetail(long id, RequestListener<EventDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<EventDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/detail"), params, EventDetailResponse.class, listener);
    }

    public void getTaskDetail(long id, RequestListener<TeacherTaskDetailResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<TeacherTaskDetailResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/task/detail"), params, TeacherTaskDetailResponse.class, listener);
    }

    /**
     * Pages the classes for one task, identified by id.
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
     * The argument order is classId and then taskId, the same as in remindEventTask. Callers must
     * not swap them, since both are long.
     */
    public void getTaskClassStudentList(long classId, long taskId, RequestListener<TeacherTaskClassStudentListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("taskId", taskId);

        new AsyncHttpClientWrapper<TeacherTaskClassStudentListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/task/class/student/list"), params, TeacherTaskClassStudentListResponse.class, listener);
    }

    /**
     * Pages students across the task pool, unlike getTaskClassStudentList, which is limited to one
     * class. The two optional filters are boxed so that null can mean not set.
     */
    public void getTaskPoolStudentList(long taskId, int pageNumber, int pageSize, Byte studentHwStatus, Boolean hasStudentHwSuggestScore, RequestListener<TeacherTaskClassStudentListResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("taskId", taskId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        // Each filter is sent only when non-null, so passing null means that filter is absent from
        // the request rather than sent with a default value.
        if (hasStudentHwSuggestScore != null)
            params.put("hasStudentHwSuggestScore", hasStudentHwSuggestScore);
        if (studentHwStatus != null)
            params.put("studentHwStatus", studentHwStatus);
        new AsyncHttpClientWrapper<TeacherTaskClassStudentListResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/task/pool/student/list"), params, TeacherTaskClassStudentListResponse.class, listener);
    }


    /**
     * This is a POST that triggers a reminder for one class on one task; only BaseResponse comes
     * back.
     */
    public void remindEventTask(long classId, long taskId, RequestListener<BaseResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("classId", classId);
        params.put("taskId", taskId);

        new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/event/task/class/remind"), params, BaseResponse.class, listener);
    }

    /**
     * sortBy is a byte code passed straight through. isFinished is always sent, so both finished
     * and unfinished lists are explicit choices.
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
     * Event share info uses its own path but the same ShareInfoResponse type as the liveroom and
     * record shares.
     */
    public void getEventShareInfo(long id, RequestListener<ShareInfoResponse> listener){
        RequestParams params = getDefaultParams();
        params.put("id", id);

        new AsyncHttpClientWrapper<ShareInfoResponse>(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/share/info"), params, ShareInfoResponse.class, listener);
    }


}
