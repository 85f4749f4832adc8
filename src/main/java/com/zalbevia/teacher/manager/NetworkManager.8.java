package com.zalbevia.teacher.manager;
import android.content.Context;
import android.util.Log;
import com.blankj.utilcode.util.GsonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalbevia.teacher.compose.data.event.Event;
import com.zalbevia.teacher.compose.data.response.CreateEventResponse;
import com.zalbevia.teacher.compose.data.response.DefaultSharedPictureResponse;
import com.zalbevia.teacher.compose.data.response.EventDetailResponseKt;
import com.zalbevia.teacher.compose.data.response.EventListResponseKt;
import com.zalbevia.teacher.compose.data.response.StepListResponse;
import com.zalbevia.teacher.compose.data.response.StepResponse;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ORGTeacherListResponse;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTypeTimeOffset;
import com.zalbevia.teacher.response.vo.publish_event.EventCreateRequest;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private final Context context;
    private final AsyncHttpClient asyncHttpClient;


    /**
     * Sends the preview, review and exam time configs in one request. Each module gets the same
     * treatment: when timeConfigType is 2, offsets are read from dayOffset and msTime, otherwise
     * from hourOffset. When both the publish and the deadline offsets are null for the active
     * unit, only clearXxxConfig=true is sent and no XxxConfig object goes out. Otherwise
     * clearXxxConfig=false is sent with a JSON config. Inside that config, a missing side is
     * signalled by clearPubOffset or clearDeadlineOffset set to true rather than by leaving the
     * key out. Every module's pubTimeOffset and deadlineTimeOffset must be non-null, because they
     * are dereferenced without checks.
     */
    public void updateCourseplanTimeOffset(int orgId, long cpId, ModuleTypeTimeOffset timeOffsetPreview, ModuleTypeTimeOffset timeOffsetReview, ModuleTypeTimeOffset timeOffsetExam, RequestListener<BaseResponse> listener) {

        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId", orgId);
        requestParams.put("courseplanId", cpId);

        //预习
        // timeConfigType 2: offsets given in days, otherwise in hours
        if (timeOffsetPreview.timeConfigType == 2) {
            JSONObject previewJO = new JSONObject();
            // Only dayOffset is tested here. A non-null msTime with a null dayOffset is dropped
            // and counts as cleared.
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
                        // msTime is sent only together with dayOffset. The day-based mode needs
                        // both to place the time, while the hour mode has no time-of-day part.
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

            // The hour-based branch ignores dayOffset and msTime entirely. Switching
            // timeConfigType therefore changes which fields decide whether the config is cleared.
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

    /**
     * Paged listing. startIndex and pageSize are passed through unchanged, with no range checks.
     */
    public void getOrgTeacherList(int orgId, int pageSize, int startIndex, final RequestListener<ORGTeacherListResponse> listener) {

        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("pageSize", pageSize);
        params.put("startIndex", startIndex);
        AsyncHttpClientWrapper<ORGTeacherListResponse> arr = new AsyncHttpClientWrapper<ORGTeacherListResponse>(asyncHttpClient, context);
        arr.startGetRequest(fullUrl("teacher/org_teacher/list"), params, ORGTeacherListResponse.class, listener);
    }

    /**
     * nickName is sent under the key duty, and only when it is non-empty. An empty or null value
     * leaves duty out of the request instead of sending a blank.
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

    public void updateTeacher(int orgId, int id, String mobile, String duty, byte role, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("id", id);
        // duty is left out when it is empty, so an empty value cannot be used to blank the field
        // through this call.
        if (StringUtils.isNotEmpty(duty))
            params.put("duty", duty);
        params.put("mobile", mobile);
        params.put("role", role);

        AsyncHttpClientWrapper<BaseResponse> arr = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        arr.startPostRequest(fullUrl("teacher/org_teacher/update"), params, BaseResponse.class, listener);
    }

    public void deleteTeacher(int orgId, int id, RequestListener<BaseResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("orgId", orgId);
        params.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> arr = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        arr.startPostRequest(fullUrl("teacher/org_teacher/delete"), params, BaseResponse.class, listener);
    }


    /**
     * Flattens the Gson form of the request into top-level form fields, with orgId added to them.
     * Top-level keys whose value is null, JSONObject.NULL or the literal string "null" are
     * skipped, so the server sees those fields as absent. Nested objects and arrays are passed on
     * as JSON values and are not filtered inside.
     */
    public void fastPublishEvent(EventCreateRequest request, int orgId, RequestListener<BaseResponse> listener) {
        RequestParams reqParams = getDefaultParams();
        Log.i(getClass().getSimpleName(), "fastPublishEvent -> request: " + request);

        String body = GsonUtils.toJson(request);

        Log.i(getClass().getSimpleName(), "fastPublishEvent -> s: " + body);

        try {
            JSONObject jsonParams = new JSONObject(body);
            // orgId is put into the JSON before iterating, so it is sent through the same loop. If
            // the request itself has an orgId key, this value replaces it.
            jsonParams.put("orgId", orgId);
            Iterator<String> iter = jsonParams.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object obj = jsonParams.opt(key);
                // Comparing against the string "null" also drops a real text field whose value is
                // exactly "null".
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
     * Unlike fastPublishEvent, every key from the Gson form is copied, with no null filtering.
     * Which keys appear therefore depends on how GsonUtils serialises nulls.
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

        // A non-null id selects the update endpoint and a null id selects create. The id travels
        // inside the flattened params either way.
        String url = event.getId() != null ? "teacher/event/update" : "teacher/event/create";
        Log.i(getClass().getSimpleName(), "createOrUpdateEvent -> params: " + reqParams);

        AsyncHttpClientWrapper<CreateEventResponse> httpClient = new AsyncHttpClientWrapper<CreateEventResponse>(asyncHttpClient, context);
        httpClient.startPostRequest(fullUrl(url), reqParams, CreateEventResponse.class, listener);
    }


    public void getEventDetailV2(long eventId, RequestListener<EventDetailResponseKt> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", eventId);

        AsyncHttpClientWrapper<EventDetailResponseKt> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/detailV2"), requestParams, EventDetailResponseKt.class, listener);
    }

    /**
     * Sends the ids as one comma-separated string, for example [3, 7, 12] becomes "3,7,12". An
     * empty list sends ids as an empty string, and a null list throws before any request is made.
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

    public void getStep(Long stepId, RequestListener<StepResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", stepId);

        AsyncHttpClientWrapper<StepResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/step/detail"), requestParams, StepResponse.class, listener);
    }

    /**
     * The presence of taskId decides the endpoint. When it is null a task is created under stepId,
     * otherwise that task is updated and taskId is added to the params. The book, topic and
     * question data are sent together as one JSON object in hwData.
     */
    public void createOrUpdateTask(long stepId, Long taskId, Integer textbookId, List<Integer> knowledges, List<Integer> questionIds, RequestListener<StepResponse> listener) {
        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("bookId", textbookId);
            // knowledges is sent under the key topicIds. The server-side name differs from the
            // parameter name.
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

    public void clearStepTask(long stepId, RequestListener<BaseResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", stepId);
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/event/step/clearTask"), requestParams, BaseResponse.class, listener);
    }

    public void getUnCompletedEvents(int ruleType, RequestListener<EventListResponseKt> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("ruleType", ruleType);
        AsyncHttpClientWrapper<EventListResponseKt> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/getUncompleted"), requestParams, EventListResponseKt.class, listener);
    }

    public void getDefaultSharePicture(RequestListener<DefaultSharedPictureResponse> listener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<DefaultSharedPictureResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/event/getDefaultSharePictureUrls"), requestParams, DefaultSharedPictureResponse.class, listener);
    }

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
     * The ids are sent as a JSON array in the given list order, and that order is the sort that is
     * sent.
     */
    public void clazzSort(int orgId, List<Integer> sortedClassIdList, RequestListener<BaseResponse> listener) {
        RequestParams reqParams = getDefaultParams();
        reqParams.put("orgId", orgId);
        reqParams.put("sortedClassIdList", new JSONArray(sortedClassIdList));
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/class/sort"), reqParams, BaseResponse.class, listener);
    }

    /**
     * The optional values sex, birthday, scheduledDropTime, alias and publicSchoolName are put
     * without null checks. Whether a null is omitted or sent is left to RequestParams.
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
     * Identifies the student by studentId instead of mobile, so this call does not change the
     * mobile number. The other fields follow the same rules as addOrgStudent.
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
}
