/*
 * Stand-in for the school backend (see StubServer): the student side's homework endpoints, paths
 * below /api/ as student.manager.NetworkManager builds them: opening a homework (brief, info),
 * submitting it (complete/v2, keeping each answer as the app's Answer shape), sharing, the speech
 * scoring credentials, the homework show and self-made practice. Answers are the data objects of
 * HwInfoResponse, CreditResponse, StudentHwResponse, ShowListResponse, ...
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

final class HomeworkRoutes {

    /** Credits a student earns for a submitted homework, and for sharing it. */
    static final int CREDIT = 5;
    static final int SHARE_CREDIT = 2;

    private HomeworkRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        r.put("student/hw/brief", q -> hwInfo(d, q, false));
        r.put("student/hw/info", q -> hwInfo(d, q, true));
        r.put("student/hw/complete/v2", q -> complete(d, q));
        r.put("student/hw/share/info", q -> {
            JSONObject sh = studentHomework(d, q.student(), q.lng("studentHwId"), null);
            String url = d.server().rootUrl() + "web/hw/" + sh.getLongValue("id");
            String title = d.homework.get(sh.getIntValue("hwId")).getString("title");
            return obj("url", url, "title", title, "desc", title, "credit", SHARE_CREDIT, "creditName", "credits",
                    "timelineLinkUrl", url, "timelineTitle", title, "messageLinkUrl", url, "messageTitle", title,
                    "messageDesc", title, "timelineImgUrl", d.fileUrl("img/cover.png"),
                    "messageImgUrl", d.fileUrl("img/cover.png"));
        });
        // A confirmed share earns its credits once.
        r.put("student/hw/share/confirm", q -> {
            JSONObject s = q.student();
            JSONObject sh = studentHomework(d, s, q.lng("studentHwId"), null);
            if (!sh.getBooleanValue("_shared")) {
                sh.put("_shared", true);
                s.put("credit", s.getIntValue("credit") + SHARE_CREDIT);
            }
            return obj("credit", SHARE_CREDIT, "creditName", "credits");
        });
        r.put("student/hw/exercise/create", q -> createExercise(d, q));
        r.put("student/hw/exercise/list", q -> {
            JSONObject s = q.student();
            int category = q.integer("category", 1);
            List<JSONObject> list = new ArrayList<>();
            for (int i = d.studentHomework.size() - 1; i >= 0; i--) {
                JSONObject sh = d.studentHomework.get(i);
                if (sh.getIntValue("studentId") == s.getIntValue("id") && sh.getIntValue("fromType") == 2
                        && !sh.getBooleanValue("_deleted")
                        && exerciseCategory(d.homework.get(sh.getIntValue("hwId")).getIntValue("type")) == category) {
                    JSONObject vo = d.studentHomeworkVo(sh);
                    vo.put("fromType", 2);
                    vo.put("createTime", sh.getLongValue("createTime"));
                    list.add(vo);
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "homeworkList");
        });
        r.put("student/hw/exercise/delete", q -> {
            JSONObject s = q.student();
            JSONArray ids = q.str("ids") == null ? new JSONArray() : JSON.parseArray(q.str("ids"));
            for (Object id : ids) {
                JSONObject sh = studentHomework(d, s, ((Number) id).longValue(), null);
                if (sh.getIntValue("fromType") != 2) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "Only your own practice can be deleted");
                }
                sh.put("_deleted", true);
            }
            return new JSONObject();
        });
        r.put("student/hw/show/list", q -> {
            q.student();
            int order = q.integer("order", 1);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject sh : d.studentHomework) {
                JSONObject o = d.students.get(sh.getIntValue("studentId"));
                // practice (fromType 2) and event tasks' works (3) are not shown here
                if (sh.getIntValue("status") >= 2 && sh.getIntValue("fromType") < 2 && o != null) {
                    list.add(showBrief(d, sh, o));
                }
            }
            // recommended and newest: latest first; popular: most liked; best: highest score
            String key = order == 3 ? "likeCount" : order == 4 ? "suggestScore" : "_finishTime";
            list.sort((a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key)));
            list.forEach(b -> b.remove("_finishTime"));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 10), "homeworkList");
        });
        r.put("student/qcloud_oral_eval/sts_authority", q -> {
            q.student();
            return obj("secretId", "stub-tai-" + d.newId(), "secretKey", StubData.md5("tai" + d.newId()),
                    "sessionToken", StubData.md5("tai-session" + d.newId()), "durationSeconds", 1800);
        });
    }

    /** The student's copy of a homework: by its id, else by the class homework. */
    static JSONObject studentHomework(StubData d, JSONObject s, Long studentHwId, Long classHwId) throws StubServer.ApiError {
        for (JSONObject sh : d.studentHomework) {
            if (sh.getIntValue("studentId") == s.getIntValue("id") && !sh.getBooleanValue("_deleted")
                    && ((studentHwId != null && studentHwId != 0 && sh.getLongValue("id") == studentHwId)
                    || ((studentHwId == null || studentHwId == 0) && classHwId != null && sh.getLongValue("hwId") == classHwId))) {
                return sh;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This homework no longer exists");
    }

    /** HwInfoResponse: the student's homework and the homework, with its content when asked. */
    static Object hwInfo(StubData d, StubServer.Request q, boolean content) throws StubServer.ApiError {
        JSONObject s = q.student();
        JSONObject sh = studentHomework(d, s, q.lng("studentHwId"), q.lng("classHwId"));
        JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
        JSONObject shVo = d.studentHomeworkVo(sh);
        shVo.put("fullScore", 100);
        shVo.put("suggestScore", sh.getInteger("suggestScore"));
        shVo.put("credit", sh.getIntValue("credit"));
        shVo.put("shareCredit", SHARE_CREDIT);
        JSONArray ranking = new JSONArray();
        for (JSONObject other : d.studentHomework) {
            JSONObject o = d.students.get(other.getIntValue("studentId"));
            if (other.getIntValue("hwId") == hw.getIntValue("id") && other.getIntValue("status") >= 2 && o != null) {
                ranking.add(obj("id", other.getLongValue("id"), "name", o.getString("name"), "alias", o.getString("alias"),
                        "sex", o.getIntValue("sex"), "portraitUrl", o.getString("portraitUrl"), "title", hw.getString("title"),
                        "score", other.getInteger("score"), "suggestScore", other.getInteger("suggestScore"),
                        "isVIP", d.studentVo(o).getBooleanValue("isVIP")));
            }
        }
        ranking.sort((a, b) -> Integer.compare(((JSONObject) b).getIntValue("suggestScore"), ((JSONObject) a).getIntValue("suggestScore")));
        shVo.put("finishedStudentsRanking", ranking);
        return obj("studentHomework", shVo, "homework", homeworkVo(d, hw, sh, s, content),
                "shareEntranceTypeList", arr(1, 2));
    }

    /**
     * The homework as the student app's Homework: its topics copied from the lesson content, each
     * question with the student's submitted answer; scoring a question needs VIP where the book is
     * for members and the student is not one.
     */
    static JSONObject homeworkVo(StubData d, JSONObject hw, JSONObject sh, JSONObject s, boolean content) {
        JSONObject book = d.books.get(hw.getIntValue("bookId"));
        boolean needVip = book != null && book.getBooleanValue("isVIP") && !d.studentVo(s).getBooleanValue("isVIP");
        JSONObject vo = obj("id", hw.getIntValue("id"), "info", hw.getString("title"), "type", hw.getIntValue("type"),
                "mode", hw.getIntValue("mode"), "status", 1, "bookId", hw.getInteger("bookId"),
                "hwDesc", hw.getString("hwDesc"), "coverUrl", hw.getString("coverUrl"),
                "createTime", hw.getLongValue("publishTime"), "creditName", "credits", "canBeAnswered", true,
                "suggestScoreCalcType", 1, "studentScoreShowType", 1, "listenRepeatTimes", 2,
                // scores (0 to 5) map to suggested ones along a straight curve; 2.5 is good, 4 excellent
                "iflyScoreMapX1", 0.33, "iflyScoreMapY1", 0.33, "iflyScoreMapX2", 0.67, "iflyScoreMapY2", 0.67,
                "iflyGoodThreshold", 2.5, "iflyExcellentThreshold", 4.0,
                "hwConfig", obj("play", 1, "translate", 1, "showOther", 1, "evalType", 2,
                        "fallbackEvalTypes", arr(3, 1), "evalFailTimesToShowCheckTool", 2, "listenRepeat", 1));
        if (!content) {
            return vo;
        }
        JSONObject answers = sh.getJSONObject("answers");
        JSONObject answerLists = sh.getJSONObject("answerLists");
        if (hw.containsKey("qbQuestions")) {
            // a question-bank homework: its questions, each with the student's submitted answer
            JSONArray configured = new JSONArray();
            for (Object o : hw.getJSONArray("qbQuestions")) {
                JSONObject question = ((JSONObject) o).clone();
                JSONObject a = answers == null ? null : answers.getJSONObject(question.getString("id"));
                if (a != null) {
                    question.put("studentAnswers", arr(obj("questionId", question.getLongValue("id"),
                            "studentId", s.getIntValue("id"), "status", 1, "score", a.getInteger("suggestScore"),
                            "createTime", a.getLongValue("createTime"), "qbAnswer", a.getJSONObject("qbAnswer"))));
                }
                configured.add(obj("question", question, "config", new JSONObject()));
            }
            vo.put("lessonId", hw.getInteger("lessonId"));
            vo.put("qbQuestionPackage", obj("configuredQuestions", configured));
        }
        JSONArray topics = new JSONArray();
        for (Object id : hw.getJSONArray("topicIds") == null ? new JSONArray() : hw.getJSONArray("topicIds")) {
            JSONObject t = d.topics.get((Integer) id);
            if (t == null) {
                continue;
            }
            JSONObject topic = JSON.parseObject(JSON.toJSONString(t));
            vo.put("lessonId", topic.getInteger("lessonId"));
            for (Object o : topic.getJSONArray("questions")) {
                JSONObject question = (JSONObject) o;
                question.put("evaluationNeedVIP", needVip);
                if (answers != null && answers.containsKey(question.getString("id"))) {
                    question.put("answer", answers.getJSONObject(question.getString("id")).clone());
                }
                if (answerLists != null && answerLists.containsKey(question.getString("id"))) {
                    // every answer the question was given (a micro-lesson's recordings)
                    question.put("answerList", JSON.parseArray(JSON.toJSONString(answerLists.get(question.getString("id")))));
                }
            }
            topics.add(topic);
        }
        vo.put("topics", topics);
        return vo;
    }

    /**
     * "student/hw/complete/v2": the answers of an open homework (JSON list of FinishAnswer), its
     * suggested score and study time; the homework is then finished and earns its credits.
     */
    static Object complete(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject s = q.student();
        JSONObject sh = studentHomework(d, s, q.lng("studentHwId"), null);
        if (sh.getIntValue("status") != 1) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This homework has already been submitted");
        }
        JSONObject answers = new JSONObject(true);
        JSONObject answerLists = new JSONObject(true);
        String raw = q.str("answers");
        Object parsed = raw == null ? null : JSON.parse(raw);
        if (parsed instanceof JSONArray) {
            for (Object o : (JSONArray) parsed) {
                JSONObject fa = (JSONObject) o;
                JSONObject a = answerOf(d, fa);
                if (fa.containsKey("questionBankQuestionId")) {
                    // the backend judges a question-bank answer against the question's solution
                    a.put("questionId", fa.getLong("questionBankQuestionId"));
                    a.put("qbAnswer", fa.getJSONObject("qbAnswer"));
                    a.put("suggestScore", qbScore(d.homework.get(sh.getIntValue("hwId")), fa));
                }
                answers.put(a.getString("questionId"), a);
                ((JSONArray) answerLists.computeIfAbsent(a.getString("questionId"), k -> new JSONArray())).add(a);
            }
        }
        sh.put("answers", answers);
        sh.put("answerLists", answerLists);
        sh.put("status", 2);
        sh.put("isRejected", false);
        sh.put("finishTime", System.currentTimeMillis());
        sh.put("suggestScore", q.lng("suggestScore") == null ? null : q.lng("suggestScore").intValue());
        sh.put("totalStudyLength", q.lng("totalStudyLength"));
        sh.put("credit", CREDIT);
        s.put("credit", s.getIntValue("credit") + CREDIT);
        return obj("credit", CREDIT, "creditName", "credits", "encourageText", "Well done!");
    }

    /** 100 when a question-bank answer matches its question's solution (choices or gaps), else 0. */
    static int qbScore(JSONObject hw, JSONObject fa) {
        for (Object o : hw.getJSONArray("qbQuestions")) {
            JSONObject question = (JSONObject) o;
            if (question.getLongValue("id") == fa.getLongValue("questionBankQuestionId")) {
                JSONObject solution = question.getJSONObject("solution");
                JSONObject answer = fa.getJSONObject("qbAnswer");
                if (solution.containsKey("selectionSolution") && answer.containsKey("selectionAnswer")) {
                    return new java.util.HashSet<>(solution.getJSONObject("selectionSolution").getJSONArray("ids"))
                            .equals(new java.util.HashSet<>(answer.getJSONObject("selectionAnswer").getJSONArray("ids"))) ? 100 : 0;
                }
                if (solution.containsKey("inputStringSolution") && answer.containsKey("inputStringAnswer")) {
                    JSONArray blanks = solution.getJSONObject("inputStringSolution").getJSONArray("blanks");
                    JSONArray given = answer.getJSONObject("inputStringAnswer").getJSONArray("blanks");
                    for (int i = 0; i < blanks.size(); i++) {
                        String str = i < given.size() ? given.getJSONObject(i).getString("string") : null;
                        if (str == null || !blanks.getJSONObject(i).getJSONArray("strings").contains(str.trim())) {
                            return 0;
                        }
                    }
                    return 100;
                }
            }
        }
        return 0;
    }

    /** One submitted answer as the app's Answer: uploaded files become the objects' addresses. */
    static JSONObject answerOf(StubData d, JSONObject fa) {
        JSONObject a = obj("questionId", fa.getInteger("questionId"), "machineScore", fa.getDouble("machineScore"),
                "iflyScore", fa.getDouble("iflyScore"), "suggestScore", fa.getInteger("suggestScore"),
                "isSkipped", fa.getBooleanValue("isSkipped"), "createTime", System.currentTimeMillis(), "status", 1);
        String media = fa.getString("audioName") != null ? fa.getString("audioName") : fa.getString("videoName");
        if (media != null) {
            a.put("mediaUrl", d.fileUrl("cos/" + media));
            a.put("answerMediaData", obj("mediaUrl", d.fileUrl("cos/" + media), "length", fa.getIntValue("length"),
                    "type", fa.getString("audioName") != null ? 1 : 2, "evalType", fa.getIntValue("evalType")));
        }
        String image = fa.getString("imageName") != null ? fa.getString("imageName") : fa.getString("coverName");
        if (image != null) {
            a.put("imageUrl", d.fileUrl("cos/" + image));
        }
        if (fa.getString("wordScoresJson") != null) {
            a.put("wordScores", JSON.parseArray(fa.getString("wordScoresJson")));
        }
        if (fa.containsKey("selectionIds")) {
            a.put("selectionIdList", fa.getJSONArray("selectionIds"));
            a.put("answerSelectionData", obj("selectionIds", fa.getJSONArray("selectionIds")));
        }
        a.put("fillStrs", fa.getJSONArray("fillStrs"));
        a.put("textInputStrs", fa.getJSONArray("textInputStrs"));
        a.put("trueOrFalseSelection", fa.getBoolean("trueOrFalseSelection"));
        return a;
    }

    /** The tab of the practice list a homework type shows on (ExerciseListFragAdapter's types). */
    static int exerciseCategory(int type) {
        return type == 3 || type == 5 ? 2 : type == 6 ? 3 : type == 11 ? 4 : type == 13 || type == 16 || type == 19 ? 5 : 1;
    }

    /**
     * "student/hw/exercise/create": the student's own practice of a book's topics (or question-bank
     * questions): a homework of no class, and the student's open copy of it, whose id is answered.
     */
    static Object createExercise(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject s = q.student();
        JSONArray topicIds = q.str("topicIds") == null ? new JSONArray() : JSON.parseArray(q.str("topicIds"));
        JSONObject book = d.books.get(q.integer("bookId", 0));
        if (book == null) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This book no longer exists");
        }
        String title = book.getString("info");
        for (Object id : topicIds) {
            JSONObject t = d.topics.get(((Number) id).intValue());
            if (t == null) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This lesson no longer exists");
            }
            title = t.getString("foreignTitle");
        }
        int hwId = (int) d.newId();
        d.homework.put(hwId, obj("id", hwId, "classId", 0, "teacherId", 0, "title", title,
                "type", q.integer("hwType", 1), "mode", q.integer("hwMode", 2), "bookId", book.getIntValue("id"),
                "publishTime", System.currentTimeMillis(), "coverUrl", book.getString("coverUrl"),
                "topicIds", topicIds, "qbQuestionIds", q.str("qbQuestionIds") == null ? null : JSON.parseArray(q.str("qbQuestionIds"))));
        long id = (long) hwId * 10000 + s.getIntValue("id");
        d.studentHomework.add(obj("id", id, "hwId", hwId, "studentId", s.getIntValue("id"), "status", 1,
                "fromType", 2, "finishTime", 0L, "createTime", System.currentTimeMillis()));
        return obj("id", id);
    }

    /** A finished homework as the homework show lists it (StudentHomeworkBrief). */
    static JSONObject showBrief(StubData d, JSONObject sh, JSONObject student) {
        JSONObject hw = d.homework.get(sh.getIntValue("hwId"));
        JSONObject org = d.orgs.get(student.getIntValue("_orgId"));
        JSONObject vo = d.studentVo(student);
        return obj("id", sh.getLongValue("id"), "name", student.getString("name"), "alias", student.getString("alias"),
                "sex", student.getIntValue("sex"), "portraitUrl", student.getString("portraitUrl"),
                "coverUrl", hw.getString("coverUrl"), "title", hw.getString("title"), "score", sh.getInteger("score"),
                "suggestScore", sh.getInteger("suggestScore"), "medalType", sh.getInteger("medalType"),
                "orgName", org == null ? null : org.getString("name"), "level", student.getString("level"),
                "likeCount", sh.getIntValue("likeCount"), "isVIP", vo.getBooleanValue("isVIP"),
                "detailPageUrl", d.server().rootUrl() + "web/hw/" + sh.getLongValue("id"),
                "_finishTime", sh.getLongValue("finishTime"));
    }
}
