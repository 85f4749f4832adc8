package com.zalbevia.teacher.manager;

import android.content.Context;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalbevia.teacher.activity.clazz.ClazzCreateUpdateActivity;
import com.zalbevia.teacher.network.AsyncHttpClientWrapper;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassDefaultInfoResponse;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.ClassStudentInfoResponse;
import com.zalbevia.teacher.response.ClassroomBriefListResponse;
import com.zalbevia.teacher.response.CourseLessonListResponse;
import com.zalbevia.teacher.response.CourseplanBriefListResponse;
import com.zalbevia.teacher.response.CourseplanLessonListResponse;
import com.zalbevia.teacher.response.CourseplanLessonModuleListResponse;
import com.zalbevia.teacher.response.CourseplanTimeOffsetConfigResponse;
import com.zalbevia.teacher.response.GradeListResponse;
import com.zalbevia.teacher.response.HwDetailResponse;
import com.zalbevia.teacher.response.RepoAuthOrgListResponse;
import com.zalbevia.teacher.response.RepoNodeEntranceResponse;
import com.zalbevia.teacher.response.RepoNodeSearchResponse;
import com.zalbevia.teacher.response.TeacherListResponse;
import com.zalbevia.teacher.response.TimeSlotListResponse;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTimeOffset;
import com.zalbevia.teacher.utils.DataUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method builds a new request from the default params and a fresh wrapper around the shared
 * client. Results come back only through the listener.
 */
public class NetworkManager {
	private final Context context;
	private final AsyncHttpClient asyncHttpClient;

	/**
	 * When classId is null it is left out of the query.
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
	 * The id is always sent. The response reuses the class default-info type.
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
	 * Grades are listed for one organisation.
	 */
	public void getGradeBriefList(int orgId, RequestListener<GradeListResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		AsyncHttpClientWrapper<GradeListResponse> wrapper = new AsyncHttpClientWrapper<GradeListResponse>(
				asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("teacher/grade/brief/list"), params, GradeListResponse.class, listener);
	}
	
	/**
	 * Both boolean flags are always sent, including when they are false.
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
	 * Sends the class fields from uploadItem. uploadItem must be non-null. Only mainTeacherId and
	 * isServiceHwEnabled are guarded, so they are omitted when null. The other fields are put as
	 * they are, whatever their value.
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
		// The assistant list is sent as a JSON array, and only when it has at least one entry. An
		// empty or null list leaves the key out.
		if (!DataUtils.isListEmpty(uploadItem.assistantTeacherIds)) {
			params.put("assistTeacherIdList", new JSONArray(uploadItem.assistantTeacherIds));
		}
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/class/create"), params, BaseResponse.class, listener);
	}
	
	/**
	 * A null uploadItem sends only the id, plus isDeleted if given. This lets the same call delete
	 * a class without resending its fields.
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
		// isDeleted is added only when non-null, so a plain field update never touches the deleted
		// state.
		if (isDeleted != null) {
			params.put("isDeleted", isDeleted);
		}
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/class/update"), params, BaseResponse.class, listener);
	}

	// interact_class_service/teacher/repo/teacher_repo/entrance
	public void getTeacherRepoNodeEntrance(long id,
			final RequestListener<RepoNodeEntranceResponse> listener) {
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
		RequestParams params = getDefaultParams();
		// Each caller-supplied entry is added after the defaults. A key that getDefaultParams also
		// sets is overwritten by the caller's value. The map is not checked for null, and neither
		// are its values.
		for (Map.Entry<String, Object> entry : reqParam.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		AsyncHttpClientWrapper<RepoNodeSearchResponse> wrapper = new AsyncHttpClientWrapper<RepoNodeSearchResponse>(
				asyncHttpClient, context);
		wrapper.startGetRequest(
				fullUrl("interact_class_service/teacher/repo/node/search"),
				params, RepoNodeSearchResponse.class, listener);
	}

	/**
	 * Both pageSize and pageNumber are primitives and are always sent.
	 */
	public void getRepoAuthOrgList(int pageSize, int pageNumber,
			RequestListener<RepoAuthOrgListResponse> listener) {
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
     * bookId is put even when null. questionIds is added only when the list has entries, and
     * lessonId only when it is non-null.
     */
    public void getQuestionPreview(Integer bookId, List<Integer> questionIds, Integer lessonId, final RequestListener<HwDetailResponse> listener) {
        RequestParams params = getDefaultParams();
        params.put("bookId", bookId);
        if (DataUtils.isListNotEmpty(questionIds)) {
            // The list goes in as a Java List, not a JSONArray. How it is encoded on the query
            // string is left to RequestParams.
            params.put("questionIds", questionIds);
        }
        if (lessonId != null) {
            params.put("lessonId", lessonId);
        }
        AsyncHttpClientWrapper<HwDetailResponse> wrapper = new AsyncHttpClientWrapper<HwDetailResponse>(asyncHttpClient, context);
        wrapper.startGetRequest(fullUrl("teacher/question/preview"), params, HwDetailResponse.class, listener);
    }
	
	/**
	 * The paging arguments pageNumber, startIndex and pageLastId are each sent only when non-null.
	 * Callers pick whichever of these the paging style needs. pageSize is always sent.
	 */
	public void getCourseList(Integer orgId, Byte status, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<CourseplanBriefListResponse> listener) {
		RequestParams params = getDefaultParams();
		// The organisation id is sent under the key "id", not "orgId". When orgId is null the key
		// is left out entirely.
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
	 * This is a POST that links a course plan to a class.
	 */
	public void bindCourse(int classId, long courseplanId, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("classId", classId);
		params.put("courseplanId", courseplanId);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/course/create"), params, BaseResponse.class, listener);		
	}
	
	/**
	 * Lessons are listed for one class. pageSize is required, and each remaining paging argument
	 * is added only when non-null.
	 */
	public void getCourseplanCourseLessonList(int classId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<CourseLessonListResponse> listener) {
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
	
	/**
	 * Students are listed for one class, with the same optional paging arguments as the lesson
	 * list.
	 */
	public void getCourseplanStudentList(int classId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<ClassStudentInfoResponse> listener) {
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
	
	/**
	 * orgId, classId and courseplanId are optional filters, each added only when non-null.
	 * scheduleStatus and pageSize are always sent.
	 */
	public void getCourseplanLessonList(Integer orgId, Integer classId, Long courseplanId, int scheduleStatus, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<CourseplanLessonListResponse> listener) {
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
	
	/**
	 * Classrooms are listed for one organisation. pageSize is always sent, and the other paging
	 * values only when non-null.
	 */
	public void getCourseplanClassroomList(int orgId, int pageSize, Integer pageNumber, Integer startIndex,
			Long pageLastId, RequestListener<ClassroomBriefListResponse> listener) {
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

	/**
	 * Time slots are listed for one organisation, with the same paging rules as the classroom
	 * list.
	 */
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
	
	/**
	 * Teachers are listed for one organisation, with the same paging rules as the classroom list.
	 */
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
	 * This is a POST that takes only the id. The server decides which lessons to create.
	 */
	public void autoCreateLesson(int id, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/lesson/create/auto"), params, BaseResponse.class, listener);		
	}
	
	/**
	 * createList and updateList are each optional. Passing both as null sends only orgId.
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
	 * This POST removes a single course plan lesson by its id.
	 */
	public void deleteCourseplanLesson(long id, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/lesson/remove"), params, BaseResponse.class, listener);
	}
	
	/**
	 * status is sent as a single byte value, exactly as passed.
	 */
	public void toggleCourseplanStatus(long id, byte status, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		params.put("status", status);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/courseplan/status/toggle"), params, BaseResponse.class, listener);		
	}
	
	/**
	 * This POST deletes a course plan by its id.
	 */
	public void deleteCourseplan(long id, RequestListener<BaseResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("id", id);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/courseplan/delete"), params, BaseResponse.class, listener);		
	}
	
	/**
	 * Unlike the other lists, this one takes pageNumber as a primitive, so it is always sent.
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
	 * Fetches the time-offset configuration for one course plan within the given organisation.
	 */
	public void getCourseplanModuleTimeOffset(int orgId, long id, RequestListener<CourseplanTimeOffsetConfigResponse> listener) {
		RequestParams params = getDefaultParams();
		params.put("orgId", orgId);
		params.put("id", id);
		AsyncHttpClientWrapper<CourseplanTimeOffsetConfigResponse> wrapper = new AsyncHttpClientWrapper<CourseplanTimeOffsetConfigResponse>(asyncHttpClient, context);
		wrapper.startGetRequest(fullUrl("courseplan/teacher/courseplan/time_offset/config"), params, CourseplanTimeOffsetConfigResponse.class, listener);		
	}
	
	/**
	 * Builds the time-offset update for a single lesson module. moduleTimeOffset and both of its
	 * offset objects must be non-null.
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
				// Only dayOffset decides whether a publish offset is sent. If dayOffset is set,
				// msTime is copied with it unchecked. If dayOffset is null, any msTime is dropped
				// and the server is told to clear the offset instead. pubTimeOffset itself must be
				// non-null, because it is dereferenced here.
				if (moduleTimeOffset.pubTimeOffset.dayOffset != null) {
					JSONObject pubTimeJson = new JSONObject();
					pubTimeJson.put("dayOffset", moduleTimeOffset.pubTimeOffset.dayOffset);
					pubTimeJson.put("msTime", moduleTimeOffset.pubTimeOffset.msTime);
					jsonObject.put("pubTimeOffset", pubTimeJson);
					jsonObject.put("clearPubOffset", false);
				} else {
					// An explicit true, not an absent key, marks the offset as cleared. Every
					// branch writes a clear flag, so the server always receives one for publish
					// and one for deadline.
					jsonObject.put("clearPubOffset", true);
				}
				// The deadline is decided on its own, independent of the publish offset. One can
				// be sent while the other is cleared.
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
				// For every type other than 2, only hourOffset is read. Any dayOffset or msTime
				// values are ignored, and the clear flags depend on hourOffset alone.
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
		// The JSON object goes out as one parameter, "moduleTimeOffsetUpdateRequest", next to the
		// top-level "orgId" and "id". The module id is therefore sent twice: once as "id" and once
		// inside the object.
		params.put("moduleTimeOffsetUpdateRequest", jsonObject);
		AsyncHttpClientWrapper<BaseResponse> wrapper = new AsyncHttpClientWrapper<BaseResponse>(asyncHttpClient, context);
		wrapper.startPostRequest(fullUrl("courseplan/teacher/courseplan_lesson_module/time_offset/config/update"), params, BaseResponse.class, listener);		
	}

}
