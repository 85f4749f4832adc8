/*
 * Stand-in for the school backend (see StubServer): the teacher side's endpoints for tracking and
 * judging homework, paths below /api/ as teacher.manager.NetworkManager builds them: a class
 * homework's cover (each pupil's copy; the class's list is in TeacherClassRoutes), reminders, giving a homework to pupils who joined
 * later, the review list, a pupil's homework with its answers, judging (score, comment, medal,
 * per-answer scores), fast judging, sending back and the judge settings. What is judged is kept
 * on StubData's studentHomework, which the student side's reports read.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubData.arr;
import static server.StubData.obj;

final class JudgeRoutes {

    private JudgeRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        r.put("teacher/class/hw/info", q -> {
            JSONObject hw = classHw(d, q.teacher(), q.lng("id"));
            JSONObject vo = PublishRoutes.classHomeworkVo(d, hw);
            JSONArray list = new JSONArray();
            for (JSONObject sh : d.studentHomework) {
                if (sh.getIntValue("hwId") == hw.getIntValue("id") && !sh.getBooleanValue("_deleted")) {
                    list.add(studentHwVo(d, sh));
                }
            }
            vo.put("studentHwList", list);
            return obj("classHomework", vo);
        });
        // a reminder reaches the pupil as a message
        r.put("teacher/student/hw/remind", q -> {
            JSONObject sh = studentHw(d, q.teacher(), q.lng("studentHwId"));
            sh.put("lastRemindTime", System.currentTimeMillis());
            d.addMessage(StubData.ROLE_STUDENT, sh.getIntValue("studentId"), "Please finish "
                    + d.homework.get(sh.getIntValue("hwId")).getString("title") + ".", null, null, System.currentTimeMillis());
            return null;
        });
        r.put("teacher/class/hw/new_student/publish", q -> {
            JSONObject hw = classHw(d, q.teacher(), q.lng("classHwId"));
            for (Object id : JSON.parseArray(q.required("studentIds"))) {
                long shId = hw.getLongValue("id") * 10000 + ((Number) id).intValue();
                if (d.studentHomeworkById(shId) == null) {
                    d.studentHomework.add(obj("id", shId, "hwId", hw.getIntValue("id"), "studentId", ((Number) id).intValue(),
                            "status", 1, "finishTime", 0L));
                }
            }
            return null;
        });
        // the review list: the teacher's pupils' submitted (2) or judged (3) homework, newest first
        r.put("teacher/student/hw/exercise/list", q -> {
            JSONObject t = q.teacher();
            int status = q.integer("status", 2);
            List<JSONObject> list = new ArrayList<>();
            for (int i = d.studentHomework.size() - 1; i >= 0; i--) {
                JSONObject sh = d.studentHomework.get(i);
                if (sh.getIntValue("status") == status && ownsStudentHw(d, t, sh)) {
                    list.add(studentHwVo(d, sh));
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("finishTime"), a.getLongValue("finishTime")));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "studentHwList");
        });
        r.put("teacher/student/hw/info", q -> info(d, studentHw(d, q.teacher(), q.lng("studentHwId"))));
        r.put("teacher/student/hw/update", q -> {
            JSONObject sh = studentHw(d, q.teacher(), q.lng("id"));
            sh.put("teacherEnableHwShow", Boolean.TRUE.equals(q.bool("teacherEnableHwShow")));
            return info(d, sh);
        });
        r.put("teacher/student/hw/judge/v3", q -> {
            JSONObject t = q.teacher();
            JSONObject sh = studentHw(d, t, q.lng("studentHwId"));
            if (sh.getIntValue("status") < 2) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This homework has not been handed in");
            }
            int score = q.integer("score", -1);
            if (score < 0 || score > 100) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Invalid parameter: score");
            }
            judge(sh, t, score);
            sh.put("comment", q.str("comment"));
            sh.put("medalType", q.lng("medalType") == null ? null : q.lng("medalType").intValue());
            answerJudgements(sh, q.str("answers"));
            return obj("nextStudentHwId", nextToJudge(d, sh));
        });
        r.put("teacher/student/hw/comment", q -> {
            JSONObject sh = studentHw(d, q.teacher(), q.lng("studentHwId"));
            sh.put("comment", q.str("comment"));
            answerJudgements(sh, q.str("answerComments"));
            return null;
        });
        // fast judging gives each handed-in homework its suggested score
        r.put("teacher/student/hw/fast_judge/v2", q -> {
            JSONObject t = q.teacher();
            for (Object id : JSON.parseArray(q.required("studentHwIds"))) {
                JSONObject sh = studentHw(d, t, ((Number) id).longValue());
                if (sh.getIntValue("status") == 2) {
                    judge(sh, t, sh.getIntValue("suggestScore"));
                }
            }
            return null;
        });
        r.put("teacher/student/hw/fast_viewed", q -> null);
        // sent back: to be done again, with the teacher's words
        r.put("teacher/student/hw/reject/v2", q -> {
            JSONObject t = q.teacher();
            JSONObject sh = studentHw(d, t, q.lng("studentHwId"));
            if (sh.getIntValue("status") < 2) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This homework has not been handed in");
            }
            sh.put("status", 1);
            sh.put("isRejected", true);
            sh.put("rejectText", q.str("rejectText"));
            sh.put("judgedTeacherId", t.getIntValue("id"));
            sh.remove("score");
            return null;
        });
        r.put("teacher/hw/config", q -> obj("isFastJudgeEnabled", true, "isFastRemindEnabled", true,
                "fastJudgeConfig", obj("skipQuestionRateMediumThreshold", 0.1, "skipQuestionRateHighThreshold", 0.3)));
    }

    private static void judge(JSONObject sh, JSONObject t, int score) {
        sh.put("status", 3);
        sh.put("score", score);
        sh.put("judgeTime", System.currentTimeMillis());
        sh.put("judgedTeacherId", t.getIntValue("id"));
        sh.put("isRejected", false);
    }

    /** Each answer's judgement (score, comment, marks) kept on the pupil's answer it names. */
    private static void answerJudgements(JSONObject sh, String raw) {
        JSONObject answers = sh.getJSONObject("answers");
        if (raw == null || answers == null) {
            return;
        }
        for (Object o : JSON.parseArray(raw)) {
            JSONObject ja = (JSONObject) o;
            for (Object a : answers.values()) {
                JSONObject answer = (JSONObject) a;
                if (answer.getLongValue("id") == ja.getLongValue("studentAnswerId")) {
                    for (String k : new String[]{"score", "comment", "markTypes"}) {
                        if (ja.containsKey(k)) {
                            answer.put(k, ja.get(k));
                        }
                    }
                }
            }
        }
    }

    /** The next handed-in, unjudged copy of the same homework, or null. */
    private static Long nextToJudge(StubData d, JSONObject judged) {
        for (JSONObject sh : d.studentHomework) {
            if (sh.getIntValue("hwId") == judged.getIntValue("hwId") && sh.getIntValue("status") == 2) {
                return sh.getLongValue("id");
            }
        }
        return null;
    }

    /** HwInfoResponse: the pupil's copy and the homework with each question's answer. */
    private static JSONObject info(StubData d, JSONObject sh) {
        JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
        JSONObject answers = sh.getJSONObject("answers");
        if (answers != null) {
            // the id a judgement names (studentAnswerId)
            for (Object a : answers.values()) {
                JSONObject answer = (JSONObject) a;
                answer.putIfAbsent("id", sh.getLongValue("id") * 100 + answer.getLongValue("questionId") % 100);
            }
        }
        return obj("studentHomework", studentHwVo(d, sh),
                "homework", HomeworkRoutes.homeworkVo(d, hw, sh, d.students.get(sh.getIntValue("studentId")), true),
                "defaultComments", arr(obj("scoreRatio", 0.9, "comments", arr("Excellent reading!", "Very clear, well done.")),
                        obj("scoreRatio", 0.6, "comments", arr("Good work, keep practising.")),
                        obj("scoreRatio", 0.0, "comments", arr("Please listen again and read more slowly."))),
                "shareEntranceTypeList", arr(1, 2));
    }

    /** The teacher's StudentHomework: the pupil's copy with the pupil and the judgement. */
    static JSONObject studentHwVo(StubData d, JSONObject sh) {
        JSONObject vo = d.studentHomeworkVo(sh);
        JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
        JSONObject s = d.students.get(sh.getIntValue("studentId"));
        vo.put("homeworkId", hw.getIntValue("id"));
        vo.put("classHomeworkId", hw.getIntValue("id"));
        vo.put("fromType", sh.getIntValue("fromType") == 0 ? 1 : sh.getIntValue("fromType"));
        vo.put("student", s == null ? null : d.studentVo(s));
        vo.put("isRejectable", sh.getIntValue("status") >= 2);
        vo.put("isExercise", sh.getIntValue("fromType") == 2);
        vo.put("lastRemindTime", sh.getLong("lastRemindTime"));
        vo.put("teacherEnableHwShow", sh.getBooleanValue("teacherEnableHwShow"));
        vo.put("totalStudyLength", sh.getLongValue("totalStudyLength"));
        vo.put("iflyGoodThreshold", 2.5);
        vo.put("iflyExcellentThreshold", 4.0);
        return vo;
    }

    private static boolean ownsStudentHw(StubData d, JSONObject t, JSONObject sh) {
        JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
        if (hw == null || sh.getBooleanValue("_deleted")) {
            return false;
        }
        if (hw.getIntValue("teacherId") == t.getIntValue("id")) {
            return true;
        }
        JSONObject s = d.students.get(sh.getIntValue("studentId"));
        if (hw.getIntValue("classId") == 0 && s != null) {
            for (Object c : s.getJSONArray("_classIds")) {
                JSONObject clazz = d.classes.get((Integer) c);
                if (clazz != null && clazz.getIntValue("teacherId") == t.getIntValue("id")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject classHw(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        JSONObject hw = id == null ? null : d.homework.get(id.intValue());
        if (hw == null || hw.getIntValue("teacherId") != t.getIntValue("id")) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This homework does not exist");
        }
        return hw;
    }

    private static JSONObject studentHw(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        JSONObject sh = id == null ? null : d.studentHomeworkById(id);
        if (sh == null || !ownsStudentHw(d, t, sh)) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This homework does not exist");
        }
        return sh;
    }
}
