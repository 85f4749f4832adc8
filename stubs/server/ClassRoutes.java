/*
 * Stand-in for the school backend (see StubServer): the student class home's endpoints, paths below
 * /api/ as student.manager.NetworkManager builds them: the homework lists, joining a class, the
 * rankings, the daily check-in, medals, credits and the credit mall, and the organisation's
 * announcements; plus the web pages the app opens for them (the credit mall, the credit log and a
 * student's medal page). Answers are the data objects of the app's response classes.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.StubData.obj;

final class ClassRoutes {

    static final String CREDIT_NAME = "credits";
    /** Credits a check-in gives: on Sundays more. */
    static final int CHECKIN_CREDIT = 2;
    static final int SUNDAY_CHECKIN_CREDIT = 5;
    static final int FULL_MONTH_CREDIT = 30;
    static final int FIRST_CHECKIN_MEDAL = 1;
    static final int FULL_MONTH_MEDAL = 4;

    private ClassRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        r.put("student/hw/unfinished/list", q -> homeworkList(d, q, true));
        r.put("student/hw/finished/list", q -> homeworkList(d, q, false));
        r.put("courseplan/student/class/join", q -> {
            JSONObject s = q.student();
            String code = q.required("invitationCode");
            JSONObject c = null;
            for (JSONObject each : d.classes.values()) {
                if (code.equalsIgnoreCase(each.getString("invitationCode"))) {
                    c = each;
                }
            }
            if (c == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No class has this invitation code");
            }
            JSONArray classIds = s.getJSONArray("_classIds");
            if (classIds.contains(c.getIntValue("id"))) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "You are already in this class");
            }
            classIds.add(c.getIntValue("id"));
            s.put("_orgId", c.getIntValue("orgId"));
            // the class's homework is given to its new member too
            for (JSONObject hw : d.homework.values()) {
                if (hw.getIntValue("classId") == c.getIntValue("id")) {
                    d.studentHomework.add(obj("id", hw.getLongValue("id") * 10000 + s.getIntValue("id"),
                            "hwId", hw.getIntValue("id"), "studentId", s.getIntValue("id"), "status", 1, "finishTime", 0L));
                }
            }
            return obj("clazz", d.classVo(c));
        });
        r.put("student/ranking/list", q -> rankings(d, q.student(), q.integer("scope", 2), q.integer("order", 1)));
        r.put("student/checkin/info/v2", q -> checkinInfo(q.student()));
        r.put("student/checkin/v2", q -> {
            JSONObject s = q.student();
            JSONArray days = checkins(s);
            if (days.contains(day(0))) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "You have checked in today");
            }
            days.add(day(0));
            int credit = creditOf(Calendar.getInstance());
            d.addCredit(s, credit, "Daily check-in", System.currentTimeMillis());
            boolean full = checkinDays(s) == Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
            JSONArray unlocked = new JSONArray();
            if (days.size() == 1) {
                unlock(d, s, FIRST_CHECKIN_MEDAL, unlocked);
            }
            if (full) {
                d.addCredit(s, FULL_MONTH_CREDIT, "A full month of check-ins", System.currentTimeMillis());
                unlock(d, s, FULL_MONTH_MEDAL, unlocked);
            }
            return obj("credit", credit, "isFullAttendance", full, "fullAttendanceCredit", full ? FULL_MONTH_CREDIT : 0,
                    "unlockMedals", unlocked);
        });
        r.put("student/medal/mylist", q -> {
            JSONObject s = q.student();
            List<JSONObject> list = new ArrayList<>();
            int unlocked = 0;
            for (JSONObject m : d.medals.values()) {
                JSONObject vo = medalVo(d, s, m.getIntValue("id"));
                unlocked += vo.getBooleanValue("unlocked") ? 1 : 0;
                list.add(vo);
            }
            JSONObject page = StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 27), "medalList");
            page.put("unlockCount", unlocked);
            return page;
        });
        r.put("student/creditmall/homepage", q -> {
            q.student();
            return obj("url", d.server().rootUrl() + "web/creditmall?token=" + q.str("token"));
        });
        r.put("student/credit/log/list", q -> {
            JSONObject s = q.student();
            JSONObject page = StubData.page(creditLogsOf(d, s), q.integer("pageNumber", 1), q.integer("pageSize", 15),
                    "creditLogList");
            page.put("credit", s.getIntValue("credit"));
            page.put("creditName", CREDIT_NAME);
            page.put("ttlxCreditName", CREDIT_NAME);
            page.put("customCreditName", CREDIT_NAME);
            return page;
        });
        // Listing the announcements reads them.
        r.put("student/org/announcement/list", q -> {
            JSONObject s = q.student();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : announcementsOf(d, s)) {
                a.getJSONArray("_readBy").add(s.getIntValue("id"));
                list.add(announcementVo(d, a));
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "organizationAnnouncements");
        });
    }

    /** The student's announcements that they have not listed yet. */
    static int unreadAnnouncements(StubData d, JSONObject s) {
        int n = 0;
        for (JSONObject a : announcementsOf(d, s)) {
            n += a.getJSONArray("_readBy").contains(s.getIntValue("id")) ? 0 : 1;
        }
        return n;
    }

    /** Those of the student's organisation to all its students or to one of their classes, newest first. */
    static List<JSONObject> announcementsOf(StubData d, JSONObject s) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : d.announcements) {
            JSONArray to = a.getJSONArray("classIds");
            boolean mine = to.isEmpty() ? a.getIntValue("orgId") == s.getIntValue("_orgId") && s.containsKey("_orgId")
                    : to.stream().anyMatch(s.getJSONArray("_classIds")::contains);
            if (mine && a.getIntValue("status") == 1) {
                list.add(0, a);
            }
        }
        return list;
    }

    /** OrgAnnouncement: the classes it went to, else its organisation. */
    static JSONObject announcementVo(StubData d, JSONObject a) {
        JSONObject vo = StubData.pub(a);
        JSONArray classes = new JSONArray();
        for (Object id : a.getJSONArray("classIds")) {
            JSONObject c = d.classes.get((Integer) id);
            if (c != null) {
                classes.add(d.classVo(c));
            }
        }
        vo.remove("classIds");
        vo.put("classes", classes);
        vo.put("classCount", classes.size());
        JSONObject org = d.orgs.get(a.getIntValue("orgId"));
        if (org != null) {
            vo.put("organization", d.orgVo(org, null));
        }
        return vo;
    }

    /** StudentHwResponse: unfinished (published) or finished (done, judged, given up) homework. */
    static Object homeworkList(StubData d, StubServer.Request q, boolean unfinished) throws StubServer.ApiError {
        JSONObject s = q.student();
        Long classId = q.lng("classId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sh : d.studentHomework) {
            JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
            int status = sh.getIntValue("status");
            // an event task's homework is listed by its event, not here
            if (hw != null && sh.getIntValue("studentId") == s.getIntValue("id") && (unfinished ? status == 1 : status >= 2)
                    && (classId == null || hw.getIntValue("classId") == classId) && !hw.containsKey("_eventTaskId")) {
                list.add(d.studentHomeworkVo(sh));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject vo) -> vo.getLongValue(unfinished ? "publishTime" : "finishTime")).reversed());
        return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "homeworkList");
    }

    /**
     * RankingListResponse: scope 2 ranks the organisation's students, scope 1 the students of each of
     * the student's classes; by order 1 score, 2 study time, 3 likes, 4 the credit of unlocked medals.
     * The data set keeps totals only, so every period ranks the same totals.
     */
    static Object rankings(StubData d, JSONObject s, int scope, int order) {
        JSONArray lists = new JSONArray();
        if (scope == 1) {
            for (Object id : s.getJSONArray("_classIds")) {
                JSONObject c = d.classes.get((Integer) id);
                if (c != null) {
                    lists.add(rankingList(d, c.getString("info"), d.studentsOfClass((Integer) id), order));
                }
            }
        } else {
            JSONObject org = d.orgs.get(s.getIntValue("_orgId"));
            if (org != null) {
                List<Integer> ids = new ArrayList<>();
                for (JSONObject each : d.students.values()) {
                    if (!each.getBooleanValue("_deleted") && each.getIntValue("_orgId") == org.getIntValue("id")) {
                        ids.add(each.getIntValue("id"));
                    }
                }
                lists.add(rankingList(d, org.getString("name"), ids, order));
            }
        }
        return obj("rankingLists", lists);
    }

    private static JSONObject rankingList(StubData d, String title, List<Integer> studentIds, int order) {
        String key = order == 2 ? "totalStudyLength" : order == 3 ? "likeCount" : order == 4 ? "medalCredit" : "score";
        List<JSONObject> briefs = new ArrayList<>();
        for (Integer id : studentIds) {
            JSONObject st = d.students.get(id);
            int medalCredit = 0;
            for (Object m : medalIds(st)) {
                medalCredit += d.medals.get((Integer) m).getIntValue("credit");
            }
            briefs.add(obj("id", id, "name", st.getString("name"), "alias", st.getString("alias"),
                    "portraitUrl", st.getString("portraitUrl"), "score", st.getIntValue("score"),
                    "totalStudyLength", st.getLongValue("totalStudyLength"), "likeCount", st.getIntValue("likeCount"),
                    "medalCredit", medalCredit, "isVIP", st.getLongValue("_vipUntil") > System.currentTimeMillis(),
                    "profileWebUrl", d.server().rootUrl() + "web/student/profile/" + id,
                    "organizationStudent", obj("studentId", id, "studentName", st.getString("name"))));
        }
        briefs.sort(Comparator.comparingLong((JSONObject b) -> b.getLongValue(key)).reversed());
        return obj("title", title, "studentList", briefs);
    }

    // ---- check-in ----

    /** "yyyy-MM-dd" of today plus some days. */
    static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static JSONArray checkins(JSONObject s) {
        if (!s.containsKey("_checkins")) {
            s.put("_checkins", new JSONArray());
        }
        return s.getJSONArray("_checkins");
    }

    private static int creditOf(Calendar c) {
        return c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? SUNDAY_CHECKIN_CREDIT : CHECKIN_CREDIT;
    }

    private static int checkinDays(JSONObject s) {
        String month = day(0).substring(0, 8);
        int n = 0;
        for (Object day : checkins(s)) {
            n += ((String) day).startsWith(month) ? 1 : 0;
        }
        return n;
    }

    /** CheckinInfoResponse: this month's days (month 0-based, as Calendar counts) and the credits. */
    static Object checkinInfo(JSONObject s) {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DATE);
        JSONArray days = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            Calendar each = (Calendar) c.clone();
            each.set(Calendar.DATE, i);
            days.add(obj("year", each.get(Calendar.YEAR), "month", each.get(Calendar.MONTH), "day", i,
                    "type", each.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : 0, "dataType", 0,
                    "isCheckin", checkins(s).contains(f.format(each.getTime())), "credit", creditOf(each)));
        }
        Calendar tomorrow = (Calendar) c.clone();
        tomorrow.add(Calendar.DATE, 1);
        return obj("year", c.get(Calendar.YEAR), "month", c.get(Calendar.MONTH), "day", today,
                "monthlyCheckinDays", checkinDays(s), "todayIsCheckin", checkins(s).contains(day(0)),
                "todayCheckinCredit", creditOf(c), "tomorrowCheckinCredit", creditOf(tomorrow),
                "monthlyFullAttendanceCredit", FULL_MONTH_CREDIT, "creditName", CREDIT_NAME, "checkinInfoList", days);
    }

    // ---- medals and credits ----

    static JSONArray medalIds(JSONObject s) {
        if (!s.containsKey("_medalIds")) {
            s.put("_medalIds", new JSONArray());
        }
        return s.getJSONArray("_medalIds");
    }

    /** A medal as the student sees it: unlocked or not. */
    static JSONObject medalVo(StubData d, JSONObject s, int medalId) {
        JSONObject vo = (JSONObject) d.medals.get(medalId).clone();
        vo.put("unlocked", medalIds(s).contains(medalId));
        return vo;
    }

    private static void unlock(StubData d, JSONObject s, int medalId, JSONArray unlocked) {
        if (!medalIds(s).contains(medalId)) {
            medalIds(s).add(medalId);
            unlocked.add(medalVo(d, s, medalId));
        }
    }

    static List<JSONObject> creditLogsOf(StubData d, JSONObject s) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : d.creditLogs) {
            if (log.getIntValue("studentId") == s.getIntValue("id")) {
                list.add(0, (JSONObject) log.clone());
            }
        }
        return list;
    }

    // ---- web pages ----

    /** The credit mall, the credit log and a student's medal page; null for other paths. */
    static StubServer.Raw webPage(StubData d, String path, Map<String, String> params) {
        String body;
        if (path.equals("creditmall") || path.equals("student/my_points.html")) {
            JSONObject s;
            try {
                s = d.userOfToken(params.get("token"), StubData.ROLE_STUDENT);
            } catch (StubServer.ApiError e) {
                return page(403, "Credits", "<p>" + StubData.esc(e.getMessage()) + "</p>");
            }
            StringBuilder sb = new StringBuilder("<p>My " + CREDIT_NAME + ": <b>" + s.getIntValue("credit") + "</b></p>");
            if (path.equals("creditmall")) {
                sb.append("<p>Exchange your ").append(CREDIT_NAME).append(" at your school's desk.</p>");
                return page(200, "Credit mall", sb.toString());
            }
            sb.append("<ul>");
            for (JSONObject log : creditLogsOf(d, s)) {
                sb.append("<li>").append(StubData.esc(log.getString("message"))).append(" ")
                        .append(log.getIntValue("credit") >= 0 ? "+" : "").append(log.getIntValue("credit"))
                        .append(" (").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(log.getLongValue("createTime"))))
                        .append(")</li>");
            }
            return page(200, "My " + CREDIT_NAME, sb.append("</ul>").toString());
        } else if (path.startsWith("student/profile/")) {
            JSONObject s;
            try {
                s = d.students.get(Integer.parseInt(path.substring("student/profile/".length())));
            } catch (NumberFormatException e) {
                s = null;
            }
            if (s == null) {
                return page(404, "Not found", "<p>No such student</p>");
            }
            StringBuilder sb = new StringBuilder("<h1>" + StubData.esc(s.getString("name")) + "</h1><p>Medals:</p><ul>");
            for (Object id : medalIds(s)) {
                sb.append("<li>").append(StubData.esc(d.medals.get((Integer) id).getString("name"))).append("</li>");
            }
            return page(200, s.getString("name"), sb.append("</ul>").toString());
        }
        return null;
    }

    private static StubServer.Raw page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + StubData.esc(title) + "</title></head><body>"
                + body + "</body></html>";
        return new StubServer.Raw(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
