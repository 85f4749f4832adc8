/*
 * Stand-in for the school backend (see StubServer): the teacher side's class endpoints, paths
 * below /api/ as teacher.manager.NetworkManager builds them. Classes and their members, class
 * covers, credits given to students, a class's course (its lessons, their modules published as
 * homework, re-issued to students who missed them), rankings, announcements and the class chat
 * groups. The records live in StubData (classes, students, homework, courseplans, lessons,
 * announcements), which the student side reads too.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.StubData.arr;
import static server.StubData.obj;

final class TeacherClassRoutes {

    /** The platform credits a teacher may give before the school tops them up. */
    static final int TEACHER_CREDIT = 500;
    /** A platform-credit gift is always this many (the dialog fixes the amount). */
    static final int PLATFORM_GIFT = 50;
    static final String[] GRADES = {"Grade 1", "Grade 2", "Grade 3", "Grade 4", "Grade 5", "Grade 6"};

    private TeacherClassRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        registerMore(r, d);
        // ---- class lists ----
        r.put("teacher/class/sort", q -> {
            JSONObject t = q.teacher();
            List<JSONObject> seen = TeacherRoutes.classesSeen(d, t, q.integer("orgId", 0));
            JSONArray order = ids(q, "sortedClassIdList");
            for (JSONObject c : seen) {
                if (!order.contains(c.getIntValue("id"))) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "Please order every class of the school");
                }
            }
            for (JSONObject c : seen) {
                c.put("sort", order.indexOf(c.getIntValue("id")));
            }
            return null;
        });
        r.put("courseplan/teacher/class/list", q -> {
            JSONObject t = q.teacher();
            String search = q.str("searchStr");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : teacherClasses(d, t)) {
                if (search == null || c.getString("info").toLowerCase().contains(search.trim().toLowerCase())) {
                    list.add(classVo(d, c));
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "clazzList");
        });

        // ---- a class and its members ----
        r.put("teacher/class/info", q -> {
            JSONObject t = q.teacher();
            JSONObject c = seenClass(d, t, q.lng("classId"));
            JSONObject vo = classVo(d, c);
            JSONArray members = new JSONArray();
            JSONArray students = new JSONArray();
            for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                members.add(classStudentVo(d, d.students.get(id), c));
                students.add(studentVo(d, d.students.get(id), c.getIntValue("orgId")));
            }
            vo.put("classStudents", members);
            vo.put("students", students);
            Map<String, String> types = new java.util.LinkedHashMap<>();
            types.put("1", "Platform credits");
            types.put("2", "Custom credits");
            return obj("clazz", vo, "teacherRemainingCredit", remainingCredit(t), "availableCreditTypeMap", types,
                    "creditType", 1, "creditName", "Credits left to give");
        });
        r.put("courseplan/teacher/class/detail", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("id"));
            JSONObject vo = classVo(d, c);
            if (Boolean.TRUE.equals(q.bool("needStudents"))) {
                JSONArray students = new JSONArray();
                for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                    students.add(studentVo(d, d.students.get(id), c.getIntValue("orgId")));
                }
                vo.put("students", students);
            }
            if (Boolean.TRUE.equals(q.bool("needCourse"))) {
                JSONObject plan = d.courseplans.get(c.getIntValue("_courseplanId"));
                vo.put("courseList", plan == null ? new JSONArray() : arr(courseplanVo(d, plan)));
                JSONArray lessons = new JSONArray();
                for (JSONObject l : lessonsOf(d, c.getIntValue("id"), true)) {
                    lessons.add(obj("id", l.getLongValue("id"), "title", l.getString("title"),
                            "status", l.getLongValue("startTime") < System.currentTimeMillis() ? 2 : 1,
                            "startTime", l.getLong("startTime"), "endTime", l.getLong("endTime"),
                            "lessonCount", l.getDouble("lessonCount"), "courseplanLessonId", l.getLongValue("courseplanLessonId")));
                }
                vo.put("lessonList", lessons);
            }
            return obj("clazz", vo);
        });
        r.put("teacher/class/student/delete", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("classId"));
            JSONObject s = member(d, c, q.lng("studentId"));
            s.getJSONArray("_classIds").remove((Object) c.getIntValue("id"));
            return null;
        });
        // A phone without an account gets one (the student signs in with an SMS code later).
        r.put("courseplan/teacher/class_student/add", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("classId"));
            JSONObject s = orgStudent(d, q, c.getIntValue("orgId"));
            JSONArray classIds = s.getJSONArray("_classIds");
            if (classIds.contains(c.getIntValue("id"))) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This student is already in the class");
            }
            classIds.add(c.getIntValue("id"));
            return null;
        });
        r.put("teacher/org_student/add", q -> {
            JSONObject t = q.teacher();
            int orgId = q.integer("orgId", 0);
            if (d.orgTeacher(orgId, t.getIntValue("id")) == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This school does not exist");
            }
            JSONObject s = orgStudent(d, q, orgId);
            joinClasses(d, t, s, ids(q, "classIds"));
            return null;
        });
        r.put("teacher/org_student/update", q -> {
            JSONObject t = q.teacher();
            int orgId = q.integer("orgId", 0);
            Long id = q.lng("studentId");
            JSONObject s = id == null ? null : d.students.get(id.intValue());
            if (s == null || s.getIntValue("_orgId") != orgId || d.orgTeacher(orgId, t.getIntValue("id")) == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This student is not in the school");
            }
            profile(q, s);
            JSONArray classIds = s.getJSONArray("_classIds");
            classIds.removeIf(cid -> {
                JSONObject c = d.classes.get(cid);
                return c != null && c.getIntValue("orgId") == orgId;
            });
            joinClasses(d, t, s, ids(q, "classIds"));
            return null;
        });
        // Platform credits come out of the teacher's allowance; custom credits are the teacher's own.
        r.put("teacher/student/credit/reward", q -> {
            JSONObject t = q.teacher();
            Long id = q.lng("id");
            JSONObject s = id == null ? null : d.students.get(id.intValue());
            boolean taught = false;
            for (JSONObject c : teacherClasses(d, t)) {
                taught |= s != null && s.getJSONArray("_classIds").contains(c.getIntValue("id"));
            }
            if (!taught) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This student is not in your classes");
            }
            int type = q.integer("type", 0);
            int credit = q.integer("credit", 0);
            if (credit <= 0 || (type != 1 && type != 2) || (type == 1 && credit != PLATFORM_GIFT)) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Invalid number of credits");
            }
            if (type == 1) {
                if (remainingCredit(t) < credit) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "You have not enough credits left to give");
                }
                t.put("_credit", remainingCredit(t) - credit);
            }
            d.addCredit(s, credit, "From " + t.getString("name"), System.currentTimeMillis());   // the student's credit log shows it
            return null;
        });

        // ---- creating and changing a class ----
        r.put("teacher/class/info/update", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("id"));
            String info = q.params.get("info");
            if (info != null) {
                if (info.trim().isEmpty()) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "Please enter a class name");
                }
                c.put("info", info.trim());
            }
            cover(d, q, c);
            StubServer.Upload portrait = q.files.get("portrait");
            if (portrait != null && portrait.bytes.length > 0) {
                c.put("portraitUrl", d.storeFile("class/" + c.getIntValue("id") + "-" + d.newId() + ".jpg",
                        portrait.type, portrait.bytes));
            }
            return obj("clazz", classVo(d, c));
        });
        r.put("courseplan/teacher/class/create", q -> {
            JSONObject t = q.teacher();
            int orgId = q.integer("orgId", 0);
            JSONObject ot = d.orgTeacher(orgId, t.getIntValue("id"));
            if (ot == null || ot.getIntValue("role") != 2) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Only the head of the school can create classes");
            }
            int id = d.newId();
            JSONObject c = obj("id", id, "orgId", orgId, "invitationCode", String.format("C%05d", id),
                    "createTime", System.currentTimeMillis(), "status", 1, "sort", d.classes.size());
            classFields(d, q, t, c, true);
            d.classes.put(id, c);
            return null;
        });
        r.put("courseplan/teacher/class/update", q -> {
            JSONObject t = q.teacher();
            JSONObject c = seenClass(d, t, q.lng("id"));
            if (Boolean.TRUE.equals(q.bool("isDeleted"))) {
                c.put("status", -1);
                return null;
            }
            classFields(d, q, t, c, false);
            return null;
        });
        r.put("courseplan/teacher/class/cover/list", q -> {
            q.teacher();
            return obj("defaultCoverUrls", covers(d));
        });
        r.put("teacher/class/default/info", q -> {
            q.teacher();
            return obj("defaultCoverUrls", covers(d));
        });
        r.put("teacher/grade/brief/list", q -> {
            q.teacher();
            JSONArray grades = new JSONArray();
            for (int i = 0; i < GRADES.length; i++) {
                grades.add(obj("id", i + 1, "idx", i + 1, "info", GRADES[i], "status", 1,
                        "orgranizationId", q.integer("orgId", 0)));
            }
            return obj("grades", grades, "totalCount", grades.size());
        });
        r.put("courseplan/teacher/lesson/teacher/list", q -> {
            q.teacher();
            int orgId = q.integer("orgId", 0);
            JSONArray list = new JSONArray();
            for (JSONObject ot : d.orgTeachers) {
                JSONObject brief = ot.getIntValue("orgId") == orgId ? d.teacherBrief(ot.getIntValue("teacherId")) : null;
                if (brief != null) {
                    list.add(brief);
                }
            }
            return obj("teacherList", list, "totalCount", list.size());
        });

        // A class's homework, newest first: status 20 waits to be published, 1 nobody has finished,
        // 2 some have, 3 all have but some wait for judging, 4 all judged; 5 asks for those waiting.
        r.put("teacher/class/hw/list", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("classId"));
            List<String> wanted = new ArrayList<>();
            for (Map.Entry<String, String> e : q.params.entrySet()) {
                if (e.getKey().startsWith("statusList")) {
                    wanted.add(e.getValue());
                }
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject hw : d.homework.values()) {
                if (hw.getIntValue("classId") != c.getIntValue("id")) {
                    continue;
                }
                int[] n = new int[3];   // unfinished, finished, judged
                for (JSONObject sh : d.studentHomework) {
                    if (sh.getIntValue("hwId") == hw.getIntValue("id")) {
                        n[Math.min(2, Math.max(0, sh.getIntValue("status") - 1))]++;
                    }
                }
                int status = hw.getLongValue("publishTime") > System.currentTimeMillis() ? 20
                        : n[1] + n[2] == 0 ? 1 : n[0] > 0 ? 2 : n[1] > 0 ? 3 : 4;
                if (!wanted.isEmpty() && !wanted.contains(String.valueOf(status))
                        && !(wanted.contains("5") && n[1] > 0)) {
                    continue;
                }
                list.add(obj("id", hw.getIntValue("id"), "classId", c.getIntValue("id"), "teacherId", hw.getIntValue("teacherId"),
                        "homeworkId", hw.getIntValue("id"), "title", hw.getString("title"), "status", status,
                        "type", hw.getIntValue("type"), "mode", hw.getIntValue("mode"),
                        "unfinishedCount", n[0], "finishedCount", n[1], "judgedCount", n[2], "giveupCount", 0,
                        "createTime", hw.getLongValue("publishTime"), "publishTime", hw.getLongValue("publishTime"),
                        "deadlineTime", hw.getLong("deadlineTime")));
            }
            list.sort(Comparator.comparingLong((JSONObject h) -> h.getLongValue("publishTime")).reversed());
            int start = q.integer("startIndex", 0);
            JSONArray page = new JSONArray();
            for (int i = start; i < list.size() && i < start + q.integer("pageSize", 15); i++) {
                page.add(list.get(i));
            }
            return obj("classHwList", page, "totalCount", list.size(), "teacherId", c.getIntValue("teacherId"));
        });

        // ---- the class's course ----
        r.put("courseplan/teacher/courseplan/list", q -> {
            q.teacher();
            Long orgId = q.lng("id");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject plan : d.courseplans.values()) {
                if ((orgId == null || plan.getIntValue("orgId") == orgId)
                        && (q.integer("status", 0) == 0 || plan.getIntValue("status") == q.lng("status"))) {
                    list.add(courseplanVo(d, plan));
                }
            }
            // the course management list pages by startIndex
            int pageSize = q.integer("pageSize", 20);
            return StubData.page(list, q.integer("pageNumber", q.integer("startIndex", 0) / pageSize + 1), pageSize, "courseplanList");
        });
        r.put("courseplan/teacher/course/create", q -> {
            JSONObject t = q.teacher();
            JSONObject c = seenClass(d, t, q.lng("classId"));
            Long planId = q.lng("courseplanId");
            JSONObject plan = planId == null ? null : d.courseplans.get(planId.intValue());
            bindCourse(d, t, c, plan);
            return null;
        });
        // The scheduled lessons, unit by unit (a unit without one is left out).
        r.put("courseplan/teacher/class/info/v2", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("id"));
            JSONObject plan = d.courseplans.get(c.getIntValue("_courseplanId"));
            JSONArray units = new JSONArray();
            for (Object o : plan == null ? new JSONArray() : plan.getJSONArray("_units")) {
                JSONObject unit = (JSONObject) o;
                JSONArray lessons = new JSONArray();
                for (JSONObject l : lessonsOf(d, c.getIntValue("id"), true)) {
                    for (Object pl : unit.getJSONArray("_lessons")) {
                        if (((JSONObject) pl).getIntValue("id") == l.getIntValue("courseplanLessonId")) {
                            lessons.add(obj("id", l.getLongValue("id"), "title", l.getString("title"), "type", 1,
                                    "lessonCount", l.getDouble("lessonCount"), "status", 1, "startTime", l.getLong("startTime"),
                                    "classroomBrief", obj("id", 0, "name", l.getString("classroom"), "capacity", 30)));
                        }
                    }
                }
                if (!lessons.isEmpty()) {
                    units.add(obj("id", unit.getLongValue("id"), "courseId", plan.getLongValue("id"),
                            "title", unit.getString("title"), "lessons", lessons));
                }
            }
            return obj("units", units);
        });
        r.put("courseplan/teacher/lesson/info", q -> {
            JSONObject t = q.teacher();
            JSONObject l = classLesson(d, t, q.lng("id"));
            JSONArray modules = new JSONArray();
            for (Object o : l.getJSONArray("modules")) {
                modules.add(moduleVo(d, l, (JSONObject) o));
            }
            return obj("lesson", obj("id", l.getLongValue("id"), "title", l.getString("title"), "lessonModuleList", modules));
        });
        // A homework module becomes homework of the class's students; a book module is just opened to them.
        r.put("courseplan/teacher/lesson_module/publish", q -> {
            JSONObject t = q.teacher();
            Long id = q.lng("id");
            for (JSONObject l : d.lessons) {
                for (Object o : l.getJSONArray("modules")) {
                    JSONObject m = (JSONObject) o;
                    if (id != null && m.getLongValue("id") == id) {
                        classLesson(d, t, l.getLong("id"));
                        if (published(m)) {
                            throw new StubServer.ApiError(StubData.CODE_PARAM, "This part is already published");
                        }
                        m.put("_published", true);
                        if (m.getIntValue("type") == 1) {
                            int hwId = d.newId();
                            long now = System.currentTimeMillis();
                            JSONArray topics = m.containsKey("_topicIds") ? m.getJSONArray("_topicIds") : new JSONArray();
                            d.addHomework(hwId, l.getIntValue("classId"), t.getIntValue("id"), m.getString("title"),
                                    1, 2, 5001, now, now + 7 * 24 * 3600_000L, topics.toArray(new Integer[0]));
                            m.put("foreignId", hwId);
                        }
                        return null;
                    }
                }
            }
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This part of the lesson does not exist");
        });
        // The students of the course's classes who miss homework published from its lessons.
        r.put("courseplan/teacher/course/student/list", q -> {
            JSONObject t = q.teacher();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : courseClasses(d, t, q.lng("id"))) {
                for (int sid : d.studentsOfClass(c.getIntValue("id"))) {
                    if (!missedHomework(d, c, sid).isEmpty()) {
                        list.add(obj("student", studentVo(d, d.students.get(sid), c.getIntValue("orgId"))));
                    }
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "students");
        });
        r.put("courseplan/teacher/lesson_module/republish", q -> {
            JSONObject t = q.teacher();
            JSONArray studentIds = ids(q, "studentIds");
            if (studentIds.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the students");
            }
            int given = 0;
            for (JSONObject c : courseClasses(d, t, q.lng("id"))) {
                for (Object sid : studentIds) {
                    if (d.studentsOfClass(c.getIntValue("id")).contains(sid)) {
                        for (int hwId : missedHomework(d, c, (Integer) sid)) {
                            d.studentHomework.add(obj("id", (long) hwId * 10000 + (Integer) sid, "hwId", hwId,
                                    "studentId", sid, "status", 1, "finishTime", 0L));
                            given++;
                        }
                    }
                }
            }
            if (given == 0) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "These students miss no lesson");
            }
            return null;
        });
        // The schedule of a class: every lesson of its course, scheduled or not.
        r.put("courseplan/teacher/courseplan_lesson/list", q -> {
            if (q.lng("classId") == null && q.lng("courseplanId") != null) {
                return OrgRoutes.planLessons(d, q);
            }
            JSONObject c = seenClass(d, q.teacher(), q.lng("classId"));
            List<JSONObject> list = new ArrayList<>();
            int duration = d.courseplans.containsKey(c.getIntValue("_courseplanId"))
                    ? d.courseplans.get(c.getIntValue("_courseplanId")).getIntValue("lessonDurationSec") : 0;
            int scheduleStatus = q.integer("scheduleStatus", 0);   // 1 scheduled, 2 not yet, else all
            for (JSONObject l : lessonsOf(d, c.getIntValue("id"), false)) {
                if ((scheduleStatus == 1 && l.get("startTime") == null) || (scheduleStatus == 2 && l.get("startTime") != null)) {
                    continue;
                }
                list.add(obj("id", l.getLongValue("id"), "title", l.getString("title"), "lessonDurationSec", duration,
                        "lessonCount", l.getDouble("lessonCount"), "status", 1, "startTime", l.getLong("startTime"),
                        "endTime", l.getLong("endTime")));
            }
            int start = q.integer("startIndex", 0);
            JSONArray page = new JSONArray();
            for (int i = start; i < list.size() && i < start + q.integer("pageSize", 15); i++) {
                page.add(list.get(i));
            }
            return obj("lessonList", page, "totalCount", list.size());
        });
        // Each lesson not yet scheduled gets the next weekly 10:00 slot after the last one.
        r.put("courseplan/teacher/lesson/create/auto", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("id"));
            long day = 24 * 3600_000L;
            long now = System.currentTimeMillis();
            long next = now - now % day + day + 10 * 3600_000L;
            int scheduled = 0;
            for (JSONObject l : lessonsOf(d, c.getIntValue("id"), false)) {
                if (l.get("startTime") != null) {
                    next = Math.max(next, l.getLongValue("startTime") + 7 * day);
                }
            }
            for (JSONObject l : lessonsOf(d, c.getIntValue("id"), false)) {
                if (l.get("startTime") == null) {
                    l.put("startTime", next);
                    l.put("endTime", next + 2700_000L);
                    next += 7 * day;
                    scheduled++;
                }
            }
            if (scheduled == 0) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Every lesson is scheduled already");
            }
            return null;
        });
        r.put("courseplan/teacher/lesson/remove", q -> {
            JSONObject l = classLesson(d, q.teacher(), q.lng("id"));
            l.put("startTime", null);
            l.put("endTime", null);
            return null;
        });
    }

    static void registerMore(Map<String, StubServer.Route> r, StubData d) {
        // ---- rankings: the school's students (scope 2) or each class's (scope 1, paged by class) ----
        r.put("teacher/student/ranking/list", q -> {
            JSONObject t = q.teacher();
            int scope = q.integer("scope", 2);
            int order = q.integer("order", 1);
            long since = since(q.integer("period", 1));
            List<JSONObject> lists = new ArrayList<>();
            int classCount = 0;
            if (scope == 1) {
                List<JSONObject> classes = teacherClasses(d, t);
                classCount = classes.size();
                int size = q.integer("classPageSize", classCount);
                int from = (Math.max(1, q.integer("classPageNumber", 1)) - 1) * size;
                for (int i = from; i < classes.size() && i < from + size; i++) {
                    JSONObject c = classes.get(i);
                    lists.add(ranking(d, c.getString("info"), d.studentsOfClass(c.getIntValue("id")), order, since));
                }
            } else {
                for (JSONObject org : d.orgsOfTeacher(t.getIntValue("id"))) {
                    List<Integer> ids = new ArrayList<>();
                    for (JSONObject s : d.students.values()) {
                        if (s.getIntValue("_orgId") == org.getIntValue("id") && !s.getBooleanValue("_deleted")) {
                            ids.add(s.getIntValue("id"));
                        }
                    }
                    lists.add(ranking(d, org.getString("name"), ids, order, since));
                }
            }
            return obj("classCount", classCount, "rankingLists", lists);
        });

        // ---- announcements to classes ----
        r.put("teacher/announcement/list", q -> {
            int id = q.teacher().getIntValue("id");
            List<JSONObject> list = new ArrayList<>();
            for (int i = d.announcements.size() - 1; i >= 0; i--) {
                if (d.announcements.get(i).getIntValue("teacherId") == id) {
                    list.add(announcementVo(d, d.announcements.get(i)));
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "organizationAnnouncements");
        });
        r.put("teacher/announcement/info", q -> obj("organizationAnnouncement",
                announcementVo(d, ownAnnouncement(d, q.teacher(), q.lng("id")))));
        r.put("teacher/announcement/create/class/list", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : teacherClasses(d, q.teacher())) {
                list.add(classVo(d, c));
            }
            return obj("classes", list);
        });
        // A scheduled time makes it wait (status 20) until then.
        r.put("teacher/announcement/create", q -> {
            JSONObject t = q.teacher();
            JSONArray classIds = ids(q, "classIds");
            if (classIds.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the classes");
            }
            int orgId = 0;
            for (Object cid : classIds) {
                orgId = seenClass(d, t, ((Number) cid).longValue()).getIntValue("orgId");
            }
            long now = System.currentTimeMillis();
            Long scheduled = q.lng("scheduledTime");
            JSONObject a = obj("id", d.newId(), "orgId", orgId, "teacherId", t.getIntValue("id"), "classIds", classIds, "_readBy", new JSONArray(),
                    "status", scheduled != null && scheduled > now ? 20 : 1, "createTime", now, "updateTime", now,
                    "scheduledTime", scheduled == null ? 0L : scheduled);
            announcementText(q, a);
            d.announcements.add(a);
            return null;
        });
        r.put("teacher/announcement/update", q -> {
            JSONObject a = ownAnnouncement(d, q.teacher(), q.lng("id"));
            announcementText(q, a);
            a.put("updateTime", System.currentTimeMillis());
            return null;
        });
        r.put("teacher/announcement/delete", q -> {
            d.announcements.remove(ownAnnouncement(d, q.teacher(), q.lng("id")));
            return null;
        });

        // ---- class chat groups: the teacher's classes, and a group's members ----
        r.put("teacher/rcim/class/list", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : teacherClasses(d, q.teacher())) {
                list.add(classVo(d, c));
            }
            return obj("clazzList", list, "totalCount", list.size());
        });
        r.put("teacher/rcim/group/user/info", q -> {
            JSONObject c = seenClass(d, q.teacher(), q.lng("classId"));
            JSONArray users = new JSONArray();
            JSONObject head = d.teacherBrief(c.getIntValue("teacherId"));
            users.add(obj("userId", "t" + head.getIntValue("id"), "name", head.getString("name"),
                    "portraitUrl", head.getString("portraitUrl")));
            for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                JSONObject s = d.students.get(id);
                users.add(obj("userId", "s" + id, "name", s.getString("name"), "portraitUrl", s.getString("portraitUrl")));
            }
            return obj("userInfos", users);
        });
    }

    /** The start of the ranking period: this week (1), this month (2), all time (3). */
    static long since(int period) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        if (period == 1) {
            cal.set(java.util.Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        } else if (period == 2) {
            cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
        } else {
            return 0;
        }
        return cal.getTimeInMillis();
    }

    /**
     * One ranking, best first: stars (order 1) are the scores of homework judged in the period (all
     * time: the student's score), 2 study time, 3 likes, 4 medal credits.
     */
    static JSONObject ranking(StubData d, String title, List<Integer> studentIds, int order, long since) {
        List<JSONObject> rows = new ArrayList<>();
        for (int id : studentIds) {
            JSONObject s = d.students.get(id);
            int score = s.getIntValue("score");
            if (since > 0) {
                score = 0;
                for (JSONObject sh : d.studentHomework) {
                    if (sh.getIntValue("studentId") == id && sh.getIntValue("status") >= 3
                            && sh.getLongValue("finishTime") >= since) {
                        score += sh.getIntValue("score");
                    }
                }
            }
            JSONObject row = obj("id", id, "name", s.getString("name"), "alias", s.getString("alias"),
                    "portraitUrl", s.getString("portraitUrl"), "score", score,
                    "totalStudyLength", s.getLongValue("totalStudyLength") * 1000, "likeCount", s.getIntValue("likeCount"),
                    "medalCredit", s.getIntValue("credit"), "isVIP", false,
                    "profileWebUrl", d.server().rootUrl() + "web/student/profile/" + id);
            row.put("organizationStudent", obj("organizationId", s.getIntValue("_orgId"), "studentId", id,
                    "studentName", s.containsKey("_orgName") ? s.getString("_orgName") : s.getString("name")));
            rows.add(row);
        }
        String key = order == 2 ? "totalStudyLength" : order == 3 ? "likeCount" : order == 4 ? "medalCredit" : "score";
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue(key)).reversed());
        return obj("title", title, "studentList", rows);
    }

    static JSONObject ownAnnouncement(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        for (JSONObject a : d.announcements) {
            if (id != null && a.getLongValue("id") == id && a.getIntValue("teacherId") == t.getIntValue("id")) {
                return a;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This announcement does not exist");
    }

    static void announcementText(StubServer.Request q, JSONObject a) throws StubServer.ApiError {
        String title = q.str("title");
        String message = q.str("message");
        if (title == null || title.trim().isEmpty() || message == null || message.trim().isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please enter a title and a message");
        }
        a.put("title", title.trim());
        a.put("message", message.trim());
    }

    /** An announcement with its classes; a scheduled one is published once its time has come. */
    static JSONObject announcementVo(StubData d, JSONObject a) {
        if (a.getIntValue("status") == 20 && a.getLongValue("scheduledTime") <= System.currentTimeMillis()) {
            a.put("status", 1);
            a.put("updateTime", a.getLongValue("scheduledTime"));
        }
        JSONObject vo = StubData.pub(a);
        JSONArray classes = new JSONArray();
        for (Object id : a.getJSONArray("classIds")) {
            JSONObject c = d.classes.get(((Number) id).intValue());
            if (c != null) {
                classes.add(classVo(d, c));
            }
        }
        vo.put("classes", classes);
        vo.put("classCount", classes.size());
        vo.put("organization", d.orgs.containsKey(a.getIntValue("orgId")) ? d.orgVo(d.orgs.get(a.getIntValue("orgId")), null) : null);
        return vo;
    }

    // ---- the classes a teacher sees ----

    /** The teacher's classes in every school they teach at, each school's in its order. */
    static List<JSONObject> teacherClasses(StubData d, JSONObject t) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject org : d.orgsOfTeacher(t.getIntValue("id"))) {
            list.addAll(TeacherRoutes.classesSeen(d, t, org.getIntValue("id")));
        }
        return list;
    }

    /** A class the teacher sees, else the not-found error. */
    static JSONObject seenClass(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        JSONObject c = id == null ? null : d.classes.get(id.intValue());
        if (c == null || !teacherClasses(d, t).contains(c)) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This class does not exist");
        }
        return c;
    }

    static JSONObject member(StubData d, JSONObject c, Long studentId) throws StubServer.ApiError {
        if (studentId == null || !d.studentsOfClass(c.getIntValue("id")).contains(studentId.intValue())) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This student is not in the class");
        }
        return d.students.get(studentId.intValue());
    }

    /** A JSON array of ids posted as one parameter ("[1,2]"); none is an empty array. */
    static JSONArray ids(StubServer.Request q, String name) throws StubServer.ApiError {
        String raw = q.str(name);
        try {
            Object parsed = raw == null ? null : JSON.parse(raw);
            return parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Invalid parameter: " + name);
        }
    }

    static int remainingCredit(JSONObject t) {
        return t.containsKey("_credit") ? t.getIntValue("_credit") : TEACHER_CREDIT;
    }

    static JSONArray covers(StubData d) {
        return arr(d.fileUrl("img/cover.png"), d.fileUrl("img/cover-1.png"), d.fileUrl("img/cover-2.png"));
    }

    // ---- shapes ----

    static JSONObject classVo(StubData d, JSONObject c) {
        JSONObject vo = d.classVo(c);
        vo.put("mainTeacherList", arr(d.teacherBrief(c.getIntValue("teacherId"))));
        JSONArray assists = new JSONArray();
        for (Object id : c.containsKey("_assistTeacherIds") ? c.getJSONArray("_assistTeacherIds") : new JSONArray()) {
            assists.add(d.teacherBrief((Integer) id));
        }
        vo.put("assistTeacherList", assists);
        return vo;
    }

    /** A student as the teacher side shows it, with the name the school gave. */
    static JSONObject studentVo(StubData d, JSONObject s, int orgId) {
        JSONObject vo = obj("id", s.getIntValue("id"), "mobile", s.getString("mobile"), "name", s.getString("name"),
                "alias", s.getString("alias"), "sex", s.getIntValue("sex"), "birthday", s.getLongValue("birthday"),
                "portraitUrl", s.getString("portraitUrl"), "credit", s.getIntValue("credit"), "status", 1,
                "profileWebUrl", d.server().rootUrl() + "web/student/profile/" + s.getIntValue("id"),
                "accountList", StubData.accountList(s), "orgPublicSchoolName", s.getString("_publicSchool"),
                "orgScheduledDropTime", s.getLong("_dropTime"));
        vo.put("organizationStudent", obj("organizationId", orgId, "studentId", s.getIntValue("id"),
                "studentName", s.containsKey("_orgName") ? s.getString("_orgName") : s.getString("name")));
        return vo;
    }

    /** A member of a class with what they did of its homework. */
    static JSONObject classStudentVo(StubData d, JSONObject s, JSONObject c) {
        int[] n = new int[4];   // unfinished, finished, judged, late
        int scoreSum = 0;
        int good = 0;
        for (JSONObject sh : d.studentHomework) {
            JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
            if (sh.getIntValue("studentId") != s.getIntValue("id") || hw == null
                    || hw.getIntValue("classId") != c.getIntValue("id")) {
                continue;
            }
            int status = sh.getIntValue("status");
            n[status >= 3 ? 2 : status == 2 ? 1 : 0]++;
            if (status >= 2 && sh.getLongValue("finishTime") > hw.getLongValue("deadlineTime")) {
                n[3]++;
            }
            scoreSum += sh.getIntValue("score");
            good += sh.getIntValue("score") >= 90 ? 1 : 0;
        }
        return obj("id", s.getIntValue("id"), "status", 1, "student", studentVo(d, s, c.getIntValue("orgId")),
                "avgScore", n[2] == 0 ? 0 : scoreSum / n[2], "unfinishedCount", n[0], "finishedCount", n[1],
                "judgedCount", n[2], "giveupCount", 0, "timeoutCount", n[3], "goodCount", good);
    }

    static JSONObject courseplanVo(StubData d, JSONObject plan) {
        JSONObject vo = StubData.pub(plan);
        vo.put("statusToggleEnabled", true);
        vo.put("deleteEnabled", !OrgRoutes.inUse(d, plan));
        vo.put("offsetTimeConfigEnabled", true);
        return vo;
    }

    static JSONObject moduleVo(StubData d, JSONObject lesson, JSONObject m) {
        int status = 1;
        String link = null;
        if (m.getIntValue("type") == 1 && published(m)) {
            int all = 0;
            int finished = 0;
            int judged = 0;
            for (JSONObject sh : d.studentHomework) {
                if (sh.getIntValue("hwId") == m.getIntValue("foreignId")) {
                    all++;
                    finished += sh.getIntValue("status") == 2 ? 1 : 0;
                    judged += sh.getIntValue("status") >= 3 ? 1 : 0;
                }
            }
            status = judged == all ? 9 : finished > 0 ? 5 : 2;
            link = d.teacherLink("/class_hw/detail?classHwId=" + m.getIntValue("foreignId"));
        } else if (published(m)) {
            status = 2;
        }
        return obj("id", m.getLongValue("id"), "title", m.getString("title"), "type", m.getIntValue("type"),
                "status", status, "lessonId", lesson.getLongValue("id"),
                "courseplanLessonModuleId", m.getLongValue("courseplanLessonModuleId"), "deepLinkUrl", link);
    }

    // ---- a class's course ----

    /** A lesson part is out to the students: a homework part once it has its homework, a book part once opened. */
    static boolean published(JSONObject module) {
        return module.getIntValue("type") == 1 ? module.getIntValue("foreignId") != 0 : !Boolean.FALSE.equals(module.get("_published"));
    }

    /** The class's lessons in course order; only the scheduled ones when asked, sorted by time. */
    static List<JSONObject> lessonsOf(StubData d, int classId, boolean scheduledOnly) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : d.lessons) {
            if (l.getIntValue("classId") == classId && (!scheduledOnly || l.get("startTime") != null)) {
                list.add(l);
            }
        }
        if (scheduledOnly) {
            list.sort(Comparator.comparingLong(l -> l.getLongValue("startTime")));
        }
        return list;
    }

    static JSONObject classLesson(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        for (JSONObject l : d.lessons) {
            if (id != null && l.getLongValue("id") == id) {
                seenClass(d, t, l.getLong("classId"));
                return l;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This lesson does not exist");
    }

    /** A class follows one course plan, chosen by the head of its school. */
    static void bindCourse(StubData d, JSONObject t, JSONObject c, JSONObject plan) throws StubServer.ApiError {
        checkCourse(d, t, c, plan);
        c.put("_courseplanId", plan.getIntValue("id"));
        for (JSONObject lesson : d.courseplanLessons(plan.getIntValue("id"))) {
            d.addClassLesson(c.getIntValue("id"), lesson);
        }
    }

    static void checkCourse(StubData d, JSONObject t, JSONObject c, JSONObject plan) throws StubServer.ApiError {
        if (plan == null || plan.getIntValue("orgId") != c.getIntValue("orgId") || plan.getIntValue("status") != 1) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This course does not exist");
        }
        JSONObject ot = d.orgTeacher(c.getIntValue("orgId"), t.getIntValue("id"));
        if (ot == null || ot.getIntValue("role") != 2) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Only the head of the school can choose the course");
        }
        if (c.containsKey("_courseplanId")) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This class already has a course");
        }
    }

    /** The teacher's classes that follow the course plan with this id. */
    static List<JSONObject> courseClasses(StubData d, JSONObject t, Long planId) throws StubServer.ApiError {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : teacherClasses(d, t)) {
            if (planId != null && c.getIntValue("_courseplanId") == planId) {
                list.add(c);
            }
        }
        if (list.isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This course does not exist");
        }
        return list;
    }

    /** The homework published from the class's lessons that this member never got. */
    static List<Integer> missedHomework(StubData d, JSONObject c, int studentId) {
        List<Integer> missed = new ArrayList<>();
        for (JSONObject l : lessonsOf(d, c.getIntValue("id"), false)) {
            for (Object o : l.getJSONArray("modules")) {
                JSONObject m = (JSONObject) o;
                if (m.getIntValue("type") != 1 || !published(m)) {
                    continue;
                }
                boolean has = false;
                for (JSONObject sh : d.studentHomework) {
                    has |= sh.getIntValue("hwId") == m.getIntValue("foreignId") && sh.getIntValue("studentId") == studentId;
                }
                if (!has) {
                    missed.add(m.getIntValue("foreignId"));
                }
            }
        }
        return missed;
    }

    // ---- what the forms post ----

    /** The student with the posted phone, made a student of the school (a new account if needed). */
    static JSONObject orgStudent(StubData d, StubServer.Request q, int orgId) throws StubServer.ApiError {
        String phone = q.required("mobile");
        StubData.checkPhone(phone);
        JSONObject s = d.student(phone);
        if (s == null) {
            s = d.createAccount(StubData.ROLE_STUDENT, phone, null);
            s.put("status", 1);
            s.put("name", q.str("name") == null ? phone.substring(7) : q.str("name").trim());
        } else if (s.containsKey("_orgId") && s.getIntValue("_orgId") != orgId) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This student belongs to another school");
        }
        s.put("_orgId", orgId);
        profile(q, s);
        return s;
    }

    /** The school's own details of a student: the name it uses, alias, sex, birthday, leaving date, school. */
    static void profile(StubServer.Request q, JSONObject s) throws StubServer.ApiError {
        if (q.str("name") != null) {
            s.put("_orgName", q.str("name").trim());
        }
        if (q.str("alias") != null) {
            s.put("alias", q.str("alias").trim());
        }
        if (q.lng("sex") != null) {
            s.put("sex", q.lng("sex").intValue());
        }
        if (q.lng("birthday") != null) {
            s.put("birthday", q.lng("birthday"));
        }
        if (q.lng("scheduledDropTime") != null) {
            s.put("_dropTime", q.lng("scheduledDropTime"));
        }
        if (q.str("publicSchoolName") != null) {
            s.put("_publicSchool", q.str("publicSchoolName"));
        }
    }

    static void joinClasses(StubData d, JSONObject t, JSONObject s, JSONArray classIds) throws StubServer.ApiError {
        for (Object id : classIds) {
            JSONObject c = seenClass(d, t, ((Number) id).longValue());
            if (c.getIntValue("orgId") != s.getIntValue("_orgId")) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This class belongs to another school");
            }
            if (!s.getJSONArray("_classIds").contains(c.getIntValue("id"))) {
                s.getJSONArray("_classIds").add(c.getIntValue("id"));
            }
        }
    }

    /** A cover: one of the school's pictures (coverUrl) or an uploaded file (coverName). */
    static void cover(StubData d, StubServer.Request q, JSONObject c) {
        if (q.str("coverUrl") != null) {
            c.put("coverUrl", q.str("coverUrl"));
        } else if (q.str("coverName") != null) {
            c.put("coverUrl", d.fileUrl("cos/" + q.str("coverName")));
        }
    }

    /** The fields of the create/edit form: name, teachers, type, cover, course, end date, size, grade. */
    static void classFields(StubData d, StubServer.Request q, JSONObject t, JSONObject c, boolean create) throws StubServer.ApiError {
        String info = q.str("info");
        if (info == null || info.trim().isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please enter a class name");
        }
        int size = q.integer("expectedStudentCount", 0);
        if (size < 1 || size > 100) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "The class size must be from 1 to 100");
        }
        int orgId = c.getIntValue("orgId");
        Long teacherId = q.lng("teacherId");
        if (teacherId == null ? create : d.orgTeacher(orgId, teacherId.intValue()) == null) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose a head teacher of the school");
        }
        JSONArray assists = ids(q, "assistTeacherIdList");
        for (Object id : assists) {
            if (d.orgTeacher(orgId, (Integer) id) == null) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose assistants of the school");
            }
        }
        Long gradeId = q.lng("gradeId");
        if (gradeId != null && (gradeId < 1 || gradeId > GRADES.length)) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "No such grade");
        }
        Long planId = q.lng("courseplanId");
        JSONObject plan = planId == null ? null : d.courseplans.get(planId.intValue());
        if (planId != null) {
            checkCourse(d, t, c, plan);
        }
        c.put("info", info.trim());
        c.put("expectedStudentCount", size);
        if (teacherId != null) {
            c.put("teacherId", teacherId.intValue());
        }
        c.put("_assistTeacherIds", assists);
        if (q.bool("isServiceHwEnabled") != null) {
            c.put("isServiceHwEnabled", q.bool("isServiceHwEnabled"));
        }
        if (gradeId != null) {
            c.put("gradeId", gradeId.intValue());
            c.put("gradeName", GRADES[gradeId.intValue() - 1]);
        }
        if (q.lng("scheduledFinishTime") != null) {
            c.put("scheduledFinishTime", q.lng("scheduledFinishTime"));
        }
        if (Boolean.TRUE.equals(q.bool("deleteImage"))) {
            c.remove("coverUrl");
        }
        cover(d, q, c);
        if (plan != null) {
            bindCourse(d, t, c, plan);
        }
    }
}
