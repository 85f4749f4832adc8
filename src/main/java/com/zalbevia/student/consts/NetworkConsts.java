/*
 * Collects the request paths the client uses, one string constant per server endpoint, with no
 * logic of its own. Nearly all values are relative paths without a leading slash, grouped by their
 * first segment: most start with student, while others start with message-service,
 * interact_class_service, courseplan, stat2 or custom. Two entries break that pattern, one
 * beginning with a slash and one being a full absolute URL, so they do not share the
 * base-plus-path form of the rest. Versioned endpoints carry the version as a final path segment
 * such as v2 or v4.
 */
package com.zalbevia.student.consts;

public class NetworkConsts {

    /**
     * Login paths are spread through the class rather than grouped; fast login, password login and
     * the wx login variants each have their own constant.
     */
    public static final String FASTLOGIN = "student/fast_login";
    public static final String BOOK_HOME_V4 = "student/book/home/v4";
    public static final String BOOK_MO_ER_DUO_INFO = "student/book/train_ear_player/info";
    public static final String BOOK_INFO = "student/book/info";
    public static final String BOOK_RACK = "student/book/rack";
    public static final String BOOK_SEARCH = "student/book/search";
    public static final String BOOK_HOTSEARCH_TAGS = "student/book/hot_search";
    public static final String BOOK_SECTION_DETAIL = "student/book_section/detail";
    public static final String STUDENT_CLASS_HOME = "student/class/home";
    public static final String CLASS_BOOK_LIST = "student/class/book/list";
    public static final String EVENT_ENTRANCE_V2 = "student/event/entrance/v2";
    public static final String EVENT_DETAIL = "student/event/detail";
    public static final String BOOK_SHARE = "student/book/lesson/share/info";
    public static final String EVENT_JOIN = "student/event/join";
    public static final String EVENT_JOINED_LIST = "student/event/joined/list";
    public static final String EVENT_SHARE = "student/event/share/info";
    public static final String EVENT_STEP_DETAIL = "student/event/step/detail";
    public static final String EVENT_STEP_UPDATE_SHARE_PICTURE = "student/event/step/share_picture_url/update";
    public static final String EVENT_STEP_NOTIFY_SHARE_PICTURE = "student/event/step/share_picture/share/notify";
    public static final String EVENT_HW_CREATE = "student/hw/event/create";
    public static final String EVENT_RANK = "student/event/rank";
    public static final String EVENT_WORK_LIST = "student/event/work/list";
    public static final String EVENT_WORK_DELETE = "student/event/work/delete/batch";
    public static final String EVENT_TASK_DETAIL = "student/event/task/detail";
    public static final String EVENT_LIST = "student/event/list/v2";
    public static final String CAPTCHA = "student/captcha";
    /**
     * SMS code paths come in pairs of fast_send and send for the same flow; for example fast login
     * has SMSCODE_SMSLOGIN here and SMSCODE_SEND_FASTLOGIN further down.
     */
    public static final String SMSCODE_CHANGEPASSWORD = "student/info/password/reset/smscode/fast_send";
    public static final String SMSCODE_SEND_PASSWORD = "student/info/password/reset/smscode/send";
    public static final String SMSCODE_SMSLOGIN = "student/fast_login/smscode/fast_send";
    /**
     * Single-item and batch use of arena items are separate endpoints; the batch path only appends
     * the segment batch to the single one.
     */
    public static final String ARENA_USE_ITEM = "student/arena/item/use";
    public static final String HOMEWORK_PREVIEW = "student/book/lesson/info";
    public static final String HOMEWORK_TYPE_MODE_LIST = "student/book/lesson/hw/type_and_mode/list";
    public static final String ARENA_USE_ITEM_BATCH = "student/arena/item/use/batch";
    public static final String ARENA_INVENTORY_ITEM = "student/arena/item/inventory";
    public static final String ARENA_EQUIP_ITEM  = "student/arena/item/equip";
    public static final String ARENA_UNEQUIP_ITEM  = "student/arena/item/unequip";
    public static final String ARENA_ITEM_INVENTORY_ENTRANCE   = "student/arena/item/inventory/entrance";
    /**
     * Battle lifecycle paths sit under student/arena/battle as create, start, finish and give_up,
     * while entrance and home sit one level higher under student/arena.
     */
    public static final String PK_CREATE = "student/arena/battle/create";
    public static final String PK_ENTRANCE = "student/arena/entrance";
    public static final String PK_FINISH = "student/arena/battle/finish";
    public static final String PK_GIVE_UP = "student/arena/battle/give_up";
    public static final String PK_HOME = "student/arena/home";
    public static final String PK_START = "student/arena/battle/start";
    public static final String RECORD_SHARE = "student/liveroom/record/share/info";
    /**
     * Both check-in paths point at their v2 versions; no unversioned check-in path is defined
     * here.
     */
    public static final String CHECKIN_INFO_V2 = "student/checkin/info/v2";
    public static final String CHECKIN_V2 = "student/checkin/v2";
    public static final String INFO_V3 = "student/info/v3";
    public static final String INFO_UPDATE = "student/info/update";
    public static final String INFO_PASSWORD_RESET = "student/info/password/reset";
    public static final String STUDENT_CREDIT = "student/record/credit";
    public static final String CHANGELOG_DETAIL = "student/changelog/detail";
    public static final String CHANGELOG_LIST = "student/changelog/list";
    /**
     * The filename encoding path ends in batch, so it is the batch form of that endpoint.
     */
    public static final String COS_FILENAME_BATCH = "student/cos/filename/encode/batch";
    public static final String STS_AUTHORITY = "student/cos/sts_authority";
    /**
     * These three message paths are rooted at message-service rather than student, while the
     * notice and announcement paths below stay under student.
     */
    public static final String MESSAGE_NOTIFY_READ = "message-service/student/message/read";
    public static final String MESSAGE_UNREAD_COUNT = "message-service/student/message/unread/count";
    public static final String MESSAGE_LIST = "message-service/student/message/list";
    public static final String NOTICE_UNREAD_COUNT = "student/notice/announcement/unread/count";
    public static final String ORG_ANNOUNCEMENT_LIST = "student/org/announcement/list";

    /**
     * Arena season and finished-battle queries; the finished brief and the finished list are two
     * separate paths.
     */
    public static final String SEASON_LIST = "student/arena/season/list";
    public static final String CUR_SEASON_RANK_LIST = "student/arena/season_ranking/current_season/list";
    public static final String BATTLE_FINISHED_BRIEF = "student/arena/battle/finished/brief";
    public static final String BATTLE_FINISHED_LIST = "student/arena/battle/finished/list";
    public static final String SHARE_BATTLE = "student/arena/battle/share/info";
    public static final String PK_TUTORIAL_START = "student/arena/tutorial/start";
    public static final String PK_TUTORIAL_FINISH = "student/arena/tutorial/finish";
    /**
     * Rooted at interact_class_service rather than student/arena, although it concerns a battle.
     */
    public static final String BATTLE_PREPARE = "interact_class_service/student/battle/prepare";


    /**
     * Class listing is under student, while joining a class goes through courseplan and the weekly
     * report through stat2.
     */
    public static final String CLASS_LIST = "student/class/list";
    public static final String CLASS_JOIN = "courseplan/student/class/join";
    public static final String WEEKLY_REPORT_LIST = "stat2/student/weekly/report/list";
    public static final String BUDGE_LIST = "student/badge/list";
    public static final String GET_MYMEDAL_LIST = "student/medal/mylist";
    public static final String DISCOVERY_HOME = "student/discover/home";
    public static final String CREDIT_LOG_LIST = "student/credit/log/list";
    public static final String CREDIT_CONFIG = "student/credit/config";
    public static final String COMMODITY_LIST = "student/commodity/list";
    public static final String COMMODITY_EXCHANGE = "student/commodity/exchange";
    public static final String CREDITMALL_HOMEPAGE = "student/creditmall/homepage";
    public static final String HOMEPAGE_IMAGE = "student/homepage/image";
    public static final String LIVE_HOME = "student/liveroom/home";
    public static final String LIVEROOM_CLASS_LIST = "student/class/liveroom/list";
    public static final String LIVEROOM_HISTORY = "student/liveroom/history/list";
    public static final String LIVEROOM_DETAIL = "student/liveroom/detail";
    public static final String LIVEROOM_HEARTBEAT = "student/liveroom/heartbeat";
    public static final String LIVEROOM_MORE = "student/liveroom/more/list";
    public static final String LIVEROOM_SHARE = "student/liveroom/share/info";
    public static final String DELETE_STUDENT = "student/delete";
    /**
     * The classroom paths below share the interact_class_service/student/classroom prefix;
     * CLASSROOM_ACTIVE maps to the open segment, not one named active.
     */
    public static final String CLASSROOM_STATUS = "interact_class_service/student/classroom/status";
    public static final String CLASSROOM_CREATE = "interact_class_service/student/classroom/create";
    public static final String CLASSROOM_JOIN = "interact_class_service/student/classroom/join";
    public static final String CLASSROOM_LIST = "interact_class_service/student/classroom/list";
    public static final String CLASSROOM_LOGIN_INFO = "interact_class_service/student/classroom/login/info";
    /**
     * Chatroom login info lives under student, apart from the classroom login info path above it.
     */
    public static final String IM_LOGIN_INFO = "student/chatroom/login/info";
    public static final String CLASSROOM_DETAIL = "interact_class_service/student/classroom/detail";
    public static final String CLASSROOM_ACTIVE = "interact_class_service/student/classroom/open";
    public static final String CLASSROOM_RECORD_VIDEO_PLAY_INFO = "interact_class_service/student/classroom/record/video/play/info";
    public static final String CLASSROOM_VIDEO_RESOLUTION_MAP = "interact_class_service/student/classroom/config/map";
    public static final String CLASSROOM_DEFAULT_INFO = "interact_class_service/student/classroom/default/info";
    public static final String CLASSROOM_ENTRANCE_INFO = "interact_class_service/student/classroom/entrance/status";
    /**
     * Quiz endpoints sit beside the classroom ones under interact_class_service; full and partial
     * submission are distinct paths.
     */
    public static final String QUIZ_COMMUNICATION_NEXT_QUESTION = "interact_class_service/student/quiz/communication/room/question/next";
    public static final String QUIZ_COMMUNICATION_ROOM_DETAIL = "interact_class_service/student/quiz/communication/room/detail";
    public static final String QUIZ_SUBMIT = "interact_class_service/student/quiz/submit";
    public static final String QUIZ_PART_SUBMIT = "interact_class_service/student/quiz/part/submit";
    public static final String QUIZ_DETAIL = "interact_class_service/student/quiz/detail";
    public static final String SPEECH_RECOGNIZER_TOKEN = "student/speech_recognizer/token";
    public static final String RANKING_LIST = "student/ranking/list";
    public static final String YEARREPORT_INFO = "student/year_report/entrance";
    /**
     * The same entrance path as YEARREPORT_INFO with one extra segment appended.
     */
    public static final String YEARREPORT_INFO_2019 = "student/year_report/entrance/2019";
    public static final String WX_LOGIN = "student/wx_login";
    public static final String HW_UNFINISHED_LIST = "student/hw/unfinished/list";
    public static final String HW_FINISHED_LIST = "student/hw/finished/list";
    public static final String HW_INFO = "student/hw/info";
    /**
     * Homework completion uses the v2 path; the exercise paths that follow share the
     * student/hw/exercise prefix.
     */
    public static final String HW_COMPLETE_V2 = "student/hw/complete/v2";
    public static final String HW_POST_TEACHER = "student/hw/exercise/submit";
    public static final String EXERCISE_LIST = "student/hw/exercise/list";
    public static final String EXERCISE_CREATE = "student/hw/exercise/create";
    public static final String EXERCISE_DELETE = "student/hw/exercise/delete";
    public static final String HW_BRIEF = "student/hw/brief";
    public static final String SHOW_LIST = "student/hw/show/list";
    public static final String COURSE_PLAN_ENTRANCE = "courseplan/student/entrance";
    public static final String COURSEPLAN_STUDENT_LESSON_INFO = "courseplan/student/student_lesson/info";
    public static final String COURSEPLAN_STUDENT_CLASS_INFO = "courseplan/student/class/info";
    public static final String PORTRAIT_UPLOAD = "student/portrait/upload";
    public static final String FAST_AUTH_CONSUME_CODE = "student/book/consumecode/fast_auth";
    public static final String BOOK_ACTIVATE = "student/book/consumecode/auth";
    public static final String ANDROID_UPDATE_CHECK = "student/android/update/check";
    public static final String RN_UPDATE_CHECK = "student/rn/update/check";
    public static final String ASR_AUTHORITY = "student/asr/sts_authority";
    public static final String ORDER_FINISH_LIST = "student/vip/order/finished/list";
    public static final String APP_NOTICE = "student/app_notice";
    /**
     * Begins with a slash and has no student segment, unlike every other relative path in the
     * class.
     */
    public static final String WX_3RD_LOGIN = "/wx/3rd_login";
    public static final String MOERDUO_PLAYER_LIST = "student/moerduo/player/list";
    public static final String REGISTER = "student/register";
    /**
     * The only full URL in the class, with scheme, host and query string included instead of a
     * bare path.
     */
    public static final String OUTNET_INFO = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
    public static final String LOGIN = "student/login";
    public static final String LOGOUT = "student/logout";
    public static final String TEACHER_LIST = "student/org/teacher/list";
    public static final String VIP_PRICE_LIST = "student/vip/price/list";
    /**
     * The two payment precreate paths differ only in their provider segment.
     */
    public static final String VIP_PAYMENT_ALIPAY = "student/payment/alipay/order/precreate";
    public static final String VIP_PAYMENT_WEIXIN = "student/payment/wxpay/order/precreate";
    public static final String VIP_ORDER_CREATE = "student/vip/order/create";
    public static final String VIP_AGREEMENT_URL = "student/vip/agreement/url";
    public static final String VIP_DOCUMENT_URL = "student/vip/document/url";
    /**
     * Both error code map paths follow the same student/.../error_code_map form, differing only in
     * the middle segment.
     */
    public static final String CHIVOX_ERROR_CODE_MAP = "student/chivox/error_code_map";
    public static final String IFLY_ERROR_CODE_MAP = "student/ifly/error_code_map";
    public static final String HW_SHARE_INFO = "student/hw/share/info";
    public static final String HW_SHARE_CONFIRM = "student/hw/share/confirm";
    public static final String EVAL_SHARE_INFO = "student/eval/share/info";
    public static final String DOUYIN_SHARE_INFO = "student/hw/share/info/douyin";
    /**
     * Rooted at custom instead of student, the only path with that prefix.
     */
    public static final String CLS_AUTHORITY = "custom/clsSts";
    public static final String QC_EVAL_AUTHORITY = "student/qcloud_oral_eval/sts_authority";
    /**
     * The wx_login SMS paths again come as a send and fast_send pair, and fast login repeats the
     * same pair on the following line.
     */
    public static final String SMSCODE_SEND_WEIXINLOGIN = "student/wx_login/smscode/send";
    public static final String SMSCODE_WEIXINLOGIN = "student/wx_login/smscode/fast_send";
    public static final String SMSCODE_SEND_FASTLOGIN = "student/fast_login/smscode/send";
    public static final String NELTS_INFO = "student/eval/entrance";
    public static final String EVAL_CREATE = "student/eval/create";
    public static final String EVAL_INFO = "student/eval/info";
    public static final String EVAL_FINISH = "student/eval/finish";
    /**
     * EVAL_TOPICS points at next and EVAL_NEXT at next/v2, just as create has a v2 form in
     * EVAL_CREATE_V2; both versions of each stay defined side by side.
     */
    public static final String EVAL_TOPICS = "student/eval/next";
    public static final String SMSCODE_CHECK = "student/smscode/check";
    public static final String EVAL_NEXT = "student/eval/next/v2";
    public static final String EVAL_CREATE_V2 = "student/eval/create/v2";
    public static final String SHARE_SEASON = "student/arena/battle/season_brief/share/info";
    public static final String AD_SHARE_INFO = "student/advertisement/share/info";
    public static final String VIP_PURCHASE_CHECK = "student/vip/purchase/check";
    public static final String VAPP_CONFIG = "student/vapp/config";
    public static final String EVAL_HOME = "student/eval/home";
    public static final String EVAL_LIST = "student/eval/list";
    public static final String CONFIG_UPDATE = "student/config/update";
    /**
     * Module configuration detail is requested through its v2 path.
     */
    public static final String APP_MODULE_CONFIG = "student/app_module_config/detail/v2";
    public static final String COURSE_LIST="student/course/list";
    public static final String COURSE_ENTRANCE="student/course/entrance";
    public static final String HW_ANSWER_UPLOAD = "student/hw/answer/upload";
    public static final String CLASS_EXPLANATION_BOOK_LIST="student/class/explanation/book/list";
    /**
     * Book menu sits under student/book, next to the class explanation book list that lives under
     * student/class.
     */
    public static final String MENU_BOOK_LIST="student/book/menu";
}
