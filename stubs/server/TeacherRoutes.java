/*
 * Stand-in for the school backend (see StubServer): the teacher side's endpoints, paths below
 * /api/ as teacher.manager.NetworkManager builds them (teacher/..., message-service/teacher/...,
 * stat2/...). Answers are the data objects of the app's response classes (teacher/response/*):
 * LoginResponse, TeacherInfoResponse, OrgListResponse, HwHomeResponse, MessageListResponse, ...
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubData.ROLE_TEACHER;
import static server.StubData.arr;
import static server.StubData.node;
import static server.StubData.obj;

final class TeacherRoutes {

    private TeacherRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // ---- sign-in and password ----
        r.put("teacher/captcha", q -> d.captchaPicture(q, StubData.TEACHER_SIGN_KEY));
        for (String p : new String[]{"teacher/fast_login", "teacher/info/password/reset"}) {
            r.put(p + "/smscode/send", d::sendSmsWithCaptcha);
            r.put(p + "/smscode/fast_send", d::fastSendSms);
        }
        r.put("teacher/smscode/check", q -> {
            d.checkSms(q.required("mobile"), q.str("smsCode"), false);
            return null;
        });
        r.put("teacher/fast_login", q -> {
            String phone = q.required("mobile");
            StubData.checkPhone(phone);
            d.checkSms(phone, q.str("smsCode"), true);
            JSONObject t = d.teacher(phone);
            return d.loginAnswer(ROLE_TEACHER, t != null ? t : d.createAccount(ROLE_TEACHER, phone, null));
        });
        r.put("teacher/login", q -> StudentRoutes.passwordLogin(d, ROLE_TEACHER, q));
        r.put("teacher/info/password/reset", q -> StudentRoutes.resetPassword(d, ROLE_TEACHER, q));
        r.put("teacher/changelog/list", q -> StubData.page(StudentRoutes.copies(d.changelogsOf(2)),
                q.integer("pageNumber", 1), q.integer("pageSize", 15), "changelogList"));
        // The detail names the web page the app opens for it.
        r.put("teacher/changelog/detail", q -> {
            JSONObject detail = (JSONObject) d.changelogDetail(2, q.lng("id"));
            JSONObject changelog = detail.getJSONObject("changelog");
            changelog.put("detailUrl", d.server().rootUrl() + "web/changelog/" + changelog.getIntValue("id"));
            return detail;
        });

        // ---- the account ----
        r.put("teacher/info", q -> {
            JSONObject t = q.teacher();
            int id = t.getIntValue("id");
            List<JSONObject> orgs = d.orgsOfTeacher(id);
            JSONObject info = obj("teacher", d.teacherVo(t),
                    "organization", orgs.isEmpty() ? null : d.orgVo(orgs.get(0), id),
                    "focusPictureList", new JSONArray(), "microLessonCoverUrlList", PublishRoutes.microLessonCovers(d),
                    "showCourseEntrance", false, "lastChangelogVersion", d.lastChangelogVersion(2));
            for (JSONObject room : d.liverooms.values()) {
                if (room.getIntValue("teacherId") == id && room.getIntValue("status") == 1) {
                    info.put("reconnectLiveroom", liveroomVo(d, room));
                    break;
                }
            }
            return info;
        });
        r.put("teacher/info/update", q -> {
            d.updateProfile(q, q.teacher());
            return null;
        });
        r.put("teacher/portrait/upload", q -> d.portraitUpload(q, q.teacher(), "teacher"));
        r.put("teacher/delete", q -> {
            q.teacher().put("_deleted", true);
            return null;
        });
        // A new organisation, with the teacher at its head.
        r.put("teacher/company/register", q -> {
            JSONObject t = q.teacher();
            String name = q.required("name");
            for (JSONObject org : d.orgs.values()) {
                if (name.equals(org.getString("name"))) {
                    throw new StubServer.ApiError(StubData.CODE_ORG_EXISTS, "An organisation with this name already exists");
                }
            }
            int id = d.newId();
            d.orgs.put(id, obj("id", id, "name", name, "province", q.str("province"), "city", q.str("city"),
                    "address", q.str("address"), "logoUrl", q.str("logoUrl"), "mobile", t.getString("mobile"),
                    "contactMobile", t.getString("mobile"), "createTime", System.currentTimeMillis(),
                    "status", 1, "companyId", id, "homepageUrl", d.server().rootUrl() + "web/org/" + id));
            d.orgTeachers.add(obj("id", d.newId(), "orgId", id, "teacherId", t.getIntValue("id"), "role", 2,
                    "status", 1, "duty", "Head teacher", "createTime", System.currentTimeMillis()));
            return null;
        });

        // ---- the home ----
        r.put("teacher/org/list", q -> {
            int id = q.teacher().getIntValue("id");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject org : d.orgsOfTeacher(id)) {
                list.add(d.orgVo(org, id));
            }
            JSONObject page = StubData.page(list, 1, Integer.MAX_VALUE, "organizations");
            return page;
        });
        r.put("teacher/hw/home", q -> {
            int id = q.teacher().getIntValue("id");
            JSONArray list = new JSONArray();
            for (JSONObject org : d.orgsOfTeacher(id)) {
                list.add(d.orgVo(org, id));
            }
            return obj("orgList", list);
        });
        r.put("teacher/app_module_config/detail/v2", q -> {
            q.teacher();
            return obj("config", teacherModules(d));
        });
        r.put("teacher/app_module_config/workbench/detail", q -> {
            JSONObject t = q.teacher();
            JSONObject ot = d.orgTeacher(q.integer("orgId", 0), t.getIntValue("id"));
            List<JSONObject> items = new ArrayList<>();
            items.add(node(251001, "Announcements", d.teacherLink("/announcement/list")));
            items.add(node(251002, "Classes", d.teacherLink("/class/list")));
            items.add(node(251004, "Ranking", d.teacherLink("/ranking_list")));
            items.add(node(251005, "Events", d.teacherLink("/event/list")));
            items.add(node(251006, "Live", d.teacherLink("/live/list")));
            items.add(node(251007, "Interactive class", d.teacherLink("/interact/classroom/list")));
            items.add(node(251014, "Daily practice", d.teacherLink("/global_course/list")));
            items.add(node(251003, "My books", d.teacherLink("/pocket_book/home")));
            items.add(node(251009, "Practice pages", d.teacherLink("/rn?params=pageId%3DQUESTION_BANK")));
            if (ot != null && ot.getIntValue("role") == 2) {
                items.add(node(251010, "Teachers", d.teacherLink("/teacher/manager/home")));
                items.add(node(251011, "Course plans", d.teacherLink("/course/manager/home")));
                items.add(node(251012, "Students", d.teacherLink("/student/manage/home")));
                items.add(node(251013, "Textbooks", d.teacherLink("/book/manage/home")));
            }
            return obj("config", node(250000, "Workbench", null,
                    node(251000, "Functions", null, items.toArray(new JSONObject[0]))));
        });
        r.put("teacher/badge/list", q -> {
            int unread = d.unreadCount(ROLE_TEACHER, q.teacher().getIntValue("id"));
            JSONArray badges = new JSONArray();
            if (unread > 0) {
                badges.add(obj("id", 8, "position", 8, "type", 2, "count", unread, "isRelated", true, "isConsume", false));
            }
            return obj("badgeList", badges);
        });
        r.put("teacher/ifly/error_code_map", q -> {
            q.teacher();
            return StubData.errorCodeMap(StubData.IFLY_ERRORS);
        });
        r.put("teacher/chivox/error_code_map", q -> {
            q.teacher();
            return StubData.errorCodeMap(StubData.CHIVOX_ERRORS);
        });
        r.put("teacher/class/list/v3", q -> {
            JSONObject t = q.teacher();
            String search = q.str("searchStr");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : classesSeen(d, t, q.integer("orgId", 0))) {
                if (search == null || c.getString("info").toLowerCase().contains(search.toLowerCase())) {
                    JSONObject vo = d.classVo(c);
                    vo.put("needJudgedCount", finishedUnjudged(d, c.getIntValue("id")));
                    list.add(vo);
                }
            }
            int start = Math.max(0, q.integer("startIndex", 0));
            int size = Math.max(1, q.integer("pageSize", 20));
            JSONArray page = new JSONArray();
            for (int i = start; i < list.size() && i < start + size; i++) {
                page.add(list.get(i));
            }
            return obj("classList", page, "totalCount", list.size());
        });
        r.put("teacher/event/list/new/count", q -> {
            q.teacher();
            return obj("count", 0);
        });
        r.put("teacher/student/hw/exercise/unjudged/count", q -> {
            JSONObject t = q.teacher();
            int n = 0;
            for (JSONObject c : d.classes.values()) {
                if (c.getIntValue("teacherId") == t.getIntValue("id")) {
                    n += finishedUnjudged(d, c.getIntValue("id"));
                }
            }
            return obj("totalCount", n);
        });

        // ---- live rooms (a broken-off broadcast is offered again at start) ----
        r.put("teacher/liveroom/close", q -> {
            JSONObject room = ownRoom(d, q);
            room.put("status", 3);
            room.put("endTime", System.currentTimeMillis());
            return obj("liveroom", liveroomVo(d, room));
        });
        // The streaming SDK licence is not handed out here: no key, no licence URL.
        r.put("teacher/liveroom/qcloud_sdk/license", q -> {
            q.teacher();
            return obj("key", null, "licenseUrl", null);
        });

        // ---- messages ----
        r.put("message-service/teacher/message/list", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : d.messagesOf(ROLE_TEACHER, q.teacher().getIntValue("id"))) {
                list.add(StubData.messageVo(m));
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 16), "teacherMessageList");
        });
        // The list reports only its newest message read: that one and every older one count as read.
        r.put("message-service/teacher/message/read", q -> {
            int id = q.teacher().getIntValue("id");
            Object answer = d.markRead(ROLE_TEACHER, id, q.lng("id"));
            boolean older = false;
            for (JSONObject m : d.messagesOf(ROLE_TEACHER, id)) {
                if (older) {
                    m.put("isRead", true);
                }
                older |= m.getLongValue("id") == q.lng("id");
            }
            return answer;
        });
        r.put("message-service/teacher/message/unread/count", q ->
                obj("count", d.unreadCount(ROLE_TEACHER, q.teacher().getIntValue("id"))));

        // ---- statistics tab ----
        r.put("stat2/teacher/class/list", q -> {
            JSONObject t = q.teacher();
            long[] range = range(q);
            Long onlyTeacher = q.lng("teacherId");
            JSONArray list = new JSONArray();
            for (JSONObject c : classesSeen(d, t, q.integer("orgId", 0))) {
                if (onlyTeacher != null && onlyTeacher != 0 && c.getIntValue("teacherId") != onlyTeacher) {
                    continue;
                }
                int[] s = stats(d, c.getIntValue("id"), null, range);
                JSONObject head = d.teachers.get(c.getIntValue("teacherId"));
                list.add(obj("classId", c.getLongValue("id"), "orgId", c.getLongValue("orgId"),
                        "teacherId", c.getLongValue("teacherId"), "headTeacher", head == null ? null : head.getString("name"),
                        "className", c.getString("info"), "studentCount", (long) d.studentsOfClass(c.getIntValue("id")).size(),
                        "classHwPublishedCount", (long) s[0], "hwPublishedCount", (long) s[1],
                        "hwFinishedCount", (long) s[2], "hwJudgedCount", (long) s[3],
                        "hwFinishedRate", rate(s[2], s[1]), "hwJudgedRate", rate(s[3], s[2]),
                        "avgScore", avgScore(d, c.getIntValue("id"), null, range), "hwPassedRate", passedRate(d, c.getIntValue("id"), null, range),
                        "classPortraitUrl", c.getString("coverUrl"), "status", 1));
            }
            return obj("classList", list);
        });
        r.put("stat2/org/teacher/hw_stat/list", q -> {
            q.teacher();
            long[] range = range(q);
            int orgId = q.integer("orgId", 0);
            JSONArray list = new JSONArray();
            for (JSONObject ot : d.orgTeachers) {
                JSONObject t = d.teachers.get(ot.getIntValue("teacherId"));
                if (ot.getIntValue("orgId") != orgId || t == null || t.getBooleanValue("_deleted")) {
                    continue;
                }
                int[] s = stats(d, null, t.getIntValue("id"), range);
                int classCount = 0;
                int studentCount = 0;
                for (JSONObject c : d.classes.values()) {
                    if (c.getIntValue("teacherId") == t.getIntValue("id")) {
                        classCount++;
                        studentCount += d.studentsOfClass(c.getIntValue("id")).size();
                    }
                }
                list.add(obj("teacherId", t.getLongValue("id"), "teacherName", t.getString("name"),
                        "teacherPortraitUrl", t.getString("portraitUrl"), "classHwPublishedCount", (long) s[0],
                        "hwPublishedCount", (long) s[1], "hwFinishedCount", (long) s[2], "hwJudgedCount", (long) s[3],
                        "hwFinishedRate", rate(s[2], s[1]), "classCount", (long) classCount,
                        "studentCount", (long) studentCount,
                        "avgHwFinishedCount", studentCount == 0 ? 0f : (float) s[2] / studentCount,
                        "avgScore", (long) avgScore(d, null, t.getIntValue("id"), range),
                        // the 5-point rating the list sorts and colours by: the average score out of 100, over 20
                        "evaluation", avgScore(d, null, t.getIntValue("id"), range) / 20f));
            }
            return obj("teacherStatListVOList", list, "totalCount", list.size());
        });

        // ---- file upload credentials ----
        r.put("teacher/cos/sts_authority", q -> {
            q.teacher();
            return d.cosAuthority();
        });
        r.put("teacher/cos/filename/encode/batch", q -> {
            q.teacher();
            return d.cosFileNames(q, "teacher");
        });
    }

    /** The classes of an organisation a teacher sees: all of them for its head, else their own. */
    static List<JSONObject> classesSeen(StubData d, JSONObject t, int orgId) {
        JSONObject ot = d.orgTeacher(orgId, t.getIntValue("id"));
        List<JSONObject> list = new ArrayList<>();
        if (ot == null) {
            return list;
        }
        for (JSONObject c : d.classes.values()) {
            if (c.getIntValue("orgId") == orgId && c.getIntValue("status") == 1
                    && (ot.getIntValue("role") == 2 || c.getIntValue("teacherId") == t.getIntValue("id"))) {
                list.add(c);
            }
        }
        // in the school's order (teacher/class/sort)
        list.sort(java.util.Comparator.comparingInt(c -> c.getIntValue("sort")));
        return list;
    }

    static int finishedUnjudged(StubData d, int classId) {
        int n = 0;
        for (JSONObject sh : d.studentHomework) {
            JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
            if (hw.getIntValue("classId") == classId && sh.getIntValue("status") == 2) {
                n++;
            }
        }
        return n;
    }

    /** The fromTime/toTime range in ms (seconds are taken as such); 0 ends mean open. */
    static long[] range(StubServer.Request q) throws StubServer.ApiError {
        long from = q.lng("fromTime") == null ? 0 : q.lng("fromTime");
        long to = q.lng("toTime") == null ? 0 : q.lng("toTime");
        if (from > 0 && from < 100000000000L) {
            from *= 1000;
        }
        if (to > 0 && to < 100000000000L) {
            to *= 1000;
        }
        return new long[]{from, to <= 0 ? Long.MAX_VALUE : to};
    }

    /** {class homework published, student homework given, finished, judged} of a class or a teacher. */
    static int[] stats(StubData d, Integer classId, Integer teacherId, long[] range) {
        int[] s = new int[4];
        for (JSONObject hw : d.homework.values()) {
            long t = hw.getLongValue("publishTime");
            if ((classId != null && hw.getIntValue("classId") != classId)
                    || (teacherId != null && hw.getIntValue("teacherId") != teacherId)
                    || t < range[0] || t > range[1]) {
                continue;
            }
            s[0]++;
            for (JSONObject sh : d.studentHomework) {
                if (sh.getIntValue("hwId") == hw.getIntValue("id")) {
                    s[1]++;
                    if (sh.getIntValue("status") >= 2) {
                        s[2]++;
                    }
                    if (sh.getIntValue("status") == 3) {
                        s[3]++;
                    }
                }
            }
        }
        return s;
    }

    /** The scores of the judged homework of a class or a teacher in the range: {sum, count, passed (60+)}. */
    static int[] scores(StubData d, Integer classId, Integer teacherId, long[] range) {
        int[] r = new int[3];
        for (JSONObject sh : d.studentHomework) {
            JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
            long t = hw.getLongValue("publishTime");
            if (!sh.containsKey("score") || (classId != null && hw.getIntValue("classId") != classId)
                    || (teacherId != null && hw.getIntValue("teacherId") != teacherId)
                    || t < range[0] || t > range[1]) {
                continue;
            }
            r[0] += sh.getIntValue("score");
            r[1]++;
            if (sh.getIntValue("score") >= 60) {
                r[2]++;
            }
        }
        return r;
    }

    static int avgScore(StubData d, Integer classId, Integer teacherId, long[] range) {
        int[] r = scores(d, classId, teacherId, range);
        return r[1] == 0 ? 0 : Math.round((float) r[0] / r[1]);
    }

    static Float passedRate(StubData d, Integer classId, Integer teacherId, long[] range) {
        int[] r = scores(d, classId, teacherId, range);
        return rate(r[2], r[1]);
    }

    static Float rate(int part, int whole) {
        return whole == 0 ? 0f : (float) part / whole;
    }

    static JSONObject ownRoom(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        Long id = q.lng("id");
        JSONObject room = id == null ? null : d.liverooms.get(id.intValue());
        if (room == null || room.getIntValue("teacherId") != t.getIntValue("id")) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This live room does not exist");
        }
        return room;
    }

    static JSONObject liveroomVo(StubData d, JSONObject room) {
        JSONObject vo = StubData.pub(room);
        vo.remove("teacherId");
        vo.put("teacher", d.teacherBrief(room.getIntValue("teacherId")));
        if (!vo.containsKey("showType")) {
            vo.put("showType", 8);
        }
        if (vo.getIntValue("showType") == 8) {
            JSONArray classes = new JSONArray();
            for (Object id : TeacherLiveRoutes.classIdsOf(d, room)) {
                classes.add(d.classVo(d.classes.get((Integer) id)));
            }
            vo.put("authClasses", classes);
        }
        if (!vo.containsKey("tags")) {
            vo.put("tags", arr(obj("id", 0, "name", "Live")));
        }
        vo.put("liveWatchCount", room.getJSONObject("_watched") == null ? 0 : room.getJSONObject("_watched").size());
        return vo;
    }

    /** A module with a badge place: 8 the unread messages, 18 About (under it 101 update, 102 changelog). */
    static JSONObject badge(JSONObject node, int position) {
        node.put("badgePosition", position);
        return node;
    }

    /** The teacher home's module tree: homework, workbench, statistics and me tabs. */
    static JSONObject teacherModules(StubData d) {
        return node(0, "Home", null,
                node(210000, "Homework", null,
                        node(211000, "Header", null,
                                badge(node(211001, "Messages", d.teacherLink("/message")), 8)),
                        node(212000, "Functions", null,
                                node(212001, "Events", d.teacherLink("/event/list")),
                                node(212002, "Review", d.teacherLink("/hw_exercise/list")),
                                node(212003, "Publish homework", d.teacherLink("/hw/publish/home"))),
                        node(210001, "Classes", null)),
                node(220000, "Groups", null),
                node(250000, "Workbench", null),
                node(230000, "Statistics", null),
                node(240000, "Me", null,
                        node(241000, "My work", null),
                        node(242000, "Functions", null,
                                node(242100, "Teaching", null,
                                        node(242107, "My classes", d.teacherLink("/class/list")),
                                        node(242103, "Question bank", d.teacherLink("/question/bank")),
                                        node(242101, "Materials", d.teacherLink("/material/book")),
                                        node(242111, "Collected exercises", d.teacherLink("/teacher/exercise_collect"))),
                                node(242100, "Account", null,
                                        node(242104, "Profile", d.teacherLink("/profile")),
                                        node(242106, "Settings", d.teacherLink("/setting")),
                                        badge(node(242105, "About", d.teacherLink("/about")), 18),
                                        node(242109, "Feedback", d.teacherLink("/feedback")),
                                        node(242110, "Scan", d.teacherLink("/qr_code_scan"))))));
    }
}
