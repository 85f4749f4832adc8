package com.zalbevia.teacher.manager;

import android.content.Context;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalbevia.teacher.compose.data.response.CourseStudentListResponse;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AliyunLogTagResponse;
import com.zalbevia.teacher.response.AliyunLogTokenResponse;
import com.zalbevia.teacher.response.AppModuleConfigResponse;
import com.zalbevia.teacher.response.BadgeListResponse;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.ChivoxErrorCodeMapResponse;
import com.zalbevia.teacher.response.ClassDefaultInfoResponse;
import com.zalbevia.teacher.response.ClassStatListResponse;
import com.zalbevia.teacher.response.ClassStudentStatListResponse;
import com.zalbevia.teacher.response.ClassroomVideoPlayInfoResponse;
import com.zalbevia.teacher.response.CourseLessonInfoResponse;
import com.zalbevia.teacher.response.CoursePlanEntranceResponse;
import com.zalbevia.teacher.response.EventNewCountResponse;
import com.zalbevia.teacher.response.ExerciseUnjudgedCountResponse;
import com.zalbevia.teacher.response.HwConfigResponse;
import com.zalbevia.teacher.response.IdResponse;
import com.zalbevia.teacher.response.IflyErrorCodeMapResponse;
import com.zalbevia.teacher.response.MessageCountResponse;
import com.zalbevia.teacher.response.MessageListResponse;
import com.zalbevia.teacher.response.OrgListResponse;
import com.zalbevia.teacher.response.QuizDetailResponse;
import com.zalbevia.teacher.response.RepoNodeEntranceResponse;
import com.zalbevia.teacher.response.StatUnfinishedHwListResponse;
import com.zalbevia.teacher.response.StatisticsClassStudentHwListResponse;
import com.zalbevia.teacher.response.TeacherClassInfoResponseV2;
import com.zalbevia.teacher.response.TeacherStatListResponse;
import com.zalbevia.teacher.utils.DataUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API请求管理类
 */
public class NetworkManager {

    private final Context context;
    private final AsyncHttpClient asyncHttpClient;
    private final SyncHttpClient syncHttpClient;

    /**
     * Every request in this class starts from getDefaultParams(), so shared parameters are added
     * there, not in each method.
     */
    public void getCourseStudentList(Long courseId, int pageNumber, int pageSize, RequestListener<CourseStudentListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", courseId);
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/course/student/list"), requestParams, CourseStudentListResponse.class, requestListener);
    }

    public void getClassDefaultInfo(Integer classId, RequestListener<ClassDefaultInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        // A null classId leaves the parameter out, so the server picks the default class on its
        // own side.
        if (classId != null) {
            requestParams.put("classId",classId);
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("interact_class_service/teacher/classroom/default/info"), requestParams, ClassDefaultInfoResponse.class, requestListener);
    }

    /**
     * Creates a live classroom for the given time window. An empty classStudentMap still sends the
     * request, with an empty object and an empty studentIds array. A null map throws before any
     * request starts.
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
        // The server gets this fixed version string on every call, whatever the caller passes, so
        // changing it changes the request format for every classroom created.
        requestParams.put("version", "1.2.0");

        JSONObject classStudentsJsonObject = new JSONObject();
        // Each map entry adds its class ID as a string key in classStudentMap and appends its
        // students to one flat list, sent as studentIds. For {3: [7, 8], 5: [9]} the request
        // carries classStudentMap {"3": [7, 8], "5": [9]} and studentIds [7, 8, 9], in whatever
        // order the HashMap iterates.
        Iterator entries = classStudentMap.entrySet().iterator();
        List allStudentList = new ArrayList();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            try {
                // A JSONException here is only printed, and the loop goes on, so that class can be
                // left out of classStudentMap while its students still reach studentIds.
                classStudentsJsonObject.put(entry.getKey() + "", new JSONArray((ArrayList<Integer>) entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The flat list is built separately from the JSON object, so a student ID listed under
            // two classes appears twice in studentIds. Each list value must be an
            // ArrayList<Integer>, or these casts fail at runtime.
            allStudentList.addAll((ArrayList<Integer>) entry.getValue());
        }
        requestParams.put("classStudentMap", classStudentsJsonObject);
        requestParams.put("studentIds", new JSONArray(allStudentList));

        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/classroom/create"), requestParams, BaseResponse.class, requestListener);
    }

    public void closeClassroom(long classroomId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", classroomId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/classroom/close"), requestParams, BaseResponse.class, requestListener);
    }

    public void getMessageList(int pageNumber, int pageSize, RequestListener<MessageListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("message-service/teacher/message/list"), requestParams, MessageListResponse.class, requestListener);
    }

    public void notifyStudentReadMessage(long messageId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", messageId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("message-service/teacher/message/read"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * options and solutions are each sent as a JSON array in list order. The response holds the ID
     * of the new quiz, which getQuizDetail and finishQuiz take.
     */
    public void createQuiz(long classroomId, List<String> options, List<String> solutions, RequestListener<IdResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classroomId", classroomId);
        requestParams.put("options", new JSONArray(options));
        requestParams.put("solutions", new JSONArray(solutions));
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/quiz/create"), requestParams, IdResponse.class, requestListener);
    }

    public void getQuizDetail(long quizId, RequestListener<QuizDetailResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", quizId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("interact_class_service/teacher/quiz/detail"), requestParams, QuizDetailResponse.class, requestListener);
    }

    public void finishQuiz(long quizId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", quizId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("interact_class_service/teacher/quiz/finish"), requestParams, BaseResponse.class, requestListener);
    }

    public void getClassroomRecordVideoInfo(long classroomId, RequestListener<ClassroomVideoPlayInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", classroomId);
        new AsyncHttpClientWrapper(asyncHttpClient, context).startGetRequest(
                fullUrl("interact_class_service/teacher/classroom/record/video/play/info"), requestParams, ClassroomVideoPlayInfoResponse.class, requestListener);
    }

    public void searchBook(String keyword, int pageSize, int pageNumber, RequestListener<BookListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        // A null or empty keyword is not sent, so the search has no keyword filter rather than
        // matching an empty string.
        if (StringUtils.isNotEmpty(keyword)) {
            requestParams.put("keyword", keyword);
        }
        requestParams.put("pageSize", pageSize);
        requestParams.put("pageNumber", pageNumber);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/book/search"), requestParams, BookListResponse.class, requestListener);
    }

    public void addBook(int bookId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id", bookId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/add"), requestParams, BaseResponse.class, requestListener);
    }

    public void addLessons(int bookId, List<Integer> lessonList, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("bookId", bookId);
        // A null or empty lesson list leaves lessonIds out, so the request still goes out carrying
        // only bookId.
        if (!DataUtils.isListEmpty(lessonList)) {
            requestParams.put("lessonIds", new JSONArray(lessonList));
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/lesson/add"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * type is sent as a byte value. info holds the book content the server needs to build it. The
     * response carries the created book's detail.
     */
    public void createBook(byte type, String info, RequestListener<BookDetailResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("type", type);
        requestParams.put("info", info);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/create"), requestParams, BookDetailResponse.class, requestListener);
    }

    /**
     * Paging can go by pageNumber, by startIndex, or both. Whichever is null is not sent. pageSize
     * is always sent. An empty or null info string leaves the filter out, so the whole bank is
     * listed.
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
     * The order of bookIds is the new order the server stores, so callers must pass the full list
     * in display order.
     */
    public void sortBook(List<Integer> bookIds, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("bookIds", new JSONArray(bookIds));
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/sort"), requestParams, BaseResponse.class, requestListener);
    }

    public void deleteBooks(List<Integer> bookIds, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("ids", new JSONArray(bookIds));
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/delete"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * The title goes under the "info" key, the same key createBook uses for its content. The
     * server reads it as the new title.
     */
    public void updateBook(int bookId, String title, int type, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("info", title);
        requestParams.put("type", type);
        requestParams.put("id", bookId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("teacher/book/update"), requestParams, BaseResponse.class, requestListener);
    }

    public void getAliyunLogToken(RequestListener<AliyunLogTokenResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/teacher/log/token"), requestParams, AliyunLogTokenResponse.class, requestListener);
    }

    public void getAliyunLogTag(RequestListener<AliyunLogTagResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/teacher/log/tag"), requestParams, AliyunLogTagResponse.class, requestListener);
    }

    public void getBadgeList(boolean sync, RequestListener<BadgeListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        // Passing sync = true routes the call through the SyncHttpClient, so it blocks the calling
        // thread until the response arrives. Only pass true from a thread that may block. The same
        // switch is used by the other methods that take a sync flag.
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/badge/list"), requestParams, BadgeListResponse.class, requestListener);
    }

    public void getMessageUnreadCount(boolean sync, RequestListener<MessageCountResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("message-service/teacher/message/unread/count"), requestParams, MessageCountResponse.class, requestListener);
    }

    public void getExerciseUnJudgedCount(boolean sync, RequestListener<ExerciseUnjudgedCountResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/student/hw/exercise/unjudged/count"), requestParams, ExerciseUnjudgedCountResponse.class, requestListener);
    }

    /**
     * fromTime sets where the count of new events starts. Callers pass the time they last checked,
     * in the same unit the server uses for its event times.
     */
    public void getEventNewCount(boolean sync, long fromTime, RequestListener<EventNewCountResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("fromTime", fromTime);
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/event/list/new/count"), requestParams, EventNewCountResponse.class, requestListener);
    }

    public void getIflyErrorMap(RequestListener<IflyErrorCodeMapResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/ifly/error_code_map"), requestParams, IflyErrorCodeMapResponse.class, requestListener);
    }

    public void getChivoxErrorMap(RequestListener<ChivoxErrorCodeMapResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/chivox/error_code_map"), requestParams, ChivoxErrorCodeMapResponse.class, requestListener);
    }

    public void getOrgList(boolean sync, RequestListener<OrgListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/org/list"), requestParams, OrgListResponse.class, requestListener);
    }

    public void getTeacherClassInfoV2(int classId, int pageNumber, int pageSize, RequestListener<TeacherClassInfoResponseV2> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",classId);
        requestParams.put("pageNumber", pageNumber);
        requestParams.put("pageSize", pageSize);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/class/info/v2"), requestParams, TeacherClassInfoResponseV2.class, requestListener);
    }

    public void getCourseLessonInfo(long lessonId, RequestListener<CourseLessonInfoResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",lessonId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/lesson/info"), requestParams, CourseLessonInfoResponse.class, requestListener);
    }

    public void publishLessonModule(long moduleId, RequestListener<BaseResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",moduleId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startPostRequest(fullUrl("courseplan/teacher/lesson_module/publish"), requestParams, BaseResponse.class, requestListener);
    }

    /**
     * fromTime and toTime bound the statistics window. The orgId is always required.
     */
    public void getClassStatList(long orgId, long fromTime, long toTime, Long teacherId, RequestListener<ClassStatListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId",orgId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        // A null or zero teacherId leaves the parameter out, so the server applies no teacher
        // filter. The null check must come first, because comparing a null Long with 0 would unbox
        // it and throw.
        if (teacherId != null && teacherId != 0) {
            requestParams.put("teacherId",teacherId);
        }
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/teacher/class/list"), requestParams, ClassStatListResponse.class, requestListener);
    }

    public void getTeacherStatList(long orgId, long fromTime, long toTime, RequestListener<TeacherStatListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId",orgId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/org/teacher/hw_stat/list"), requestParams, TeacherStatListResponse.class, requestListener);
    }

    public void getClassStudentStatList(long classId, long fromTime, long toTime, RequestListener<ClassStudentStatListResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("classId",classId);
        requestParams.put("fromTime",fromTime);
        requestParams.put("toTime",toTime);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("stat2/class/student/stat/list"), requestParams, ClassStudentStatListResponse.class, requestListener);
    }

    /**
     * Paged list of homework in the class within the time window. pageSize and pageNumber are both
     * always sent.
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
     * Same window and paging as the class homework list, narrowed to one student of that class.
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

    public void getCoursePlanEntrance(RequestListener<CoursePlanEntranceResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("courseplan/teacher/entrance"), requestParams, CoursePlanEntranceResponse.class, requestListener);
    }


    public void getAppModuleConfigV2(boolean sync, RequestListener<AppModuleConfigResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        // The config version is fixed in the client and kept equal to the workbench call below, so
        // both module configs are requested in the same format. Change both together.
        requestParams.put("appModuleConfigVersion","1.3.0");
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/app_module_config/detail/v2"), requestParams, AppModuleConfigResponse.class, requestListener);
    }

    public void getWorkBenchModuleConfig(boolean sync, int orgId, RequestListener<AppModuleConfigResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("orgId",orgId);
        requestParams.put("appModuleConfigVersion","1.3.0");
        new AsyncHttpClientWrapper(sync ? syncHttpClient: asyncHttpClient, context)
                .startGetRequest(fullUrl("teacher/app_module_config/workbench/detail"), requestParams, AppModuleConfigResponse.class, requestListener);
    }

    /**
     * Each filter that is null is left out of the query. Any mix of the three may be sent,
     * including none.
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
     * The org ID is sent under the generic "id" key, not "orgId" as in the statistics calls.
     */
    public void getOrgRepoNodeEntrance(long orgId, RequestListener<RepoNodeEntranceResponse> requestListener) {
        RequestParams requestParams = getDefaultParams();
        requestParams.put("id",orgId);
        new AsyncHttpClientWrapper(asyncHttpClient, context)
                .startGetRequest(fullUrl("interact_class_service/teacher/repo/org_repo/entrance"), requestParams, RepoNodeEntranceResponse.class, requestListener);
    }

}
