/*
 * Receives a view intent whose data is an openpage link, checks and parses it, sends the user to
 * the matching native, web or React Native screen, and then closes itself. onCreate checks the
 * user role, the URI and, unless skipped, the navigation check. It then registers a
 * PeriodTaskHelper listener that finishes the activity and calls navigatePage. navigatePage
 * switches on the URI path: most cases post a start call to the main handler, and some first fetch
 * data through networkManager. State passes through the uri, host, path and params fields that
 * verifyUri fills, and through finishImmediately, which decides whether
 * PeriodTaskHelper.invokeDone runs at once or is left to a later callback.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.activity.announcement.AnnouncementDetailActivity;
import com.zalbevia.teacher.activity.announcement.AnnouncementListActivity;
import com.zalbevia.teacher.activity.bookmanage.OrgBookActivity;
import com.zalbevia.teacher.activity.clazz.ClassInfoActivity;
import com.zalbevia.teacher.activity.clazz.ClazzListActivity;
import com.zalbevia.teacher.activity.coursemanage.CourseManageActivity;
import com.zalbevia.teacher.activity.customcourse.ClazzSelectActivity;
import com.zalbevia.teacher.activity.customcourse.MyCourseActivity;
import com.zalbevia.teacher.activity.event.EventCompetitionDetailActivity;
import com.zalbevia.teacher.activity.event.EventDetailActivity;
import com.zalbevia.teacher.activity.event.TaskDetailActivity;
import com.zalbevia.teacher.activity.hw.HwBaseActivity;
import com.zalbevia.teacher.activity.hw.StudentHwListActivity;
import com.zalbevia.teacher.activity.hw.course.CourseClassActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.activity.publishhw.customListen.MyAlbumListActivity;
import com.zalbevia.teacher.activity.publishhw.customListen.PublishCustomListenReadActivity;
import com.zalbevia.teacher.activity.qr_code.QRCodeResultActivity;
import com.zalbevia.teacher.activity.questionBank.dispaly.MyQuestionListActivity;
import com.zalbevia.teacher.activity.questionBank.hw.QBHwCommonActivity;
import com.zalbevia.teacher.activity.questionBank.hw.QBSelectBookActivity;
import com.zalbevia.teacher.activity.studentmanage.StudentManageActivity;
import com.zalbevia.teacher.activity.studystatistics.StatisticsUnfinishedHomeworkActivity;
import com.zalbevia.teacher.activity.teachermanage.TeacherManageActivity;
import com.zalbevia.teacher.compose.ui.event.EventActivity;
import com.zalbevia.teacher.compose.ui.myCollectHwList.MyCollectHwListActivity;
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwActivity;
import com.zalbevia.teacher.compose.ui.selectBook.SelectBookActivity;
import com.zalbevia.teacher.live.play.LiveActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.LiveClassRoomListActivity;
import com.zalbevia.teacher.manager.AppModuleNodeManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ReactNativeManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AnnouncementInfoResponse;
import com.zalbevia.teacher.response.ClassHwInfoResponse;
import com.zalbevia.teacher.response.EventDetailResponse;
import com.zalbevia.teacher.response.HwDetailResponse;
import com.zalbevia.teacher.response.HwInfoResponse;
import com.zalbevia.teacher.response.VAppConfigResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.Event;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.PeriodTaskHelper;
import com.zalbevia.teacher.utils.TextUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 全局导航，处理超链、APP内链跳转
 */
public class GlobalNavigationActivity extends BaseActivity {
    /**
     * Boolean intent extra read in onCreate; when it is true the enableNavigation() check is
     * skipped, so any openpage link that passes verifyUri is routed.
     */
    public static final String EXTRA_SKIP_BLACKLIST = "EXTRA_SKIP_BLACKLIST";    //忽略黑名单的持有intent参数

    /**
     * Hosts that verifyUri accepts; any other host, including a null one, makes it return false,
     * so onCreate shows a toast and finishes.
     */
    static final List<String> SUPPORT_HOST_LIST = Arrays.asList("openpage");
    /**
     * The one host navigatePage acts on; since the supported list holds only this value, every URI
     * that passes verifyUri reaches the path switch.
     */
    static final String HOST_OPEN_PAGE = "openpage";

    /**
     * Path constants are matched by exact, case-sensitive string equality in the switch in
     * navigatePage, so a trailing slash or an extra segment falls to the default case and opens
     * nothing.
     */
    public static final String PATH_MESSAGE = "/message";

    public static final String PATH_QUESTION_PREVIEW = "/question/preview";

    public static final String PATH_HW_EXERCISE_LIST = "/hw_exercise/list";
    public static final String PATH_HW_EXERCISE_DETAIL = "/hw_exercise/detail";
    public static final String PATH_EVENT_DETAIL = "/event/detail";

    public static final String PATH_EVENT_TASK_DETAIL = "/event/task/detail";
    public static final String PATH_CLASS_HW_LIST = "/class_hw/list";
    public static final String PATH_CLASS_HW_DETAIL = "/class_hw/detail";
    public static final String PATH_STUDENT_HW_DETAIL = "/student_hw/detail";

    public static final String PATH_LIVE_LIST = "/live/list";
    public static final String PATH_LIVE_DETAIL = "/live/detail";

    public static final String PATH_INTERACTIVE_CLASS = "/interact/classroom/detail";

    public static final String PATH_ANNOUNCEMENT_LIST = "/announcement/list";
    public static final String PATH_ANNOUNCEMENT_DETAIL = "/announcement/detail";

    public static final String PATH_CLASS_DETAIL = "/class/detail";

    public static final String PATH_MY_PROFILE = "/profile";

    public static final String PATH_EVENT_LIST = "/event/list";

    public static final String PATH_MATERIAL_BOOK = "/material/book";

    public static final String PATH_QUESTION_BANK = "/question/bank";

    public static final String PATH_POCKET_BOOK = "/pocket_book/home";

    public static final String PATH_COURSE_MANAGER_HOME = "/course/manager/home";

    public static final String PATH_BOOK_MANAGE_HOME = "/book/manage/home";

    public static final String PATH_PUBLISH_HW_SELECT_BOOK = "/hw/publish/select/book";

    public static final String PATH_PUBLISH_NATIVE_HW = "/native/hw/publish";

    public static final String PATH_TEACHER_MANAGER_HOME = "/teacher/manager/home";

    public static final String PATH_STUDENT_MANAGE_HOME = "/student/manage/home";

    public static final String PATH_NATIVE_ABOUT = "/about";

    public static final String PATH_NATIVE_SETTING = "/setting";

    public static final String PATH_NATIVE_PUBLISH_HW_HOME = "/hw/publish/home";

    public static final String PATH_NATIVE_PUBLISH_HW_IMPLEMENT = "/hw/publish/implement";

    public static final String PATH_NATIVE_CLASS_LIST = "/class/list";

    public static final String Path_VAPP_Webview = "/vapp";

    public static final String PATH_NATIVE_RANKING_LIST = "/ranking_list";

    public static final String PATH_HW_COLLECT = "/teacher/exercise_collect";

    public static final String PATH_NATIVE_FEEDBACK = "/feedback";

    public static final String PATH_QR_CODE_SCAN = "/qr_code_scan";

    public static final String PATH_STAT_UNFINISHED_HW_LIST = "/stat/unfinished/hw/list";

    public static final String PATH_NATIVE_INTERACT_CLASSROOM_LIST = "/interact/classroom/list";

    public static final String Path_RN = "/rn";

    public static final String PATH_GLOBAL_COURSE_LIST = "/global_course/list";

    public static final String PATH_GLOBAL_COURSE_CLASS_SELECT = "/global_course/class_select";

    public static final String PATH_WEBVIEW = "/webview";

    static final List<String> SUPPORT_PATH_LIST = Arrays.asList(PATH_MESSAGE, PATH_HW_EXERCISE_LIST, PATH_HW_EXERCISE_DETAIL,
            PATH_EVENT_DETAIL, PATH_EVENT_TASK_DETAIL, PATH_CLASS_HW_LIST, PATH_CLASS_HW_DETAIL, PATH_STUDENT_HW_DETAIL,
            PATH_LIVE_LIST, PATH_LIVE_DETAIL, PATH_INTERACTIVE_CLASS, PATH_ANNOUNCEMENT_LIST, PATH_ANNOUNCEMENT_DETAIL, PATH_CLASS_DETAIL,
            PATH_POCKET_BOOK, PATH_MY_PROFILE, PATH_MATERIAL_BOOK, PATH_QUESTION_BANK,PATH_WEBVIEW,PATH_STAT_UNFINISHED_HW_LIST);

    static final String TAG = GlobalNavigationActivity.class.getSimpleName();

    /**
     * Copied from EXTRA_SKIP_BLACKLIST in onCreate, and false when the extra is absent.
     */
    boolean skipBlackList;  //忽略黑名单检测

    /**
     * Created in onCreate on the main thread, so every posted navigation runs on the main looper
     * after onCreate has returned, which can be after finishImmediately() has already asked for
     * finish().
     */
    Handler handler;

    /**
     * Taken from getIntent().getData(); a null value makes verifyUri fail.
     */
    Uri uri;
    /**
     * Filled by verifyUri. The scheme is stored but never compared, so any scheme with the
     * openpage host passes. Path is never null afterwards, because a blank path becomes an empty
     * string.
     */
    String scheme, host, path;
    /**
     * Query parameters by name, built by verifyUri. A name given once maps to its single value, a
     * repeated name maps to JSON text of all its values, and an absent name returns null from get.
     */
    Map<String, String> params;

    /**
     * Opens linkUrl through the system. It builds an ACTION_VIEW intent on the parsed URI and
     * starts it only when the package manager resolves an activity for it, so a link nothing
     * handles is dropped silently.
     */
    public static void routeByLinkUrl(Context context, String linkUrl) {
        // Null and empty strings return without doing anything.
        if (StringUtils.isEmpty(linkUrl)) {
            return;
        }
        Uri uri = Uri.parse(linkUrl);
        Log.e("#################GlobalNavigation",uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        if(intent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(intent);
        }
    }

    /**
     * Stays true unless a case in navigatePage or gotoQuestionPreview clears it. Those routes keep
     * the activity open and rely on their own callbacks to call PeriodTaskHelper.invokeDone or
     * invokeCancel.
     */
    private boolean finishImmediately = true;

    /**
     * Runs its steps in a fixed order: user role, then URI, then navigation check, then listener
     * registration, then routing. Each failing check calls finish() and returns before the
     * listener is set, so PeriodTaskHelper plays no part in those exits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made title-less and full screen before setContentView, because
        // requestWindowFeature must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.te_activity_global_navigation);
        // A user whose role is 1 is turned away before any URI parsing; a null role passes this
        // check.
        if (UserUtil.getUserRole() != null && UserUtil.getUserRole() == 1) {
            finish();
            return;
        }
        handler = new Handler();

        uri = getIntent().getData();
        skipBlackList = getIntent().getBooleanExtra(EXTRA_SKIP_BLACKLIST, false);

        // verifyUri also fills scheme, host, path and params, which navigatePage reads, so it must
        // run before routing.
        if (!verifyUri()) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id94));
            finish();
            return;
        }

        // When skipBlackList is true the condition short-circuits and enableNavigation() is not
        // called at all.
        if (!skipBlackList && !enableNavigation()) {
            finish();
            return;
        }

        // Must be registered before navigatePage, because finishImmediately() and the deferred
        // routes all end in PeriodTaskHelper.invokeDone or invokeCancel, and these callbacks are
        // what finish this activity.
        PeriodTaskHelper.setPeriodTaskListener(new PeriodTaskHelper.PeriodTaskListener() {
            @Override
            public void done(String taskHandler) {
                // 所有弹出任务都完成了，就讲Activity截止
                finish();
            }

            // Cancel is handled like done: the activity finishes either way.
            @Override
            public void cancel() {
                finish();
            }
        });

        // Most cases only post work to handler here, so no target screen has opened yet when the
        // next line runs.
        navigatePage();

        // While the flag is still true, this finishes the activity at once through the listener's
        // done callback. The Path_RN, PATH_GLOBAL_COURSE_LIST and PATH_QUESTION_PREVIEW routes
        // clear the flag synchronously inside navigatePage, so their finish waits for their own
        // completion callbacks.
        finishImmediately();
    }

    /**
     * Signals PeriodTaskHelper completion only when no route asked to stay open; with the flag
     * false the call does nothing, and the activity stays until a later invokeDone or
     * invokeCancel.
     */
    private void finishImmediately() {
        if (finishImmediately) {
            PeriodTaskHelper.invokeDone();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns false for a null URI or for any host outside SUPPORT_HOST_LIST. Otherwise it stores
     * scheme, host and path and rebuilds params from the query string. Example: host openpage,
     * path /class/detail and query classId=12 give path "/class/detail" and params {classId=12}.
     */
    private boolean verifyUri() {
        if (uri == null)
            return false;

        // 解析scheme
        scheme = uri.getScheme();

        // 解析host
        host = uri.getHost();

        // 解析path
        path = StringUtils.isBlank(uri.getPath()) ? "" : uri.getPath();
        Log.d(TAG, "uriContent " + " host: " + host + "---path: " + path);

        // The host test comes before parameter parsing, so rejected links never have their query
        // read.
        if (!SUPPORT_HOST_LIST.contains(host))
            return false;

        // A fresh map on each call. Entries come only from hierarchical URIs, because
        // Uri.getQueryParameterNames throws for opaque ones.
        params = new HashMap<>();
        if (uri.isHierarchical()) {
            Set<String> queryParamNames = uri.getQueryParameterNames();
            for (String name : queryParamNames) {
                // Empty names are skipped, and a name whose value list is empty adds no entry.
                if (StringUtils.isNotEmpty(name)) {
                    List<String> paramValues = uri.getQueryParameters(name);
                    if (DataUtils.isListNotEmpty(paramValues)) {
                        // Repeated names are stored as JSON text. Example:
                        // questionIds=3&questionIds=8 stores the list of "3" and "8" serialized by
                        // DataUtils.Obj2JsonStr, which PATH_QUESTION_PREVIEW later parses back
                        // with Str2ObjList.
                        if (paramValues.size() > 1) {
                            params.put(name, DataUtils.Obj2JsonStr(paramValues));
                        } else {
                            params.put(name, paramValues.get(0));
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Dispatches on path for the openpage host. Most cases read their parameters inside a runnable
     * posted to handler, and a missing or non-numeric id makes that runnable return silently while
     * the activity still finishes. PATH_WEBVIEW, PATH_MATERIAL_BOOK, PATH_QUESTION_PREVIEW and
     * PATH_HW_EXERCISE_DETAIL read their parameters synchronously instead.
     */
    private void navigatePage() {
        if (HOST_OPEN_PAGE.equals(host)) {
            // Before dispatching, the tab screen is started if it is not in the activity stack, so
            // it lies beneath the target page; if it already exists, nothing is added.
            Log.d(TAG, "jump path: " + path);
            // 返回键都默认跳到主界面
            if (!ActivityUtils.isActivityExistsInStack(TabActivity.class))
                TabActivity.startNoBack(GlobalNavigationActivity.this);
            // An empty path, like any unknown one, matches only the default case.
            switch (path) {
                case PATH_MESSAGE: //消息通知列表
                    // The title comes from AppModuleNodeManager for this link path; the other list
                    // screens below use the same lookup.
                    handler.post(() -> BaseActivity.Start(mActivity, MessageListActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path)));
                    break;

                case PATH_HW_EXERCISE_LIST://习题训练列表
                    // Started directly rather than posted, so it launches before
                    // finishImmediately() runs.
                    StudentHwListActivity.Start(mActivity);
                    break;

                case PATH_CLASS_HW_LIST://作业列表
                    handler.post(() -> {
                        // TextUtils.parseInteger yields null for a missing or unparseable classId,
                        // and in that case no screen opens.
                        Integer classId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("classId"));
                        if (classId == null) return;
                        CourseClassActivity.Start(GlobalNavigationActivity.this.mActivity, classId);
                    });
                    break;

                case PATH_EVENT_LIST: //活动列表
                    handler.post(() -> BaseActivity.Start(mActivity, EventActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path)));
                    break;

                case PATH_ANNOUNCEMENT_LIST: //通知公告列表
                    handler.post(() -> BaseActivity.Start(mActivity, AnnouncementListActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path)));
                    break;

                case PATH_LIVE_LIST://直播列表
                    handler.post(() -> BaseActivity.Start(mActivity, LiveActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path)));
                    break;

                case PATH_PUBLISH_HW_SELECT_BOOK: // 发起新任务
                    handler.post(() -> {
                        // hwEntranceType may be null and is passed on unchanged; fromRn counts as
                        // true only for the exact lowercase string true.
                        Integer hwEntranceType = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("hwEntranceType"));
                        boolean rn = "true".equals(GlobalNavigationActivity.this.params.get("fromRn"));
                        SelectBookActivity.Companion.start(GlobalNavigationActivity.this.mActivity, hwEntranceType, rn);
                    });
                    break;

                case PATH_EVENT_DETAIL: // 活动详情页
                    handler.post(() -> {
                        // The event id only starts a detail lookup; which screen opens depends on
                        // the fetched rule type.
                        Integer eventId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("eventId"));
                        if (eventId == null) return;
                        gotoEventDetail(eventId);
                    });
                    break;

                case PATH_HW_COLLECT://我收藏的习题
                    handler.post(() -> {
                        MyCollectHwListActivity.Companion.Start(GlobalNavigationActivity.this.mActivity);
                    });
                    break;
                case PATH_EVENT_TASK_DETAIL://活动任务详情
                    handler.post(() -> {
                        // title is optional and may be passed on as null; only taskId is required,
                        // and it is parsed as a Long.
                        String eventName = GlobalNavigationActivity.this.params.get("title");
                        Long taskId = TextUtils.parseLong(GlobalNavigationActivity.this.params.get("taskId"));
                        if (taskId == null) return;
                        TaskDetailActivity.Start(GlobalNavigationActivity.this.mActivity, eventName, taskId);
                    });
                    break;

                case PATH_CLASS_HW_DETAIL://作业详情
                    handler.post(() -> {
                        // Fetches the class homework from the server before choosing its page.
                        Integer classHwId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("classHwId"));
                        if (classHwId == null) return;
                        gotoClassHwDetail(classHwId);
                    });
                    break;

                case PATH_STUDENT_HW_DETAIL: //学生作业详情
                    handler.post(() -> {
                        // Same lookup and the same studentHwId parameter name as
                        // PATH_HW_EXERCISE_DETAIL, but posted rather than run directly.
                        Integer studentHwId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("studentHwId"));
                        if (studentHwId == null) return;
                        gotoStudentHwDetail(studentHwId);
                    });
                    break;

                case PATH_LIVE_DETAIL://直播详情
                    handler.post(() -> {
                        // Posted like the other id cases; a missing liveId opens nothing.
                        Integer liveId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("liveId"));
                        if (liveId == null) return;
                        gotoWatchLive(liveId);
                    });
                    break;

                case PATH_INTERACTIVE_CLASS: //互动课堂
                    handler.post(() -> {
                        Integer classroomId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("classroomId"));
                        if (classroomId == null) return;
                        gotoClassLive(classroomId);
                    });

                    break;

                case PATH_ANNOUNCEMENT_DETAIL: //通知公告详情
                    handler.post(() -> {
                        Integer announcementId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("announcementId"));
                        if (announcementId == null) return;
                        gotoAnnouncementDetail(announcementId);
                    });
                    break;

                case PATH_CLASS_DETAIL: //班级详情
                    handler.post(() -> {
                        Integer classId = TextUtils.parseInteger(GlobalNavigationActivity.this.params.get("classId"));
                        if (classId == null) return;
                        ClassInfoActivity.Start(GlobalNavigationActivity.this.mActivity, classId);
                    });
                    break;

                case PATH_MY_PROFILE://用户个人信息设置页面
                    handler.post(() -> BaseActivity.Start(mActivity, PersonalProfileActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path)));
                    break;

                case PATH_MATERIAL_BOOK://专辑
                    // orgId is read before posting and defaults to an empty string when absent, so
                    // the album screen always receives a non-null value.
                    String orgId = GlobalNavigationActivity.this.params.getOrDefault("orgId", "");

                    handler.post(() -> {
                        MyAlbumListActivity.Start(GlobalNavigationActivity.this.mActivity, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path), orgId);

                    });


                    break;

                case PATH_POCKET_BOOK://我的图书
                    handler.post(() -> {
                        // The config id 13 is passed as it stands. The web page URL comes from the
                        // response, and an empty VAppParams goes to the web view. The flag stays
                        // true, so this request usually completes after this activity has been
                        // asked to finish.
                        networkManager.getVAppConfig(13, new RequestListener<VAppConfigResponse>() {
                            @Override
                            public void onSuccess(VAppConfigResponse data) {
                                VAppParams params = new VAppParams();
                                VAPPWebViewActivity.Start(mActivity, data.vAppConfig.webPageUrl, params);
                            }

                            @Override
                            public void onFailure(BaseException exception, Throwable e) {
                                networkManager.handleNetworkFailure(exception, e);
                            }
                        });

                    });
                    break;

                case PATH_COURSE_MANAGER_HOME://查课程
                    handler.post(() -> {
                        List<Organization> organizations = TeacherOrganizationManager.getInstance().getMasterOrgList();
                        // Exactly one managed school opens course management for its id; any other
                        // count, including zero, opens SelectOrgActivity with the value 3 and the
                        // whole list.
                        if (organizations.size() == 1) {
                            //只管理1个学校，直接进入
                            CourseManageActivity.start(mActivity, organizations.get(0).id);
                        } else {
                            //管理多个学校，进入选择列表
                            SelectOrgActivity.start(mActivity, 3, organizations);
                        }
                    });
                    break;

                case PATH_BOOK_MANAGE_HOME://图书管理
                    handler.post(() -> {
                        OrgBookActivity.start(mActivity);
                    });
                    break;
                case PATH_QUESTION_BANK://我的题库
                    handler.post(() -> {
                        MyQuestionListActivity.Start(GlobalNavigationActivity.this.mActivity);
                    });
                    break;

                case PATH_PUBLISH_NATIVE_HW://发布作业
                    handler.post(() -> {
                        // publishType must parse as a byte. Values 1 to 5 open MixPublishActivity
                        // with that type, 6 opens PublishCustomListenReadActivity with the fromRn
                        // flag, 7 opens QBSelectBookActivity, and other numbers open nothing.
                        // Example: "7" opens book selection, while "300" exceeds the byte range,
                        // throws NumberFormatException and ends in the catch.
                        String publishTypeStr = GlobalNavigationActivity.this.params.get("publishType");
                        boolean rn = "true".equals(GlobalNavigationActivity.this.params.get("fromRn"));
                        if (publishTypeStr == null) return;
                        try {
                            byte publishType = Byte.parseByte(publishTypeStr);
                            switch (publishType) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    MixPublishActivity.Start(GlobalNavigationActivity.this.mActivity, publishType);
                                    break;
                                case 6:
                                    PublishCustomListenReadActivity.start(GlobalNavigationActivity.this.mActivity, rn);
                                    break;
                                case 7://题库
                                    QBSelectBookActivity.Start(GlobalNavigationActivity.this.mActivity);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {

                        }


                    });
                    break;

                case PATH_NATIVE_ABOUT://关于
                    handler.post(() -> {
                        AboutActivity.Start(GlobalNavigationActivity.this.mActivity);
                    });
                    break;
                case PATH_NATIVE_SETTING://设置页
                    handler.post(() -> {
                        SettingActivity.Start(mActivity);
                    });
                    break;

                case PATH_NATIVE_FEEDBACK://意见反馈
                    handler.post(() -> {
                        // Builds the feedback page address from the base URL with its /api/
                        // segment removed, then appends version name, device model, SDK level, a
                        // fixed platform value and the current token as query values.
                        String feedbackUrl = GlobalSettingManager.GetBaseUrl(mActivity)
                                .replace("/api/", "") + String.format("/web/student/feedback.vhtml?appVersion=%s&device=%s&deviceVersion=%s&platform=teacher&token=%s",
                                GlobalSettingManager.GetVersionName(mActivity), DeviceUtils.getModel() + "",
                                Build.VERSION.SDK_INT + "", TeacherManager.GetInstance().getToken());
                        LexueWebViewActivity.Start(mActivity, feedbackUrl, Utils.getApp().getString(R.string.te_string_id2279));
                    });
                    break;

                case PATH_NATIVE_PUBLISH_HW_HOME://发布作业et活动
                    handler.post(() -> {
                        PublishHwActivity.Companion.start(mActivity, false);
                    });
                    break;

                case PATH_NATIVE_PUBLISH_HW_IMPLEMENT://发布作业et活动
                    handler.post(() -> {
                        // Same publishType mapping as PATH_PUBLISH_NATIVE_HW. The two blocks are
                        // separate copies, so a change to one does not reach the other.
                        String publishTypeStr = GlobalNavigationActivity.this.params.get("publishType");
                        boolean rn = "true".equals(GlobalNavigationActivity.this.params.get("fromRn"));
                        if (publishTypeStr == null) return;
                        try {
                            byte publishType = Byte.parseByte(publishTypeStr);
                            switch (publishType) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    MixPublishActivity.Start(GlobalNavigationActivity.this.mActivity, publishType);
                                    break;
                                case 6:
                                    PublishCustomListenReadActivity.start(GlobalNavigationActivity.this.mActivity, rn);
                                    break;
                                case 7://题库
                                    QBSelectBookActivity.Start(GlobalNavigationActivity.this.mActivity);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {

                        }


                    });
                    break;

                case PATH_NATIVE_CLASS_LIST://我的班级
                    handler.post(() -> {
                        ClazzListActivity.start(mActivity);
                    });
                    break;

                case PATH_NATIVE_INTERACT_CLASSROOM_LIST://互动课堂列表
                    handler.post(() -> {
                        LiveClassRoomListActivity.start(mActivity);
                    });
                    break;


                case Path_VAPP_Webview://vapp页面
                    handler.post(() -> {
                        // A missing or empty url opens nothing.
                        String url = GlobalNavigationActivity.this.params.get("url");
                        if (StringUtils.isNotEmpty(url)) {
                            VAPPWebViewActivity.Start(mActivity, url);
                        }
                    });
                    break;

                case Path_RN:
                    // Cleared before posting so that finishImmediately() does not end the
                    // activity. Later, either the React Native page's completion callback or the
                    // empty-params branch calls invokeDone, which finishes it.
                    finishImmediately = false;
                    handler.post(() -> {
                        // Inside this lambda the local params hides the field only by name;
                        // this.params still refers to the parsed query map. The whole params value
                        // is forwarded as the deep-link params of a page_deepLink page.
                        String params = this.params.get("params");
                        String bundleId = this.params.get("bundleId");
                        if (StringUtils.isNotEmpty(params)) {
                            VAppParams vAppParams = new VAppParams();
                            vAppParams.pageId = "page_deepLink";
                            vAppParams.params = params;
                            ReactNativeManager.startNewPage(mActivity, vAppParams, PeriodTaskHelper::invokeDone);
                        } else {
                            PeriodTaskHelper.invokeDone();
                        }
                    });
                    break;
                case PATH_NATIVE_RANKING_LIST://排行榜
                    handler.post(() -> {
                        RankingActivity.Start(mActivity);
                    });
                    break;
                case PATH_QR_CODE_SCAN:
                    handler.post(() -> {
                        QRCodeResultActivity.Start(mActivity, null);
                    });
                    break;

                case PATH_STAT_UNFINISHED_HW_LIST:
                    handler.post(() -> {
                        // All three values are required Longs, and Date reads fromTime and toTime
                        // as epoch milliseconds. Example: fromTime=0 puts the epoch start first,
                        // and the list always runs from fromTime to toTime.
                        Long classId = TextUtils.parseLong(GlobalNavigationActivity.this.params.get("classId"));
                        Long fromTime = TextUtils.parseLong(GlobalNavigationActivity.this.params.get("fromTime"));
                        Long toTime = TextUtils.parseLong(GlobalNavigationActivity.this.params.get("toTime"));
                        if (classId == null || fromTime == null || toTime == null) return;
                        ArrayList<Date> periodTime = new ArrayList<>();
                        periodTime.add(new Date(fromTime));
                        periodTime.add(new Date(toTime));

                        StatisticsUnfinishedHomeworkActivity.Start(mActivity, classId, periodTime);
                    });
                    break;

                case PATH_GLOBAL_COURSE_LIST:
                    // Like Path_RN, this keeps the activity open. Both branches end in invokeDone,
                    // the React Native one through the page's completion callback.
                    finishImmediately = false;
                    handler.post(() -> {
                        String tryUseRn = this.params.get("tryUseRn");
                        // Only the exact value true selects the React Native course page; anything
                        // else, including an absent value, opens MyCourseActivity.
                        if ("true".equals(tryUseRn)) {
                            VAppParams vAppParams = new VAppParams();
                            vAppParams.pageId = "page_deepLink";
                            vAppParams.params = "pageId=TTL_COURSE";
                            ReactNativeManager.startNewPage(mActivity, vAppParams, PeriodTaskHelper::invokeDone);
                        } else {
                            MyCourseActivity.start(mActivity);
                            PeriodTaskHelper.invokeDone();
                        }
                    });
                    break;

                case PATH_GLOBAL_COURSE_CLASS_SELECT:
                    handler.post(() -> {
                        List<Organization> organizationList = TeacherOrganizationManager.getInstance().getOrganizationList();
                        // Uses the full organization list, not the master list that the management
                        // cases use, and stops when that list is empty.
                        if (DataUtils.isListEmpty(organizationList)) return;

                        String inteCoursePlan = this.params.get("courseplanBrief");
                        String scheduledCourseplan = this.params.get("scheduledCourseplan");
                        // Both course plan strings are required. A single organization goes
                        // straight to class selection with them; several go to SelectOrgActivity
                        // with the value 6 and a map holding them under INTENT_COURSEPLAN and
                        // INTENT_SCHEDULECOURSEPLAN.
                        if (StringUtils.isEmpty(inteCoursePlan) || StringUtils.isEmpty(scheduledCourseplan)) return;
                        if (organizationList.size() == 1) {
                            ClazzSelectActivity.start(mActivity, organizationList.get(0), inteCoursePlan, scheduledCourseplan);
                        } else {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("INTENT_COURSEPLAN", inteCoursePlan);
                            params.put("INTENT_SCHEDULECOURSEPLAN", scheduledCourseplan);
                            SelectOrgActivity.start(mActivity, 6, organizationList, params);
                        }
                    });
                    break;

                case PATH_WEBVIEW:
                    // title and url are read before posting. The post happens only when url is
                    // non-empty, and title may be null.
                    String title = params.get("title");
                    String url = params.get("url");
                    if (StringUtils.isNotEmpty(url)) {
                        handler.post(() -> {
                            LexueWebViewActivity.Start(mActivity, url, title);
                        });
                    }
                    break;

                case PATH_STUDENT_MANAGE_HOME:
                    handler.post(() -> {
                        // Same one-versus-other rule as the course manager case, passing 5 to
                        // SelectOrgActivity.
                        List<Organization> organizations = TeacherOrganizationManager.getInstance().getMasterOrgList();
                        if (organizations.size() == 1) {
                            //只管理1个学校，直接进入
                            StudentManageActivity.start(mActivity, organizations.get(0).id);
                        } else {
                            //管理多个学校，进入选择列表
                            SelectOrgActivity.start(mActivity, 5, organizations);
                        }
                    });
                    break;

                case PATH_TEACHER_MANAGER_HOME://教师管理
                    handler.post(() -> {
                        // Same one-versus-other rule, passing 4 to SelectOrgActivity.
                        List<Organization> organizations = TeacherOrganizationManager.getInstance().getMasterOrgList();
                        if (organizations.size() == 1) {
                            //只管理1个学校，直接进入
                            TeacherManageActivity.start(mActivity, organizations.get(0).id);
                        } else {
                            //管理多个学校，进入选择列表
                            SelectOrgActivity.start(mActivity, 4, organizations);
                        }
                    });
                    break;
                case PATH_QUESTION_PREVIEW:
                    // Runs synchronously. bookId is required, and at least one question id or a
                    // lessonId must be present. The return statements leave navigatePage, so
                    // finishImmediately() then finishes the activity.
                    Integer bookId = TextUtils.parseInteger(params.get("bookId"));
                    Integer lessonId = TextUtils.parseInteger(params.get("lessonId"));
                    String arrString = params.get("questionIds");
                    List<String> strIds = new ArrayList<>();
                    List<Integer> questionIds;
                    try {
                        // questionIds arrives either as JSON text from a repeated parameter or as
                        // one raw value. If parsing it as a JSON string list throws, the raw value
                        // is kept as the only id string before TextUtils.parseIntegers converts
                        // the list.
                        List<String> tempList = DataUtils.Str2ObjList(arrString, String.class);
                        strIds.addAll(tempList);
                    } catch (Exception e) {
                        strIds.add(arrString);
                    }
                    questionIds = TextUtils.parseIntegers(strIds);
                    if (bookId == null) return;
                    if (DataUtils.isListEmpty(questionIds) && lessonId == null) return;
                    // gotoQuestionPreview clears finishImmediately before it returns, so the
                    // activity stays open through the download.
                    gotoQuestionPreview(bookId, questionIds, lessonId);
                    break;

                case PATH_HW_EXERCISE_DETAIL://习题训练详情
                    // Reads studentHwId, the same parameter name as PATH_STUDENT_HW_DETAIL, and
                    // starts the lookup directly without posting.
                    Integer exerciseHwId = TextUtils.parseInteger(params.get("studentHwId"));
                    if (exerciseHwId == null) return;
                    gotoStudentHwDetail(exerciseHwId);
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Shows a loading view, fetches the class homework by id and posts
     * ClassHomework.gotoClassHwPage with the result; failures go to
     * networkManager.handleNetworkFailure. The loading view is hidden on both outcomes. Nothing
     * here calls PeriodTaskHelper, so the activity's own finish does not wait for this request.
     */
    private void gotoClassHwDetail(int classHwId) {
        showLoading(null);
        networkManager.getClassHomeworkInfo(classHwId, new RequestListener<ClassHwInfoResponse>() {
            @Override
            public void onSuccess(ClassHwInfoResponse data) {
                hideLoading();
                handler.post(() -> ClassHomework.gotoClassHwPage(mActivity, data.classHomework));
            }

            @Override
            public void onFailure(BaseException exception, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, e);
            }
        });
    }

    /**
     * Same shape as gotoClassHwDetail but with a transparent loading style; the id parameter is a
     * long, so int and Long ids from the callers both fit.
     */
    private void gotoStudentHwDetail(long studentHwId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getStudentHwInfo(studentHwId, new RequestListener<HwInfoResponse>() {
            @Override
            public void onSuccess(HwInfoResponse data) {
                hideLoading();
                handler.post(() -> StudentHomework.gotoStudentHwPage(mActivity, data.studentHomework));
            }

            @Override
            public void onFailure(BaseException exception, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, e);
            }
        });
    }


    /**
     * Fetches the announcement and passes its organizationAnnouncement to
     * AnnouncementDetailActivity; loading and failure handling match the other lookups.
     */
    private void gotoAnnouncementDetail(int announcementId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getAnnouncementInfo(announcementId, new RequestListener<AnnouncementInfoResponse>() {
            @Override
            public void onSuccess(AnnouncementInfoResponse data) {
                hideLoading();
                handler.post(() -> AnnouncementDetailActivity.Start(mActivity, data.organizationAnnouncement));
            }

            @Override
            public void onFailure(BaseException exception, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, e);
            }
        });
    }

    /**
     * Fetches the event and chooses the detail screen by its ruleType.
     */
    private void gotoEventDetail(int eventId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getEventDetail(eventId, new RequestListener<EventDetailResponse>() {
            @Override
            public void onSuccess(EventDetailResponse data) {
                hideLoading();
                handler.post(() -> {
                    Event event = data.event;
                    // TYPE_FINISH_HW events open EventDetailActivity and TYPE_COMPETITION events
                    // open EventCompetitionDetailActivity, both by id; any other rule type only
                    // shows a text message.
                    if (event.ruleType == Event.TYPE_FINISH_HW) {//task
                        EventDetailActivity.Start(mActivity, event.id);
                    } else if (event.ruleType == Event.TYPE_COMPETITION) {//competition
                        EventCompetitionDetailActivity.Start(mActivity, event.id);
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id95));
                    }
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, e);
            }
        });
    }


    /**
     * Loads a homework preview for a book, a question id list and a lesson, checks it, then
     * downloads its files through getHomeworkFiles. Every exit ends in PeriodTaskHelper.invokeDone
     * or invokeCancel, which the listener set in onCreate turns into finish().
     */
    private void gotoQuestionPreview(Integer bookId, List<Integer> questionIds, Integer lessonId) {
        // Must be cleared here, while still inside navigatePage, because onCreate calls
        // finishImmediately() right after navigatePage returns.
        finishImmediately = false;
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getQuestionPreview(bookId, questionIds, lessonId, new RequestListener<HwDetailResponse>() {
            @Override
            public void onSuccess(HwDetailResponse data) {
                hideLoading();
                Homework hw = data.homework;
                // A missing homework, or one without topics, shows the same message and cancels.
                if (hw == null) {
                    showText(Utils.getApp().getString(R.string.te_string_id511));
                    PeriodTaskHelper.invokeCancel();
                    return;
                }
                if (hw.topics == null || hw.topics.size() == 0) {
                    showText(Utils.getApp().getString(R.string.te_string_id511));
                    PeriodTaskHelper.invokeCancel();
                    return;
                } else {
                    // The homework is stored in homeworkManager before the compatibility check,
                    // and getHomeworkFiles reads it back from there.
                    homeworkManager.setHomework(hw);

                    // An incompatible homework shows a message and cancels without downloading.
                    if (!homeworkManager.checkCompatibility()) {
                        showText(Utils.getApp().getString(R.string.te_string_id510));
                        PeriodTaskHelper.invokeCancel();
                        return;
                    }

                    getHomeworkFiles();
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, e);
                PeriodTaskHelper.invokeCancel();
            }
        });
    }

    /**
     * Downloads the current homework's files with a progress view that starts at 0, and onProgress
     * forwards each value. On success the homework is read again from homeworkManager and checked
     * for topics before a preview screen opens.
     */
    private void getHomeworkFiles() {
        showProgressView();
        updateProgressView(0);
        homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> errorList) {
                if (success) {
                    Homework hw = homeworkManager.getHomework();
                    hideLoading();
                    hideProgressView();
                    if (hw == null || hw.topics == null || hw.topics.size() <= 0) {
                        showText(Utils.getApp().getString(R.string.te_string_id511));
                        PeriodTaskHelper.invokeCancel();
                        return;
                    }

                    // Homework type 16 opens QBHwCommonActivity with the byte 3; every other type
                    // opens HwBaseActivity.PreviewHomework with 2. Both values are passed as they
                    // stand.
                    if (hw.type == 16) {
                        QBHwCommonActivity.Start(mActivity, hw, (byte) 3);
                    } else {
                        HwBaseActivity.PreviewHomework(mActivity, hw, (byte) 2);
                    }
                    // Called after the preview screen has been started, so the activity finishes
                    // only once the next screen is launched.
                    PeriodTaskHelper.invokeDone();

                } else {
                    // Only the first error in the list is reported; when there is no error list, a
                    // generic message is shown instead.
                    if (errorList != null && errorList.size() > 0) {
                        networkManager.handleNetworkFailure(errorList.get(0), null);
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id422));
                    }
                    hideProgressView();
                    PeriodTaskHelper.invokeCancel();
                }
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }

    /**
     * Left empty, so this method cancels none of the lookups started above, and their callbacks
     * may still arrive after finish().
     */
    @Override
    protected void cancelNetRequest() {

    }

}
