package com.zalbevia.teacher.manager;
import android.content.Context;

import com.blankj.utilcode.util.CollectionUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.ClassListResponse;
import com.zalbevia.teacher.response.GradeBookListResponse;
import com.zalbevia.teacher.response.HwDetailResponse;
import com.zalbevia.teacher.response.PublishConfigResponse;
import com.zalbevia.teacher.response.StudentListResponse;
import com.zalbevia.teacher.response.vo.HwConfig;
import com.zalbevia.teacher.response.vo.MediaFileData;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.DataUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private final Context context;
    private final AsyncHttpClient asyncHttpClient;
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
        RequestParams params = getDefaultParams();
        // Only the fields passed as non-null are sent, so null means "leave unchanged" for this
        // request.
        if (name != null)
            params.put("name", name);
        if (alias != null)
            params.put("alias", alias);
        if (sex != null)
            params.put("sex", sex);
        if (birthday != null)
            params.put("birthday", birthday);
        // Each call creates its own wrapper around the shared client and context. The result is
        // delivered through requestListener.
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
        RequestParams params = getDefaultParams();
        params.put("types", types);
        AsyncHttpClientWrapper<GradeBookListResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/book/list"), params, GradeBookListResponse.class, requestListener);
    }

    public void getBookListV3(String keyword, List<Byte> types, List<Integer> tagIds, int pageNumber, int pageSize, RequestListener<BookListResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("types", types);
        // tagIds is sent only when it holds at least one element. types and keyword are always
        // put, even when they are null.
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
        RequestParams params = getDefaultParams();
        params.put("bookId", bookId);
        AsyncHttpClientWrapper<BookDetailResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startGetRequest(fullUrl("teacher/book/info"), params, BookDetailResponse.class, requestListener);
    }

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

    public void getAllTeacherClass(Integer orgId, Boolean needPaging, Boolean isServiceHwEnabled, int pageNumber, int pageSize, RequestListener<ClassListResponse> requestListener) {
        RequestParams params = getDefaultParams();
        // Each optional filter is sent only when non-null. pageNumber and pageSize are always
        // sent.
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
        RequestParams params = getDefaultParams();
        params.put("type", type);
        params.put("mode", mode);
        params.put("title", title);
        // Each id list is sent as a JSON array only when it is non-null. An empty list is still
        // sent, as an empty array.
        if (topicIds != null)
            params.put("topicIds", new JSONArray(topicIds));
        if (lessonIds != null)
            params.put("lessonIds", new JSONArray(lessonIds));
        if (questionIds != null)
            params.put("questionIds", new JSONArray(questionIds));

        AsyncHttpClientWrapper<HwDetailResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/hw/preview"), params, HwDetailResponse.class, requestListener);
    }

    public void deleteHomework(int holId, RequestListener<BaseResponse> requestListener) {
        RequestParams params = getDefaultParams();
        params.put("id", holId);
        // The header is set on the shared asyncHttpClient itself, not on this request's params. It
        // therefore applies to any request that client sends after this call, not only to this
        // delete.
        asyncHttpClient.addHeader("6tt-classHomeworkId", holId + "");
        AsyncHttpClientWrapper<BaseResponse> aw = new AsyncHttpClientWrapper<>(asyncHttpClient, context);
        aw.startPostRequest(fullUrl("teacher/class/hw/delete"), params, BaseResponse.class, requestListener);
    }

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

        // Empty lists are treated like null: topicIds and questionIds are only sent when they hold
        // at least one id.
        if (topicIds != null && topicIds.size() > 0)
            params.put("topicIds", new JSONArray(topicIds));
        if (questionIds != null && questionIds.size() > 0)
            params.put("questionIds", new JSONArray(questionIds));
        params.put("title", title);
        params.put("hwDesc", hwDesc);
        // A null or empty audioDataList still sends audioDataList, as an empty JSON array, so the
        // key is always present. Items whose fields fail to serialize are skipped one by one.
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
        // fullScore is always sent as 100. The fullScore argument does not reach the request.
        params.put("fullScore", 100);
        params.put("teacherEnableHwShow", teacherEnableHwShow);
        params.put("listenRepeatTimes", listenRepeatTimes);
        params.put("playConfig", playConfig);
        params.put("translateConfig", translateConfig);
        params.put("showOtherConfig", showOtherConfig);

        params.put("gradeId", gradeId);
        // classIds is left out entirely when it is null or empty, instead of being sent as an
        // empty array.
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
        params.put("enableContinuesClickReading", enableContinuesClickReading);
        if (repeatPublishConfig != null) {
            try {
                JSONObject repeatPublishConfigJson = new JSONObject();
                // directPublishSwitch is true only when neither reservation nor repeat publishing
                // is switched on. The three switches therefore never arrive all false, and direct
                // is never true alongside either of the other two.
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
        aw.startPostRequest(fullUrl("teacher/hw/publish/v2"), params, BaseResponse.class, requestListener);
    }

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
        RequestParams params = getDefaultParams();
        JSONObject hwPublishRequest = new JSONObject();
        // Every field of hwPublishRequest is filled inside one try. A JSONException from any put
        // skips the rest, but the partly filled object is still sent below. A null config throws
        // NullPointerException, which this catch does not take, so the exception leaves the method
        // before any request starts.
        try {
            hwPublishRequest.put("type", type);
            hwPublishRequest.put("mode", mode);
            hwPublishRequest.put("bookId", bookId);
            hwPublishRequest.put("title", title);
            hwPublishRequest.put("hwDesc", hwDesc);

            // An empty or null audioKeys list sends an empty audioDataList array rather than
            // leaving the key out.
            if (!DataUtils.isListEmpty(audioKeys)) {
                JSONArray audioData = new JSONArray();
                for (String key : audioKeys) {
                    try {
                        // uploads is looked up by each audio key. A missing key, or a null uploads
                        // map, throws inside this try and is caught, so that audio is left out
                        // while the others are still sent.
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
            // fullScore is always sent as 100, whatever the argument holds.
            hwPublishRequest.put("fullScore", 100);
            hwPublishRequest.put("teacherEnableHwShow", teacherEnableHwShow);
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
            hwPublishRequest.put("deadline", deadline);
            //重复发布
            hwPublishRequest.put("repeatPublish", config.repeatPublish);
            hwPublishRequest.put("commitAfterDeadline", config.commitAfterDeadline);
            if (repeatPublishConfig != null) {
                JSONObject repeatPublishConfigJson = new JSONObject();
                // directPublishSwitch is derived, not passed in. It is true only when both
                // reservationPublishSwitch and repeatPublishSwitch are false. For example,
                // reservation false and repeat false gives true; reservation true and repeat false
                // gives false.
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
        // hwPublishRequest is sent as one nested JSON object. The custom read endpoint reads its
        // settings from this object, not from top-level params.
        params.put("hwPublishRequest", hwPublishRequest);
        JSONArray topicList = new JSONArray();
        // topics must not be null, because size() is called on it directly. An empty list sends
        // topicList as an empty JSON array.
        for (int topicIndex = 0; topicIndex < topics.size(); topicIndex++) {
            Topic topic = topics.get(topicIndex);
            JSONObject topicJson = new JSONObject();
            try {
                topicJson.put("foreignTitle", topic.foreignTitle);
                if (StringUtils.isNotEmpty(topic.localImagePath)) {
                    // Each non-empty localImagePath must have an entry in uploads. A missing entry
                    // makes uploadData null, and the NullPointerException is not caught by the
                    // JSONException handler, so the method throws and no request is sent.
                    MediaFileData uploadData = uploads.get(topic.localImagePath);
                    topicJson.put("imgName", uploadData.fileName);
                }
                topicJson.put("lessonId", topic.lessonId);
                // Both the topic and each question are sent with type fixed at 1, and each
                // question with answerType fixed at 1. The type and mode arguments only go into
                // hwPublishRequest.
                topicJson.put("type", 1);
                JSONArray questions = new JSONArray();
                ArrayList<Question> questionList = topic.questions;
                if (questionList != null && questionList.size() > 0) {
                    for (int questionIndex = 0; questionIndex < questionList.size(); questionIndex++) {
                        Question question = questionList.get(questionIndex);
                        JSONObject questionJson = new JSONObject();
                        questionJson.put("answerType", 1);
                        // Every question's localAudioPath must be a key in uploads. Unlike the
                        // audio loop above, a missing key here throws out of the method instead of
                        // skipping the item.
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

    public void publishCustomHomework(Byte type, Byte mode, String title, String hwDesc, Byte answerType, List<String> coverImgNames, String mediaName,
                                      List<MediaFileData> audioDataList, Integer fullScore, Integer listenRepeatTimes, Integer playConfig, Integer translateConfig, Integer showOtherConfig,
                                      List<Integer> classIds, Long publishTime, Long deadline, Boolean repeatPublish, boolean commitAfterDeadline, HwConfig.RepeatPublishConfig repeatPublishConfig,
                                      RequestListener<BaseResponse> requestListener) {
        RequestParams params = getDefaultParams();
        // This endpoint takes hwType and hwMode, whereas the book publish methods send the same
        // values as type and mode.
        params.put("hwType", type);
        params.put("hwMode", mode);
        params.put("title", title);
        params.put("hwDesc", hwDesc);
        params.put("answerType", answerType);
        if (coverImgNames != null && coverImgNames.size() > 0)
            params.put("coverImgNames", new JSONArray(coverImgNames));
        params.put("mediaName", mediaName);
        // A null or empty list sends an empty audioDataList array, so the key is always present in
        // the request.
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
        params.put("listenRepeatTimes", listenRepeatTimes);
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
                // directPublishSwitch is computed the same way as in the other publish methods: it
                // is true only if reservationPublishSwitch and repeatPublishSwitch are both false.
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
        // A null or empty list sends an empty audioDataList array, so the key is always present in
        // the request.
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
        // Each item becomes a JSON object whose "type" is mediaData.mediaType. Only types 1 to 4
        // add a content field. Any other type sends an object holding only "type".
        if (!DataUtils.isListEmpty(topicContentList)) {
            JSONObject topicContentsJson = new JSONObject();
            JSONArray topicContents = new JSONArray();
            try {
                for (int i = 0; i < topicContentList.size(); i++) {
                    MediaFileData mediaData = topicContentList.get(i);
                    JSONObject content = new JSONObject();
                    content.put("type", mediaData.mediaType);
                    // media type: 1 text, 2 image, 3 audio, 4 video
                    switch (mediaData.mediaType) {
                        case 1:
                            content.put("text", mediaData.text);
                            break;
                        case 2:
                            content.put("imageUrl", mediaData.fileName);
                            break;
                        case 3:
                            content.put("audioUrl", mediaData.fileName);
                            break;
                        // For video items, fileName goes under videoUrl, and the cover name is
                        // sent alongside it.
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
                // directPublishSwitch is computed the same way as in the other publish methods: it
                // is true only if reservationPublishSwitch and repeatPublishSwitch are both false.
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

}
