/*
 * Stand-in for the school backend (see StubServer): the student side's endpoints, paths below
 * /api/ as student.manager.NetworkManager builds them, plus the update check that both sides make
 * and the WeChat code exchange. Answers are the data objects of the app's response classes
 * (student/response/*): LoginResponse, StudentInfoResponse, AppModuleConfigResponse, ...
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubData.ROLE_STUDENT;
import static server.StubData.arr;
import static server.StubData.node;
import static server.StubData.obj;

final class StudentRoutes {

    private StudentRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // ---- before login ----
        r.put("student/android/update/check", d::updateCheck);
        r.put("student/captcha", q -> d.captchaPicture(q, StubData.STUDENT_SIGN_KEY));
        for (String p : new String[]{"student/fast_login", "student/info/password/reset", "student/wx_login",
                "student/register", "student/info/mobile/update"}) {
            r.put(p + "/smscode/send", d::sendSmsWithCaptcha);
            r.put(p + "/smscode/fast_send", d::fastSendSms);
        }
        r.put("student/login", q -> passwordLogin(d, ROLE_STUDENT, q));
        r.put("student/fast_login", q -> {
            String phone = q.required("mobile");
            StubData.checkPhone(phone);
            d.checkSms(phone, q.str("smsCode"), true);
            JSONObject s = d.student(phone);
            return d.loginAnswer(ROLE_STUDENT, s != null ? s : d.createAccount(ROLE_STUDENT, phone, null));
        });
        r.put("student/smscode/check", q -> {
            d.checkSms(q.required("mobile"), q.str("smsCode"), false);
            return null;
        });
        r.put("student/register", q -> {
            String phone = q.required("mobile");
            StubData.checkPhone(phone);
            String password = q.required("password");
            if (d.student(phone) != null) {
                throw new StubServer.ApiError(StubData.CODE_PHONE_TAKEN, "This phone number is already registered, please log in");
            }
            checkPassword(password);
            d.checkSms(phone, q.str("smsCode"), true);
            return d.loginAnswer(ROLE_STUDENT, d.createAccount(ROLE_STUDENT, phone, password));
        });
        r.put("student/info/password/reset", q -> resetPassword(d, ROLE_STUDENT, q));
        // WeChat: the code from the WeChat app gives a WeChat user (the code names it here).
        r.put("wx/3rd_login", q -> {
            // Unlike WeChat's OAuth exchange, which asks WeChat's servers for the openid and
            // accepts each code only once, this stub builds the openid from the code text itself,
            // so any non-empty string passes and the same code always maps to the same openid,
            // while each call still issues a new wxToken.
            String code = q.required("code");
            String wxToken = "wx" + StubData.md5(code + d.newId());
            d.wxTokens.put(wxToken, "openid-" + code);
            return obj("wxUser", obj("token", wxToken, "nickname", "WeChat user " + code,
                    "headImgUrl", d.fileUrl("img/portrait-1.png")));
        });
        r.put("student/wx_login", q -> {
            String openid = d.wxTokens.get(q.required("wxToken"));
            if (openid == null) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "WeChat authorisation expired, please try again");
            }
            String phone = q.str("mobile");
            if (phone == null) {
                for (JSONObject s : d.students.values()) {
                    if (openid.equals(s.getString("_openid")) && !s.getBooleanValue("_deleted")) {
                        return d.loginAnswer(ROLE_STUDENT, s);
                    }
                }
                throw new StubServer.ApiError(StubData.CODE_WX_UNBOUND, "Please bind a phone number to this WeChat account");
            }
            StubData.checkPhone(phone);
            JSONObject s = d.student(phone);
            if (s != null && s.getString("_openid") != null && !openid.equals(s.getString("_openid"))) {
                throw new StubServer.ApiError(StubData.CODE_PHONE_BOUND, "This phone number is bound to another WeChat account");
            }
            d.checkSms(phone, q.str("smsCode"), true);
            if (s == null) {
                s = d.createAccount(ROLE_STUDENT, phone, null);
            }
            s.put("_openid", openid);
            return d.loginAnswer(ROLE_STUDENT, s);
        });
        r.put("student/changelog/list", q -> StubData.page(copies(d.changelogsOf(1)),
                q.integer("pageNumber", 1), q.integer("pageSize", 15), "changelogList"));
        r.put("student/changelog/detail", q -> d.changelogDetail(1, q.lng("id")));

        // ---- the account ----
        r.put("student/logout", q -> {
            String token = q.str("studentToken") != null ? q.str("studentToken") : q.str("token");
            if (token != null) {
                d.tokens.remove(token);
            }
            return null;
        });
        r.put("student/delete", q -> {
            q.student().put("_deleted", true);
            return null;
        });
        r.put("student/info/v3", q -> studentInfo(d, q.student()));
        r.put("student/info/update", q -> {
            JSONObject s = q.student();
            d.updateProfile(q, s);
            Long medal = q.lng("showMedalId");
            if (medal != null) {
                if (!ClassRoutes.medalIds(s).contains(medal.intValue())) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "This medal is not unlocked yet");
                }
                s.put("showMedal", ClassRoutes.medalVo(d, s, medal.intValue()));
            }
            return null;
        });
        r.put("student/portrait/upload", q -> d.portraitUpload(q, q.student(), "student"));
        r.put("student/config/update", q -> {
            JSONObject s = q.student();
            Boolean notice = q.bool("enableOtherStudentFinishHwNotice");
            if (notice != null) {
                s.put("_notice", notice);
            }
            return null;
        });
        // Change the bound phone: the code sent to the new number.
        r.put("student/info/mobile/update", q -> {
            JSONObject s = q.student();
            String phone = q.required("mobile");
            StubData.checkPhone(phone);
            JSONObject other = d.student(phone);
            if (other != null && other != s) {
                throw new StubServer.ApiError(StubData.CODE_PHONE_BOUND, "This phone number is bound to another account");
            }
            d.checkSms(phone, q.str("smsCode"), true);
            s.put("mobile", phone);
            return null;
        });

        // ---- the home and its tabs ----
        r.put("student/app_module_config/detail/v2", q -> {
            q.student();
            return obj("config", studentModules(d));
        });
        // The server's own badges (new events...): none here. Unread messages and announcements
        // are counts the class tab asks for apart (message unread count, notice unread count).
        r.put("student/badge/list", q -> {
            q.student();
            return obj("badgeList", new JSONArray());
        });
        r.put("student/class/home", q -> {
            JSONObject s = q.student();
            List<JSONObject> list = new ArrayList<>();
            for (Object id : s.getJSONArray("_classIds")) {
                JSONObject c = d.classes.get((Integer) id);
                if (c == null) {
                    continue;
                }
                JSONArray hws = new JSONArray();
                for (JSONObject sh : d.studentHomework) {
                    JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
                    if (sh.getIntValue("studentId") == s.getIntValue("id") && hw.getIntValue("classId") == c.getIntValue("id")
                            && sh.getIntValue("status") == 1) {
                        hws.add(d.studentHomeworkVo(sh));
                    }
                }
                list.add(obj("classInfo", d.classVo(c), "studentHomeworkList", hws, "unfinishedCount", hws.size()));
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 10), "classList");
        });
        r.put("student/notice/announcement/unread/count", q ->
                obj("count", ClassRoutes.unreadAnnouncements(d, q.student())));
        r.put("message-service/student/message/unread/count", q ->
                obj("count", d.unreadCount(ROLE_STUDENT, q.student().getIntValue("id"))));
        r.put("message-service/student/message/list", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : d.messagesOf(ROLE_STUDENT, q.student().getIntValue("id"))) {
                list.add(StubData.messageVo(m));
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "studentMessageList");
        });
        r.put("message-service/student/message/read", q ->
                d.markRead(ROLE_STUDENT, q.student().getIntValue("id"), q.lng("id")));
        // The older book home (BookHomeFragment): the carousel and one tag holding the books.
        r.put("student/book/home", q -> {
            q.student();
            JSONArray books = new JSONArray();
            for (JSONObject b : d.books.values()) {
                books.add(b.clone());
            }
            return obj("focusPictureList", new JSONArray(), "bookTags",
                    arr(obj("id", 1, "name", "Textbooks", "type", 1, "status", 1, "books", books,
                            "iconUrl", d.fileUrl("img/book.png"))));
        });
        // The older notice page (NoticeFragment): the data set holds no announcements, credit
        // changes or news, so the head shows none and the news list is empty.
        r.put("student/notice/home", q -> {
            JSONObject s = q.student();
            JSONArray classes = new JSONArray();
            for (Object id : s.getJSONArray("_classIds")) {
                JSONObject c = d.classes.get((Integer) id);
                if (c != null) {
                    classes.add(d.classVo(c));
                }
            }
            return obj("classList", classes, "hasOrganization", d.orgs.containsKey(s.getIntValue("_orgId")),
                    "unreadNoticeCount", 0, "unreadAnnouncementCount", 0, "unreadStudentCreditLogCount", 0);
        });
        r.put("student/news/list", q -> {
            q.student();
            return StubData.page(new ArrayList<>(), q.integer("pageNumber", 1), q.integer("pageSize", 15), "newsList");
        });
        r.put("student/discover/home", q -> {
            q.student();
            return obj("focusPictureList", new JSONArray());
        });
        r.put("student/ifly/error_code_map", q -> {
            q.student();
            return StubData.errorCodeMap(StubData.IFLY_ERRORS);
        });
        r.put("student/chivox/error_code_map", q -> {
            q.student();
            return StubData.errorCodeMap(StubData.CHIVOX_ERRORS);
        });

        // ---- log and file upload credentials ----
        r.put("custom/clsSts", q -> obj("secretId", "stub-cls-" + d.newId(), "secretKey", StubData.md5("cls" + d.newId()),
                "durationSeconds", 1800, "sessionToken", StubData.md5("session" + d.newId())));
        r.put("student/cos/sts_authority", q -> {
            q.student();
            return d.cosAuthority();
        });
        r.put("student/cos/filename/encode/batch", q -> {
            q.student();
            return d.cosFileNames(q, "student");
        });
    }

    /** Login with phone and password, for either side. */
    static Object passwordLogin(StubData d, int role, StubServer.Request q) throws StubServer.ApiError {
        String account = q.required("account");
        String password = q.required("password");
        JSONObject a = d.account(role, account);
        if (a == null) {
            throw new StubServer.ApiError(StubData.CODE_NO_ACCOUNT, "No account uses this phone number");
        }
        if (!password.equals(a.getString("_password"))) {
            throw new StubServer.ApiError(StubData.CODE_WRONG_PASSWORD, "Wrong password, please try again");
        }
        return d.loginAnswer(role, a);
    }

    /** A new password set with an SMS code, for either side. */
    static Object resetPassword(StubData d, int role, StubServer.Request q) throws StubServer.ApiError {
        String phone = q.required("mobile");
        String password = q.required("newPassword");
        JSONObject a = d.account(role, phone);
        if (a == null) {
            throw new StubServer.ApiError(StubData.CODE_NO_ACCOUNT, "No account uses this phone number");
        }
        checkPassword(password);
        d.checkSms(phone, q.str("smsCode"), true);
        a.put("_password", password);
        return null;
    }

    static void checkPassword(String password) throws StubServer.ApiError {
        if (password.length() < 6) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "The password needs at least 6 characters");
        }
    }

    static List<JSONObject> copies(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            out.add((JSONObject) o.clone());
        }
        return out;
    }

    /** StudentInfoResponse: the student, their organisation, first class and its teacher. */
    static JSONObject studentInfo(StubData d, JSONObject s) {
        JSONObject info = obj("student", d.studentVo(s));
        JSONObject org = d.orgs.get(s.getIntValue("_orgId"));
        if (org != null) {
            info.put("organization", d.orgVo(org, null));
        }
        JSONArray classIds = s.getJSONArray("_classIds");
        JSONObject c = classIds.isEmpty() ? null : d.classes.get(classIds.getInteger(0));
        if (c != null) {
            info.put("clazz", d.classVo(c));
            JSONObject t = d.teachers.get(c.getIntValue("teacherId"));
            if (t != null) {
                info.put("teacher", d.teacherBrief(t.getIntValue("id")));
            }
        }
        info.put("level", s.getString("level"));
        info.put("hwMedalCount", s.getIntValue("hwMedalCount"));
        info.put("lastChangelogVersion", d.lastChangelogVersion(1));
        info.put("studentConfig", obj("studentId", s.getIntValue("id"),
                "enableOtherStudentFinishHwNotice", s.getBooleanValue("_notice")));
        info.put("unreadStudentCreditLogCount", 0);
        return info;
    }

    /** The student home's module tree: class, books, discover and me tabs. */
    static JSONObject studentModules(StubData d) {
        return node(0, "Home", null,
                node(110000, "Class", null,
                        node(111000, "Header", null,
                                node(111002, "Messages", d.studentLink("/message"))),
                        node(112000, "Functions", null,
                                node(112001, "Homework show", d.studentLink("/hw_show/list")),
                                node(112002, "Notices", d.studentLink("/announcement/list")),
                                node(112005, "Ranking", d.studentLink("/ranking")),
                                node(112004, "Live", d.studentLink("/liveroom/home")),
                                node(112007, "Live classes", d.studentLink("/interact/classroom/list"))),
                        node(110005, "My classes", null),
                        node(110006, "Events", null)),
                node(120000, "Books", null,
                        node(121000, "Header", null,
                                node(121001, "Search", null),
                                node(121002, "Reading history", null),
                                node(121003, "Activate a book", null)),
                        node(120001, "Book sections", null),
                        node(122000, "Functions", null,
                                node(122001, "Activate a book", d.studentLink("/book/activate")),
                                node(122002, "Bookshelf", d.studentLink("/my_book/list"))),
                        node(120003, "Section books", null)),
                node(130000, "Discover", null,
                        node(130001, "Banner", null),
                        node(130002, "Credit mall", d.studentLink("/creditmall/home")).fluentPut("fallbackType", 130099),
                        node(130004, "Oral test", d.studentLink("/evaluation/home")).fluentPut("fallbackType", 130099),
                        node(130005, "Year report", d.studentLink("/year_report")).fluentPut("fallbackType", 130099),
                        node(130006, "Year in pictures", d.studentLink("/year_report/v2")).fluentPut("fallbackType", 130099),
                        node(130008, "Picture books", d.studentLink("/pocket_book/home")).fluentPut("fallbackType", 130099),
                        node(130009, "Practice pages", d.studentLink("/rn?params=%7B%22pageName%22%3A%22practice%22%7D")).fluentPut("fallbackType", 130099),
                        ArenaRoutes.entranceNode(d), EventRoutes.entranceNode(d)),
                node(140000, "Me", null,
                        node(143000, "Header", null,
                                node(143001, "Check in", d.studentLink("/checkin"))),
                        node(141000, "My study", null),
                        node(142000, "Functions", null,
                                node(142100, "Study", null,
                                        node(142112, "Homework", d.studentLink("/hw/list")),
                                        node(142102, "My books", d.studentLink("/my_book/list")),
                                        node(142114, "Self-study courses", d.studentLink("/course/home")),
                                        node(142104, "Practice", d.studentLink("/exercise/list")),
                                        node(142103, "My events", d.studentLink("/event/list?joined=true")),
                                        node(142110, "Join a class", d.studentLink("/add_class")),
                                        node(142113, "My medals", d.studentLink("/medal/list")),
                                        node(142101, "My credits", d.studentLink("/credit/log")),
                                        node(142106, "My reports", d.studentLink("/study_report/home")),
                                        node(142111, "VIP", d.studentLink("/vip/home"))),
                                node(142100, "Account", null,
                                        node(142107, "Personal data", d.studentLink("/profile")),
                                        node(142109, "Settings", d.studentLink("/setting")),
                                        // About holds the update (101) and changelog (102) badges
                                        TeacherRoutes.badge(node(142108, "About", d.studentLink("/about")), 18)))));
    }
}
