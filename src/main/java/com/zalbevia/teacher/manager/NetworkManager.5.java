package com.zalbevia.teacher.manager;
import android.content.Context;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalbevia.teacher.compose.data.response.GetBookTagsResponse;
import com.zalbevia.teacher.compose.data.response.HwEntranceGroupsResponse;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookCollectionResponse;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.ClassroomDetailResponse;
import com.zalbevia.teacher.response.ClassroomEntranceStatusResponse;
import com.zalbevia.teacher.response.ClassroomListResponse;
import com.zalbevia.teacher.response.EventQuickCreateInfoResponse;
import com.zalbevia.teacher.response.FastJudgeConfigResponse;
import com.zalbevia.teacher.response.HwPublishEntranceV3Response;
import com.zalbevia.teacher.response.HwPublishEntranceV4Response;
import com.zalbevia.teacher.response.IMLoginInfoResponse;
import com.zalbevia.teacher.response.IdResponse;
import com.zalbevia.teacher.response.LivePPTListResponse;
import com.zalbevia.teacher.response.QCloudLicenseResponse;
import com.zalbevia.teacher.response.TopicDetailResponse;
import com.zalbevia.teacher.response.TopicListResponse;
import com.zalbevia.teacher.response.TranslateResponse;
import com.zalbevia.teacher.response.VAppConfigResponse;
import com.zalbevia.teacher.response.VideoResolutionMapResponse;
import com.zalbevia.teacher.response.vo.MediaFileData;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private final Context context;
    private final AsyncHttpClient asyncHttpClient;
    private final SyncHttpClient syncHttpClient;

    /**
     * 获取快速创建作业默认时间
     */
    public void getEventQuickCreateInfo(int fromTopicId, int toTopicId, RequestListener<EventQuickCreateInfoResponse> requestListener) {
        // Each request starts from getDefaultParams and then adds its own fields.
        RequestParams requestParams = getDefaultParams();
        requestParams.put("fromTopicId", fromTopicId);
        requestParams.put("toTopicId", toTopicId);

        // A new wrapper is built for every request, and it shares the client and context held by
        // this manager.
        AsyncHttpClientWrapper<EventQuickCreateInfoResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/event/task/quickCreateInfo"), requestParams, EventQuickCreateInfoResponse.class, requestListener);
    }

    /**
     * 快速创建作业
     */
    public void postQuickCreateTask(int fromTopicId, int toTopicId,long eventId, int importFromDay, int importToDay, int importRuleType,int importPerCount, RequestListener<BaseResponse> requestListener) {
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
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        // The student ids are sent as a JSON array.
        requestParams.put("studentIds", new JSONArray(studentIds));

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("courseplan/teacher/lesson_module/republish"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * 获取action配置信息
     */
    public void getFastJudgeConfig(String key, Long value, RequestListener<FastJudgeConfigResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        // The key is chosen by the caller, so this request carries exactly one parameter besides
        // the defaults.
        requestParams.put(key, value);

        AsyncHttpClientWrapper<FastJudgeConfigResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/hw/config"), requestParams, FastJudgeConfigResponse.class, requestListener);
    }

    /**
     * 获取对应vappId的约束
     */
    public void getVAppConfig(int id, RequestListener<VAppConfigResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);

        AsyncHttpClientWrapper<VAppConfigResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/vapp/config"), requestParams, VAppConfigResponse.class, requestListener);
    }

    /**
     * Sends the topic title, id and a single question list built from the three change lists.
     * fileDataList maps local file paths to their file data, and the fileName of that data is what
     * is sent. An empty orgId leaves the orgId field out.
     */
    public void updateTopic(String orgId, Topic oldTopic, Topic topic, ArrayList<Question> addQuestionList, ArrayList<Question> updateQuestionList, ArrayList<Question> deleteQuestionList, HashMap<String, MediaFileData> fileDataList, RequestListener<TopicDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("foreignTitle", topic.foreignTitle);
        // Only a changed image path sends imgName, so an unchanged image keeps its server-side
        // file. The new path must be a key in fileDataList, or the get returns null and the
        // fileName read throws.
        if (!StringUtils.equals(topic.localImagePath, oldTopic.localImagePath)) {
            params.put("imgName", fileDataList.get(topic.localImagePath).fileName);
        }
        params.put("id", topic.id);
        // Added questions are sent without an id. Edited and deleted questions carry their own id
        // and topicId. One array holds all three kinds, in the order added, edited, deleted.
        JSONArray questionList = new JSONArray();
        try {
            // 新增的题
            for (int i = 0; i < addQuestionList.size(); i++) {
                Question question = addQuestionList.get(i);
                JSONObject questionRequest = new JSONObject();
                questionRequest.put("answerType", 1);
                // Every added question must have its local audio path as a key in fileDataList. A
                // missing key gives null here and the fileName read throws.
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
                // An edited question sends audioName only when its audio path is a key in
                // fileDataList, so an unchanged recording is left as it was on the server.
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
        // orgId is sent only when it is neither null nor empty. The same rule holds in every
        // method here that takes an orgId.
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<TopicDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<TopicDetailResponse>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/topic/update"), params, TopicDetailResponse.class, callback);
    }

    /**
     * Builds every topic in one array and sends them in a single batch request, each with its
     * lessonId. An empty topicList sends an empty array.
     */
    public void createTopic(String orgId, List<Topic> topicList, HashMap<String, MediaFileData> fileDataList, RequestListener<BaseResponse> callback) {
        JSONArray topicArray = new JSONArray();
        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            JSONObject topicObject = new JSONObject();
            try {
                topicObject.put("foreignTitle", topic.foreignTitle);
                // An empty or null local image path skips imgName. A non-empty path must be a key
                // in fileDataList.
                if (StringUtils.isNotEmpty(topic.localImagePath)) {
                    topicObject.put("imgName", fileDataList.get(topic.localImagePath).fileName);
                }
                topicObject.put("lessonId", topic.lessonId);
                topicObject.put("type", 1);
                JSONArray questionList = new JSONArray();
                ArrayList<Question> questions = topic.questions;
                // A null or empty question list still sends an empty questionList array for this
                // topic.
                if (questions != null && !questions.isEmpty()) {
                    for (int j = 0; j < questions.size(); j++) {
                        Question question = questions.get(j);
                        JSONObject questionObject = new JSONObject();
                        questionObject.put("answerType", 1);
                        // Every question of a new topic must have its audio path as a key in
                        // fileDataList, or the fileName read throws.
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

        RequestParams params = getDefaultParams();
        params.put("topicList", topicArray);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/topic/create/batch"), params, BaseResponse.class, callback);
    }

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

    public void translateLanguage(boolean isAsync, String source, RequestListener<TranslateResponse> listener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("source", source);

        // When isAsync is false the SyncHttpClient is used, so the call blocks the calling thread
        // until the request completes.
        AsyncHttpClientWrapper<TranslateResponse> async = new AsyncHttpClientWrapper(isAsync ? asyncHttpClient : syncHttpClient, context);
        async.startPostRequest(fullUrl("teacher/translate"), requestParams, TranslateResponse.class, listener);
    }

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

    public void updatePublishEntrance(List<Integer> typeList, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        // The type list is sent as a JSON array, whose order follows the list.
        requestParams.put("typeList", new JSONArray(typeList));

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("teacher/hw/publish/entrance/update"), requestParams, BaseResponse.class, requestListener);
    }

    public void getSelectBookTags(int hwEntranceType, List<Byte> bookTypes, RequestListener<GetBookTagsResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("hwEntranceType", hwEntranceType);
        // bookTypes goes in as the List object itself, not wrapped in a JSONArray as other list
        // parameters are.
        requestParams.put("bookTypes", bookTypes);

        AsyncHttpClientWrapper<GetBookTagsResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/search/book/tag/v2"), requestParams, GetBookTagsResponse.class, requestListener);
    }

    public void getMaterialBankBook(String orgId, RequestListener<BookDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BookDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/material_bank"), params, BookDetailResponse.class, callback);
    }

    public void getMaterialBankBooks(RequestListener<BookListResponse> callback) {
        RequestParams params = getDefaultParams();

        AsyncHttpClientWrapper<BookListResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/material_bank/org/list"), params, BookListResponse.class, callback);
    }

    public void getCollectionBooks(int pageNumber, int pageSize, List<Byte> types, RequestListener<BookCollectionResponse> callback) {
        RequestParams params = getDefaultParams();
        // types goes in as the List object itself, like bookTypes in getSelectBookTags.
        params.put("types", types);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);

        AsyncHttpClientWrapper<BookCollectionResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/collection/list"), params, BookCollectionResponse.class, callback);
    }

    public void createOrDeleteBookCollection(int bookId, boolean isDelete, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("bookId", bookId);
        // One method covers both actions. isDelete picks the endpoint, and the same bookId
        // parameter goes to either one.
        String url = isDelete ? "teacher/book/collection/delete" : "teacher/book/collection/create";

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl(url), requestParams, BaseResponse.class, requestListener);
    }

    public void getMaterialBankBookInfo(int bookId, RequestListener<BookDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", bookId);

        AsyncHttpClientWrapper<BookDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/material_bank/book/info"), params, BookDetailResponse.class, callback);
    }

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

    public void getTopicDetail(String orgId, int topicId, RequestListener<TopicDetailResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", topicId);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<TopicDetailResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        asyncHttpClientWrapper.startGetRequest(fullUrl("teacher/book/lesson/topic/detail"), params, TopicDetailResponse.class, callback);
    }

    public void deleteLesson(String orgId, int lessonId, RequestListener<BaseResponse> callback) {
        RequestParams params = getDefaultParams();
        params.put("id", lessonId);
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/delete"), params, BaseResponse.class, callback);
    }

    public void deleteTopics(String orgId, List<Integer> topicIds, RequestListener<BaseResponse> callback) {
        RequestParams params = getDefaultParams();
        // The topic ids are sent as a JSON array under the key ids. An empty list sends an empty
        // array.
        params.put("ids", new JSONArray(topicIds));
        if (StringUtils.isNotEmpty(orgId)) {
            params.put("orgId", orgId);
        }
        AsyncHttpClientWrapper<BaseResponse> asyncHttpClientWrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
        asyncHttpClientWrapper.startPostRequest(fullUrl("teacher/book/lesson/topic/delete/batch"), params, BaseResponse.class, callback);
    }

    public void getClassroomEntranceStatus(RequestListener<ClassroomEntranceStatusResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<ClassroomEntranceStatusResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/entrance/status"), requestParams, ClassroomEntranceStatusResponse.class, requestListener);
    }

    /**
     * pageSize is always sent. pageNumber and startIndex are sent only when they are not null, so
     * a caller can page by number, by start index, or by both.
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

    public void deleteClassroom(long id, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/delete"), requestParams, BaseResponse.class, requestListener);
    }

    public void getClassroomConfigMap(RequestListener<VideoResolutionMapResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<VideoResolutionMapResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/config/map"), requestParams, VideoResolutionMapResponse.class, requestListener);
    }

    public void updateClassroomStageStatus(long id, List<String> identifierList, byte currentStage, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("identifierList", new JSONArray(identifierList));
        // The parameter name is currentStatus even though the argument is called currentStage.
        requestParams.put("currentStatus", currentStage);

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/student/stage_status/update"), requestParams, BaseResponse.class, requestListener);
    }

    public void getQCloudLicense(RequestListener<QCloudLicenseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();

        AsyncHttpClientWrapper<QCloudLicenseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("teacher/liveroom/qcloud_sdk/license"), requestParams, QCloudLicenseResponse.class, requestListener);
    }

    public void getClassroomDetail(long id, RequestListener<ClassroomDetailResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        // The same version string is also sent by activeClassroom and getClassroomLoginInfo, so a
        // change to it should be made in all three places.
        requestParams.put("version", "1.2.0");

        AsyncHttpClientWrapper<ClassroomDetailResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/detail"), requestParams, ClassroomDetailResponse.class, requestListener);
    }

    public void activeClassroom(long id, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("version", "1.2.0");

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/open"), requestParams, BaseResponse.class, requestListener);
    }

    public void getClassroomLoginInfo(long id, RequestListener<IMLoginInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", id);
        requestParams.put("version", "1.2.0");

        AsyncHttpClientWrapper<IMLoginInfoResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/login/info"), requestParams, IMLoginInfoResponse.class, requestListener);
    }

    /**
     * The courseId argument is sent under the name id.
     */
    public void joinClassroom(int courseId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", courseId);

        AsyncHttpClientWrapper<BaseResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startPostRequest(fullUrl("interact_class_service/teacher/classroom/join"), requestParams, BaseResponse.class, requestListener);
    }

    public void getLivePPTList(int pageNumber, int pageSize, RequestListener<LivePPTListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);

        AsyncHttpClientWrapper<LivePPTListResponse> async = new AsyncHttpClientWrapper(asyncHttpClient, context);
        async.startGetRequest(fullUrl("interact_class_service/teacher/classroom/ppt/list"), requestParams, LivePPTListResponse.class, requestListener);
    }

}
