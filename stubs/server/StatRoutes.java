/*
 * Stand-in for the school backend (see StubServer): the teacher side's statistics, paths below
 * /api/ as teacher.manager.NetworkManager builds them, each counted from the records the app
 * writes (StubData's homework and studentHomework): pupils' own practice per class, sharing a
 * pupil's homework or statistics, a class's pupils in a date range, a pupil's homework in a class,
 * a class's homework still unfinished, and the question-bank (AI) exercise of a class's pupils.
 * The class and teacher lists of the statistics tab are in TeacherRoutes.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StubData.obj;

final class StatRoutes {

    private StatRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // each class of the teacher with its pupils' handed-in practice, by kind
        r.put("teacher/student/hw/exercise/stat", q -> {
            JSONObject t = q.teacher();
            List<JSONObject> classes = new ArrayList<>();
            for (JSONObject c : d.classes.values()) {
                if (c.getIntValue("teacherId") != t.getIntValue("id") || c.getIntValue("status") != 1) {
                    continue;
                }
                JSONArray stats = new JSONArray();
                for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                    JSONObject s = d.students.get(id);
                    int[] n = new int[5];
                    for (JSONObject sh : d.studentHomework) {
                        JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
                        if (sh.getIntValue("studentId") == id && hw.getIntValue("classId") == 0 && sh.getIntValue("status") >= 2) {
                            int type = hw.getIntValue("type");
                            // click-reading, reading aloud, dubbing, mixed content; the rest count only in the total
                            int kind = type == 6 ? 1 : type == 1 || type == 9 || type == 10 ? 2 : type == 4 || type == 5 ? 3 : type == 20 ? 4 : 0;
                            n[0]++;
                            n[kind] += kind == 0 ? 0 : 1;
                        }
                    }
                    stats.add(obj("id", id, "name", s.getString("name"), "alias", s.getString("alias"),
                            "portraitUrl", s.getString("portraitUrl"), "exerciseSubmitCount", n[0],
                            "exerciseClickReadSubmitCount", n[1], "exerciseListenReadSubmitCount", n[2],
                            "exerciseDubVideoSubmitCount", n[3], "exerciseMixContentSubmitCount", n[4]));
                }
                classes.add(obj("id", c.getIntValue("id"), "info", c.getString("info"), "studentStats", stats));
            }
            return StubData.page(classes, q.integer("pageNumber", 1), q.integer("pageSize", 20), "clazzList");
        });
        // sharing a pupil's judged homework (its page on the web) or a pupil's statistics
        r.put("teacher/student/hw/share/info", q -> {
            q.teacher();
            JSONObject sh = d.studentHomeworkById(q.lng("studentHwId") == null ? 0 : q.lng("studentHwId"));
            if (sh == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This homework does not exist");
            }
            String title = d.students.get(sh.getIntValue("studentId")).getString("name") + ": "
                    + d.homework.get(sh.getIntValue("hwId")).getString("title");
            return share(d, d.server().rootUrl() + "web/hw/" + sh.getLongValue("id"), title, "Score " + sh.getInteger("score"));
        });
        r.put("teacher/student/stat/share/info", q -> {
            q.teacher();
            JSONObject s = q.lng("studentId") == null ? null : d.students.get(q.lng("studentId").intValue());
            if (s == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This student does not exist");
            }
            return share(d, d.server().rootUrl() + "web/student/profile/" + s.getIntValue("id"), s.getString("name"), "Study report");
        });

        // ---- a class in a date range (statistics tab) ----
        r.put("stat2/class/student/stat/list", q -> {
            q.teacher();
            int classId = q.integer("classId", 0);
            long[] range = TeacherRoutes.range(q);
            JSONArray list = new JSONArray();
            for (int id : d.studentsOfClass(classId)) {
                JSONObject s = d.students.get(id);
                long[] n = new long[8];
                for (JSONObject sh : d.studentHomework) {
                    JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
                    if (sh.getIntValue("studentId") != id) {
                        continue;
                    }
                    if (hw.getIntValue("classId") == 0 && sh.getIntValue("status") >= 2 && in(sh.getLongValue("finishTime"), range)) {
                        n[5]++;
                    }
                    if (hw.getIntValue("classId") != classId || !in(hw.getLongValue("publishTime"), range)) {
                        continue;
                    }
                    n[0]++;
                    if (sh.getIntValue("status") >= 2) {
                        n[1]++;
                        n[2] += hw.getLong("deadlineTime") == null || sh.getLongValue("finishTime") <= hw.getLongValue("deadlineTime") ? 1 : 0;
                        n[6] += sh.getLongValue("totalStudyLength");
                        n[7] += sh.getJSONObject("answers") == null ? 0 : sh.getJSONObject("answers").size();
                    }
                    n[3] += sh.getIntValue("status") == 3 ? 1 : 0;
                    n[4] += sh.getBooleanValue("_shared") ? 1 : 0;
                }
                int[] scores = scores(d, id, classId, range);
                list.add(obj("stuId", (long) id, "stuName", s.getString("name"), "portraitUrl", s.getString("portraitUrl"),
                        "hwPublishedCount", n[0], "hwFinishedCount", n[1], "hwFinishedBeforeDLCount", n[2],
                        "hwJudgedCount", n[3], "hwSharedCount", n[4], "exFinishedCount", n[5],
                        "hwFinishedRate", TeacherRoutes.rate((int) n[1], (int) n[0]), "hwJudgedRate", TeacherRoutes.rate((int) n[3], (int) n[1]),
                        "avgScore", scores[1] == 0 ? 0 : Math.round((float) scores[0] / scores[1]),
                        "hwPassedRate", TeacherRoutes.rate(scores[2], scores[1]), "studyLength", n[6],
                        "finishQuestionCount", n[7], "status", 1));
            }
            return obj("studentList", list);
        });
        // a pupil's copies of the class's homework: done before or after the deadline, or not yet
        r.put("stat2/class/student/hw/list", q -> {
            q.teacher();
            int classId = q.integer("classId", 0);
            int studentId = q.integer("studentId", 0);
            long[] range = TeacherRoutes.range(q);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject sh : d.studentHomework) {
                JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
                if (sh.getIntValue("studentId") != studentId || hw.getIntValue("classId") != classId
                        || !in(hw.getLongValue("publishTime"), range)) {
                    continue;
                }
                int correct = 0;
                int answered = 0;
                JSONObject answers = sh.getJSONObject("answers");
                for (Object a : answers == null ? new JSONArray() : answers.values()) {
                    answered++;
                    Integer score = ((JSONObject) a).getInteger("score") != null ? ((JSONObject) a).getInteger("score")
                            : ((JSONObject) a).getInteger("suggestScore");
                    correct += score != null && score >= 60 ? 1 : 0;
                }
                boolean done = sh.getIntValue("status") >= 2;
                boolean late = done && hw.getLong("deadlineTime") != null && sh.getLongValue("finishTime") > hw.getLongValue("deadlineTime");
                list.add(obj("type", 1, "studentId", (long) studentId, "title", hw.getString("title"), "classId", (long) classId,
                        "status", !done ? 1 : late ? 3 : 2, "studentHwId", sh.getLongValue("id"),
                        "questionCount", (long) answered, "correctQuestionCount", (long) correct,
                        "wrongQuestionCount", (long) (answered - correct), "listenLength", sh.getLongValue("totalStudyLength"),
                        "answerContentCount", (long) answered, "submitType", 1,
                        "score", sh.getInteger("score") == null ? null : sh.getLong("score"), "_publishTime", hw.getLongValue("publishTime")));
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("_publishTime"), a.getLongValue("_publishTime")));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "classStudentHwList");
        });
        // the class's homework that some pupils have not finished
        r.put("stat2/class/homework/list", q -> {
            q.teacher();
            int classId = q.integer("classId", 0);
            long[] range = TeacherRoutes.range(q);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject hw : d.homework.values()) {
                if (hw.getIntValue("classId") != classId || !in(hw.getLongValue("publishTime"), range)) {
                    continue;
                }
                long unfinished = 0;
                for (JSONObject sh : d.studentHomework) {
                    unfinished += sh.getIntValue("hwId") == hw.getIntValue("id") && sh.getIntValue("status") == 1 ? 1 : 0;
                }
                if (unfinished > 0) {
                    list.add(obj("id", hw.getLongValue("id"), "title", hw.getString("title"), "type", hw.getIntValue("type"),
                            "mode", hw.getIntValue("mode"), "classId", (long) classId, "unFinishedStudentCount", unfinished,
                            "deadlineTime", hw.getLong("deadlineTime"), "publishTime", hw.getLongValue("publishTime"),
                            "createTime", hw.getLongValue("publishTime")));
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("publishTime"), a.getLongValue("publishTime")));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "classStatHwList");
        });

        // ---- question-bank (AI) exercise: questions answered, knowledge points mastered or missed ----
        r.put("teacher/ai_exercise/class/student_stat/list", q -> {
            q.teacher();
            long[] range = TeacherRoutes.range(q);
            JSONArray list = new JSONArray();
            for (int id : d.studentsOfClass(q.integer("classId", 0))) {
                list.add(aiStat(d, id, range));
            }
            return obj("studentStatList", list);
        });
        r.put("teacher/ai_exercise/class/student_stat/detail", q -> {
            q.teacher();
            int id = q.integer("studentId", 0);
            if (!d.students.containsKey(id)) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This student does not exist");
            }
            return obj("studentStat", aiStat(d, id, TeacherRoutes.range(q)));
        });
    }

    private static boolean in(long time, long[] range) {
        return time >= range[0] && time <= range[1];
    }

    private static JSONObject share(StubData d, String url, String title, String desc) {
        return obj("url", url, "title", title, "desc", desc, "messageLinkUrl", url, "messageTitle", title,
                "messageDesc", desc, "timelineLinkUrl", url, "timelineTitle", title,
                "messageImgUrl", d.fileUrl("img/cover.png"), "timelineImgUrl", d.fileUrl("img/cover.png"));
    }

    /** A pupil's judged scores in a class's homework of the range: {sum, count, passed (60+)}. */
    private static int[] scores(StubData d, int studentId, int classId, long[] range) {
        int[] r = new int[3];
        for (JSONObject sh : d.studentHomework) {
            JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
            if (sh.getIntValue("studentId") == studentId && hw.getIntValue("classId") == classId
                    && sh.getIntValue("status") == 3 && in(hw.getLongValue("publishTime"), range)) {
                r[0] += sh.getIntValue("score");
                r[1]++;
                r[2] += sh.getIntValue("score") >= 60 ? 1 : 0;
            }
        }
        return r;
    }

    /**
     * A pupil's question-bank answers (homework type 16) handed in in the range: each question's
     * knowledge point is its lesson of the question bank (else the homework's title); a point is
     * mastered when every answer to it is right, missed when one is wrong.
     */
    private static JSONObject aiStat(StubData d, int studentId, long[] range) {
        int answered = 0;
        Map<String, Boolean> points = new LinkedHashMap<>();
        for (JSONObject sh : d.studentHomework) {
            JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
            JSONObject answers = sh.getJSONObject("answers");
            if (sh.getIntValue("studentId") != studentId || hw.getIntValue("type") != 16 || answers == null
                    || sh.getIntValue("status") < 2 || !in(sh.getLongValue("finishTime"), range)) {
                continue;
            }
            for (Object o : answers.values()) {
                JSONObject a = (JSONObject) o;
                JSONObject lesson = d.bookLessons.get((int) (a.getLongValue("questionId") / 100));
                String point = lesson == null ? hw.getString("title") : lesson.getString("info");
                boolean right = a.getIntValue("suggestScore") >= 60;
                answered++;
                points.put(point, points.getOrDefault(point, true) && right);
            }
        }
        JSONArray wrong = new JSONArray();
        int mastered = 0;
        for (Map.Entry<String, Boolean> e : points.entrySet()) {
            if (e.getValue()) {
                mastered++;
            } else {
                wrong.add(obj("id", (long) e.getKey().hashCode() & 0xffffff, "name", e.getKey(), "type", 2));
            }
        }
        return obj("student", d.studentVo(d.students.get(studentId)), "stat", obj("completeQuestionCount", answered,
                "masterKnowledgeCount", mastered, "wrongKnowledgeCount", wrong.size(), "wrongKnowledgeTagList", wrong));
    }
}
