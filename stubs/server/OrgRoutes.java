/*
 * Stand-in for the school backend (see StubServer): the teacher side's organisation administration,
 * paths below /api/ as teacher.manager.NetworkManager builds them. Only a master (role 2) of the
 * organisation may use them. The school's course plans (their status, lessons, modules and the
 * times their homework is published and due), the school's teachers. The records live in StubData
 * (orgs, orgTeachers, teachers, courseplans, classes), which the other screens read too.
 */
package server;

import static server.StubData.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OrgRoutes {

    private OrgRoutes() {
    }

    /** The moduleType a plan module shows as: its homework part is after-class review, its book the courseware. */
    static int moduleType(JSONObject m) {
        return m.containsKey("_moduleType") ? m.getIntValue("_moduleType") : m.getIntValue("type") == 1 ? 3 : 4;
    }

    /** Seeds a second course plan that no class follows yet (it may be deleted). */
    static void seed(StubData d, long now) {
        JSONArray lessons = new JSONArray();
        for (String title : new String[]{"Lesson 1 Animals", "Lesson 2 At the zoo"}) {
            lessons.add(obj("id", d.newId(), "title", title, "lessonCount", 1.5, "_modules", StubData.arr(
                    obj("id", d.newId(), "title", title + ": words to know", "type", 1, "foreignId", 0,
                            "_moduleType", 2, "_topicIds", StubData.arr(8001)),
                    obj("id", d.newId(), "title", title + ": listen and repeat", "type", 1, "foreignId", 0,
                            "_topicIds", StubData.arr(8001)),
                    obj("id", d.newId(), "title", "Unit test", "type", 1, "foreignId", 0, "_moduleType", 6,
                            "_topicIds", StubData.arr(8001)))));
        }
        d.courseplans.put(6002, obj("id", 6002, "orgId", 1, "title", "Movers course", "coverUrl", d.fileUrl("img/cover.png"),
                "lessonDurationSec", 3600, "lessonCount", 3.0, "status", 1, "createTime", now - 100 * 24 * 3600_000L,
                "_units", StubData.arr(obj("id", d.newId(), "title", "Unit 1", "_lessons", lessons))));
        d.bookSeries.put(5401, obj("id", 5401, "name", "Sunshine Starters", "type", 1, "status", 1,
                "createTime", now - 200 * 24 * 3600_000L, "_bookIds", StubData.arr(5001, 5002, 5101)));
        d.bookSeries.put(5402, obj("id", 5402, "name", "Open Books Readers", "type", 1, "status", 1,
                "createTime", now - 90 * 24 * 3600_000L, "_bookIds", StubData.arr(5102, 5103, 5104)));
        d.orgs.get(1).put("_bookIds", StubData.arr(5001, 5002));
        // the platform's daily practice (no school's own): a lesson a day, whose homework each class
        // gets as its own (Starters A's first day is its Unit 1 homework); Li Lei signed up
        JSONArray days = new JSONArray();
        int[][] hw = {{7008, 7001}, {7002}, {}};
        for (int i = 0; i < 3; i++) {
            JSONArray modules = new JSONArray();
            for (int h : hw[i]) {
                modules.add(obj("id", d.newId(), "title", d.homework.get(h).getString("title"), "type", 1, "foreignId", 0,
                        "_classHw", obj("3001", h)));
            }
            days.add(obj("id", d.newId(), "title", "Day " + (i + 1) + " practice", "lessonCount", 1.0, "_modules", modules));
        }
        long day = 24 * 3600_000L;
        d.courseplans.put(6101, obj("id", 6101, "orgId", 0, "title", "Daily practice", "coverUrl", d.fileUrl("img/cover.png"),
                "lessonDurationSec", 900, "lessonCount", 3.0, "status", 1, "createTime", now - 60 * day,
                "_units", StubData.arr(obj("id", d.newId(), "title", "Week 1", "_lessons", days)),
                "_scheduled", StubData.arr(obj("id", 61011, "courseplanId", 6101, "title", "Daily practice",
                        "startDate", now - now % day - 2 * day, "endDate", now - now % day + 60 * day, "_enrolled", StubData.arr(1001)))));
        d.orgs.get(1).put("_classrooms", StubData.arr(obj("id", 1, "name", "Room 1", "capacity", 20),
                obj("id", 2, "name", "Room 2", "capacity", 12)));
        d.orgs.get(1).put("_timeSlots", StubData.arr(obj("id", 1, "startSec", 9 * 3600, "endSec", 9 * 3600 + 2700),
                obj("id", 2, "startSec", 10 * 3600, "endSec", 10 * 3600 + 2700), obj("id", 3, "startSec", 16 * 3600, "endSec", 17 * 3600)));
    }

    /** A scheduled run of a platform course plan, with its plan ("_plan"). */
    static JSONObject scheduled(StubData d, StubServer.Request q) throws StubServer.ApiError {
        q.teacher();
        Long id = q.lng("scheduledCourseplanId");
        for (JSONObject plan : d.courseplans.values()) {
            for (Object o : plan.getJSONArray("_scheduled") == null ? new JSONArray() : plan.getJSONArray("_scheduled")) {
                if (id != null && ((JSONObject) o).getLongValue("id") == id) {
                    JSONObject sc = (JSONObject) o;
                    sc.put("_plan", plan.getIntValue("id"));
                    return sc;
                }
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This course does not exist");
    }

    /** A class's homework of a lesson part: what each pupil did of it, averaged. */
    static JSONObject hwStats(StubData d, int classId, JSONObject module) {
        Integer hwId = module.getJSONObject("_classHw") == null ? null : module.getJSONObject("_classHw").getInteger(String.valueOf(classId));
        JSONObject hw = hwId == null ? null : d.homework.get(hwId);
        JSONObject vo = obj("classHwId", hwId == null ? 0 : hwId, "classId", classId, "courseplanLessonModuleId", module.getLongValue("id"),
                "title", module.getString("title"), "questionCount", 0, "subQuestionCount", 0);
        if (hw == null) {
            return vo;
        }
        for (Object id : hw.getJSONArray("topicIds") == null ? new JSONArray() : hw.getJSONArray("topicIds")) {
            vo.put("questionCount", vo.getIntValue("questionCount") + 1);
            vo.put("subQuestionCount", vo.getIntValue("subQuestionCount") + d.topics.get((Integer) id).getJSONArray("questions").size());
        }
        int all = 0;
        int finished = 0;
        int scoreSum = 0;
        long lengthSum = 0;
        List<Integer> pupils = d.studentsOfClass(classId);
        for (JSONObject sh : d.studentHomework) {
            if (sh.getIntValue("hwId") == hwId && pupils.contains(sh.getIntValue("studentId"))) {
                all++;
                if (sh.getIntValue("status") >= 2) {
                    finished++;
                    scoreSum += sh.getIntValue(sh.containsKey("score") ? "score" : "suggestScore");
                    lengthSum += studyLength(sh);
                }
            }
        }
        vo.put("finishRate", all == 0 ? null : (float) finished / all);
        vo.put("averageScore", finished == 0 ? null : scoreSum / finished);
        vo.put("avgTotalStudyLength", finished == 0 ? 0 : (int) (lengthSum / finished));
        return vo;
    }

    /** The time a pupil spent on a homework: the length of the recordings handed in (ms). */
    static long studyLength(JSONObject sh) {
        long ms = 0;
        JSONObject answers = sh.getJSONObject("answers");
        for (Object a : answers == null ? new java.util.ArrayList<>() : answers.values()) {
            JSONObject media = ((JSONObject) a).getJSONObject("answerMediaData");
            ms += media == null ? 0 : media.getLongValue("length");
        }
        return Math.max(ms, sh.getLongValue("totalStudyLength"));
    }

    /** A pupil's part of a class's course: lesson by lesson, the parts given and finished. */
    static JSONObject studentCourse(StubData d, JSONObject c, int studentId) {
        JSONArray lessons = new JSONArray();
        int given = 0;
        int done = 0;
        int joined = 0;
        long ms = 0;
        for (JSONObject l : TeacherClassRoutes.lessonsOf(d, c.getIntValue("id"), false)) {
            int lessonGiven = 0;
            int lessonDone = 0;
            for (Object m : l.getJSONArray("modules")) {
                for (JSONObject sh : copies(d, (JSONObject) m)) {
                    if (sh.getIntValue("studentId") == studentId) {
                        lessonGiven++;
                        lessonDone += sh.getIntValue("status") >= 2 ? 1 : 0;
                        ms += sh.getIntValue("status") >= 2 ? studyLength(sh) : 0;
                    }
                }
            }
            given += lessonGiven;
            done += lessonDone;
            joined += lessonDone > 0 ? 1 : 0;
            lessons.add(obj("id", l.getLongValue("id"), "lessonId", l.getLongValue("id"), "title", l.getString("title"),
                    "completeLessonModuleCount", lessonDone, "lessonModuleCount", l.getJSONArray("modules").size()));
        }
        return obj("completeLessonModuleCount", done, "acceptLessonModuleCount", given, "participateLessonCount", joined,
                "courseId", c.getIntValue("_courseplanId"), "studentId", studentId, "totalStudyLength", (int) (ms / 1000),
                "studentLessons", lessons);
    }

    /** The class that follows a course plan (the course statistics name only the plan). */
    static JSONObject courseClass(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        Long id = q.lng("courseId");
        for (JSONObject c : TeacherClassRoutes.teacherClasses(d, t)) {
            if (id != null && c.getIntValue("_courseplanId") == id) {
                return c;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No class of yours follows this course");
    }

    /** The copies of the homework a part of a class's lesson was published as (none before). */
    static List<JSONObject> copies(StubData d, JSONObject module) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sh : d.studentHomework) {
            if (module.getIntValue("type") == 1 && module.getIntValue("foreignId") != 0 && sh.getIntValue("hwId") == module.getIntValue("foreignId")) {
                list.add(sh);
            }
        }
        return list;
    }

    /** The figures of a part of a class's lesson: finished share (%), average score and minutes. */
    static JSONObject moduleStats(StubData d, JSONObject lesson, JSONObject m) {
        List<JSONObject> all = copies(d, m);
        int finished = 0;
        int scored = 0;
        int scoreSum = 0;
        long ms = 0;
        for (JSONObject sh : all) {
            if (sh.getIntValue("status") >= 2) {
                finished++;
                ms += studyLength(sh);
                if (sh.get("score") != null || sh.get("suggestScore") != null) {
                    scored++;
                    scoreSum += sh.getIntValue(sh.get("score") != null ? "score" : "suggestScore");
                }
            }
        }
        JSONObject hw = d.homework.get(m.getIntValue("foreignId"));
        return obj("id", m.getLongValue("id"), "lessonId", lesson.getLongValue("id"), "courseplanLessonModuleId", m.getLongValue("courseplanLessonModuleId"),
                "type", 4, "moduleType", m.getIntValue("type") == 1 ? 3 : 4, "foreignId", m.getIntValue("foreignId"),
                "status", hw == null ? 0 : all.size() > 0 && finished == all.size() ? 2 : 1,
                "startTime", hw == null ? 0 : hw.getLongValue("publishTime"),
                "completeRate", all.isEmpty() ? null : 100f * finished / all.size(),
                "avgScore", scored == 0 ? null : scoreSum / scored,
                "avgTimeInMinute", finished == 0 ? null : (int) (ms / finished / 60000));
    }

    /** The books of the school the signed-in master runs (the company endpoints name no school). */
    static JSONArray orgBooks(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        for (JSONObject ot : d.orgTeachers) {
            if (ot.getIntValue("teacherId") == t.getIntValue("id") && ot.getIntValue("role") == 2) {
                JSONObject org = d.orgs.get(ot.getIntValue("orgId"));
                if (org.getJSONArray("_bookIds") == null) {
                    org.put("_bookIds", new JSONArray());
                }
                return org.getJSONArray("_bookIds");
            }
        }
        throw new StubServer.ApiError(StubData.CODE_PARAM, "Only the school's administrator may do this");
    }

    /** The ids posted as a JSON array under this name (none when absent). */
    static List<Integer> idList(StubServer.Request q, String name) {
        List<Integer> ids = new ArrayList<>();
        if (q.str(name) != null) {
            for (Object o : JSON.parseArray(q.str(name))) {
                ids.add(((Number) o).intValue());
            }
        }
        return ids;
    }

    /** The organisation, when the signed-in teacher is its master; else the error the app shows. */
    static JSONObject master(StubData d, StubServer.Request q, int orgId) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        JSONObject ot = d.orgTeacher(orgId, t.getIntValue("id"));
        if (ot == null || ot.getIntValue("role") != 2) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Only the school's administrator may do this");
        }
        return d.orgs.get(orgId);
    }

    static JSONObject plan(StubData d, StubServer.Request q, String idName) throws StubServer.ApiError {
        Long id = q.lng(idName);
        JSONObject plan = id == null ? null : d.courseplans.get(id.intValue());
        if (plan == null) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This course plan does not exist");
        }
        master(d, q, plan.getIntValue("orgId"));
        return plan;
    }

    static boolean inUse(StubData d, JSONObject plan) {
        for (JSONObject c : d.classes.values()) {
            if (c.getIntValue("_courseplanId") == plan.getIntValue("id")) {
                return true;
            }
        }
        return false;
    }

    /** A course plan's lessons (courseplan_lesson/list by courseplanId). */
    static JSONObject planLessons(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject plan = plan(d, q, "courseplanId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : d.courseplanLessons(plan.getIntValue("id"))) {
            list.add(obj("id", l.getLongValue("id"), "title", l.getString("title"), "lessonCount", l.getDouble("lessonCount"),
                    "lessonDurationSec", plan.getIntValue("lessonDurationSec"), "status", 1));
        }
        JSONObject page = StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "lessonList");
        return page;
    }

    static JSONObject planModule(StubData d, long moduleId) {
        for (JSONObject plan : d.courseplans.values()) {
            for (JSONObject l : d.courseplanLessons(plan.getIntValue("id"))) {
                for (Object m : l.getJSONArray("_modules")) {
                    if (((JSONObject) m).getLongValue("id") == moduleId) {
                        return (JSONObject) m;
                    }
                }
            }
        }
        return null;
    }

    /** Keeps an offset as posted: the clear flags drop it, else the given one replaces it. */
    static void keepOffset(JSONObject into, JSONObject posted) {
        into.put("timeConfigType", posted.getIntValue("timeConfigType"));
        for (String part : new String[]{"pub", "deadline"}) {
            String clear = "clear" + Character.toUpperCase(part.charAt(0)) + part.substring(1) + "Offset";
            if (posted.getBooleanValue(clear)) {
                into.remove(part + "TimeOffset");
            } else if (posted.get(part + "TimeOffset") != null) {
                into.put(part + "TimeOffset", posted.getJSONObject(part + "TimeOffset"));
            }
        }
    }

    static JSONObject orgTeacherVo(StubData d, JSONObject ot) {
        JSONObject t = d.teachers.get(ot.getIntValue("teacherId"));
        JSONObject vo = StubData.pub(t);
        vo.put("accountList", StubData.accountList(t));
        vo.put("organizationTeacher", ot.clone());
        return vo;
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // ---- course plans ----
        r.put("courseplan/teacher/courseplan/status/toggle", q -> {
            JSONObject plan = plan(d, q, "id");
            int status = q.integer("status", 0);
            if (status != 1 && status != 2) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Invalid parameter: status");
            }
            plan.put("status", status);
            return null;
        });
        r.put("courseplan/teacher/courseplan/delete", q -> {
            JSONObject plan = plan(d, q, "id");
            if (inUse(d, plan)) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "A class follows this course plan");
            }
            d.courseplans.remove(plan.getIntValue("id"));
            return null;
        });
        r.put("courseplan/teacher/courseplan_lesson_module/list", q -> {
            master(d, q, q.integer("orgId", 0));
            Long lessonId = q.lng("courseplanLessonId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject plan : d.courseplans.values()) {
                for (JSONObject l : d.courseplanLessons(plan.getIntValue("id"))) {
                    if (lessonId != null && l.getLongValue("id") == lessonId && plan.getIntValue("orgId") == q.integer("orgId", 0)) {
                        for (Object o : l.getJSONArray("_modules")) {
                            JSONObject m = (JSONObject) o;
                            list.add(obj("id", m.getLongValue("id"), "title", m.getString("title"), "type", m.getIntValue("type"),
                                    "moduleType", moduleType(m), "timeOffset", m.get("_timeOffset")));
                        }
                    }
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "courseplanLessonModules");
        });
        r.put("courseplan/teacher/courseplan/time_offset/config", q -> {
            JSONObject plan = plan(d, q, "id");
            JSONObject config = plan.getJSONObject("_timeOffsets");
            JSONObject answer = obj("orgId", plan.getIntValue("orgId"), "courseplanId", plan.getIntValue("id"));
            String[] names = {"previewConfig", "reviewConfig", "examConfig"};
            int[] types = {2, 3, 6};
            for (int i = 0; i < names.length; i++) {
                JSONObject c = config == null ? null : config.getJSONObject(names[i]);
                answer.put(names[i], c != null ? c : obj("moduleType", types[i], "timeConfigType", 2,
                        "pubTimeOffset", new JSONObject(), "deadlineTimeOffset", new JSONObject()));
            }
            return answer;
        });
        // The plan's offsets per module type, which its modules of that type then follow.
        r.put("courseplan/teacher/courseplan/time_offset/config/update", q -> {
            JSONObject plan = plan(d, q, "courseplanId");
            JSONObject config = plan.getJSONObject("_timeOffsets");
            if (config == null) {
                config = new JSONObject();
                plan.put("_timeOffsets", config);
            }
            for (String name : new String[]{"preview", "review", "exam"}) {
                if (Boolean.TRUE.equals(q.bool("clear" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Config"))) {
                    config.remove(name + "Config");
                } else if (q.str(name + "Config") != null) {
                    JSONObject posted = JSON.parseObject(q.str(name + "Config"));
                    JSONObject kept = obj("moduleType", posted.getIntValue("moduleType"));
                    keepOffset(kept, posted);
                    config.put(name + "Config", kept);
                }
            }
            for (JSONObject l : d.courseplanLessons(plan.getIntValue("id"))) {
                for (Object o : l.getJSONArray("_modules")) {
                    JSONObject m = (JSONObject) o;
                    String name = moduleType(m) == 2 ? "previewConfig" : moduleType(m) == 3 ? "reviewConfig"
                            : moduleType(m) == 6 ? "examConfig" : null;
                    if (name != null) {
                        m.put("_timeOffset", config.get(name) == null ? null : config.getJSONObject(name).clone());
                    }
                }
            }
            return null;
        });
        r.put("courseplan/teacher/courseplan_lesson_module/time_offset/config/update", q -> {
            master(d, q, q.integer("orgId", 0));
            JSONObject m = planModule(d, q.lng("id") == null ? -1 : q.lng("id"));
            String posted = q.str("moduleTimeOffsetUpdateRequest");
            if (m == null || posted == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This lesson part does not exist");
            }
            JSONObject offset = m.getJSONObject("_timeOffset") == null ? new JSONObject() : m.getJSONObject("_timeOffset").clone();
            keepOffset(offset, JSON.parseObject(posted));
            m.put("_timeOffset", offset);
            return null;
        });

        // ---- the school's students ----
        // addClassStatus 1: in none of the school's classes, 2: in one; sortBy 2: the soonest to leave first.
        r.put("teacher/org_student/search", q -> {
            int orgId = q.integer("orgId", 0);
            master(d, q, orgId);
            String search = q.str("searchStr") == null ? "" : q.str("searchStr").trim().toLowerCase();
            int classStatus = q.integer("addClassStatus", 0);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : d.students.values()) {
                if (s.getBooleanValue("_deleted") || !s.containsKey("_orgId") || s.getIntValue("_orgId") != orgId) {
                    continue;
                }
                JSONObject vo = TeacherClassRoutes.studentVo(d, s, orgId);
                boolean inClass = false;
                for (Object cid : s.getJSONArray("_classIds")) {
                    JSONObject c = d.classes.get(cid);
                    inClass |= c != null && c.getIntValue("orgId") == orgId;
                }
                if ((classStatus == 1 && inClass) || (classStatus == 2 && !inClass)
                        || !(vo.getJSONObject("organizationStudent").getString("studentName").toLowerCase().contains(search)
                        || s.getString("mobile").contains(search))) {
                    continue;
                }
                list.add(vo);
            }
            if (q.integer("sortBy", 0) == 2) {
                list.sort(java.util.Comparator.comparingLong(vo -> vo.getLong("orgScheduledDropTime") == null
                        ? Long.MAX_VALUE : vo.getLongValue("orgScheduledDropTime")));
            }
            JSONArray page = new JSONArray();
            int start = q.integer("startIndex", 0);
            for (int i = start; i < list.size() && i < start + q.integer("pageSize", 15); i++) {
                page.add(list.get(i));
            }
            return obj("studentList", page, "totalCount", list.size());
        });
        // The student leaves the school and its classes (the account stays).
        r.put("teacher/org_student/drop", q -> {
            int orgId = q.integer("orgId", 0);
            master(d, q, orgId);
            Long id = q.lng("studentId");
            JSONObject s = id == null ? null : d.students.get(id.intValue());
            if (s == null || !s.containsKey("_orgId") || s.getIntValue("_orgId") != orgId) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This student is not in the school");
            }
            s.remove("_orgId");
            s.getJSONArray("_classIds").removeIf(cid -> {
                JSONObject c = d.classes.get(cid);
                return c != null && c.getIntValue("orgId") == orgId;
            });
            return null;
        });

        // ---- the platform's daily practice: its runs, the classes signed up, their homework ----
        r.put("courseplan/global_courseplan/teacher/courseplan/list", q -> {
            q.teacher();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject plan : d.courseplans.values()) {
                if (plan.getJSONArray("_scheduled") != null) {
                    JSONObject vo = TeacherClassRoutes.courseplanVo(d, plan);
                    JSONArray runs = new JSONArray();
                    for (Object o : plan.getJSONArray("_scheduled")) {
                        runs.add(StubData.pub((JSONObject) o));
                    }
                    vo.put("scheduledCourseplans", runs);
                    list.add(vo);
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "courseplanList");
        });
        // enrolled 1: classes with pupils signed up, 2: without
        r.put("courseplan/global_courseplan/teacher/class/list", q -> {
            JSONObject sc = scheduled(d, q);
            String search = q.str("searchStr") == null ? "" : q.str("searchStr").trim().toLowerCase();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : TeacherRoutes.classesSeen(d, q.teacher(), q.integer("orgId", 0))) {
                List<Integer> pupils = d.studentsOfClass(c.getIntValue("id"));
                int enrolled = 0;
                for (int id : pupils) {
                    enrolled += sc.getJSONArray("_enrolled").contains(id) ? 1 : 0;
                }
                int wanted = q.integer("enrolled", 0);
                if (c.getString("info").toLowerCase().contains(search) && (wanted != 1 || enrolled > 0) && (wanted != 2 || enrolled == 0)) {
                    list.add(obj("id", c.getIntValue("id"), "info", c.getString("info"), "studentCount", pupils.size(),
                            "enrolledStudentCount", enrolled, "orgId", c.getIntValue("orgId")));
                }
            }
            JSONObject page = StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "classes");
            return page;
        });
        // a lesson a day from the run's start; phase 1: this week's, 2: this month's
        r.put("courseplan/global_courseplan/teacher/class_courseplan_lesson/list", q -> {
            JSONObject sc = scheduled(d, q);
            TeacherClassRoutes.seenClass(d, q.teacher(), q.lng("classId"));
            long day = 24 * 3600_000L;
            long now = System.currentTimeMillis();
            int phase = q.integer("phase", 0);
            List<JSONObject> list = new ArrayList<>();
            List<JSONObject> lessons = d.courseplanLessons(sc.getIntValue("_plan"));
            for (int i = 0; i < lessons.size(); i++) {
                long start = sc.getLongValue("startDate") + i * day + 18 * 3600_000L;
                if ((phase == 1 && Math.abs(start - now) > 7 * day) || (phase == 2 && Math.abs(start - now) > 31 * day)) {
                    continue;
                }
                list.add(obj("id", lessons.get(i).getLongValue("id"), "title", lessons.get(i).getString("title"),
                        "lessonCount", 1.0, "status", 1, "startTime", start, "endTime", start + 900_000L));
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "classCourseplanLessonList");
        });
        r.put("courseplan/global_courseplan/teacher/class_courseplan_lesson/hw_stats", q -> {
            JSONObject sc = scheduled(d, q);
            JSONObject c = TeacherClassRoutes.seenClass(d, q.teacher(), q.lng("classId"));
            JSONArray list = new JSONArray();
            for (JSONObject l : d.courseplanLessons(sc.getIntValue("_plan"))) {
                if (l.getLongValue("id") == q.integer("courseplanLessonId", 0)) {
                    for (Object m : l.getJSONArray("_modules")) {
                        list.add(hwStats(d, c.getIntValue("id"), (JSONObject) m));
                    }
                }
            }
            return obj("hwStatsList", list);
        });
        r.put("courseplan/global_courseplan/teacher/class_courseplan_lesson_module/detail", q -> {
            JSONObject sc = scheduled(d, q);
            JSONObject c = TeacherClassRoutes.seenClass(d, q.teacher(), q.lng("classId"));
            JSONObject module = null;
            for (JSONObject l : d.courseplanLessons(sc.getIntValue("_plan"))) {
                for (Object m : l.getJSONArray("_modules")) {
                    module = ((JSONObject) m).getLongValue("id") == q.integer("courseplanLessonModuleId", 0) ? (JSONObject) m : module;
                }
            }
            if (module == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This homework does not exist");
            }
            JSONObject stats = hwStats(d, c.getIntValue("id"), module);
            JSONArray list = new JSONArray();
            List<Integer> pupils = d.studentsOfClass(c.getIntValue("id"));
            for (JSONObject sh : d.studentHomework) {
                if (sh.getIntValue("hwId") == stats.getIntValue("classHwId") && pupils.contains(sh.getIntValue("studentId"))) {
                    JSONObject vo = d.studentHomeworkVo(sh);
                    vo.put("student", TeacherClassRoutes.studentVo(d, d.students.get(sh.getIntValue("studentId")), c.getIntValue("orgId")));
                    vo.put("totalStudyLength", studyLength(sh));
                    vo.put("decimalSuggestScore", sh.get("suggestScore"));
                    vo.put("decimalScore", sh.get("score"));
                    list.add(vo);
                }
            }
            return obj("hwStats", stats, "studentHomeworkList", list);
        });
        r.put("courseplan/global_courseplan/teacher/class_enrollment/info", q -> {
            JSONObject sc = scheduled(d, q);
            JSONObject c = TeacherClassRoutes.seenClass(d, q.teacher(), q.lng("classId"));
            JSONArray in = new JSONArray();
            JSONArray out = new JSONArray();
            for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                JSONObject vo = TeacherClassRoutes.studentVo(d, d.students.get(id), c.getIntValue("orgId"));
                int unfinished = 0;   // lessons with homework of the class the pupil has not handed in
                for (JSONObject l : d.courseplanLessons(sc.getIntValue("_plan"))) {
                    boolean open = false;
                    for (Object m : l.getJSONArray("_modules")) {
                        Integer hwId = ((JSONObject) m).getJSONObject("_classHw").getInteger(String.valueOf(c.getIntValue("id")));
                        for (JSONObject sh : d.studentHomework) {
                            open |= hwId != null && sh.getIntValue("hwId") == hwId && sh.getIntValue("studentId") == id && sh.getIntValue("status") < 2;
                        }
                    }
                    unfinished += open ? 1 : 0;
                }
                vo.put("unFinishedLessonCount", unfinished);
                (sc.getJSONArray("_enrolled").contains(id) ? in : out).add(vo);
            }
            return obj("enrolledStudentList", in, "unEnrolledStudentList", out);
        });

        // ---- a class's course statistics, from its lessons' homework and the pupils' copies ----
        r.put("courseplan/teacher/course_stats/lesson_stats_list", q -> {
            JSONObject c = courseClass(d, q);
            JSONObject plan = d.courseplans.get(c.getIntValue("_courseplanId"));
            List<Integer> pupils = d.studentsOfClass(c.getIntValue("id"));
            long now = System.currentTimeMillis();
            int ended = 0;
            int count = 0;
            JSONArray units = new JSONArray();
            for (Object u : plan.getJSONArray("_units")) {
                JSONObject unit = (JSONObject) u;
                JSONArray lessons = new JSONArray();
                for (JSONObject l : TeacherClassRoutes.lessonsOf(d, c.getIntValue("id"), false)) {
                    boolean inUnit = false;
                    for (Object pl : unit.getJSONArray("_lessons")) {
                        inUnit |= ((JSONObject) pl).getLongValue("id") == l.getLongValue("courseplanLessonId");
                    }
                    if (!inUnit) {
                        continue;
                    }
                    count++;
                    Long start = l.getLong("startTime");
                    int status = start == null || start > now ? 1 : l.getLongValue("endTime") < now ? 3 : 2;
                    ended += status == 3 ? 1 : 0;
                    java.util.Set<Integer> joined = new java.util.HashSet<>();
                    int copies = 0;
                    int done = 0;
                    int published = 0;
                    for (Object m : l.getJSONArray("modules")) {
                        List<JSONObject> all = copies(d, (JSONObject) m);
                        published += all.isEmpty() ? 0 : 1;
                        copies += all.size();
                        for (JSONObject sh : all) {
                            if (sh.getIntValue("status") >= 2) {
                                done++;
                                joined.add(sh.getIntValue("studentId"));
                            }
                        }
                    }
                    lessons.add(obj("id", l.getLongValue("id"), "unitId", unit.getLongValue("id"), "startTime", start == null ? 0 : start,
                            "title", l.getString("title"), "lessonCount", l.getFloatValue("lessonCount"), "studentCount", pupils.size(),
                            "participateStudentCount", joined.size(), "completionRate", copies == 0 ? 0f : 100f * done / copies,
                            "status", status, "type", 1, "lessonModuleCount", l.getJSONArray("modules").size(),
                            "visibilityLessonModuleCount", published));
                }
                units.add(obj("id", unit.getLongValue("id"), "title", unit.getString("title"), "courseId", plan.getIntValue("id"), "lessons", lessons));
            }
            return obj("completeLessonCount", ended, "lessonCount", count, "units", units);
        });
        r.put("courseplan/teacher/course_stats/lesson_module_stats_list", q -> {
            q.teacher();
            JSONArray list = new JSONArray();
            for (JSONObject l : d.lessons) {
                if (l.getLongValue("id") == q.integer("lessonId", 0)) {
                    for (Object m : l.getJSONArray("modules")) {
                        list.add(moduleStats(d, l, (JSONObject) m));
                    }
                }
            }
            return obj("lessonModules", list);
        });
        r.put("courseplan/teacher/course_stats/lesson_module_stats/info", q -> {
            q.teacher();
            for (JSONObject l : d.lessons) {
                for (Object o : l.getJSONArray("modules")) {
                    JSONObject m = (JSONObject) o;
                    if (m.getLongValue("id") != q.integer("id", 0)) {
                        continue;
                    }
                    JSONObject stats = moduleStats(d, l, m);
                    JSONArray finished = new JSONArray();
                    JSONArray unfinished = new JSONArray();
                    for (JSONObject sh : copies(d, m)) {
                        JSONObject st = d.students.get(sh.getIntValue("studentId"));
                        JSONObject vo = TeacherClassRoutes.studentVo(d, st, d.classes.get(l.getIntValue("classId")).getIntValue("orgId"));
                        vo.put("classHwId", m.getIntValue("foreignId"));
                        vo.put("score", sh.get("score") != null ? sh.get("score") : sh.get("suggestScore"));
                        vo.put("studyTimeInMinute", (int) (studyLength(sh) / 60000));
                        (sh.getIntValue("status") >= 2 ? finished : unfinished).add(vo);
                    }
                    JSONObject hw = d.homework.get(m.getIntValue("foreignId"));
                    int questions = 0;
                    int subQuestions = 0;
                    for (Object id : hw == null || hw.getJSONArray("topicIds") == null ? new JSONArray() : hw.getJSONArray("topicIds")) {
                        questions++;
                        subQuestions += d.topics.get((Integer) id).getJSONArray("questions").size();
                    }
                    return obj("finishedStudents", finished, "unFinishedStudents", unfinished,
                            "avgTimeInMinute", stats.get("avgTimeInMinute") == null ? 0 : stats.get("avgTimeInMinute"),
                            "avgScore", stats.get("avgScore"), "completionRate", stats.get("completeRate") == null ? 0 : stats.get("completeRate"),
                            "questionCount", questions, "subQuestionCount", subQuestions);
                }
            }
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This part of the lesson does not exist");
        });
        // sortKey 1: by lessons joined, else by parts finished; sort 1 ascending
        r.put("courseplan/teacher/course_stats/student_stats_list", q -> {
            JSONObject c = courseClass(d, q);
            List<JSONObject> list = new ArrayList<>();
            for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                JSONObject detail = studentCourse(d, c, id);
                list.add(obj("studentId", id, "studentName", d.students.get(id).getString("name"),
                        "completionLessonModuleRate", detail.getIntValue("acceptLessonModuleCount") == 0 ? 0f
                                : (float) detail.getIntValue("completeLessonModuleCount") / detail.getIntValue("acceptLessonModuleCount"),
                        "completeLessonModuleCount", detail.getIntValue("completeLessonModuleCount"),
                        "lessonCount", detail.getJSONArray("studentLessons").size(),
                        "participateLessonCount", detail.getIntValue("participateLessonCount"), "courseId", c.getIntValue("_courseplanId")));
            }
            String key = q.integer("sortKey", 0) == 1 ? "participateLessonCount" : "completeLessonModuleCount";
            int order = q.integer("sort", 0) == 1 ? 1 : -1;
            list.sort(java.util.Comparator.comparingInt(vo -> order * vo.getIntValue(key)));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "students");
        });
        r.put("courseplan/teacher/course_stats/student_stats/info", q -> {
            JSONObject c = courseClass(d, q);
            Long id = q.lng("studentId");
            TeacherClassRoutes.member(d, c, id);
            return obj("info", studentCourse(d, c, id.intValue()));
        });
        r.put("courseplan/teacher/course_stats/student_lesson_stats/info", q -> {
            JSONObject c = courseClass(d, q);
            Long id = q.lng("studentId");
            TeacherClassRoutes.member(d, c, id);
            JSONArray list = new JSONArray();
            for (JSONObject l : TeacherClassRoutes.lessonsOf(d, c.getIntValue("id"), false)) {
                if (l.getLongValue("id") != q.integer("lessonId", 0)) {
                    continue;
                }
                for (Object o : l.getJSONArray("modules")) {
                    for (JSONObject sh : copies(d, (JSONObject) o)) {
                        if (sh.getIntValue("studentId") == id) {
                            JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
                            boolean late = hw.get("deadlineTime") != null && sh.getLongValue("finishTime") > hw.getLongValue("deadlineTime");
                            list.add(obj("studentLessonId", l.getLongValue("id"), "studentId", id, "lessonId", l.getLongValue("id"),
                                    "startTime", hw.getLongValue("publishTime"), "studyTimeInMinute", (int) (studyLength(sh) / 60000),
                                    "score", sh.get("score") != null ? sh.get("score") : sh.get("suggestScore"),
                                    "finishedStatus", sh.getIntValue("status") < 2 ? 0 : late ? 2 : 1, "moduleType", 3));
                        }
                    }
                }
            }
            return obj("lessonModules", list);
        });

        // ---- scheduling a class's lessons ----
        r.put("courseplan/teacher/class_student/list", q -> {
            JSONObject c = TeacherClassRoutes.seenClass(d, q.teacher(), q.lng("classId"));
            JSONArray list = new JSONArray();
            for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                list.add(obj("id", id, "status", 1, "student", TeacherClassRoutes.studentVo(d, d.students.get(id), c.getIntValue("orgId"))));
            }
            return obj("classStudentList", list, "totalCount", list.size());
        });
        r.put("courseplan/teacher/classroom/list", q -> {
            q.teacher();
            JSONObject org = d.orgs.get(q.integer("orgId", 0));
            JSONArray list = org == null || org.getJSONArray("_classrooms") == null ? new JSONArray() : org.getJSONArray("_classrooms");
            return obj("classroomList", list, "totalCount", list.size());
        });
        r.put("courseplan/teacher/time_slot/list", q -> {
            q.teacher();
            JSONObject org = d.orgs.get(q.integer("orgId", 0));
            JSONArray list = org == null || org.getJSONArray("_timeSlots") == null ? new JSONArray() : org.getJSONArray("_timeSlots");
            return obj("timeSlotList", list, "totalCount", list.size());
        });
        // Each item times one lesson of a class (its id as courseplanLessonId), new or moved.
        r.put("courseplan/teacher/lesson/create_update/batch", q -> {
            JSONObject t = q.teacher();
            JSONObject org = d.orgs.get(q.integer("orgId", 0));
            JSONArray items = new JSONArray();
            for (String name : new String[]{"createLessonList", "updateLessonList"}) {
                if (q.str(name) != null) {
                    items.addAll(JSON.parseArray(q.str(name)));
                }
            }
            if (items.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the lessons to schedule");
            }
            for (Object o : items) {
                JSONObject item = (JSONObject) o;
                JSONObject c = TeacherClassRoutes.seenClass(d, t, item.getLong("classId"));
                JSONObject lesson = null;
                for (JSONObject l : TeacherClassRoutes.lessonsOf(d, c.getIntValue("id"), false)) {
                    lesson = l.getLongValue("id") == item.getLongValue("courseplanLessonId") ? l : lesson;
                }
                if (lesson == null || item.getLongValue("endTime") <= item.getLongValue("startTime")) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "This lesson cannot be scheduled");
                }
                lesson.put("startTime", item.getLongValue("startTime"));
                lesson.put("endTime", item.getLongValue("endTime"));
                for (Object room : org == null || org.getJSONArray("_classrooms") == null ? new JSONArray() : org.getJSONArray("_classrooms")) {
                    if (((JSONObject) room).getLongValue("id") == item.getLongValue("classroomId")) {
                        lesson.put("classroom", ((JSONObject) room).getString("name"));
                    }
                }
                lesson.put("_teacherIds", item.getJSONArray("teacherIds"));
                lesson.put("_studentIds", item.getJSONArray("studentIds"));
            }
            return null;
        });

        // ---- the school's textbooks: searchScope 1 all series and books, 2 the school's ----
        r.put("teacher/search/book/tag", q -> {
            q.teacher();
            JSONArray levels = new JSONArray();
            levels.add(obj("id", 11, "name", "Starters", "category", 1, "status", 1, "type", 1));
            levels.add(obj("id", 12, "name", "Movers", "category", 1, "status", 1, "type", 1));
            JSONObject tagMap = new JSONObject();
            tagMap.put("1", levels);
            return obj("tagMap", tagMap);
        });
        r.put("teacher/company/book/series/search", q -> {
            JSONArray mine = orgBooks(d, q);
            String name = q.str("name") == null ? "" : q.str("name").trim().toLowerCase();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject series : d.bookSeries.values()) {
                int added = 0;
                for (Object id : series.getJSONArray("_bookIds")) {
                    added += mine.contains(id) ? 1 : 0;
                }
                if (series.getString("name").toLowerCase().contains(name) && (q.integer("searchScope", 1) != 2 || added > 0)) {
                    JSONObject vo = StubData.pub(series);
                    vo.put("bookCount", q.integer("searchScope", 1) == 2 ? added : series.getJSONArray("_bookIds").size());
                    vo.put("addedToCompany", added > 0);
                    list.add(vo);
                }
            }
            JSONArray page = new JSONArray();
            int start = q.integer("startIndex", 0);
            for (int i = start; i < list.size() && i < start + q.integer("pageSize", 15); i++) {
                page.add(list.get(i));
            }
            return obj("seriesList", page, "totalCount", list.size());
        });
        r.put("teacher/company/book/search", q -> {
            JSONArray mine = orgBooks(d, q);
            JSONObject series = d.bookSeries.get(q.integer("bookSeriesId", 0));
            if (series == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This series does not exist");
            }
            String keyword = q.str("keyword") == null ? "" : q.str("keyword").trim().toLowerCase();
            Long tag = q.lng("tagIds");
            List<JSONObject> list = new ArrayList<>();
            for (Object id : series.getJSONArray("_bookIds")) {
                JSONObject b = d.books.get(id);
                JSONArray tags = b.getJSONArray("_tagIds");
                if ((q.integer("searchScope", 1) != 2 || mine.contains(id)) && b.getString("info").toLowerCase().contains(keyword)
                        && (tag == null || (tags != null && tags.contains(tag.intValue())))) {
                    JSONObject vo = PublishRoutes.bookVo(d, b, null);
                    vo.put("addStatus", mine.contains(id));
                    list.add(vo);
                }
            }
            JSONArray page = new JSONArray();
            int start = q.integer("startIndex", 0);
            for (int i = start; i < list.size() && i < start + q.integer("pageSize", 15); i++) {
                page.add(list.get(i));
            }
            return obj("books", page, "totalCount", list.size());
        });
        // A series stands for all its books.
        r.put("teacher/company/book/add/batch", q -> {
            JSONArray mine = orgBooks(d, q);
            List<Integer> ids = idList(q, "bookIds");
            for (int sid : idList(q, "bookSeriesIds")) {
                if (d.bookSeries.containsKey(sid)) {
                    ids.addAll(d.bookSeries.get(sid).getJSONArray("_bookIds").toJavaList(Integer.class));
                }
            }
            if (ids.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the books to add");
            }
            for (int id : ids) {
                if (d.books.containsKey(id) && !mine.contains(id)) {
                    mine.add(id);
                }
            }
            return null;
        });
        r.put("teacher/company/book/delete/batch", q -> {
            JSONArray mine = orgBooks(d, q);
            List<Integer> ids = idList(q, "bookIds");
            for (int sid : idList(q, "bookSeriesIds")) {
                if (d.bookSeries.containsKey(sid)) {
                    ids.addAll(d.bookSeries.get(sid).getJSONArray("_bookIds").toJavaList(Integer.class));
                }
            }
            mine.removeAll(ids);
            return null;
        });

        // ---- the school's teachers ----
        r.put("teacher/org_teacher/list", q -> {
            int orgId = q.integer("orgId", 0);
            master(d, q, orgId);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ot : d.orgTeachers) {
                if (ot.getIntValue("orgId") == orgId && d.teachers.containsKey(ot.getIntValue("teacherId"))) {
                    list.add(orgTeacherVo(d, ot));
                }
            }
            JSONArray page = new JSONArray();
            int start = q.integer("startIndex", 0);
            for (int i = start; i < list.size() && i < start + q.integer("pageSize", 15); i++) {
                page.add(list.get(i));
            }
            return obj("teachers", page, "totalCount", list.size());
        });
        r.put("teacher/org_teacher/add", q -> {
            int orgId = q.integer("orgId", 0);
            master(d, q, orgId);
            String phone = q.required("mobile");
            StubData.checkPhone(phone);
            JSONObject t = d.teacher(phone);
            if (t == null) {
                t = d.createAccount(StubData.ROLE_TEACHER, phone, null);
            } else if (d.orgTeacher(orgId, t.getIntValue("id")) != null) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This teacher is already in the school");
            }
            d.orgTeachers.add(obj("id", d.newId(), "orgId", orgId, "teacherId", t.getIntValue("id"),
                    "role", q.integer("role", 1), "status", 1, "duty", q.str("duty"), "createTime", System.currentTimeMillis()));
            return null;
        });
        r.put("teacher/org_teacher/update", q -> {
            int orgId = q.integer("orgId", 0);
            master(d, q, orgId);
            JSONObject ot = d.orgTeacher(orgId, q.integer("id", 0));
            if (ot == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This teacher is not in the school");
            }
            ot.put("role", q.integer("role", ot.getIntValue("role")));
            if (q.str("duty") != null) {
                ot.put("duty", q.str("duty"));
            }
            return null;
        });
        r.put("teacher/org_teacher/delete", q -> {
            int orgId = q.integer("orgId", 0);
            JSONObject org = master(d, q, orgId);
            JSONObject ot = d.orgTeacher(orgId, q.integer("id", 0));
            if (ot == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This teacher is not in the school");
            }
            if (ot.getIntValue("teacherId") == q.teacher().getIntValue("id")) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "You cannot remove yourself from " + org.getString("name"));
            }
            d.orgTeachers.remove(ot);
            return null;
        });
    }
}
