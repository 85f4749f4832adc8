/*
 * Maps readable constant names to the relative request paths of the teacher-side backend API, one
 * string per endpoint. The first path segment selects the backend area: most paths begin with
 * teacher/, and the rest begin with stat2/, courseplan/, interact_class_service/, message-service/
 * or student/. No value carries a scheme, host, query or leading slash, so whatever sends a
 * request must supply the rest of the address. The class has no methods and no mutable state, so
 * there is no call order to respect; the only contract is the exact text of each value.
 */
package com.zalbevia.teacher.consts;

/**
 * Every member is a public static final String set to a literal, so each is a compile-time
 * constant that Java copies into the classes that read it. After changing a value, recompile those
 * classes as well, or they keep sending the old path.
 */
public class NetworkConsts {
    /**
     * Paths are matched as plain text, so spelling, case, underscores and version suffixes must
     * stay exactly as written. For example, teacher/login and teacher/fast_login below are two
     * separate endpoints, not one endpoint with an option.
     */
    public static final String LOGIN = "teacher/login";//登录
    /**
     * teacher/info is also the parent segment of INFO_PASSWORD_RESET, TEACHER_INFO_UPDATE and the
     * password smscode paths further down. Each of those is a complete path of its own, not a
     * suffix to be added to this value.
     */
    public static final String INFO = "teacher/info";//首页信息
    public static final String INFO_PASSWORD_RESET = "teacher/info/password/reset";//修改密码
    public static final String TEACHER_INFO_UPDATE = "teacher/info/update";//更新老师信息
    public static final String TEACHER_PORTRAIT_UPLOAD = "teacher/portrait/upload";//上传老师头像
    public static final String FASTLOGIN = "teacher/fast_login";//快速登录
    public static final String FOCUS_PICTURE_LIST = "teacher/focus_picture/list";//焦点图

    public static final String HW_HOME = "teacher/hw/home";//作业首页

    public static final String BOOK_LIST = "teacher/book/list";//教材列表
    public static final String SORT_BOOK = "teacher/book/sort";//教材排序
    public static final String PUBLISH_HOMEWORK_CONFIG = "teacher/hw/publish/config";//发布作业配置
    /**
     * The name carries no version, but the value ends in /v2, so callers using this constant
     * always reach the v2 publish endpoint.
     */
    public static final String PUBLISH_BOOKHOMEWORK = "teacher/hw/publish/v2";//发布教材作业
    /**
     * The value spells the segment micro_lesson with an underscore; only the value, not the
     * constant name, reaches the server.
     */
    public static final String PUBLISH_MICROLESSION = "teacher/hw/micro_lesson/publish";//发布微课
    public static final String PUBLISH_CUSTOMREAD_HOMEWORK = "teacher/hw/custom_read/publish";
    /**
     * The publish entrance exists in five forms: plain, /update, /v3, /v4 and /v5, the last
     * declared further down. Each is a separate endpoint. Picking a constant fixes the version at
     * compile time, and nothing here switches between versions at run time.
     */
    public static final String PUBLISH_ENTRANCE = "teacher/hw/publish/entrance";
    public static final String PUBLISH_ENTRANCE_UPDATE = "teacher/hw/publish/entrance/update";
    public static final String PUBLISH_ENTRANCE_V3 = "teacher/hw/publish/entrance/v3";//资源库多个模块（教材等）
    public static final String PUBLISH_ENTRANCE_V4 = "teacher/hw/publish/entrance/v4";//资源库多个模块（教材等）
    /**
     * Like PUBLISH_BOOKHOMEWORK, this name leaves out the version that the value holds, which is
     * custom/publish/v2.
     */
    public static final String PUBLISH_CUSTOMHOMEWORK = "teacher/hw/custom/publish/v2";//发布自编教材作业
    public static final String CLASS_STAT_ENTRANCE="teacher/class/stat/list/entrance/status";//班级课程内学情分析入口开关
    /**
     * The org_teacher list, add, update and delete paths and the org_student add, update, drop and
     * search paths are split across this block and the next. Removing a teacher uses a delete
     * segment, while removing a student uses drop.
     */
    public static final String ORG_TEACHER_LIST="teacher/org_teacher/list";//教师列表
    public static final String ORG_STUDENT_ADD="teacher/org_student/add";//创建一个学生
    public static final String ORG_STUDENT_UPDATE="teacher/org_student/update";//修改一个学生
    public static final String ORG_STUDENT_DROP="teacher/org_student/drop";
    public static final String ORG_STUDENT_SEARCH="teacher/org_student/search";//搜索学生
    /**
     * The stat2/ prefix groups these statistics paths. ALIYUN_LOG_TAG and ALIYUN_LOG_TOKEN near
     * the end of the class also sit under stat2/, not teacher/.
     */
    public static final String CLASS_STUDENT_STAT_LIST="stat2/class/student/stat/list";//班级学生学情列表
    public static final String CLASS_UNFINISHED_HW_LIST="stat2/class/homework/list";//班级未完成作业列表
    public static final String CLASS_STUDENT_HW_LIST="stat2/class/student/hw/list";//班级作业完成情况
    public static final String TEACHER_STAT_LIST="stat2/org/teacher/hw_stat/list";//个人作业统计
    /**
     * This value ends in teacher/class/list, as CLASSES_HW_LIST does under courseplan/. Only the
     * first segment tells the two endpoints apart.
     */
    public static final String CLASS_STAT_LIST="stat2/teacher/class/list";//工作台页  班级作业统计

    public static final String GRADE_BRIEF_LIST= "teacher/grade/brief/list";//获取年级列表
    public static final String ORG_LIST= "teacher/org/list";//机构列表
    public static final String ORG_TEACHER_ADD= "teacher/org_teacher/add";//创建一个老师
    public static final String ORG_TEACHER_UPDATE= "teacher/org_teacher/update";//修改一个老师
    public static final String ORG_TEACHER_DELETE= "teacher/org_teacher/delete";//删除一个老师
    /**
     * Here the path reads teacher/org/teacher/class/list, with org and teacher as separate
     * segments, unlike the org_teacher form the other org teacher paths use.
     */
    public static final String ORG_TEACHER_CLASS_LIST= "teacher/org/teacher/class/list";//获取机构老师班级列表（含老师相关信息）

    public static final String HOMEPAGE_IMAGE = "teacher/homepage/image";
    public static final String APP_MODULE_CONFIG_V2 = "teacher/app_module_config/detail/v2";//首页基座
    public static final String APP_MODULE_WORKBENCH_CONFIG = "teacher/app_module_config/workbench/detail";//工作台配置

    /**
     * This value sits under courseplan/, although the constant is declared among teacher/class
     * paths.
     */
    public static final String CLASSES_HW_LIST = "courseplan/teacher/class/list";
    /**
     * CLASS_HW_COLLECT and COLLECT_HW_LIST, three lines down, hold the identical string
     * teacher/class/hw/collect. Both reach the same endpoint, and editing one value leaves the
     * other unchanged.
     */
    public static final String CLASS_HW_COLLECT = "teacher/class/hw/collect";
    public static final String CLASSES_INFO ="teacher/class/info" ;
    public static final String CLASSES_INFO_UPDATE = "teacher/class/info/update";
    public static final String COLLECT_HW_LIST = "teacher/class/hw/collect";
    public static final String CLASS_SORT ="teacher/class/sort" ;
    /**
     * This path and the global_courseplan group below sit one level deeper, under
     * courseplan/global_courseplan/teacher/, than the plain courseplan/teacher/ paths. Their class
     * list is therefore a different endpoint from CLASSES_HW_LIST.
     */
    public static final String GLOBAL_COURSEPLAN_CLASS_LIST = "courseplan/global_courseplan/teacher/class/list";//CRM系统导课班级列表


    public static final String GLOBAL_COURSEPLAN_LIST = "courseplan/global_courseplan/teacher/courseplan/list";
    public static final String GLOBAL_COURSEPLAN_CLASS_COURSEPLAN_LESSON_LIST = "courseplan/global_courseplan/teacher/class_courseplan_lesson/list";
    public static final String GLOBAL_COURSEPLAN_CLASS_COURSEPLAN_LESSON_HW_STATS= "courseplan/global_courseplan/teacher/class_courseplan_lesson/hw_stats";
    public static final String GLOBAL_COURSEPLAN_CLASS_COURSEPLAN_LESSON_MODULE_DETAIL = "courseplan/global_courseplan/teacher/class_courseplan_lesson_module/detail";
    public static final String GLOBAL_COURSEPLAN_CLASS_ENROLLMENT_INFO = "courseplan/global_courseplan/teacher/class_enrollment/info";

    public static final String COURSE_LESSON_INFO = "courseplan/teacher/lesson/info";
    public static final String COURSE_LESSON_MODULE_PUBLISH = "courseplan/teacher/lesson_module/publish";
    /**
     * The quiz paths share the interact_class_service/teacher/ prefix with the classroom and repo
     * paths further down, not the teacher/ prefix used by the homework paths around them.
     */
    public static final String QUIZ_CREATE = "interact_class_service/teacher/quiz/create";// 创建课堂测试
    public static final String QUIZ_FINISH = "interact_class_service/teacher/quiz/finish";// 关闭课堂测试
    public static final String QUIZ_DETAIL = "interact_class_service/teacher/quiz/detail";// 获取课堂测试记录

    public static final String CLASS_HW_INFO = "teacher/class/hw/info";
    public static final String STUDENT_HW_INFO = "teacher/student/hw/info";//作业详情页
    /**
     * Fast judging is pinned to /v2, per-question judging (STUDENT_HW_JUDGE_V3) to /v3 and
     * rejecting (STUDENT_HW_REJECT) to /v2. Each version is fixed by its own constant.
     */
    public static final String STUDENT_HW_FAST_JUDGE="teacher/student/hw/fast_judge/v2";//作业点评
    /**
     * STUDENT_HW_FAST_JUDGE_CONFIG and HW_CONFIG further down both hold teacher/hw/config, so they
     * name one endpoint twice.
     */
    public static final String STUDENT_HW_FAST_JUDGE_CONFIG = "teacher/hw/config";//作业点评配置
    public static final String STUDENT_HW_LIST = "teacher/student/hw/list";//班级作业情况
    public static final String STUDENT_EXERCISE_LIST = "teacher/student/hw/exercise/list";//作业详情中题目列表
    public static final String EXERCISE_UNJUDGED_COUNT = "teacher/student/hw/exercise/unjudged/count";//未点评题目数量
    public static final String STUDENT_REWARD = "teacher/student/credit/reward";
    /**
     * Deleting a class student goes through teacher/class/student/delete. This is a different
     * endpoint from ORG_STUDENT_DROP, which works on the org_student path.
     */
    public static final String STUDENT_DEL = "teacher/class/student/delete";
    public static final String HOMEWORK_DELETE = "teacher/class/hw/delete";
    public static final String STUDENT_HW_STAT = "teacher/student/hw/exercise/stat";//作业详情中得分情况

    public static final String STUDENT_HW_JUDGE_V3 = "teacher/student/hw/judge/v3";//作业小题点评
    public static final String NEW_STUDENT_LIST = "teacher/class/hw/new_student/list";//获取班级新同学列表
    public static final String NEW_STUDENT_PUBLISH = "teacher/class/hw/new_student/publish";

    public static final String BOOK_DETAIL = "teacher/book/info";//查询教材详情
    public static final String BOOK_SEARCH = "teacher/book/search";//搜索教材
    public static final String CHANGELOG_DETAIL = "teacher/changelog/detail";
    public static final String CHANGELOG_LIST = "teacher/changelog/list";
    public static final String QUESTION_PREVIEW = "teacher/question/preview";

    public static final String STUDENT_REMIND = "teacher/student/hw/remind";
    public static final String HOMEWORK_PREVIEW = "teacher/hw/preview";
    /**
     * BOOK_ADD (book/add) and BOOK_CREATE near the end (book/create) are distinct endpoints, as
     * are LESSON_ADD and LESSON_CREATE in this block.
     */
    public static final String BOOK_ADD = "teacher/book/add";
    public static final String LESSON_ADD = "teacher/book/lesson/add";
    public static final String LESSON_UPDATE = "teacher/book/lesson/update";
    public static final String DELETE_BOOK = "teacher/book/delete";
    public static final String LESSON_CREATE = "teacher/book/lesson/create";
    public static final String LESSON_DELETE = "teacher/book/lesson/delete";
    public static final String UPDATE_BOOK = "teacher/book/update";
    /**
     * The value differs from BOOK_DETAIL only by the trailing /v2 on teacher/book/info.
     */
    public static final String BOOK_DETAIL_V2 = "teacher/book/info/v2";//查询自编教材详情
    /**
     * TOPIC_CREATE resolves to create/batch even though its name does not say batch.
     * TOPIC_DELETE_BATCH is batched too, while TOPIC_UPDATE works on a single path.
     */
    public static final String TOPIC_CREATE = "teacher/book/lesson/topic/create/batch";
    public static final String TOPIC_UPDATE = "teacher/book/lesson/topic/update";
    public static final String TOPIC_DELETE_BATCH = "teacher/book/lesson/topic/delete/batch";
    public static final String TOPIC_LIST = "teacher/book/lesson/topic/list";
    public static final String TOPIC_DETAIL = "teacher/book/lesson/topic/detail";

    public static final String CLASS_DEFAULT_INFO = "teacher/class/default/info";

    /**
     * This is the only value in the class under the student/ prefix. Every other update check path
     * here starts with teacher/.
     */
    public static final String ANDROID_UPDATE_CHECK = "student/android/update/check";// 检查安卓更新
    public static final String RN_UPDATE_CHECK = "teacher/rn/update/check";// 检查RN更新
    public static final String HW_CONFIG = "teacher/hw/config";// 作业设置

    public static final String REPO_NODE_SEARCH = "interact_class_service/teacher/repo/node/search";// 资源库节点搜索
    /**
     * This is the fifth publish entrance form and lives under teacher/hw like the others, unlike
     * REPO_NODE_SEARCH above it, which sits under interact_class_service/.
     */
    public static final String PUBLISH_ENTRANCE_V5 = "teacher/hw/publish/entrance/v5";// 发布入口
    public static final String CLASS_HW_REMIND = "teacher/class/hw/remind";// 班级里作业全部催办

    public static final String CLASSROOM_CREATE = "interact_class_service/teacher/classroom/create";// 创建课堂
    public static final String CLASSROOM_DELETE = "interact_class_service/teacher/classroom/delete";// 删除课堂
    public static final String CLASSROOM_LIST = "interact_class_service/teacher/classroom/list";// 查询课堂列表
    public static final String CLASSROOM_DETAIL = "interact_class_service/teacher/classroom/detail";// 查询课堂详情

    // 资源库相关
    public static final String REPO_AUTO_ORG_LIST = "interact_class_service/teacher/repo/auth/org/list";// 查询当前老师有权限的机构repo信息列表
    /**
     * The personal and org repo entrance paths differ only in the teacher_repo versus org_repo
     * segment. The REPO_AUTO_ORG_LIST constant above holds a value that reads repo/auth/org/list,
     * and requests use that value, not the name.
     */
    public static final String TEACHER_REPO_NODE_ENTRANCE = "interact_class_service/teacher/repo/teacher_repo/entrance";// 获取个人repo详情
    public static final String ORG_REPO_NODE_ENTRANCE = "interact_class_service/teacher/repo/org_repo/entrance";//获取机构repo详情
    public static final String CLASSROOM_VIDEO_RESOLUTION_MAP = "interact_class_service/teacher/classroom/config/map";//典型分辨率
    public static final String CLASSROOM_ENTRANCE_STATUS = "interact_class_service/teacher/classroom/entrance/status";// 查询教师工作台 课堂直播模块入口开关
    public static final String CLASSROOM_DEFAULT_INFO = "interact_class_service/teacher/classroom/default/info"; //课堂模块-初始默认值

    /**
     * The constant is named ACTIVE, but its value ends in classroom/open, and that value is what
     * gets requested.
     */
    public static final String CLASSROOM_ACTIVE = "interact_class_service/teacher/classroom/open";//激活课堂（直播）
    public static final String CLASSROOM_JOIN = "interact_class_service/teacher/classroom/join";//加入课堂
    /**
     * The stage status update is nested under classroom/student/, not directly under classroom/
     * like the open, join and close paths.
     */
    public static final String CLASSROOM_UPDATE_STAGE_STATUS = "interact_class_service/teacher/classroom/student/stage_status/update";//更新学生阶段状态
    public static final String CLASSROOM_CLOSE = "interact_class_service/teacher/classroom/close";//关闭课堂

    public static final String CLASSROOM_PPT_LIST = "interact_class_service/teacher/classroom/ppt/list";//课堂PPT列表
    public static final String CLASSROOM_LOGIN_INFO = "interact_class_service/teacher/classroom/login/info";//课堂登录信息

    public static final String CLASSROOM_RECORD_VIDEO_PLAY_INFO = "interact_class_service/teacher/classroom/record/video/play/info";//课堂回放视频播放信息

    // --机构管理 老师----------------
    public static final String ORG_TEACHER_CLASS_HOME = "teacher/class/list/v3";// 老师班级主页

    /**
     * The rcim paths live under teacher/rcim/, while IM_LOGIN_INFO below uses teacher/chatroom/.
     * CLASSROOM_LOGIN_INFO, a third login info path, sits under interact_class_service/.
     */
    public static final String RCIM_GROUP_USER_INFO = "teacher/rcim/group/user/info";// 获取课程群聊的成员信息， 包括授课老师， 学管老师，（助教老师）， 班长
    public static final String RCIM_CLASS_LIST = "teacher/rcim/class/list";// 获取群聊班级列表
    public static final String RCIM_USER_INFO = "teacher/rcim/user/info";// 获取单个成员信息和老师自己的信息

    public static final String IM_LOGIN_INFO = "teacher/chatroom/login/info";// 获取聊天室登录信息

    /**
     * message-service joins its words with a hyphen, while interact_class_service uses
     * underscores; each prefix must be kept exactly as written. MESSAGE_NOTIFY_READ resolves to
     * message/read.
     */
    public static final String MESSAGE_LIST = "message-service/teacher/message/list";// 消息列表
    public static final String MESSAGE_NOTIFY_READ = "message-service/teacher/message/read";// 消息已读
    public static final String MESSAGE_UNREAD_COUNT = "message-service/teacher/message/unread/count";// 未读消息数量

    /**
     * The version is glued onto the segment as detailV2, with no slash, unlike the /v2 form
     * elsewhere. EVENT_DETAIL two lines down is a separate endpoint.
     */
    public static final String EVENT_GET_DETAIL = "teacher/event/detailV2";// 我的活动详情
    public static final String EVENT_RANK = "teacher/event/rank";// 活动排行榜
    public static final String EVENT_DETAIL = "teacher/event/detail";// 大活动列表下 活动详情


    public static final String EVENT_TEMPLATE_DETAIL = "teacher/event/template/detail";// 活动模板详情
    public static final String EVENT_TEMPLATE_TAG_LIST = "teacher/event/template/tag/list";// 活动模板标签列表
    public static final String EVENT_TEMPLATE_LIST = "teacher/event/template/list";// 活动模板列表（新版更多模板）

    public static final String EVENT_ENTRANCE = "teacher/event/entrance";// 系统活动
    /**
     * EVENT_LIST resolves to list/v2. EVENT_NEW_COUNT uses list/new/count, which is a separate
     * path under the same list segment.
     */
    public static final String EVENT_LIST = "teacher/event/list/v2";// 系统活动列表
    public static final String EVENT_CREATE = "teacher/event/create";// 创建系统活动
    public static final String EVENT_UPDATE = "teacher/event/update";// 更新系统活动
    public static final String EVENT_DELETE = "teacher/event/delete";// 删除系统活动
    public static final String EVENT_CLOSE = "teacher/event/close";// 关闭系统活动
    public static final String EVENT_PUBLISH = "teacher/event/publish";// 发布系统活动
    public static final String EVENT_FAST_PUBLISH = "teacher/event/fast_publish";// 快速发布系统活动
    public static final String EVENT_SHARE = "teacher/event/share/info";// 系统活动简介
    public static final String EVENT_GET_STEP = "teacher/event/step/detail";// 获取活动步骤详情
    public static final String EVENT_BATCH_GET_STEP = "teacher/event/step/detail/batch";// 批量获取活动步骤详情
    /**
     * Several event paths use camelCase segments, such as getUncompleted, clearTask,
     * getDefaultSharePictureUrls, quickCreate and quickCreateInfo. Their case must stay as
     * written, unlike the snake_case used by most other paths.
     */
    public static final String EVENT_GET_UNCOMPLETED = "teacher/event/getUncompleted";// 获取未完成的活动
    public static final String EVENT_CLEAR_TASK = "teacher/event/step/clearTask";// 清除活动下的某组某学生的所有任务数据

    public static final String EVENT_GET_DEFAULT_SHARE_PICS = "teacher/event/getDefaultSharePictureUrls";// 获取默认分享图片
    public static final String EVENT_NEW_COUNT = "teacher/event/list/new/count";// 新活动数量

    //活动中任务管理
    public static final String EVENT_CREATE_TASK = "teacher/event/task/create";// 创建活动任务
    public static final String EVENT_UPDATE_TASK = "teacher/event/task/update";// 更新活动任务

    public static final String EVENT_TASK_QUICK_CREATE = "teacher/event/task/quickCreate";// 快速创建任务
    public static final String EVENT_TASK_QUICK_INFO = "teacher/event/task/quickCreateInfo";// 快速创建任务配置信息
    /**
     * Three separate remind endpoints exist: STUDENT_REMIND for a student homework,
     * CLASS_HW_REMIND for a class, and this one for an event task class.
     */
    public static final String EVENT_TASK_CLASS_REMIND = "teacher/event/task/class/remind";// 活动任务班级催办

    public static final String TASK_DETAIL = "teacher/event/task/detail";// 任务详情
    public static final String TASK_CLASS_LIST = "teacher/event/task/class/list";// 任务班级列表
    public static final String TASK_CLASS_STUDENT_LIST = "teacher/event/task/class/student/list";// 任务班级学生列表
    public static final String TASK_POOL_STUDENT_LIST = "teacher/event/task/pool/student/list";// 任务池学生列表

    /**
     * Three student list paths live in different areas: this one under courseplan/teacher/course/,
     * COURSEPLAN_CLASS_STUDENT_LIST under courseplan/teacher/class_student/, and
     * LIVE_CLASS_STUDENT_LIST under teacher/class/student/.
     */
    public static final String GET_STUDENT_LIST = "courseplan/teacher/course/student/list";// 已绑课

    public static final String COURSEPLAN_LIST = "courseplan/teacher/courseplan/list";// 已绑课程列表
    /**
     * Binding is requested through a create path, courseplan/teacher/course/create, so the value
     * holds no bind segment.
     */
    public static final String COURSEPLAN_BIND = "courseplan/teacher/course/create";// 绑定课

    /**
     * This add goes to courseplan class_student/add, a different endpoint from ORG_STUDENT_ADD
     * under teacher/org_student/add.
     */
    public static final String STUDENT_ADD = "courseplan/teacher/class_student/add";// 添加班级学生

    public static final String COURSEPLAN_DELETE = "courseplan/teacher/courseplan/delete";//删除课程
    public static final String COURSEPLAN_TOGGLE = "courseplan/teacher/courseplan/status/toggle";//开启课程

    public static final String COURSEPLAN_TIME_OFFSET_CONFIG = "courseplan/teacher/courseplan/time_offset/config";// 查询课程时间配置
    public static final String COURSEPLAN_TIME_OFFSET_CONFIG_UPDATE = "courseplan/teacher/courseplan/time_offset/config/update";// 更新课程时间配置


    public static final String COURSEPLAN_TIME_SLOT_LIST = "courseplan/teacher/time_slot/list";//查询课节模块时间配置列表
    /**
     * The course_stats paths mix two shapes. Lists use a joined segment such as lesson_stats_list,
     * and single records use a nested form such as lesson_module_stats/info.
     */
    public static final String COURSEPLAN_COURSE_STATS_LESSON_STATS_LIST = "courseplan/teacher/course_stats/lesson_stats_list";// 查询课节系数统计
    public static final String COURSEPLAN_COURSE_STATS_LESSON_MODULE_STATS_LIST = "courseplan/teacher/course_stats/lesson_module_stats_list";// 查询课节模块系数统计列表
    public static final String COURSEPLAN_COURSE_STATS_LESSON_MODULE_STATS_INFO = "courseplan/teacher/course_stats/lesson_module_stats/info";// 查询课节模块系数统计详情
    public static final String COURSEPLAN_LESSON_MODULE_LIST = "courseplan/teacher/courseplan_lesson_module/list";// 课节模块列表
    public static final String COURSEPLAN_LESSON_MODULE_TIME_OFFSET_CONFIG_UPDATE = "courseplan/teacher/courseplan_lesson_module/time_offset/config/update";// 更新课节模块时间配置

    /**
     * One batch path serves both creating and updating lessons, through the create_update segment.
     */
    public static final String COURSEPLAN_LESSON_CREATE_UPDATE_BATCH = "courseplan/teacher/lesson/create_update/batch";// 批量创建、更新课节
    public static final String COURSEPLAN_COURSE_STATS_STUDENT_STATS_INFO = "courseplan/teacher/course_stats/student_stats/info";// 查询个人统计内容
    public static final String COURSEPLAN_COURSE_STATS_STUDENT_STATS_LIST = "courseplan/teacher/course_stats/student_stats_list";// 查询课程下个人统计列表
    public static final String COURSEPLAN_COURSE_STATS_STUDENT_LESSON_STATS_INFO = "courseplan/teacher/course_stats/student_lesson_stats/info";// 个人统计，查询课节系数统计
    public static final String COURSEPLAN_LESSON_REMOVE = "courseplan/teacher/lesson/remove";// 移除课节
    public static final String COURSEPLAN_LESSON_LIST = "courseplan/teacher/courseplan_lesson/list";// 课程下，课节列表
    public static final String COURSEPLAN_COURSE_LESSON_LIST = "courseplan/teacher/course/lesson/list";// 创建课程中，在绑课学生教材中获取课节信息
    public static final String COURSEPLAN_LESSON_CREATE_AUTO = "courseplan/teacher/lesson/create/auto";// 自动创建课节

    public static final String COURSEPLAN_TEACHER_LIST = "courseplan/teacher/lesson/teacher/list";// 课程下，教师列表
    public static final String COURSEPLAN_CLASSROOM_LIST = "courseplan/teacher/classroom/list";// 新创建课程时，获取教室列表
    public static final String COURSEPLAN_CLASS_STUDENT_LIST = "courseplan/teacher/class_student/list";// 新创建课程时，获取学生列表


    public static final String ANNOUNCEMENT_LIST = "teacher/announcement/list";// 班级公告列表
    public static final String ANNOUNCEMENT_CREATE = "teacher/announcement/create";// 创建班级公告
    public static final String ANNOUNCEMENT_DELETE = "teacher/announcement/delete";// 删除班级公告
    public static final String ANNOUNCEMENT_CLASS_LIST = "teacher/announcement/create/class/list";// 老师创建班级公告时选择班级列表
    public static final String ANNOUNCEMENT_UPDATE = "teacher/announcement/update";// 更新班级公告
    public static final String ANNOUNCEMENT_INFO = "teacher/announcement/info";// 班级公告详情
    /**
     * CLASS_HWS_LIST is teacher/class/hw/list, which differs from CLASSES_HW_LIST under
     * courseplan/ despite the similar name.
     */
    public static final String CLASS_HWS_LIST = "teacher/class/hw/list";//查询班级作业列表
    public static final String STUDENT_STAT = "teacher/student/stat/share/info";//获取学生学情分析结果分享信息
    public static final String STUDENT_EVAL_LIST = "teacher/class/student/eval/list";//学生测评列表
    public static final String STUDENT_HW_SHARE_INFO = "teacher/student/hw/share/info";//学生作业单提交分享信息
    public static final String STUDENT_HW_UPDATE = "teacher/student/hw/update";//更新作业状态
    public static final String RANKING_LIST = "teacher/student/ranking/list";//学生排行榜
    public static final String STUDENT_HW_FAST_VIEWED = "teacher/student/hw/fast_viewed";//快速预览
    public static final String STUDENT_HW_REJECT = "teacher/student/hw/reject/v2";//打回
    public static final String TEACHER_CHANGE_JUDGE_COMMENT = "teacher/student/hw/comment";//修改单题点评
    /**
     * STS_AUTHORITY, ASR_AUTHORITY and QC_EVAL_AUTHORITY all end in sts_authority. Only their
     * parent segment (cos, asr or qcloud_oral_eval) tells them apart.
     */
    public static final String STS_AUTHORITY = "teacher/cos/sts_authority";//获取权限
    public static final String LIVE_AGREEMENT = "teacher/cert/agreement";//查询签约协议内容
    public static final String LIVE_CERT_CHECK = "teacher/cert/check";//查询直播的认证状态
    public static final String LIVE_CERT_INIT = "teacher/cert/init";//调研初始化
    public static final String LIVE_CERT_CONFIRM = "teacher/cert/confirm";//确认提交
    /**
     * Despite the LIVE_ prefix in the name, this path and the class student path below sit under
     * teacher/class/, not teacher/liveroom/.
     */
    public static final String LIVE_TEACHER_CLASS_LIST = "teacher/class/brief/list";//获取教师班级列表
    public static final String LIVE_CLASS_STUDENT_LIST = "teacher/class/student/list";//获取班级学生列表
    public static final String LIVEROOM_CREATE = "teacher/liveroom/create";//创建预课表
    public static final String LIVEROOM_SHARE = "teacher/liveroom/share/info";//预约课表分享
    public static final String LIVEROOM_PRECREATE_INFO = "teacher/liveroom/precreate/info";//预创建直播信息
    public static final String LIVEROOM_DETAIL = "teacher/liveroom/detail";//预课表详情
    public static final String LIVEROOM_AUDIENCE = "teacher/liveroom/audience/brief";//查询观看记录
    public static final String LIVEROOM_LOG_AUDIENCE_CLASS = "teacher/liveroom/log/audience/class/student";//查询直播历史观看记录
    public static final String LIVEROOM_CLASS_STUDENT = "teacher/liveroom/audience/class/student";//查询学生集合
    /**
     * Under teacher/liveroom/, replay data is split between log/ paths (history and detail) and
     * record/ paths (preupdate, update, delete, share and list).
     */
    public static final String LIVEROOM_LOG_DETAIL = "teacher/liveroom/log/detail";//查询直播回放的具体信息
    public static final String LIVEROOM_LOG_LIST = "teacher/liveroom/log/list";//查询直播历史信息列表
    public static final String LIVEROOM_MORE_LIST = "teacher/liveroom/more/list";//查询更多直播列表
    public static final String RECORD_PREUPDATE_INFO = "teacher/liveroom/record/preupdate/info";//查询更新回放预置信息
    public static final String RECORD_UPDATE = "teacher/liveroom/record/update";//更新回放
    public static final String RECORD_DELETE = "teacher/liveroom/record/delete";//删除回放
    public static final String RECORD_SHARE = "teacher/liveroom/record/share/info";//回放分享
    public static final String LIVEROOM_RECORD_LIST = "teacher/liveroom/record/list";//直播回放列表
    public static final String LIVEROOM_CLOSE = "teacher/liveroom/close";//关闭直播
    public static final String CAPTCHA = "teacher/captcha";//获取验证码
    public static final String QCLOUD_LICENSE = "teacher/liveroom/qcloud_sdk/license";//获取权限信息
    /**
     * Both error code map paths share the shape teacher/<segment>/error_code_map, so adding
     * another such map only changes the middle segment.
     */
    public static final String CHIVOX_ERROR_CODE_MAP = "teacher/chivox/error_code_map";//驰声错误码映射
    public static final String IFLY_ERROR_CODE_MAP = "teacher/ifly/error_code_map";//讯飞错误码映射
    public static final String ASR_AUTHORITY = "teacher/asr/sts_authority";//获取权限信息
    public static final String QC_EVAL_AUTHORITY = "teacher/qcloud_oral_eval/sts_authority";//获取权限信息
    public static final String SPEECH_RECOGNIZER_TOKEN = "teacher/speech_recognizer/token";//语音识别token
    public static final String PUBLISH_HW_CLASS_LIST = "teacher/hw/publish/class/list";//线下布置作业 班级列表
    public static final String VAPP_CONFIG = "teacher/vapp/config";//vapp配置
    /**
     * This value is STUDENT_HW_SHARE_INFO's path with /douyin appended, and it is a separate
     * endpoint.
     */
    public static final String DOUYIN_SHARE_INFO = "teacher/student/hw/share/info/douyin";
    /**
     * teacher/delete is a different endpoint from ORG_TEACHER_DELETE, which lives under
     * teacher/org_teacher/.
     */
    public static final String DELETE_TEACHER = "teacher/delete";
    public static final String AI_EXERCISE_CLASS_STUDENT_STAT_LIST = "teacher/ai_exercise/class/student_stat/list";
    public static final String AI_EXERCISE_CLASS_STUDENT_STAT_DETAIL = "teacher/ai_exercise/class/student_stat/detail";
    public static final String PUBLISH_QB_EXERCISE_HOMEWORK = "teacher/question_bank_question_package/hw/publish";

    public static final String BOOK_CREATE = "teacher/book/create";

    /**
     * BOOK_LIST_V3 appends /v3 to the teacher/book/list path used by BOOK_LIST, and the two remain
     * separate endpoints.
     */
    public static final String BOOK_LIST_V3 = "teacher/book/list/v3";
    public static final String COMPANY_BOOK_SEARCH = "teacher/company/book/search";
    public static final String BOOK_COLLECTION_CREATE = "teacher/book/collection/create";
    public static final String BOOK_COLLECTION_LIST = "teacher/book/collection/list";
    public static final String BOOK_COLLECTION_DELETE = "teacher/book/collection/delete";

    public static final String TRANSLATE = "teacher/translate";
    /**
     * The company book add and delete values both end in /batch, although neither name says so.
     */
    public static final String COMPANY_BOOK_ADD = "teacher/company/book/add/batch";
    public static final String COMPANY_BOOK_DELETE = "teacher/company/book/delete/batch";
    /**
     * COMPANY_BOOK_TAG sits under teacher/search/, not teacher/company/. SELECT_BOOK_GET_TAGS
     * below is the same path with /v2 appended.
     */
    public static final String COMPANY_BOOK_TAG = "teacher/search/book/tag";
    public static final String ALIYUN_LOG_TAG = "stat2/teacher/log/tag";
    public static final String ALIYUN_LOG_TOKEN = "stat2/teacher/log/token";
    public static final String SMSCODE_CHECK = "teacher/smscode/check";
    /**
     * Password reset codes and fast login codes each come in a send form and a fast_send form
     * under the same parent. The constant names do not say which form they use, so check the
     * value: SMSCODE_CHANGEPASSWORD and SMSCODE_SMSLOGIN are the fast_send ones.
     */
    public static final String SMSCODE_SEND_PASSWORD = "teacher/info/password/reset/smscode/send";
    public static final String SMSCODE_SEND_FASTLOGIN = "teacher/fast_login/smscode/send";
    public static final String SMSCODE_CHANGEPASSWORD = "teacher/info/password/reset/smscode/fast_send";
    public static final String SMSCODE_SMSLOGIN = "teacher/fast_login/smscode/fast_send";
    public static final String COMPANY_REGISTER_CHECK = "teacher/company/register/check";
    public static final String COMPANY_REGISTER = "teacher/company/register";
    /**
     * The file name encoding path is a batch endpoint, encode/batch, under teacher/cos/, the same
     * parent as STS_AUTHORITY.
     */
    public static final String COS_FILENAME_BATCH = "teacher/cos/filename/encode/batch";
    /**
     * The three material_bank paths share the teacher/book/material_bank parent; the org list and
     * book info paths nest below the bare one.
     */
    public static final String BOOK_MATERIAL_BANK = "teacher/book/material_bank"; //添加在线教材 获取导入聚合教材列表
    public static final String BOOK_MATERIAL_BANK_LIST = "teacher/book/material_bank/org/list"; //添加在线教材 根据ID 获取当前选中的 某一资源列表
    public static final String BOOK_MATERIAL_BANK_BOOK_INFO = "teacher/book/material_bank/book/info"; //添加在线教材 获取某一教材详情
    public static final String BOOK_QUESTION_BANK = "teacher/book/question_bank"; //构建习题库与作业单 习题库列表
    public static final String SELECT_BOOK_GET_TAGS = "teacher/search/book/tag/v2"; //页面刷新 根据筛选出的分类获取不同的tag项目
    public static final String COMPANY_BOOK_SERIES_SEARCH = "teacher/company/book/series/search"; //筛选灵活搜索
    /**
     * The value's segment is badge, and requests use that value as written.
     */
    public static final String BUDGE_LIST = "teacher/badge/list";// 获取学生勋章列表
    /**
     * The value is courseplan/teacher/lesson_module/republish, a sibling of
     * COURSE_LESSON_MODULE_PUBLISH's lesson_module/publish.
     */
    public static final String POST_REISSUE_STUDENT_ID_LIET = "courseplan/teacher/lesson_module/republish";// 重新发布课节信息


    public static final String COURSE_PLAN_ENTRANCE = "courseplan/teacher/entrance";

    /**
     * COURSE_CLASS_INFO_V2 (class/info/v2) and COURSE_PLAN_CLAZZ_INFO (class/detail) are different
     * courseplan endpoints. Both are also separate from CLASSES_INFO under teacher/class/info.
     */
    public static final String COURSE_CLASS_INFO_V2 = "courseplan/teacher/class/info/v2";
    public static final String COURSE_PLAN_CLAZZ_INFO = "courseplan/teacher/class/detail";
    public static final String COURSE_PLAN_SYSTEM_COVER_LIST = "courseplan/teacher/class/cover/list";
    /**
     * Class create and update here go through courseplan/teacher/class/. This is a different area
     * from CLASSES_INFO_UPDATE under teacher/class/info/update.
     */
    public static final String COURSE_PLAN_CLAZZ_CREATE = "courseplan/teacher/class/create";
    public static final String COURSE_PLAN_CLAZZ_UPDATE = "courseplan/teacher/class/update";
}
