/*
 * Runs the screen that creates a new class or edits an existing one, chosen by the action type
 * passed to start(). In edit mode, onCreate loads the class and then the grade list before the
 * first render. In create mode it starts from an empty Clazz. Each picker row fetches its teacher,
 * course or grade list once and keeps it. The picked value is written into clazz or
 * courseplanBrief, and updateAllViewsExceptEdit redraws the rows and the confirm button from that
 * shared state. On confirm, the form becomes an UploadItem, a local cover image is uploaded first
 * when there is one, and then a create or update request is sent; on success an event is posted
 * and the screen closes.
 */
package com.zalbevia.teacher.activity.clazz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;

import androidx.core.util.Consumer;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassDefaultInfoResponse;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.CourseplanBriefListResponse;
import com.zalbevia.teacher.response.GradeListResponse;
import com.zalbevia.teacher.response.TeacherListResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Grade;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.TextUtils;
import com.zalbevia.teacher.view.InfoImageView;
import com.zalbevia.teacher.view.InfoInputView;
import com.zalbevia.teacher.view.InfoOptionView;
import com.zalbevia.teacher.view.InfoSelectView;
import com.zalbevia.teacher.view.TERoundTextView;
import com.yalantis.ucrop.model.AspectRatio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A single onClick handles the picker rows and the confirm button by view id. The text inputs and
 * the cover view report through their own listeners instead.
 */
public class ClazzCreateUpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onCreate treats any value other than ACTION_UPDATE_CLASS as a create, while initView and
     * doHttpRequest act only on these two exact values.
     */
    public static final int ACTION_CREATE_CLASS = 1;
    public static final int ACTION_UPDATE_CLASS = 2;

    private final static String INTENT_ORG_ID = "INTENT_ORG_ID";
    private final static String INTENT_ClAZZ_ID = "INTENT_ClAZZ_ID";
    private final static String INTENT_ACTION_TYPE = "INTENT_ACTION_TYPE";

    /**
     * Used only by doUpload, to send a locally picked cover before the class request.
     */
    UploadFileManager uploadFileManager;
    /**
     * Starts from the intent, then is replaced by the loaded class's organizationId in edit mode.
     * Every list request and createClazz is scoped by this value.
     */
    private int orgId;
    /**
     * Read only by getClazz; the update request itself uses clazz.id from the loaded class.
     */
    private int clazzId;
    private int actionType;

    private InfoInputView clazzNameIIV;
    private InfoOptionView clazzTeacherIOV;
    private InfoSelectView clazzTypeISV;
    private InfoImageView clazzCoverIIV;
    private InfoOptionView clazzCourseIOV;
    private InfoOptionView clazzStopTimeIOV;
    private InfoInputView clazzMaxCountIIV;
    private InfoOptionView clazzGradeIOV;
    private InfoOptionView clazzSub1TeacherIOV;
    private InfoOptionView clazzSub2TeacherIOV;
    private TERoundTextView confirmBtn;

    /**
     * The three responses below act as per-screen caches. Each stays null until its first
     * successful fetch, so a failed fetch is retried on the next tap.
     */
    private TeacherListResponse teacherListResponse;
    private CourseplanBriefListResponse courseListResponse;
    private GradeListResponse gradeListResponse;

    /**
     * Working model of the form. In edit mode it stays null until getClazz succeeds. Pickers write
     * into it, and confirm reads from it.
     */
    private Clazz clazz;
    /**
     * Holds only a course picked during this session; a course already on a loaded class is shown
     * through disableSelectCourse instead.
     */
    private CourseplanBrief courseplanBrief;

    /**
     * Null or empty means no cover, and confirm asks the server to delete it. A value starting
     * with "http" is an existing remote image that is resent as is. Anything else is treated as a
     * local file that must be uploaded first.
     */
    private String localCoverUri;
    /**
     * Set when the loaded class already has a course. Tapping the course row then only shows a
     * tip, and updateAllViewsExceptEdit stops overwriting that row.
     */
    private boolean disableSelectCourse;

    /**
     * The ids are boxed, so callers may pass null for either one.
     */
    public static void start(Context ctx, Integer orgId, Integer clazzId, int actionType) {
        Intent starter = new Intent(ctx, ClazzCreateUpdateActivity.class);
        starter.putExtra(INTENT_ORG_ID, orgId);
        starter.putExtra(INTENT_ClAZZ_ID, clazzId);
        starter.putExtra(INTENT_ACTION_TYPE, actionType);
        ctx.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_clazz_create_update);

        uploadFileManager = UploadFileManager.getInstance();
        // Both ids read back as 0 when the extra is absent or was stored as null.
        orgId = getIntent().getIntExtra(INTENT_ORG_ID, 0);
        clazzId = getIntent().getIntExtra(INTENT_ClAZZ_ID, 0);
        actionType = getIntent().getIntExtra(INTENT_ACTION_TYPE, ACTION_CREATE_CLASS);

        // Photo capture and gallery pick both write to this one file, and onActivityResult reads
        // it back. Deleting it here keeps an image left over from an earlier visit from being
        // picked up.
        CACHE_FILE_PATH = GlobalSettingManager.GetCachePath() + "temp_clazz_create.jpg";
        FileUtils.delete(CACHE_FILE_PATH);

        // initView runs before the branch because getClazz and updateAllViewsExceptEdit both write
        // into the views it looks up.
        initView();

        if (actionType == ACTION_UPDATE_CLASS) {
            getClazz();
        } else {
            clazz = new Clazz();
            // The first render in create mode also pads the teacher lists, which the picker
            // callbacks rely on when they call set(0) or set(1).
            updateAllViewsExceptEdit();
        }
    }

    private void initView() {
        addBackBtn();
        if (actionType == ACTION_CREATE_CLASS) {
            setTitle(Utils.getApp().getString(R.string.te_create_class));
        } else if (actionType == ACTION_UPDATE_CLASS) {
            setTitle(Utils.getApp().getString(R.string.te_class_info));
        }
        clazzNameIIV = findViewById(R.id.accu_clazz_name);
        clazzTeacherIOV = findViewById(R.id.accu_teacher_name);
        clazzTypeISV = findViewById(R.id.accu_clazz_type);
        clazzCoverIIV = findViewById(R.id.accu_clazz_cover);
        clazzCourseIOV = findViewById(R.id.accu_clazz_course);
        clazzStopTimeIOV = findViewById(R.id.accu_clazz_expire_date);
        clazzMaxCountIIV = findViewById(R.id.accu_clazz_max_count);
        clazzGradeIOV = findViewById(R.id.accu_clazz_grade);
        clazzSub1TeacherIOV = findViewById(R.id.accu_clazz_sub_teacher1);
        clazzSub2TeacherIOV = findViewById(R.id.accu_clazz_sub_teacher2);
        confirmBtn = findViewById(R.id.accu_confirm);

        confirmBtn.setOnClickListener(this);

        clazzNameIIV.setViewStyle(Utils.getApp().getString(R.string.te_string_id307), Utils.getApp().getString(R.string.te_input_clazz_name_tip), true, true);
        // Each keystroke re-renders so that the confirm button is enabled as soon as the name
        // becomes non-empty.
        clazzNameIIV.setInputListener(new InfoInputView.InputListener() {
            @Override
            public void onInput(String text) {
                updateAllViewsExceptEdit();
            }

            @Override
            public void onComplete(String text) {

            }
        });

        clazzTeacherIOV.setViewStyle(Utils.getApp().getString(R.string.te_string_id719), Utils.getApp().getString(R.string.te_select_teacher_name_tip), true, true);
        clazzTeacherIOV.setOnClickListener(this);

        // Index 0 is the first label and index 1 the second. confirm maps index 1 to
        // isServiceHwEnabled = true and index 0 to false.
        List<Pair<String, Integer>> groupNameList = new ArrayList<>();
        groupNameList.add(new Pair(Utils.getApp().getString(R.string.te_no_exercise_class), 80));
        groupNameList.add(new Pair(Utils.getApp().getString(R.string.te_exercise_class), 80));
        clazzTypeISV.setStyle(Utils.getApp().getString(R.string.te_class_type), false, groupNameList);
        if (actionType == ACTION_CREATE_CLASS) {
            // New classes start with the second option selected. In edit mode the selection comes
            // from the loaded class and may stay empty.
            clazzTypeISV.check(1);
        }
        clazzCoverIIV.setViewStyle(Utils.getApp().getString(R.string.te_class_cover), false, true);
        // 编辑班级时不能删除封面
        if (actionType == ACTION_UPDATE_CLASS)
            clazzCoverIIV.setDisableDelete(true);
        // Adding opens the three-way cover source dialog. Clearing sets localCoverUri to null,
        // which confirm turns into deleteImage.
        clazzCoverIIV.setImageListener(new InfoImageView.ImageListener() {
            @Override
            public void onAddImage() {
                showSelectDialog();
            }

            @Override
            public void onClearImage() {
                localCoverUri = null;
                updateAllViewsExceptEdit();
            }
        });

        clazzCourseIOV.setViewStyle(Utils.getApp().getString(R.string.te_select_course), Utils.getApp().getString(R.string.te_select_course_tip), false, true);
        clazzCourseIOV.setOnClickListener(this);

        clazzStopTimeIOV.setViewStyle(Utils.getApp().getString(R.string.te_string_id2477), Utils.getApp().getString(R.string.te_select_date_tip), false, true);
        clazzStopTimeIOV.setOnClickListener(this);

        clazzMaxCountIIV.setViewStyle(Utils.getApp().getString(R.string.te_maximum_count), Utils.getApp().getString(R.string.te_input_1_100_tip), true, true);
        // Phone input type brings up a numeric keypad. The text is still parsed by
        // getStudentMaxCount, so anything that fails to parse just keeps confirm disabled.
        clazzMaxCountIIV.getInfoValueEt().setInputType(InputType.TYPE_CLASS_PHONE);
        // Create mode starts at 10; edit mode gets its value from getClazz.
        if (actionType == ACTION_CREATE_CLASS)
            clazzMaxCountIIV.setValue("10");
        clazzMaxCountIIV.setInputListener(new InfoInputView.InputListener() {
            @Override
            public void onInput(String text) {
                updateAllViewsExceptEdit();
            }

            @Override
            public void onComplete(String text) {

            }
        });

        clazzGradeIOV.setViewStyle(Utils.getApp().getString(R.string.te_grade), Utils.getApp().getString(R.string.te_select_grade_tip), false, true);
        clazzGradeIOV.setOnClickListener(this);

        // The same two templates serve both assistant rows, with the number 1 or 2 filled in.
        clazzSub1TeacherIOV.setViewStyle(String.format(Utils.getApp().getString(R.string.te_teaching_assistant), 1), String.format(Utils.getApp().getString(R.string.te_select_teaching_assistant_tip), 1), false, true);
        clazzSub1TeacherIOV.setOnClickListener(this);

        clazzSub2TeacherIOV.setViewStyle(String.format(Utils.getApp().getString(R.string.te_teaching_assistant), 2), String.format(Utils.getApp().getString(R.string.te_select_teaching_assistant_tip), 2), false, true);
        clazzSub2TeacherIOV.setOnClickListener(this);
    }

    /**
     * Loads the class in edit mode. On success it fills the fields that updateAllViewsExceptEdit
     * never writes, then defers the rest of the render until the grade list has come back. On
     * failure it shows a hint view whose tap retries the whole load.
     */
    private void getClazz() {
        hideHintView();
        showLoading(null);
        networkManager.getCoursePlanClazzInfo(clazzId, false, true, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse response) {
                hideLoading();
                clazz = response.clazz;
                // Later list requests and the system cover request must use the class's own
                // organization, not the one from the intent.
                orgId = clazz.organizationId;

                // The loaded cover URL becomes the current cover, so confirm resends it unchanged
                // unless the user replaces it.
                localCoverUri = clazz.coverUrl;

                clazzNameIIV.setValue(clazz.info);
                // A null flag leaves the type selector with no choice, and confirm then sends null
                // for it.
                if (clazz.isServiceHwEnabled != null) {
                    clazzTypeISV.check(clazz.isServiceHwEnabled ? 1 : 0);
                }
                // 显示时减去一天，提交时再加回
                if (clazz.scheduledFinishTime != null) {
                    clazz.scheduledFinishTime -= DAY_1;
                }
                if (!DataUtils.isListEmpty(clazz.courseList)) {
                    disableSelectCourse = true;
                    clazzCourseIOV.setValue(clazz.courseList.get(0).title);
                }
                // Falls back to the same default of 10 used in create mode.
                clazzMaxCountIIV.setValue(clazz.expectedStudentCount != null ? String.valueOf(clazz.expectedStudentCount) : "10");

                // The loaded class only carries a gradeId. The matching Grade object is found in
                // the grade list so the grade row can show its label. The render runs on both
                // success and failure, so the form appears even without grades.
                getGradeList(new RequestListener<GradeListResponse>() {
                    @Override
                    public void onSuccess(GradeListResponse response) {
                        for (Grade grade : response.grades) {
                            if (grade.id == clazz.gradeId) {
                                clazz.grade = grade;
                                break;
                            }
                        }
                        updateAllViewsExceptEdit();
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable caught) {
                        updateAllViewsExceptEdit();
                    }
                });
            }

            @Override
            public void onFailure(BaseException ex, Throwable caught) {
                hideLoading();
                networkManager.handleNetworkFailure(ex, caught);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getClazz();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds every derived view from clazz, localCoverUri and courseplanBrief. It leaves the
     * name and count inputs alone, since those are edited in place and read directly at confirm.
     * It runs after every change, including each keystroke.
     */
    private void updateAllViewsExceptEdit() {
        // 补齐教师列表长度，避免 get 越界
        clazz.mainTeacherList = fillList(clazz.mainTeacherList, 1);
        clazz.assistTeacherList = fillList(clazz.assistTeacherList, 2);

        clazzTeacherIOV.setValue(clazz.mainTeacherList.get(0) != null ? clazz.mainTeacherList.get(0).name : null);
        clazzCoverIIV.setData(localCoverUri);
        // While disableSelectCourse is set, the row keeps the title that getClazz put there.
        if (!disableSelectCourse)
            clazzCourseIOV.setValue(courseplanBrief != null ? courseplanBrief.title : null);
        clazzStopTimeIOV.setValue(clazz.scheduledFinishTime != null ? CommonUtils.GetDateString(clazz.scheduledFinishTime) : null);
        clazzGradeIOV.setValue(clazz.grade != null ? clazz.grade.info : null);
        Teacher sub1 = clazz.assistTeacherList.get(0);
        Teacher sub2 = clazz.assistTeacherList.get(1);
        clazzSub1TeacherIOV.setValue(sub1 != null ? sub1.name : null);
        clazzSub2TeacherIOV.setValue(sub2 != null ? sub2.name : null);

        // The button stays visible in both states; only clickability and fill colour change.
        if (checkCanConfirm()) {
            confirmBtn.setClickable(true);
            confirmBtn.setSolidColor(Color.parseColor("#56C5FF"));
        } else {
            confirmBtn.setClickable(false);
            confirmBtn.setSolidColor(Color.parseColor("#B3E6F9"));
        }
    }

    /**
     * Requires a non-empty name, a main teacher in slot 0 and a maximum count that parses. Other
     * fields are optional.
     */
    private boolean checkCanConfirm() {
        if (StringUtils.isEmpty(clazzNameIIV.getInfoValueEt().getText().toString()))
            return false;
        if (DataUtils.isListEmpty(clazz.mainTeacherList) || clazz.mainTeacherList.get(0) == null)
            return false;
        if (getStudentMaxCount() == null)
            return false;
        return true;
    }

    /**
     * Appends nulls until the list has at least size entries, creating it if null, and never
     * shrinks it. For example, null with size 2 becomes [null, null], and [A] with size 2 becomes
     * [A, null]. A non-null list is changed in place, and the same reference is returned.
     */
    private <T> List<T> fillList(List<T> list, int size) {
        int actualSize = DataUtils.isListEmpty(list) ? 0 : list.size();
        for (int i = 0; i < size - actualSize; i++) {
            if (list == null)
                list = new ArrayList<>();
            list.add(null);
        }
        return list;
    }

    /**
     * The three labels and the three listeners are matched by position, so their order must stay
     * aligned.
     */
    private void showSelectDialog() {
        List<String> selectList = Arrays.asList(Utils.getApp().getString(R.string.te_string_system_cover),
                Utils.getApp().getString(R.string.te_string_id1602),
                Utils.getApp().getString(R.string.te_string_id82));
        View.OnClickListener systemCover;
        View.OnClickListener photo;
        View.OnClickListener localPhoto;
        systemCover = v -> {
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.getCoursePlanSystemCover(orgId, new RequestListener<ClassDefaultInfoResponse>() {
                @Override
                public void onSuccess(ClassDefaultInfoResponse response) {
                    hideLoading();
                    // The chosen URL comes back through onActivityResult under
                    // REQUEST_CODE_SYS_COVER.
                    SystemClassCoverActivity.startForResult(mActivity, response.defaultCoverUrls, REQUEST_CODE_SYS_COVER);
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    hideLoading();
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });

        };
        // Camera and gallery both target CACHE_FILE_PATH. Their results come back through
        // onActivityResult and are handled by AlbumHelper.
        photo = v -> AlbumHelper.captureImgImpl(mActivity, CACHE_FILE_PATH);
        localPhoto = v -> AlbumHelper.selectLocalImgImpl(mActivity, CACHE_FILE_PATH);
        DialogUtils.showBottomDialog(mActivity, selectList, Arrays.asList(systemCover, photo, localPhoto));
    }

    /**
     * Returns the cached response at once when present. Otherwise it shows a loading overlay and
     * stores the response on success. Errors are passed to the caller, which reports them.
     */
    private void getTeacherList(RequestListener<TeacherListResponse> callback) {
        if (teacherListResponse != null) {
            callback.onSuccess(teacherListResponse);
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getCourseplanTeacherList(orgId, 10000, 1, null, null, new RequestListener<TeacherListResponse>() {
            @Override
            public void onSuccess(TeacherListResponse response) {
                hideLoading();
                teacherListResponse = response;
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(BaseException ex, Throwable caught) {
                hideLoading();
                callback.onFailure(ex, caught);
            }
        });
    }

    /**
     * The picker labels are built in list order, so the index handed to callback points back into
     * the same list.
     */
    private void showSelectTeacherDialog(List<Teacher> list, Consumer<Integer> callback) {
        List<String> teacherList = new ArrayList<>();
        for (Teacher teacher : list) {
            teacherList.add(teacher.name);
        }
        // Only the first picker column is used.
        DialogUtils.showStringPickerDialog(mActivity, teacherList, (options1, option2, options3, v) -> {
            callback.accept(options1);
        });
    }

    /**
     * Works like getTeacherList, but caches the course list.
     */
    private void getCourseList(RequestListener<CourseplanBriefListResponse> callback) {
        if (courseListResponse != null) {
            callback.onSuccess(courseListResponse);
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getCourseList(orgId, null, 10000, 1, null, null, new RequestListener<CourseplanBriefListResponse>() {
            @Override
            public void onSuccess(CourseplanBriefListResponse response) {
                hideLoading();
                courseListResponse = response;
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(BaseException ex, Throwable caught) {
                hideLoading();
                callback.onFailure(ex, caught);
            }
        });
    }

    private void showSelectCourseDialog(List<CourseplanBrief> list, Consumer<Integer> callback) {
        List<String> courseNameList = new ArrayList<>();
        for (CourseplanBrief courseplanBrief : list) {
            courseNameList.add(courseplanBrief.title);
        }
        DialogUtils.showStringPickerDialog(mActivity, courseNameList, (options1, option2, options3, v) -> {
            callback.accept(options1);
        });
    }

    /**
     * Works like getTeacherList, but caches the grade list. It is also used by getClazz to resolve
     * the loaded gradeId.
     */
    private void getGradeList(RequestListener<GradeListResponse> callback) {
        if (gradeListResponse != null) {
            callback.onSuccess(gradeListResponse);
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getGradeBriefList(orgId, new RequestListener<GradeListResponse>() {
            @Override
            public void onSuccess(GradeListResponse response) {
                hideLoading();
                gradeListResponse = response;
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(BaseException ex, Throwable caught) {
                hideLoading();
                callback.onFailure(ex, caught);
            }
        });
    }

    private void showSelectGradeDialog(List<Grade> list, Consumer<Integer> callback) {
        List<String> gradeList = new ArrayList<>();
        for (Grade grade : list) {
            gradeList.add(grade.info);
        }
        DialogUtils.showStringPickerDialog(mActivity, gradeList, (options1, option2, options3, v) -> {
            callback.accept(options1);
        });
    }

    /**
     * Validates the form again, because the button state may lag behind the text. It then builds
     * the request body and chooses how the cover is sent: deleted, reused by URL, or uploaded
     * first.
     */
    private void confirm() {
        // A fresh UploadItem on every attempt keeps values from an earlier failed submit from
        // leaking into this one.
        uploadItem = new UploadItem();

        uploadItem.clazzInfo = clazzNameIIV.getInfoValueEt().getText().toString().trim();
        if (StringUtils.isEmpty(uploadItem.clazzInfo)) {
            showText(Utils.getApp().getString(R.string.te_input_clazz_name_tip));
            return;
        }

        uploadItem.expectedMaxCount = getStudentMaxCount();
        if (uploadItem.expectedMaxCount == null) {
            showText(Utils.getApp().getString(R.string.te_input_1_100_tip));
            return;
        }

        uploadItem.mainTeacherId = clazz.mainTeacherList.get(0) == null ? null : clazz.mainTeacherList.get(0).id;
        // -1 means no type is selected, which is possible in edit mode when the loaded flag was
        // null.
        if (clazzTypeISV.getSelectIndex() == -1) {
            uploadItem.isServiceHwEnabled = null;
        } else {
            uploadItem.isServiceHwEnabled = (clazzTypeISV.getSelectIndex() == 1);
        }

        // Only a course picked in this session is sent; a course already on the loaded class is
        // not resent.
        if (courseplanBrief != null)
            uploadItem.coursePlanId = courseplanBrief.id;
        // This undoes the one-day shift applied for display. For example, a shown date D becomes
        // the start of D, via CommonUtils.getStartOfDay, plus 86,400,000 ms.
        if (clazz.scheduledFinishTime != null) {
            uploadItem.scheduledFinishTime = CommonUtils.getStartOfDay(new Date(clazz.scheduledFinishTime)).getTime() + DAY_1;
        }
        uploadItem.gradeId = clazz.grade == null ? null : clazz.grade.id;

        // Empty slots are skipped. If only the second assistant was picked, the list holds just
        // that teacher's id.
        uploadItem.assistantTeacherIds = new ArrayList<>();
        if (!DataUtils.isListEmpty(clazz.assistTeacherList))
            for (Teacher teacher : clazz.assistTeacherList) {
                if (teacher != null)
                    uploadItem.assistantTeacherIds.add(teacher.id);
            }
        if (StringUtils.isEmpty(localCoverUri)) {
            uploadItem.deleteImage = true;
            doHttpRequest();
        } else if (localCoverUri.startsWith("http")) {
            uploadItem.coverUrl = localCoverUri;
            doHttpRequest();
        } else {
            // A local path has to be uploaded first, and doUpload continues to doHttpRequest once
            // it has a file name.
            doUpload();
        }
    }

    /**
     * Returns null for blank text or when TextUtils.parseInteger yields null. Both confirm and
     * checkCanConfirm treat null as invalid.
     */
    private Integer getStudentMaxCount() {
        String num = clazzMaxCountIIV.getInfoValueEt().getText().toString().trim();
        return StringUtils.isEmpty(num) ? null : TextUtils.parseInteger(num);
    }

    /**
     * If the upload fails, the chain stops there and no class request is sent.
     */
    private void doUpload() {
        showLoading(null, STYLE_TRANSPARENT);
        uploadFileManager.uploadFile(localCoverUri, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess(UploadResultResponse response) {
                hideLoading();
                // The server's file name goes in coverName, while coverUrl stays unset for an
                // uploaded image.
                uploadItem.coverName = response.fileName;
                doHttpRequest();
            }

            @Override
            public void onFailure(BaseException ex, Throwable caught) {
                hideLoading();
                networkManager.handleNetworkFailure(ex, caught);
            }
        });
    }

    /**
     * Sends the request that matches actionType. On failure the screen stays open so the user can
     * try again.
     */
    private void doHttpRequest() {
        showLoading(null, STYLE_TRANSPARENT);
        if (actionType == ACTION_CREATE_CLASS) {
            networkManager.createClazz(orgId, uploadItem, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_string_id322));
                    // Other screens learn about the new class only through this event.
                    EventManager.GetInstance().post(new EventConsts.CreateClassEvent());
                    finish();
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    hideLoading();
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });
        } else if (actionType == ACTION_UPDATE_CLASS) {
            // Uses the id from the loaded class rather than the intent's clazzId.
            networkManager.updateClazz(clazz.id, null, uploadItem, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_string_id144));
                    // Other screens receive the class object held here, updated with the values
                    // just submitted.
                    clazz.info = uploadItem.clazzInfo;
                    clazz.expectedStudentCount = uploadItem.expectedMaxCount;
                    clazz.coverUrl = localCoverUri;
                    // This is the submitted value, without the one-day display shift, so listeners
                    // receive the same time that was sent.
                    clazz.scheduledFinishTime = uploadItem.scheduledFinishTime;
                    EventManager.GetInstance().post(new EventConsts.UpdateClassInfo().setData(clazz));
                    finish();
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    hideLoading();
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The main-teacher and assistant pickers write into slots that updateAllViewsExceptEdit
        // has already padded.
        if (view.getId() == R.id.accu_teacher_name) {

            getTeacherList(new RequestListener<TeacherListResponse>() {
                @Override
                public void onSuccess(TeacherListResponse response) {
                    showSelectTeacherDialog(response.teacherList, index -> {
                        clazz.mainTeacherList.set(0, response.teacherList.get(index));
                        updateAllViewsExceptEdit();
                    });
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });

        } else if (view.getId() == R.id.accu_clazz_course) {
            // A course already linked to the loaded class cannot be replaced from here.
            if (disableSelectCourse) {
                showText(Utils.getApp().getString(R.string.te_courseplan_reject_select_course_tip));
                return;
            }
            getCourseList(new RequestListener<CourseplanBriefListResponse>() {
                @Override
                public void onSuccess(CourseplanBriefListResponse response) {
                    showSelectCourseDialog(response.courseplanList, index -> {
                        courseplanBrief = response.courseplanList.get(index);
                        updateAllViewsExceptEdit();
                    });
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });

        } else if (view.getId() == R.id.accu_clazz_expire_date) {
            // The picker allows dates from now up to now plus YEAR_100.
            long currentTime = System.currentTimeMillis();
            DialogUtils.showDatePickerDialog(mActivity, currentTime,
                    (currentTime + YEAR_100), (date, v1) -> {
                        // The picked time is stored raw; confirm normalises it to a day boundary
                        // and adds one day.
                        clazz.scheduledFinishTime = date.getTime();
                        updateAllViewsExceptEdit();
                    });
        } else if (view.getId() == R.id.accu_clazz_grade) {
            getGradeList(new RequestListener<GradeListResponse>() {
                @Override
                public void onSuccess(GradeListResponse response) {
                    showSelectGradeDialog(response.grades, index -> {
                        clazz.grade = response.grades.get(index);
                        updateAllViewsExceptEdit();
                    });
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });

        } else if (view.getId() == R.id.accu_clazz_sub_teacher1) {
            getTeacherList(new RequestListener<TeacherListResponse>() {
                @Override
                public void onSuccess(TeacherListResponse response) {
                    showSelectTeacherDialog(response.teacherList, index -> {
                        // Slot 0 of the padded assistant list maps to the first assistant row.
                        clazz.assistTeacherList.set(0, response.teacherList.get(index));
                        updateAllViewsExceptEdit();
                    });
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });

        } else if (view.getId() == R.id.accu_clazz_sub_teacher2) {
            getTeacherList(new RequestListener<TeacherListResponse>() {
                @Override
                public void onSuccess(TeacherListResponse response) {
                    showSelectTeacherDialog(response.teacherList, index -> {
                        // Slot 1 maps to the second assistant row.
                        clazz.assistTeacherList.set(1, response.teacherList.get(index));
                        updateAllViewsExceptEdit();
                    });
                }

                @Override
                public void onFailure(BaseException ex, Throwable caught) {
                    networkManager.handleNetworkFailure(ex, caught);
                }
            });

        } else if (view.getId() == R.id.accu_confirm) {

            // Choosing a course asks for confirmation first, because a linked course then blocks
            // course selection when the class is edited again.
            if (courseplanBrief != null) {
                showConfirmCancelDialog(Utils.getApp().getString(R.string.te_courseplan_select_course_tip), v -> confirm(), null);
            } else {
                confirm();
            }

        }
    }

    /**
     * Set in onCreate before any picker can use it.
     */
    private String CACHE_FILE_PATH;

    /**
     * Separates the system cover picker's result from the camera and gallery results, which
     * AlbumHelper handles.
     */
    private final int REQUEST_CODE_SYS_COVER = 5001;
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    final long DAY_1 = 1000L * 60L * 60L * 24L;
    /**
     * 86,400,000 × 365 × 100 = 3,153,600,000,000 ms, with leap days ignored.
     */
    final long YEAR_100 = DAY_1 * 365L * 100L;

    /**
     * Covers from either source end up in localCoverUri and trigger a re-render. A cancelled or
     * failed result leaves the current cover as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SYS_COVER
                && resultCode == Activity.RESULT_OK) {
            // The system cover picker returns a URL, so confirm later sends it as coverUrl without
            // uploading.
            localCoverUri = data.getStringExtra("clazz_url");
            updateAllViewsExceptEdit();
        } else {
            // Any other result goes to AlbumHelper with a fixed 5:2 crop ratio. A success means
            // the cropped image is now at CACHE_FILE_PATH.
            AspectRatio[] userRatios = {new AspectRatio("5:2", 5, 2)};
            int ret = AlbumHelper.handleActivityResult(mActivity, CACHE_FILE_PATH, requestCode, resultCode, data, 0, userRatios, false);
            if (ret == AlbumHelper.RESULT_OK) {
                localCoverUri = CACHE_FILE_PATH;
                updateAllViewsExceptEdit();
            }
        }
    }


    /**
     * Built by confirm and read by doUpload and doHttpRequest, so it lives across the asynchronous
     * upload step.
     */
    private UploadItem uploadItem;

    /**
     * The request body for both createClazz and updateClazz. Fields that were not chosen stay
     * null, and deleteImage stays false unless there is no cover.
     */
    public static class UploadItem {
        public String clazzInfo;
        public Integer expectedMaxCount;
        public Integer gradeId;
        public Long coursePlanId;
        public Long scheduledFinishTime;
        public List<Integer> assistantTeacherIds;
        /**
         * Only one of coverName and coverUrl is set: coverName after an upload, coverUrl when an
         * existing remote cover is kept.
         */
        public String coverName;
        public String coverUrl;

        public Boolean isServiceHwEnabled;
        public Integer mainTeacherId;
        /**
         * Set only when localCoverUri is empty.
         */
        public boolean deleteImage;
    }
}
