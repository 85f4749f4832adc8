/*
 * Stand-in for the school backend (see StubServer): the student's course-plan lessons, live
 * broadcasts and interactive classes (courseplan/student/..., student/liveroom/...,
 * interact_class_service/student/...). Answers are the data objects of the app's response classes:
 * CourseplanClassInfoResponse, StudentLessonInfoResponse, ...
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubData.arr;
import static server.StubData.obj;

final class CourseLiveRoutes {

    private CourseLiveRoutes() {
    }

    /** A student's lesson id: the lesson's, then the student's. */
    private static final long STUDENT_LESSON = 10000L;

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // ---- course-plan lessons ----
        r.put("courseplan/student/class/info", q -> {
            JSONObject s = q.student();
            int classId = q.integer("classId", 0);
            JSONObject c = d.classes.get(classId);
            if (c == null || !s.getJSONArray("_classIds").contains(classId)) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This class does not exist");
            }
            List<JSONObject> list = new ArrayList<>();
            String course = null;
            for (JSONObject l : d.lessons) {
                if (l.getIntValue("classId") == classId && l.get("startTime") != null) {   // scheduled ones
                    course = l.getString("course");
                    list.add(obj("id", l.getLongValue("id") * STUDENT_LESSON + s.getIntValue("id"),
                            "lessonId", l.get("id"), "studentId", s.get("id"), "studentName", s.get("name"),
                            "title", l.get("title"), "type", 1, "status", 1, "startTime", l.get("startTime"),
                            "classroomBrief", obj("id", classId, "name", l.get("classroom"), "capacity", 30)));
                }
            }
            JSONObject answer = StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "studentLessonList");
            answer.put("clazz", d.classVo(c));
            answer.put("mainTeacherList", arr(d.teacherBrief(c.getIntValue("teacherId"))));
            answer.put("assistTeacherList", new JSONArray());
            if (course != null) {
                answer.put("course", obj("id", classId, "title", course, "courseStatus", 1));
            }
            answer.put("studentLessonCount", list.size());
            answer.put("classBookUrl", d.studentLink("/class_book?classId=" + classId));
            return answer;
        });
        r.put("courseplan/student/student_lesson/info", q -> {
            JSONObject s = q.student();
            Long id = q.lng("id");
            JSONObject lesson = null;
            for (JSONObject l : d.lessons) {
                if (id != null && id == l.getLongValue("id") * STUDENT_LESSON + s.getIntValue("id")) {
                    lesson = l;
                }
            }
            if (lesson == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This lesson does not exist");
            }
            JSONArray modules = new JSONArray();
            for (Object o : lesson.getJSONArray("modules")) {
                JSONObject m = (JSONObject) o;
                if (!TeacherClassRoutes.published(m)) {   // the teacher has not published it yet
                    continue;
                }
                JSONObject vo = obj("id", m.get("id"), "courseplanLessonModuleId", m.get("id"), "lessonId", lesson.get("id"),
                        "type", m.get("type"), "foreignId", m.get("foreignId"), "title", m.get("title"),
                        "iconUrl", d.fileUrl(m.getIntValue("type") == 1 ? "img/cover.png" : "img/book.png"));
                if (m.getIntValue("type") == 1) {
                    JSONObject sh = studentHomeworkOf(d, s, m.getIntValue("foreignId"));
                    vo.put("status", sh != null && sh.getIntValue("status") >= 2 ? 9 : 2);
                    if (sh != null) {
                        vo.put("deepLinkUrl", d.studentLink("/student_hw/detail?studentHwId=" + sh.getLongValue("id")));
                    }
                } else {
                    vo.put("deepLinkUrl", d.studentLink("/book/detail?id=" + m.getIntValue("foreignId")));
                }
                modules.add(vo);
            }
            return obj("lessonModuleList", modules);
        });

        // ---- live broadcasts and their recordings ----
        r.put("student/liveroom/home", q -> {
            JSONObject s = q.student();
            JSONArray classes = new JSONArray();
            for (Object id : s.getJSONArray("_classIds")) {
                JSONObject c = d.classes.get((Integer) id);
                if (c == null) {
                    continue;
                }
                List<JSONObject> rooms = roomsOfClass(d, c);
                JSONObject vo = d.classVo(c);
                int recorded = 0;
                for (JSONObject room : rooms) {
                    recorded += room.getIntValue("status") == 3 ? 1 : 0;
                }
                vo.put("recordVideoCount", recorded);
                if (!rooms.isEmpty()) {
                    vo.put("liveroom", liveroomVo(d, rooms.get(0), s));
                }
                classes.add(vo);
            }
            List<JSONObject> more = roomsForEveryone(d, s);
            JSONObject answer = StubData.page(more, 1, 16, "moreLiverooms");
            answer.put("moreLiveroomCount", more.size());
            answer.put("classes", classes);
            return answer;
        });
        r.put("student/liveroom/more/list", q -> StubData.page(roomsForEveryone(d, q.student()),
                q.integer("pageNumber", 1), q.integer("pageSize", 16), "liverooms"));
        r.put("student/class/liveroom/list", q -> {
            JSONObject s = q.student();
            int classId = q.integer("classId", 0);
            JSONObject c = d.classes.get(classId);
            if (c == null || !s.getJSONArray("_classIds").contains(classId)) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This class does not exist");
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject room : roomsOfClass(d, c)) {
                list.add(liveroomVo(d, room, s));
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 16), "liverooms");
        });
        // The rooms the student has opened, last watched first.
        r.put("student/liveroom/history/list", q -> {
            JSONObject s = q.student();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject room : d.liverooms.values()) {
                if (watchedBy(room).containsKey(s.getString("id"))) {
                    list.add(liveroomVo(d, room, s));
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("lastWatchTime"), a.getLongValue("lastWatchTime")));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 16), "liverooms");
        });
        // Opening a room counts as watching it; a locked one needs its invitation code (102205).
        r.put("student/liveroom/detail", q -> {
            JSONObject s = q.student();
            JSONObject room = visibleRoom(d, s, q.lng("id"));
            if (room.getBooleanValue("isLocked") && !room.getString("_invitationCode").equalsIgnoreCase(
                    String.valueOf(q.str("invitationCode")).trim())) {
                throw new StubServer.ApiError(CODE_INVITATION_NEEDED, "Please enter the invitation code of this broadcast");
            }
            watchedBy(room).put(s.getString("id"), System.currentTimeMillis());
            return obj("liveroom", liveroomVo(d, room, s));
        });
        r.put("student/liveroom/heartbeat", q -> {
            JSONObject s = q.student();
            watchedBy(visibleRoom(d, s, q.lng("id"))).put(s.getString("id"), System.currentTimeMillis());
            return null;
        });
        for (String p : new String[]{"student/liveroom/share/info", "student/liveroom/record/share/info"}) {
            r.put(p, q -> {
                JSONObject room = visibleRoom(d, q.student(), q.lng("id"));
                String url = d.server().rootUrl() + "web/liveroom/" + room.getIntValue("id");
                String title = room.getString("title");
                String desc = d.teacherBrief(room.getIntValue("teacherId")).getString("name");
                return obj("url", url, "title", title, "desc", desc, "messageLinkUrl", url, "messageTitle", title,
                        "messageDesc", desc, "timelineLinkUrl", url, "timelineTitle", title);
            });
        }
        // The IM account of the live chat rooms: the student's own, signed by the server.
        r.put("student/chatroom/login/info", q -> {
            JSONObject s = q.student();
            String identifier = "student_" + s.getIntValue("id");
            return obj("sdkAppId", 1400000001L, "accountType", "1", "identifier", identifier,
                    "userSig", StubData.md5("im:" + identifier));
        });

        // ---- interactive live classes ----
        String ic = "interact_class_service/student/";
        r.put(ic + "classroom/list", q -> {
            JSONObject s = q.student();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : d.classrooms.values()) {
                if (inClassroom(c, s)) {
                    list.add(classroomVo(d, c));
                }
            }
            // in class first, then the coming ones, then those that ended
            list.sort((a, b) -> Integer.compare(classroomOrder(a), classroomOrder(b)));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "classroomList");
        });
        r.put(ic + "classroom/detail", q -> obj("classroom", classroomVo(d, classroomOf(d, q))));
        r.put(ic + "classroom/join", q -> {
            JSONObject c = classroomOf(d, q);
            if (c.getIntValue("status") >= 4) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This class has ended");
            }
            // the pupil is in class from now on: online, with a period of time in class begun
            JSONObject m = member(c, studentIdentifier(q.student()));
            m.put("status", 2);
            m.getJSONObject("activeTime").getJSONArray("periods").add(obj("startTime", System.currentTimeMillis(), "endTime", 0));
            return null;
        });
        r.put(ic + "classroom/login/info", q -> {
            classroomOf(d, q);
            String identifier = studentIdentifier(q.student());
            return obj("sdkAppId", 1400000002L, "accountType", "1", "identifier", identifier,
                    "userSig", StubData.md5("im:" + identifier));
        });
        r.put(ic + "classroom/config/map", q -> {
            q.student();
            return configMap();
        });
        r.put(ic + "classroom/record/video/play/info", q -> {
            JSONObject c = classroomOf(d, q);
            if (c.getIntValue("recordStatus") != 3) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "The recording of this class is not ready");
            }
            return obj("video", obj("playInfo", obj("url", c.getString("_recordUrl"), "format", "mp4",
                    "duration", c.getLongValue("estimateStopTime") - c.getLongValue("estimateStartTime"))));
        });
        r.put(ic + "quiz/detail", q -> {
            JSONObject s = q.student();
            return obj("quiz", quizVo(d, quizOf(d, s, q.lng("id")), studentIdentifier(s)));
        });
        // The pupil's choice on the answer board.
        r.put(ic + "quiz/submit", q -> {
            JSONObject s = q.student();
            JSONObject quiz = quizOf(d, s, q.lng("id"));
            String answer = q.str("answer");
            if (answer == null || quiz.getIntValue("type") != 1) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Missing parameter: answer");
            }
            quiz.getJSONObject("_answers").put(studentIdentifier(s), JSONArray.parseArray(answer));
            return null;
        });
        // The pupil is ready for the battle the teacher set up in one of the pupil's classes.
        r.put(ic + "battle/prepare", q -> {
            JSONObject s = q.student();
            Long battleId = q.lng("id");
            if (battleId == null) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Missing parameter: id");
            }
            for (JSONObject c : d.classrooms.values()) {
                if (c.getIntValue("status") == 2 && inClassroom(c, s)) {
                    member(c, studentIdentifier(s)).put("readyBattleId", battleId);
                }
            }
            return null;
        });
        // A pupil's line of a dialogue (or a read-aloud sentence): kept as the pupil's answer; a
        // dialogue line said moves the pupil's room on to the next line.
        r.put(ic + "quiz/part/submit", q -> {
            JSONObject s = q.student();
            JSONObject quiz = quizOf(d, s, q.lng("id"));
            String identifier = studentIdentifier(s);
            String json = q.str(quiz.getIntValue("type") == 3 ? "communicationSolution" : "textReadSolution");
            if (json == null) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Missing parameter: solution");
            }
            JSONObject solution = JSONObject.parseObject(json);
            JSONArray solutions = answerOf(quiz, identifier);
            for (int i = solutions.size() - 1; i >= 0; i--) {
                JSONObject old = solutions.getJSONObject(i);
                if (old.getLongValue("questionId") == solution.getLongValue("questionId")
                        && old.getIntValue("roundIdx") == solution.getIntValue("roundIdx")) {
                    solutions.remove(i);
                }
            }
            solutions.add(solution);
            if (quiz.getIntValue("type") == 3) {
                JSONObject room = roomOf(quiz, identifier);
                if (room.getLongValue("curQuestionId") == solution.getLongValue("questionId")) {
                    nextLine(quiz, room);
                }
            }
            return null;
        });
        r.put(ic + "quiz/communication/room/detail", q ->
                obj("classroomQuizCommunicationRoomDetail", ownRoom(d, q.student(), q.lng("id"))[1]));
        // The robot has said its line: the room moves on, unless it already has.
        r.put(ic + "quiz/communication/room/question/next", q -> {
            JSONObject[] quizRoom = ownRoom(d, q.student(), q.lng("id"));
            JSONObject room = quizRoom[1];
            if (room.getLongValue("curQuestionId") == q.lng("curQuestionId") && room.getIntValue("curRound") == q.integer("curRoundIdx", 0)) {
                nextLine(quizRoom[0], room);
            }
            return null;
        });
    }

    // ---- interactive classes: members, rosters, quizzes ----

    static String studentIdentifier(JSONObject student) {
        return "interact_student_" + student.getIntValue("id");
    }

    private static boolean inClassroom(JSONObject c, JSONObject student) {
        for (Object id : c.getJSONArray("_classIds")) {
            if (student.getJSONArray("_classIds").contains(id)) {
                return true;
            }
        }
        return false;
    }

    private static int classroomOrder(JSONObject c) {
        int status = c.getIntValue("status");
        return status == 2 || status == 3 ? 0 : status == 1 ? 1 : 2;
    }

    private static JSONObject classroomOf(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject s = q.student();
        Long id = q.lng("id");
        JSONObject c = id == null ? null : d.classrooms.get(id.intValue());
        if (c == null || !inClassroom(c, s)) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This class does not exist");
        }
        return c;
    }

    /** A member's state as the classroom keeps it; new members are offline, on stage, mic off. */
    static JSONObject member(JSONObject c, String identifier) {
        JSONObject members = c.getJSONObject("_members");
        if (!members.containsKey(identifier)) {
            members.put(identifier, obj("status", 1, "currentOnStageStatus", 2, "currentAudioStatus", 1,
                    "currentVideoStatus", 2, "currentBoardStatus", 1, "currentOnWallStatus", 1,
                    "flowerCount", 0, "respondQuestionCount", 0, "quizCount", 0, "quizCorrectRate", 0,
                    "battleCount", 0, "battleCorrectRate", 0, "activeTime", obj("periods", new JSONArray())));
        }
        return members.getJSONObject(identifier);
    }

    private static JSONObject imUser(JSONObject c, String identifier, JSONObject account, int roleType) {
        JSONObject u = obj("identifier", identifier, "name", account.getString("name"),
                "portraitUrl", account.getString("portraitUrl"), "roleType", roleType, "platform", 2);
        u.putAll(member(c, identifier));
        return u;
    }

    static JSONObject classroomVo(StubData d, JSONObject c) {
        JSONObject vo = StubData.pub(c);
        int teacherId = c.getIntValue("teacherId");
        vo.put("teacher", imUser(c, "interact_teacher_" + teacherId, d.teachers.get(teacherId), 1));
        JSONArray students = new JSONArray();
        for (Object classId : c.getJSONArray("_classIds")) {
            for (int id : d.studentsOfClass((Integer) classId)) {
                // a class made for some students of these classes holds only those
                if (c.containsKey("_studentIds") && !c.getJSONArray("_studentIds").contains(id)) {
                    continue;
                }
                students.add(imUser(c, studentIdentifier(d.students.get(id)), d.students.get(id), 2));
            }
        }
        vo.put("students", students);
        return vo;
    }

    /** The video each side sends at each resolution level, on the wall and off it. */
    static JSONObject configMap() {
        JSONObject levels = obj("1", obj("upWallResolution", encode(114, 15, 900), "downWallResolution", encode(104, 15, 300)),
                "2", obj("upWallResolution", encode(108, 15, 600), "downWallResolution", encode(102, 10, 200)));
        return obj("studentVideoResolutionMap", levels, "teacherVideoResolutionMap", levels.clone());
    }

    private static JSONObject encode(int resolution, int fps, int bitrate) {
        return obj("videoResolution", resolution, "videoFps", fps, "videoBitrate", bitrate);
    }

    private static JSONObject quizOf(StubData d, JSONObject student, Long id) throws StubServer.ApiError {
        JSONObject quiz = id == null ? null : d.quizzes.get(id.intValue());
        if (quiz == null || !inClassroom(d.classrooms.get(quiz.getIntValue("classroomId")), student)) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This quiz does not exist");
        }
        return quiz;
    }

    private static JSONArray answerOf(JSONObject quiz, String identifier) {
        JSONObject answers = quiz.getJSONObject("_answers");
        if (!answers.containsKey(identifier)) {
            answers.put(identifier, new JSONArray());
        }
        return answers.getJSONArray(identifier);
    }

    /** The dialogue room of one pupil: made when first asked for, at the first line. */
    private static JSONObject roomOf(JSONObject quiz, String identifier) {
        JSONObject rooms = quiz.getJSONObject("_rooms");
        if (!rooms.containsKey(identifier)) {
            JSONArray questions = quiz.getJSONObject("communicationRoomQuestion").getJSONArray("questions");
            long now = System.currentTimeMillis();
            rooms.put(identifier, obj("id", quiz.getIntValue("id") * 100 + rooms.size() + 1, "quizId", quiz.get("id"),
                    "type", quiz.get("type"), "users", arr(identifier), "status", 2, "curRound", 0,
                    "curQuestionId", questions.getJSONObject(0).getLongValue("id"), "createTime", now, "updateTime", now));
        }
        return rooms.getJSONObject(identifier);
    }

    private static JSONObject[] ownRoom(StubData d, JSONObject student, Long id) throws StubServer.ApiError {
        String identifier = studentIdentifier(student);
        for (JSONObject quiz : d.quizzes.values()) {
            JSONObject room = quiz.getJSONObject("_rooms").getJSONObject(identifier);
            if (room != null && id != null && room.getLongValue("id") == id) {
                return new JSONObject[]{quiz, room};
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This dialogue room does not exist");
    }

    /** The room's next line, or the end of the dialogue after the last one. */
    private static void nextLine(JSONObject quiz, JSONObject room) {
        JSONArray questions = quiz.getJSONObject("communicationRoomQuestion").getJSONArray("questions");
        for (int i = 0; i < questions.size(); i++) {
            if (questions.getJSONObject(i).getLongValue("id") == room.getLongValue("curQuestionId")) {
                if (i + 1 < questions.size()) {
                    room.put("curQuestionId", questions.getJSONObject(i + 1).getLongValue("id"));
                } else {
                    room.put("status", 3);
                }
                break;
            }
        }
        room.put("updateTime", System.currentTimeMillis());
    }

    private static JSONObject quizVo(StubData d, JSONObject quiz, String identifier) {
        JSONObject vo = StubData.pub(quiz);
        String answerKey = quiz.getIntValue("type") == 3 ? "communicationAnswer" : "textReadAnswer";
        vo.put("selfAnswer", obj("classroomQuizId", quiz.get("id"), answerKey, obj("solutions", answerOf(quiz, identifier))));
        vo.put("partnerAnswers", new JSONArray());
        if (quiz.getIntValue("type") == 3) {
            vo.put("communicationRoom", roomOf(quiz, identifier));
        }
        return vo;
    }

    /** The invitation code of a locked broadcast is missing or wrong. */
    static final int CODE_INVITATION_NEEDED = 102205;

    /** A broadcast for everyone, or for one of the classes (by default the classes of its teacher). */
    private static boolean forClass(StubData d, JSONObject room, int classId) {
        JSONArray classIds = room.getJSONArray("_classIds");
        if (classIds != null) {
            return classIds.contains(classId);
        }
        JSONObject c = d.classes.get(classId);
        return c != null && c.getIntValue("teacherId") == room.getIntValue("teacherId");
    }

    private static boolean visibleTo(StubData d, JSONObject room, JSONObject student) {
        if (room.getIntValue("showType") == 20) {
            return true;
        }
        for (Object id : student.getJSONArray("_classIds")) {
            if (forClass(d, room, (Integer) id)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject visibleRoom(StubData d, JSONObject student, Long id) throws StubServer.ApiError {
        JSONObject room = id == null ? null : d.liverooms.get(id.intValue());
        if (room == null || !visibleTo(d, room, student)) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This broadcast does not exist");
        }
        return room;
    }

    private static JSONObject watchedBy(JSONObject room) {
        if (room.getJSONObject("_watched") == null) {
            room.put("_watched", new JSONObject());
        }
        return room.getJSONObject("_watched");
    }

    /** Live ones first, then the latest. */
    private static List<JSONObject> sorted(List<JSONObject> rooms) {
        rooms.sort((a, b) -> a.getIntValue("status") != b.getIntValue("status")
                ? Integer.compare(a.getIntValue("status"), b.getIntValue("status"))
                : Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return rooms;
    }

    private static List<JSONObject> roomsOfClass(StubData d, JSONObject c) {
        List<JSONObject> rooms = new ArrayList<>();
        for (JSONObject room : d.liverooms.values()) {
            if (room.getIntValue("showType") != 20 && forClass(d, room, c.getIntValue("id"))) {
                rooms.add(room);
            }
        }
        return sorted(rooms);
    }

    private static List<JSONObject> roomsForEveryone(StubData d, JSONObject student) {
        List<JSONObject> rooms = new ArrayList<>();
        for (JSONObject room : d.liverooms.values()) {
            if (room.getIntValue("showType") == 20) {
                rooms.add(room);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject room : sorted(rooms)) {
            list.add(liveroomVo(d, room, student));
        }
        return list;
    }

    static JSONObject liveroomVo(StubData d, JSONObject room, JSONObject student) {
        JSONObject vo = StubData.pub(room);
        vo.remove("teacherId");
        vo.put("teacher", d.teacherBrief(room.getIntValue("teacherId")));
        if (!vo.containsKey("tags")) {
            vo.put("tags", arr(obj("id", 0, "name", "Live")));
        }
        if (!vo.containsKey("chatroomId")) {
            vo.put("chatroomId", "live_" + room.getIntValue("id"));
        }
        JSONObject watched = watchedBy(room);
        vo.put("liveWatchCount", watched.size());
        if (watched.containsKey(student.getString("id"))) {
            vo.put("lastWatchTime", watched.getLongValue(student.getString("id")));
        }
        return vo;
    }

    private static JSONObject studentHomeworkOf(StubData d, JSONObject student, int hwId) {
        for (JSONObject sh : d.studentHomework) {
            if (sh.getIntValue("hwId") == hwId && sh.getIntValue("studentId") == student.getIntValue("id")) {
                return sh;
            }
        }
        return null;
    }
}
