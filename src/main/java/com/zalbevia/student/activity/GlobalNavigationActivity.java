package com.zalbevia.student.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.WebView;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.activity.book.BookListActivity;
import com.zalbevia.student.activity.evaluation.EvaluationHPActivity;
import com.zalbevia.student.activity.event.EventCompetitionDetailActivity;
import com.zalbevia.student.activity.event.EventDetailActivity;
import com.zalbevia.student.activity.event.EventListActivity;
import com.zalbevia.student.activity.event.StepDetailActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.activity.hw.HwListActivity;
import com.zalbevia.student.activity.self_study.SelfStudyBookListActivity;
import com.zalbevia.student.activity.studystatistics.ReportListActivity;
import com.zalbevia.student.activity.studystatistics.StudyReportActivity;
import com.zalbevia.student.activity.vip.VIPPayActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.live.common.LiveClassActivity;
import com.zalbevia.student.live.common.LiveHomeActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.LiveClassRoomListActivity;
import com.zalbevia.student.manager.AppModuleNodeManager;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.ReactNativeManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.pk.PKHomeActivity;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.CreditMallHomeResponse;
import com.zalbevia.student.response.EventDetailResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.StudentYearReportResponse;
import com.zalbevia.student.response.VAppConfigResponse;
import com.zalbevia.student.compose.ui.classbook.ClassBookActivity;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.Event;
import com.zalbevia.student.utils.PeriodTaskHelper;
import com.zalbevia.student.utils.TextUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.util.UserUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

// 全局路由
public class GlobalNavigationActivity extends BaseActivity {

    /**
     * The only host verifyUri accepts, and the host navigatePage checks again before its switch; a
     * URI with any other host gets a toast and no route.
     */
    static final String Host_Open_Page= "openpage";


    /**
     * The path constants are matched by exact string equality against Uri.getPath in navigatePage,
     * so a trailing slash or a change of case opens nothing; this activity still closes through
     * finishImmediately.
     */
    final public static String Path_Section_BookList = "/book_section/detail"; // 按tab
    final public static String Path_Class_BookList = "/class_book"; // 按班级
    final public static String Path_MyBook_List = "/my_book/list"; // 我的学习书柜
    final public static String Path_Book_Activate = "/book/activate"; // 激活教材
    final public static String Path_Book_Detail = "/book/detail";

    final public static String Path_Setting = "/setting";
    final public static String Path_PEP_SDK = "/pep/sdk";
    final public static String Path_ABC_SDK = "/abc/sdk";

    final public static String Path_Homework_List = "/hw/list";
    final public static String Path_Announcement_List = "/announcement/list";
    final public static String Path_VIP_Home = "/vip/home";
    final public static String Path_About = "/about";
    final public static String Path_Sign = "/checkin";
    final public static String Path_CreditMall_Home = "/creditmall/home";
    final public static String Path_Interactive_Class_List = "/interact/classroom/list";
    final public static String Path_Event_List = "/event/list";
    final public static String Path_WebView = "/webview";
    final public static String Path_Exercise_List = "/exercise/list";
    final public static String Path_Message_List = "/message";
    final public static String Path_Course_Home = "/course/home"; //微课首页
    final public static String Path_Evaluation_Home = "/evaluation/home"; // 学习报告首页
    final public static String Path_Rank = "/ranking"; // 排行榜页面
    final public static String Path_AddClass = "/add_class"; // 加入班级页面
    final public static String Path_Interactive_Class = "/interact/classroom/detail"; // 互动课堂
    final public static String Path_Live_Class = "/liveroom/class/detail"; // 点直播(班级上课)
    final public static String Path_Live_Play = "/liveroom/detail"; // 单个预约直播
    final public static String Path_Live_Home = "/liveroom/home";
    final public static String Path_OralShow = "/hw_show/list";
    final public static String Path_VAPP_Webview = "/vapp";
    final public static String Path_Student_Hw_Detail = "/student_hw/detail"; // 作业分析单
    final public static String Path_YearReport = "/year_report"; //学生版年度报告
    final public static String Path_Event_Detail = "/event/detail"; // 活动详情
    /**
     * This is a separate case from Path_YearReport, because the switch compares whole strings:
     * "/year_report/v2" never falls into "/year_report", and each calls its own loader.
     */
    final public static String Path_YearReport_V2 = "/year_report/v2"; //学生版年度报告2019
    final public static String Path_RN = "/rn"; //RN容器
    final public static String Path_Event_Step_Detail = "/event/step/detail"; // 活动阶段详情
    /**
     * Besides being a route, this value is sent as the payload of the EnterPageEvent posted after
     * the picture book opens.
     */
    final public static String Path_Picture_Book = "/pocket_book/home"; // 口袋绘本

    final public static String Path_Medal= "/medal/list"; // 勋章列表
    final public static String Path_Credit_List= "/credit/log"; // 积分变化
    final public static String Path_Arena_Home = "/arena/home"; // 竞技场首页
    final public static String Path_Weekly_Report = "/weekly_report"; // 本周报告

    final public static String Path_My_Profile = "/profile"; // 个人资料页
    final public static String Path_Study_Report_Home = "/study_report/home";

    // scheme://[host:port][pathBase][path]

    static final List<String> SUPPORT_HOST_LIST = Arrays.asList(Host_Open_Page);
    /**
     * Log tag for the host and path traces written while routing.
     */
    static final String TAG = "GlobalNavigationActivity";

    /**
     * verifyUri fills these fields, and they stay null until it runs; navigatePage and the lambdas
     * it posts read them later, so verifyUri must succeed first.
     */
    String scheme;
    String host;
    String path;
    Uri uri;
    /**
     * Holds only query parameters whose key and value are both non-empty, so params.get returns
     * null both for an absent key and for an empty value.
     */
    Map<String,String> params;

    /**
     * Created in onCreate on the main thread, so every runnable posted to it runs on the main
     * looper after onCreate has returned.
     */
    Handler handler;
    /**
     * When the launching intent sets this extra to true, onCreate skips the enableNavigation check
     * and routes whatever path it was given.
     */
    public static final String EXTRA_SKIP_BLACKLIST = "EXTRA_SKIP_BLACKLIST";
    boolean skipBlackList;

    /**
     * Stays true for routes that only post a screen start. Routes that finish later set it false
     * before returning, so the finishImmediately call after navigatePage does not signal done too
     * early.
     */
    private boolean finishImmediately = true;

    /**
     * Builds an ACTION_VIEW intent for the link and starts it only when some activity resolves it;
     * a link nothing can handle is dropped without any message.
     */
    public static void routeByLinkUrl(Context context, String urlStr) {
        Uri uri = Uri.parse(urlStr);
        Intent it  = new Intent(Intent.ACTION_VIEW,uri);
        if ( it.resolveActivity( context.getPackageManager() ) != null ){
            context.startActivity( it );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_global_navigation);

        // A teacher role leaves before the handler, the URI or the listener are set up, so no
        // route can run for that role.
        if ( UserUtil.getUserRole() != null && UserUtil.getUserRole() == UserUtil.ROLE_TEACHER) {
            // 老师端身份，不能呼起首页资源入口界面
            finish();
            return;
        }

        handler = new Handler();
        // This is null when the launching intent carries no data; verifyUri then returns false and
        // the user sees the toast.
        uri = getIntent().getData();
        skipBlackList = getIntent().getBooleanExtra(EXTRA_SKIP_BLACKLIST, false);

        if(!verifyUri()) {
            ToastUtils.showShort( Utils.getApp().getString(R.string.st_string_id149) );
            finish();
            return;
        }

        // 获取的参数在黑名单内，则不跳转
        if ( !skipBlackList && !enableNavigation() ) {
            // enableNavigation decides the blacklist check; when it returns false, the activity
            // closes without starting any screen.
            finish();
            return;
        }

        // This is registered before navigatePage, so every invokeDone, whether from
        // finishImmediately or from an asynchronous route, reaches this listener; done and cancel
        // both just finish this activity.
        PeriodTaskHelper.setPeriodTaskListener(  new PeriodTaskHelper.PeriodTaskListener() {
            @Override
            public void done(String taskName) {
                finish();
            }

            @Override
            public void cancel() {
                finish();
            }
        });

        // The order matters: navigatePage must run first so that asynchronous routes can clear
        // finishImmediately before the next call reads it.
        navigatePage();
        // Screens posted to the handler start only after onCreate returns, so this done signal
        // always comes before those screens open.
        finishImmediately();
    }

    /**
     * Signals done only when no route took over ending this activity.
     */
    private void finishImmediately() {
        if ( finishImmediately )
            PeriodTaskHelper.invokeDone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty, so no request is cancelled through this hook.
     */
    @Override
    protected void cancelNetRequest() {
    }

    private boolean verifyUri() {
        if ( uri == null )
            return false;

        scheme = uri.getScheme();
        host = uri.getHost();
        path = StringUtils.isBlank( uri.getPath() ) ? "" : uri.getPath();

        // Logs the host and path before the host check, so rejected links are traced too.
        Log.d(GlobalNavigationActivity.TAG,  "uriContent  host: "+host + "---path: "+ path);
        if ( !SUPPORT_HOST_LIST.contains(host) )
            return false;

        // 只保留键和值都非空的查询参数
        params = new HashMap<>();
        // getQueryParameterNames throws for opaque URIs, so only hierarchical URIs have their
        // query read; an opaque URI passes with an empty params map.
        if ( uri.isHierarchical() ) {
            Set<String> keys = uri.getQueryParameterNames();
            for ( String key : keys) {
                if (StringUtils.isNotEmpty(key)) {
                    // For a key that repeats, getQueryParameter returns the decoded value of the
                    // first occurrence, so a later duplicate never replaces it.
                    String valueStr = uri.getQueryParameter(key);
                    if ( StringUtils.isNotEmpty(valueStr) )
                        params.put(key, valueStr);
                }
            }
        }
        return true;
    }

    /**
     * Acts only for the openpage host and then dispatches on path. A path with no case does
     * nothing, and the activity closes through finishImmediately. Any early return inside a case
     * leaves navigatePage before finishImmediately is touched, so those links still close this
     * activity right away.
     */
    private void navigatePage() {

        if ( Host_Open_Page.equals(host ) ) {
            Log.d(GlobalNavigationActivity.TAG, "jump path: "+path);

            //冗余保护逻辑
            if ( !ActivityUtils.isActivityExistsInStack(TabActivity.class) ) {
                TabActivity.startNewTask(this);
            }

            // outside intent
            // switch Route, finish self auto
            switch (path) {
                case GlobalNavigationActivity.Path_Section_BookList:
                {
                    // The section id is read inside the posted runnable; when parseLong gives
                    // null, nothing opens, and this activity has already been told to close.
                    handler.post(()-> {
                        Long sectionId = TextUtils.parseLong( params.get("id") );
                        if (sectionId == null)
                            return;

                        BookListActivity.Start(mActivity, sectionId);
                    });
                    break;
                }
                case GlobalNavigationActivity.Path_Class_BookList:
                {
                    // With a classId, a Clazz carrying only that id goes to ClassBookActivity.
                    // Without one, the overload of BookListActivity.Start that takes no section is
                    // used instead.
                    handler.post(()-> {
                        // one class's books and explanation books, else the books of every class
                        Integer classId = TextUtils.parseInteger(params.get("classId"));
                        if (classId != null) {
                            Clazz clazz = new Clazz();
                            clazz.id = classId;
                            ClassBookActivity.Companion.start(mActivity, clazz);
                            return;
                        }
                        BookListActivity.Start(mActivity);
                    });
                }
                break;
                case GlobalNavigationActivity.Path_MyBook_List:
                {
                    // Like the other Start calls with a title, the screen title is looked up from
                    // the same link path that selected this case.
                    handler.post(()-> { Start(mActivity, MyBookRackActivity.class,
                            AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Setting:
                {
                    handler.post(()-> {
                        Start(mActivity, ConfigActivity.class,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_ABC_SDK:
                    // Both SDK paths only show the same string resource as a toast; no screen
                    // opens for either.
                    handler.post(()-> ToastUtils.showShort(Utils.getApp().getString(R.string.st_string15)) );
                    break;
                case GlobalNavigationActivity.Path_PEP_SDK:
                    handler.post(()-> ToastUtils.showShort(Utils.getApp().getString(R.string.st_string15)) );
                    break;
                case GlobalNavigationActivity.Path_Homework_List:
                {
                    handler.post(()-> {
                        HwListActivity.Start(mActivity, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Announcement_List:
                {
                    // The constant 1 is passed to NoticeListActivity as it stands, along with the
                    // title looked up by path.
                    handler.post(() -> NoticeListActivity.Start(mActivity, 1, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path)));
                }
                break;
                case GlobalNavigationActivity.Path_VIP_Home:
                {
                    handler.post(()-> VIPPayActivity.Start( mActivity ));
                }
                break;
                case GlobalNavigationActivity.Path_Book_Activate:
                {
                    handler.post(()-> {
                        Start(mActivity, ExchangeBookActivity.class,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_About:
                {
                    handler.post(()-> {
                        Start(mActivity, AboutActivity.class,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Sign:
                {
                    handler.post(()-> {
                        Start(mActivity, CheckInActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_CreditMall_Home:
                {
                    // The credit mall URL comes from the server, so this route hands the closing
                    // of the activity over to gotoDuiBa.
                    gotoDuiBa();
                }
                break;
                case GlobalNavigationActivity.Path_Exercise_List: // 作业英语练习
                {
                    handler.post(() -> {
                        BaseActivity.Start(mActivity, ExerciseListActivity.class,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });

                }
                break;
                case GlobalNavigationActivity.Path_Message_List:
                {
                    handler.post(() -> {
                        BaseActivity.Start(mActivity, MessageListActivity.class,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Evaluation_Home:
                {
                    handler.post(()-> {
                        Start( mActivity, EvaluationHPActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Course_Home:
                {
                    handler.post(()-> {
                        SelfStudyBookListActivity.Start( mActivity);
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Rank:
                {
                    handler.post(() -> {
                        // Each of the three values may be null when it is missing or does not
                        // parse, and it is passed to RankingActivity as it is.
                        Integer scope = TextUtils.parseInteger( params.get("scope") );
                        Integer order = TextUtils.parseInteger( params.get("order") );
                        Integer period = TextUtils.parseInteger( params.get("period") );
                        RankingActivity.Start(mActivity, scope, order, period);
                    });
                }
                break;
                case Path_AddClass:
                    handler.post(() -> {
                        Start(mActivity, SetMyClassActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                    break;
                case GlobalNavigationActivity.Path_Interactive_Class_List:
                {
                    handler.post(()-> {
                        BaseActivity.Start(mActivity, LiveClassRoomListActivity.class,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Interactive_Class:
                {
                    // The classroom id is checked synchronously. If it is missing, the return
                    // happens while finishImmediately is still true, so the activity still closes.
                    // Otherwise the flag is cleared and gotoClassLive becomes responsible for
                    // ending it.
                    Integer classroomId = TextUtils.parseInteger( params.get("classroomId") );
                    if ( classroomId == null )
                        return;
                    finishImmediately = false;
                    gotoClassLive(classroomId);
                }
                break;
                case GlobalNavigationActivity.Path_Event_List:
                {
                    handler.post(() -> {
                        // Boolean.valueOf is true only for the text "true" in any case; an absent
                        // or other value, such as "1", gives false.
                        Boolean hasJoined = Boolean.valueOf( params.get("joined") );
                        EventListActivity.Start(mActivity,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path), hasJoined);
                    });
                }
                break;
                case GlobalNavigationActivity.Path_WebView:
                {
                    // The url must be present before anything is posted; title may be null and is
                    // passed on as it is.
                    String title = params.get("title");
                    String urlToLoad = params.get("url");
                    if ( StringUtils.isEmpty(urlToLoad) )
                        return;

                    handler.post(() -> {
                        LexueWebViewActivity.Start(mActivity, urlToLoad, title);
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Live_Class:
                {
                    handler.post(() -> {
                        // Both classId and classInfo are required; if either is missing, nothing
                        // opens.
                        Integer classId = TextUtils.parseInteger( params.get("classId") );
                        String classInfo = params.get("classInfo");
                        if ( StringUtils.isEmpty(classInfo) || classId == null) {
                            return;
                        }
                        Clazz clazz = new Clazz();
                        clazz.id = classId;
                        clazz.info = classInfo;
                        LiveClassActivity.Start(mActivity, clazz);
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Live_Home:
                {
                    handler.post(() -> {
                      BaseActivity.Start( mActivity, LiveHomeActivity.class,
                              AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;

                case GlobalNavigationActivity.Path_Live_Play: {
                    // Same pattern as the interactive classroom: a missing liveroomId returns
                    // while finishImmediately is still true, and a valid id passes control of
                    // closing to gotoWatchLive.
                    Integer liveroomId = TextUtils.parseInteger( params.get("liveroomId") );
                    if ( liveroomId == null )
                        return;
                    finishImmediately = false;
                    gotoWatchLive(liveroomId);
                }
                break;
                case GlobalNavigationActivity.Path_OralShow: {
                    handler.post(() -> {
                        Start(mActivity, OralShowActivity.class, AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_VAPP_Webview: {

                    handler.post(() -> {
                        // Unlike the webview route, the url is checked inside the runnable, so an
                        // empty url still posts a runnable that does nothing.
                        String urlStr = params.get("url");
                        if ( StringUtils.isNotEmpty(urlStr) ) {
                            VAPPWebViewActivity.Start(mActivity, urlStr );
                        }
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Student_Hw_Detail:
                {
                    // gotoHwDetail only posts a screen start, so this route keeps
                    // finishImmediately true.
                    gotoHwDetail();
                }
                break;
                case GlobalNavigationActivity.Path_YearReport:
                {
                    gotoYearReport();
                }
                break;
                case GlobalNavigationActivity.Path_Event_Detail:
                {
                    // Only a parseable eventId reaches gotoEventDetail, which fetches the event
                    // first and clears finishImmediately itself.
                    Integer eventId = TextUtils.parseInteger( params.get("eventId") );
                    if ( eventId == null )
                        return;
                    gotoEventDetail(eventId);
                }
                break;
                case GlobalNavigationActivity.Path_YearReport_V2:
                {
                    gotoYearReportOf2019();
                }
                break;
                case GlobalNavigationActivity.Path_RN:
                {
                    // The params value is forwarded as an opaque string under a fixed page id.
                    String paramsJson = params.get("params"); // 底层透传
                    String bundleId = params.get("bundleId");
                    // When params is empty, nothing starts and finishImmediately stays true.
                    // Otherwise done is signalled from the callback given to
                    // ReactNativeManager.startNewPage.
                    if ( StringUtils.isNotEmpty( paramsJson ) ) {
                        VAppParams paramsVO = new VAppParams();
                        paramsVO.pageId = "page_deepLink";
                        paramsVO.params = paramsJson;

                        finishImmediately = false;
                        ReactNativeManager.startNewPage(mActivity, paramsVO, ()->{
                            PeriodTaskHelper.invokeDone();
                        });
                    }
                }
                break;
                case GlobalNavigationActivity.Path_Event_Step_Detail:
                {
                    handler.post(() -> {
                        Long stepId = TextUtils.parseLong( params.get("stepId") );
                        if ( stepId == null )
                            return;
                        StepDetailActivity.Start(mActivity,  stepId );
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Picture_Book: {
                    // The config is fetched with the constant 9, and a transparent loading view is
                    // shown meanwhile; both callbacks hide it and signal done, so the activity
                    // closes on success or failure.
                    finishImmediately = false;
                    showLoading(null, STYLE_TRANSPARENT);
                    networkManager.getVAPPGonfig(9, new RequestListener<VAppConfigResponse>(){
                        @Override
                        public void onSuccess(VAppConfigResponse response) {

                            hideLoading();
                            PeriodTaskHelper.invokeDone();

                            VAppParams appParams = new VAppParams();
                            appParams.isLandScape = true;
                            // The page opens in landscape at the URL taken from the fetched
                            // config.
                            VAPPWebViewActivity.Start(mActivity, response.vAppConfig.webPageUrl, appParams);
                            //post 最新动态时间
                            EventManager.GetInstance().post(new EventConsts.EnterPageEvent(GlobalNavigationActivity.Path_Picture_Book));
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable throwable) {
                            hideLoading();
                            PeriodTaskHelper.invokeDone();
                            networkManager.handleNetworkFailure(exception, throwable);
                        }
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Book_Detail: {
                    Integer bookId = TextUtils.parseInteger(params.get("id"));
                    // Parsed before the bookId check; Boolean.parseBoolean gives false for a
                    // missing or non-"true" value.
                    boolean hasTopic = Boolean.parseBoolean( params.get("hasTopic") );
                    if (bookId == null)
                        return;

                    // From here BookManager.gotoBookDetail is responsible for ending this
                    // activity, since done is no longer signalled here.
                    finishImmediately = false;
                    BookManager.gotoBookDetail(mActivity, networkManager, bookId, hasTopic);
                }
                break;
                case GlobalNavigationActivity.Path_Medal:
                {
                    // Opens the medal list with no arguments and no path-based title.
                    handler.post( ()-> { // Deep Link enter the task
                        MyMedalActivity.Start(mActivity);
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Credit_List:
                {
                    handler.post(()-> {
                        // The page URL is derived from the base URL. Every "/api/" in it is
                        // removed, then the points page path with the student token is appended.
                        // For example, a base of host/api/ becomes
                        // host/web/student/my_points.html?token= followed by the token.
                        String baseUrl = GlobalSettingManager.GetBaseUrl(mActivity);
                        String webUrl = baseUrl.replace("/api/", "")
                                + String.format("/web/student/my_points.html?token=%s", StudentManager.GetInstance().getToken());

                        // 积分变化和去DUIBA样式保持一致
                        Intent intent = new Intent();
                        // This route sets the same colour extras as gotoDuiBa, but it sets no
                        // needCreditRegularBtn extra and no creditsListener.
                        intent.setClass(mActivity, DuiBaCreditActivity.class);
                        intent.putExtra("navColor", "#ffffff");
                        intent.putExtra("titleColor", "#4d4d4d");
                        intent.putExtra("url", webUrl);
                        startActivity(intent);
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Arena_Home:
                {
                    handler.post(()-> PKHomeActivity.start(mActivity)  );
                }
                break;
                case GlobalNavigationActivity.Path_Weekly_Report:
                {
                    String urlToLoad = params.get("url");
                    if (StringUtils.isNotEmpty(urlToLoad)) {
                        handler.post(() -> {
                            // The url is required, and the value (byte) 2 is passed to
                            // StudyReportActivity as it stands.
                            StudyReportActivity.Start(mActivity, urlToLoad, (byte) 2);
                        });
                    }
                }
                break;
                case GlobalNavigationActivity.Path_My_Profile: {
                    handler.post(()-> {
                        Start(mActivity, MyProfileActivity.class,
                                AppModuleNodeManager.GetInstance().getTitleByLinkPath(path));
                    });
                }
                break;
                case GlobalNavigationActivity.Path_Study_Report_Home:
                {
                    handler.post(()->{
                        // Opens the report list with no arguments.
                        ReportListActivity.Start(mActivity);
                    });
                }
                break;
            }
        }
    }

    /**
     * Clears finishImmediately and shows a transparent loading view while the report info is
     * fetched. On success it opens the web page only when yearReport is present. Both callbacks
     * hide the loading view and signal done, so this activity closes whatever the reply.
     */
    private void gotoYearReportOf2019() {
        finishImmediately = false;
        showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getYearReportInfoOf2019(new RequestListener<StudentYearReportResponse>() {
            @Override
            public void onSuccess(StudentYearReportResponse response) {
                hideLoading();
                if (response.yearReport != null) {
                    VAPPWebViewActivity.Start(mActivity, response.yearReport.webUrl);
                }
                PeriodTaskHelper.invokeDone();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                PeriodTaskHelper.invokeDone();
            }
        });
    }

    /**
     * Fetches the event and picks a screen by ruleType: 1 opens EventDetailActivity with the whole
     * event, 2 opens the competition page by event id, and any other value shows a text resource
     * instead. Done is signalled at the end of both callbacks.
     */
    private void gotoEventDetail(int eventId) {
        finishImmediately = false;
        showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getEventDetail(eventId, new RequestListener<EventDetailResponse>() {
            @Override
            public void onSuccess(EventDetailResponse response) {
                hideLoading();
                Event event = response.event;
                if ( event.ruleType == 1)
                    EventDetailActivity.Start(mActivity,  event);
                else if (event.ruleType == 2)
                    EventCompetitionDetailActivity.Start(mActivity, event.id);
                else
                {
                    showText( Utils.getApp().getString(R.string.st_string_id354) );
                }
                PeriodTaskHelper.invokeDone();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                PeriodTaskHelper.invokeDone();
            }
        });
    }

    /**
     * Fetches the credit mall URL and then opens DuiBaCreditActivity with it. Done is signalled
     * before the intent is built, and startActivity is posted to the handler, so the mall page
     * starts after this activity was told to close. On failure, only the loading view and the
     * error handling run.
     */
    private void gotoDuiBa() {
        finishImmediately = false;
        showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getCreditMallHomePageUrl(new RequestListener<CreditMallHomeResponse>() {
            @Override
            public void onSuccess(CreditMallHomeResponse response) {
                PeriodTaskHelper.invokeDone();
                hideLoading();

                Intent intent = new Intent();
                intent.setClass(mActivity, DuiBaCreditActivity.class);
                intent.putExtra("navColor", "#ffffff");
                intent.putExtra("titleColor", "#4d4d4d");
                intent.putExtra("url", response.url);
                intent.putExtra("needCreditRegularBtn", true);
                // creditsListener is a static field, so this assignment replaces any listener set
                // before. It is made before the page starts so the page sees the new one.
                DuiBaCreditActivity.creditsListener = new DuiBaCreditActivity.CreditsListener() {
                    @Override
                    public void onShareClick(WebView view, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle) {
                        // Lists four lines, each made of a string resource followed by one share
                        // value. The items have no click listener, and the negative button has
                        // none either.
                        new AlertDialog.Builder(view.getContext()).setTitle(Utils.getApp().getString(R.string.st_string_id151))
                                .setItems(new String[]{Utils.getApp().getString(R.string.st_string_id152) + shareTitle, Utils.getApp().getString(R.string.st_string_id153) + shareSubtitle, Utils.getApp().getString(R.string.st_string_id154) + shareThumbnail, Utils.getApp().getString(R.string.st_string_id155) + shareUrl}, null)
                                .setNegativeButton(Utils.getApp().getString(R.string.st_string_id156), null).show();
                    }

                    @Override
                    public void onLoginClick(WebView view, String currentUrl) {
                        // Both buttons have null listeners, so either one only closes the dialog,
                        // and the current URL is not used.
                        new AlertDialog.Builder(view.getContext()).setTitle(Utils.getApp().getString(R.string.st_string_id157)).setMessage(Utils.getApp().getString(R.string.st_string_id158))
                                .setPositiveButton(Utils.getApp().getString(R.string.st_string_id159), null).setNegativeButton(Utils.getApp().getString(R.string.st_string_id160), null).show();
                    }

                    @Override
                    public void onCopyCode(WebView view, String code) {
                        // Same two-button dialog as for login, with the copied code appended to
                        // its message.
                        new AlertDialog.Builder(view.getContext()).setTitle(Utils.getApp().getString(R.string.st_string_id161)).setMessage(Utils.getApp().getString(R.string.st_string_id162) + code)
                                .setPositiveButton(Utils.getApp().getString(R.string.st_string_id159), null).setNegativeButton(Utils.getApp().getString(R.string.st_string_id160), null).show();
                    }

                    @Override
                    public void onLocalRefresh(WebView view, String credits) {

                    }
                };
                // The intent is captured by the lambda; startActivity runs on the main looper
                // after this callback returns.
                handler.post(()-> startActivity(intent) );
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                PeriodTaskHelper.invokeDone();
                hideLoading();
                networkManager.handleNetworkFailure( exception, throwable);
            }
        });
    }

    /**
     * Chains two requests: the year report info, then share info for its sharePageType. Done is
     * signalled as soon as the first request answers, whether it succeeds or fails. The second
     * request and the loading view can therefore still be active while this activity is being
     * closed.
     */
    private void gotoYearReport() {
        finishImmediately = false;
        showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getYearReportInfo(new RequestListener<StudentYearReportResponse>() {
            @Override
            public void onSuccess(StudentYearReportResponse response) {
                PeriodTaskHelper.invokeDone();
                // With no yearReport in the reply, the chain stops here and no page opens.
                if (response.yearReport == null) {
                    hideLoading();
                    return;
                }
                networkManager.getAdShareInfo( response.yearReport.sharePageType, new RequestListener<ShareInfoResponse>() {
                    @Override
                    public void onSuccess(ShareInfoResponse response1) {
                        hideLoading();
                        // response here is the outer year report reply and response1 is the share
                        // info. Both go to LexueWebViewActivity with the report URL and title.
                        handler .post(()->{
                            LexueWebViewActivity.Start(mActivity, response.yearReport.webUrl, response.yearReport.title,
                                    response1, null );
                        });
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        // A failed share request hides the loading view and reports the error; the
                        // report page is not opened.
                        hideLoading();
                        networkManager.handleNetworkFailure(exception, throwable);
                    }
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                PeriodTaskHelper.invokeDone();
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * Requires at least one of studentHwId or classHwId. The other may stay null in the
     * BasePushResponse given to HwJumpCoverActivity. When both are missing, nothing opens and this
     * activity closes through finishImmediately.
     */
    private void gotoHwDetail() {
        Long studentHwId = TextUtils.parseLong( params.get("studentHwId") );
        Integer classHwId = TextUtils.parseInteger( params.get("classHwId") );
        if ( studentHwId == null && classHwId == null)
            return;

        BasePushResponse pushResp = new BasePushResponse();
        pushResp.classHwId = classHwId;
        pushResp.studentHwId = studentHwId;

        handler.post(()-> {
            HwJumpCoverActivity.Start(mActivity, pushResp);
        });
    }
}
