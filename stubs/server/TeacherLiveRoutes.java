/*
 * Stand-in for the school backend (see StubServer): a teacher's live broadcasts, their recordings and
 * history (teacher/liveroom/...), the live chat login and the real-name check before going live
 * (teacher/cert/...), the interactive classes the teacher holds (interact_class_service/teacher/...)
 * with the courseware their boards show (interact_class_service/teacher/repo/...: the school's and the
 * teacher's own folders and files, of the organisations she teaches in), and the classes and students
 * to choose from. A teacher is not certified until a test says so
 * (StubServer.setLiveCertified): the face check itself runs in the Alipay app, which this machine has not.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubData.arr;
import static server.StubData.obj;

final class TeacherLiveRoutes {

    private TeacherLiveRoutes() {
    }

    /** Not certified yet: the app opens the agreement and the real-name check. */
    static final int CODE_NOT_CERTIFIED = 100214;
    /** The face check of this certification has not passed. */
    static final int CODE_CERT_FAILED = 100218;

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // Every broadcast of the school, live ones first, then the latest.
        r.put("teacher/liveroom/more/list", q -> {
            q.teacher();
            List<JSONObject> rooms = new ArrayList<>(d.liverooms.values());
            rooms.sort((a, b) -> a.getIntValue("status") != b.getIntValue("status")
                    ? Integer.compare(a.getIntValue("status"), b.getIntValue("status"))
                    : Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
            return StubData.page(vos(d, rooms), q.integer("pageNumber", 1), q.integer("pageSize", 16), "liverooms");
        });
        r.put("teacher/liveroom/detail", q -> {
            q.teacher();
            return obj("liveroom", TeacherRoutes.liveroomVo(d, room(d, q.lng("id"))));
        });
        // The teacher's own recordings, the latest first.
        r.put("teacher/liveroom/record/list", q -> StubData.page(vos(d, own(d, q.teacher(), true)),
                q.integer("pageNumber", 1), q.integer("pageSize", 15), "liverooms"));
        // The teacher's own broadcasts (the app asks for page 0 first).
        r.put("teacher/liveroom/log/list", q -> {
            List<JSONObject> logs = vos(d, own(d, q.teacher(), false));
            for (JSONObject log : logs) {
                log.put("liveroomId", log.get("id"));
            }
            return StubData.page(logs, q.integer("pageNumber", 1), q.integer("pageSize", 15), "liveroomLogs");
        });
        r.put("teacher/liveroom/log/detail", q -> {
            JSONObject room = TeacherRoutes.ownRoom(d, q);
            JSONObject log = TeacherRoutes.liveroomVo(d, room);
            log.put("liveroomId", room.get("id"));
            JSONArray audience = new JSONArray();
            for (Object classId : classIdsOf(d, room)) {
                JSONObject c = d.classes.get((Integer) classId);
                List<JSONObject> students = audienceOf(d, room, c.getIntValue("id"));
                int active = 0;
                for (JSONObject s : students) {
                    active += s.getBooleanValue("isActive") ? 1 : 0;
                }
                audience.add(obj("id", c.get("id"), "info", c.get("info"), "totalStudentCount", students.size(),
                        "activeStudentCount", active, "totalCount", active, "activeCount", active));
            }
            log.put("audienceClasses", audience);
            return obj("liveroomLog", log, "recordVideo", room.getIntValue("status") == 3 ? TeacherRoutes.liveroomVo(d, room) : null);
        });
        r.put("teacher/liveroom/log/audience/class/student", q -> {
            JSONObject room = room(d, q.lng("liveroomId"));
            if (room.getIntValue("teacherId") != q.teacher().getIntValue("id")) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This live room does not exist");
            }
            List<JSONObject> students = audienceOf(d, room, q.integer("classId", 0));
            int active = 0;
            for (JSONObject s : students) {
                active += s.getBooleanValue("isActive") ? 1 : 0;
            }
            return obj("studentList", students, "totalCount", students.size(), "activeCount", active);
        });
        for (String p : new String[]{"teacher/liveroom/share/info", "teacher/liveroom/record/share/info"}) {
            r.put(p, q -> {
                q.teacher();
                JSONObject room = room(d, q.lng("id"));
                String url = d.server().rootUrl() + "web/liveroom/" + room.getIntValue("id");
                String title = room.getString("title");
                String desc = d.teacherBrief(room.getIntValue("teacherId")).getString("name");
                return obj("url", url, "title", title, "desc", desc, "messageLinkUrl", url, "messageTitle", title,
                        "messageDesc", desc, "timelineLinkUrl", url, "timelineTitle", title);
            });
        }
        // The IM account of the live chat rooms: the teacher's own, signed by the server.
        r.put("teacher/chatroom/login/info", q -> {
            String identifier = "teacher_" + q.teacher().getIntValue("id");
            return obj("sdkAppId", 1400000001L, "accountType", "1", "identifier", identifier,
                    "userSig", StubData.md5("im:" + identifier));
        });

        // ---- a new broadcast, and a recording's details edited ----
        r.put("teacher/liveroom/precreate/info", q -> {
            JSONObject answer = choices(d, q.teacher());
            answer.put("defaultCoverUrls", arr(d.fileUrl("img/cover.png"), d.fileUrl("img/book.png")));
            return answer;
        });
        r.put("teacher/liveroom/record/preupdate/info", q -> {
            JSONObject room = recording(d, q);
            JSONObject answer = choices(d, q.teacher());
            JSONObject vo = TeacherRoutes.liveroomVo(d, room);
            vo.put("recordVideoUpdateTime", room.getLongValue("endTime"));
            answer.put("recordVideo", vo);
            return answer;
        });
        r.put("teacher/liveroom/create", q -> {
            JSONObject t = q.teacher();
            int id = d.newId();
            JSONObject room = obj("id", id, "teacherId", t.get("id"), "status", 1, "startTime", System.currentTimeMillis(),
                    "chatroomId", "live_" + id, "isLocked", false, "_watched", new JSONObject(),
                    "isRecordOpen", "true".equals(q.str("isRecordOpen")),
                    "coverUrl", q.str("coverUrl") == null ? d.fileUrl(q.str("coverName")) : q.str("coverUrl"),
                    "liveFlvUrl", d.server().rootUrl() + "files/live/" + id + ".flv");
            describe(d, q, room);
            d.liverooms.put(id, room);
            return obj("liveroom", TeacherRoutes.liveroomVo(d, room));
        });
        r.put("teacher/liveroom/record/update", q -> {
            describe(d, q, recording(d, q));
            return null;
        });
        // The recording is gone from her list; the broadcast stays in the history.
        r.put("teacher/liveroom/record/delete", q -> {
            recording(d, q).put("isRecordOpen", false);
            return null;
        });
        // Who watches her broadcast, by class.
        r.put("teacher/liveroom/audience/brief", q -> {
            JSONObject room = TeacherRoutes.ownRoom(d, q);
            JSONArray classes = new JSONArray();
            int watchers = room.getJSONObject("_watched").size();
            for (Object classId : classIdsOf(d, room)) {
                JSONObject c = d.classVo(d.classes.get((Integer) classId));
                List<JSONObject> students = audienceOf(d, room, (Integer) classId);
                JSONArray active = new JSONArray();
                for (JSONObject st : students) {
                    if (st.getBooleanValue("isActive")) {
                        active.add(st);
                    }
                }
                watchers -= active.size();
                c.put("studentList", active);
                c.put("totalStudentCount", students.size());
                c.put("activeStudentCount", active.size());
                c.put("activeCount", active.size());
                c.put("totalCount", active.size());
                classes.add(c);
            }
            return obj("classes", classes, "otherAudienceCount", Math.max(0, watchers));
        });

        // ---- interactive classes the teacher holds ----
        String ic = "interact_class_service/teacher/";
        r.put(ic + "classroom/list", q -> {
            JSONObject t = q.teacher();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : d.classrooms.values()) {
                if (c.getIntValue("teacherId") == t.getIntValue("id")) {
                    list.add(CourseLiveRoutes.classroomVo(d, c));
                }
            }
            // in class first, then the coming ones (soonest first), then those that ended (latest first)
            list.sort((a, b) -> {
                int oa = classroomOrder(a), ob = classroomOrder(b);
                return oa != ob ? Integer.compare(oa, ob) : oa == 2
                        ? Long.compare(b.getLongValue("estimateStartTime"), a.getLongValue("estimateStartTime"))
                        : Long.compare(a.getLongValue("estimateStartTime"), b.getLongValue("estimateStartTime"));
            });
            int start = Math.max(0, q.integer("startIndex", 0));
            int size = Math.max(1, q.integer("pageSize", 15));
            JSONArray page = new JSONArray();
            for (int i = start; i < list.size() && i < start + size; i++) {
                page.add(list.get(i));
            }
            return obj("classroomList", page, "totalCount", list.size());
        });
        r.put(ic + "classroom/detail", q -> obj("classroom", CourseLiveRoutes.classroomVo(d, ownClassroom(d, q))));
        // The teacher opens a class that has not started: it is in class from now on.
        r.put(ic + "classroom/open", q -> {
            JSONObject c = ownClassroom(d, q);
            if (c.getIntValue("status") != 1) {
                throw new StubServer.ApiError(CODE_CLASSROOM_OPEN, "This class has already begun");
            }
            c.put("status", 2);
            c.put("startTime", System.currentTimeMillis());
            return null;
        });
        r.put(ic + "classroom/login/info", q -> {
            ownClassroom(d, q);
            String identifier = "interact_teacher_" + q.teacher().getIntValue("id");
            return obj("sdkAppId", 1400000002L, "accountType", "1", "identifier", identifier,
                    "userSig", StubData.md5("im:" + identifier));
        });
        // The class ends; a recorded one has its recording ready.
        r.put(ic + "classroom/close", q -> {
            JSONObject c = ownClassroom(d, q);
            if (c.getIntValue("status") != 5) {
                c.put("status", 5);
                c.put("stopTime", System.currentTimeMillis());
                if (c.getBooleanValue("_enableRecord")) {
                    c.put("recordStatus", 3);
                    c.put("_recordUrl", d.fileUrl("video/classroom-" + c.getIntValue("id") + ".mp4"));
                }
            }
            return null;
        });
        r.put(ic + "classroom/delete", q -> {
            JSONObject c = ownClassroom(d, q);
            if (c.getIntValue("status") == 2 || c.getIntValue("status") == 3) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "A class in progress cannot be deleted");
            }
            d.classrooms.remove(c.getIntValue("id"));
            return null;
        });
        r.put(ic + "classroom/record/video/play/info", q -> {
            JSONObject c = ownClassroom(d, q);
            if (c.getIntValue("recordStatus") != 3) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "The recording of this class is not ready");
            }
            return obj("video", obj("playInfo", obj("url", c.getString("_recordUrl"), "format", "mp4",
                    "duration", c.getLongValue("stopTime") - c.getLongValue("startTime"))));
        });
        r.put(ic + "classroom/default/info", q -> {
            q.teacher();
            return obj("defaultCoverUrls", arr(d.fileUrl("img/cover.png"), d.fileUrl("img/book.png")));
        });
        // A new class for the students chosen from the teacher's classes (classStudentMap: class id to student ids).
        r.put(ic + "classroom/create", q -> {
            JSONObject t = q.teacher();
            String title = q.str("title");
            long start = q.lng("estimateStartTime") == null ? 0 : q.lng("estimateStartTime");
            long stop = q.lng("estimateStopTime") == null ? 0 : q.lng("estimateStopTime");
            JSONObject map = q.str("classStudentMap") == null ? null : JSONObject.parseObject(q.str("classStudentMap"));
            if (title == null || title.trim().isEmpty() || map == null || map.isEmpty() || stop <= start) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please give the title, the time and the students");
            }
            JSONArray classIds = new JSONArray();
            JSONArray studentIds = new JSONArray();
            for (String classId : map.keySet()) {
                classIds.add(Integer.valueOf(classId));
                studentIds.addAll(map.getJSONArray(classId));
            }
            String cover = q.str("coverUrl");
            if (cover == null || cover.isEmpty()) {
                cover = d.fileUrl(q.str("coverName"));
            }
            int id = d.newId();
            d.classrooms.put(id, obj("id", id, "companyId", 1, "title", title.trim(), "type", 1, "teacherId", t.get("id"),
                    "chatRoomId", String.valueOf(id), "status", 1, "recordStatus", 1, "coverUrl", cover,
                    "estimateStartTime", start, "estimateStopTime", stop, "createTime", System.currentTimeMillis(),
                    "maxOnStageCount", 10,
                    "config", obj("videoVisibleLevel", 1, "studentVideoResolutionLevel", 2, "teacherVideoResolutionLevel", 1),
                    "interactStatus", obj("quizStatus", 0, "battleStatus", 0), "_classIds", classIds,
                    "_studentIds", studentIds, "_enableRecord", "true".equals(q.str("enableRecord")), "_members", new JSONObject()));
            return null;
        });

        r.put(ic + "classroom/config/map", q -> {
            q.teacher();
            return CourseLiveRoutes.configMap();
        });
        // Pupils go on stage (currentStatus 2) or off it (1).
        r.put(ic + "classroom/student/stage_status/update", q -> {
            JSONObject c = ownClassroom(d, q);
            int stage = q.integer("currentStatus", 0);
            JSONArray ids = JSONArray.parseArray(q.str("identifierList"));
            if (ids == null || stage != 1 && stage != 2) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Missing parameter: identifierList");
            }
            for (Object id : ids) {
                CourseLiveRoutes.member(c, (String) id).put("currentOnStageStatus", stage);
            }
            return null;
        });
        // The teacher's answer board: a choice question with its options and right answers.
        r.put(ic + "quiz/create", q -> {
            JSONObject c = d.classrooms.get(q.integer("classroomId", 0));
            JSONArray options = JSONArray.parseArray(q.str("options"));
            JSONArray solutions = JSONArray.parseArray(q.str("solutions"));
            if (c == null || c.getIntValue("teacherId") != q.teacher().getIntValue("id") || c.getIntValue("status") != 2) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This class is not in progress");
            }
            if (options == null || solutions == null || solutions.isEmpty() || !options.containsAll(solutions)) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the right answer");
            }
            int id = d.newId();
            d.quizzes.put(id, obj("id", id, "classroomId", c.get("id"), "type", 1, "status", 1, "createTime", System.currentTimeMillis(),
                    "selectionQuestion", obj("options", options, "solutions", solutions), "_answers", new JSONObject()));
            c.put("interactStatus", obj("quizId", id, "quizType", 1, "quizStatus", 1, "battleStatus", 0));
            return obj("id", id);
        });
        // A quiz with every pupil's answer so far.
        r.put(ic + "quiz/detail", q -> {
            JSONObject quiz = ownQuiz(d, q);
            JSONObject vo = StubData.pub(quiz);
            JSONArray answers = new JSONArray();
            JSONObject given = quiz.getJSONObject("_answers");
            for (String identifier : given.keySet()) {
                JSONObject a = obj("classroomQuizId", quiz.get("id"), "imUser", obj("identifier", identifier));
                a.put(quiz.getIntValue("type") == 1 ? "answer" : quiz.getIntValue("type") == 2 ? "textReadAnswer" : "communicationAnswer",
                        obj("solutions", given.get(identifier)));
                answers.add(a);
            }
            vo.put("answers", answers);
            JSONObject rooms = quiz.getJSONObject("_rooms");
            vo.put("communicationRooms", rooms == null ? new JSONArray() : new JSONArray(new ArrayList<>(rooms.values())));
            return obj("quiz", vo);
        });
        r.put(ic + "quiz/finish", q -> {
            JSONObject quiz = ownQuiz(d, q);
            quiz.put("status", 2);
            JSONObject c = d.classrooms.get(quiz.getIntValue("classroomId"));
            if (c.getJSONObject("interactStatus").getLongValue("quizId") == quiz.getLongValue("id")) {
                c.put("interactStatus", obj("quizStatus", 0, "battleStatus", 0));
            }
            return null;
        });

        // ---- courseware for the board: the school's files and her own, in the schools she teaches in ----
        r.put(ic + "repo/auth/org/list", q -> {
            List<JSONObject> orgs = new ArrayList<>();
            for (JSONObject org : d.orgsOfTeacher(q.teacher().getIntValue("id"))) {
                orgs.add(obj("id", org.get("id"), "name", org.get("name")));
            }
            return StubData.page(orgs, q.integer("pageNumber", 1), q.integer("pageSize", 50), "orgList");
        });
        r.put(ic + "repo/org_repo/entrance", q -> obj("repoNodeVO", repoRoot(d, q, null)));
        r.put(ic + "repo/teacher_repo/entrance", q -> obj("repoNodeVO", repoRoot(d, q, q.teacher().getIntValue("id"))));
        // A folder's nodes, folders first; with a title, the files below it whose title holds it.
        r.put(ic + "repo/node/search", q -> {
            JSONObject t = q.teacher();
            JSONObject parent = d.repoNodes.get(q.integer("parentId", 0));
            Long teacherId = q.lng("teacherId");
            if (parent == null || parent.getIntValue("orgId") != q.integer("orgId", 0) || d.orgTeacher(q.integer("orgId", 0), t.getIntValue("id")) == null
                    || teacherId != null && (teacherId != t.getIntValue("id") || !teacherId.equals(parent.getLong("teacherId")))) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This folder does not exist");
            }
            String title = q.str("title");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject node : d.repoNodes.values()) {
                if (title == null ? node.getIntValue("parentId") == parent.getIntValue("id")
                        : node.getIntValue("type") == 1 && isBelow(d, node, parent.getIntValue("id"))
                        && node.getString("title").toLowerCase().contains(title.toLowerCase())) {
                    found.add(StubData.pub(node));
                }
            }
            found.sort((a, b) -> b.getIntValue("type") - a.getIntValue("type"));
            return StubData.page(found, q.integer("pageNumber", 1), q.integer("pageSize", 50), "repoNodeList");
        });

        // ---- the teacher's classes and their students, to choose from ----
        r.put("teacher/class/brief/list", q -> {
            JSONObject t = q.teacher();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : d.classes.values()) {
                if (c.getIntValue("teacherId") == t.getIntValue("id")) {
                    list.add(d.classVo(c));
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "clazzList");
        });
        r.put("teacher/class/student/list", q -> {
            JSONObject t = q.teacher();
            JSONObject c = d.classes.get(q.integer("classId", 0));
            if (c == null || c.getIntValue("teacherId") != t.getIntValue("id")) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This class does not exist");
            }
            List<JSONObject> list = new ArrayList<>();
            for (int id : d.studentsOfClass(c.getIntValue("id"))) {
                list.add(d.studentVo(d.students.get(id)));
            }
            return obj("studentList", list, "totalCount", list.size());
        });

        // ---- the real-name check before a teacher goes live ----
        r.put("teacher/cert/check", q -> {
            if (!q.teacher().getBooleanValue("_certified")) {
                throw new StubServer.ApiError(CODE_NOT_CERTIFIED, "Please read the agreement and verify your real name first");
            }
            return null;
        });
        r.put("teacher/cert/agreement", q -> {
            q.teacher();
            return obj("url", d.server().rootUrl() + "web/live/agreement");
        });
        // A certification begins: its number, and the face check's page in the Alipay app.
        r.put("teacher/cert/init", q -> {
            JSONObject t = q.teacher();
            String bizNo = "ZM" + t.getIntValue("id") + "-" + d.newId();
            t.put("_certBizNo", bizNo);
            return obj("bizNo", bizNo, "url", d.server().rootUrl() + "web/cert/" + bizNo + "?return=" + q.str("scheme"));
        });
        r.put("teacher/cert/confirm", q -> {
            JSONObject t = q.teacher();
            String bizNo = q.str("bizNo");
            if (bizNo == null || !bizNo.equals(t.getString("_certBizNo"))) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This certification does not exist");
            }
            if (!t.getBooleanValue("_certified")) {
                throw new StubServer.ApiError(CODE_CERT_FAILED, "The face check has not passed");
            }
            return null;
        });
    }

    /** The class was opened before (the app then enters it all the same). */
    static final int CODE_CLASSROOM_OPEN = 102305;

    private static int classroomOrder(JSONObject c) {
        int status = c.getIntValue("status");
        return status == 2 || status == 3 ? 0 : status == 1 ? 1 : 2;
    }

    private static JSONObject ownClassroom(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        Long id = q.lng("id");
        JSONObject c = id == null ? null : d.classrooms.get(id.intValue());
        if (c == null || c.getIntValue("teacherId") != t.getIntValue("id")) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This class does not exist");
        }
        return c;
    }

    /** What a broadcast may be given: the school's tags, her organisations and classes, who may watch. */
    private static JSONObject choices(StubData d, JSONObject teacher) {
        Map<Integer, Object> tags = new java.util.TreeMap<>();
        for (JSONObject room : d.liverooms.values()) {
            for (Object tag : room.getJSONArray("tags")) {
                tags.put(((JSONObject) tag).getIntValue("id"), tag);
            }
        }
        JSONArray classes = new JSONArray();
        for (JSONObject c : d.classes.values()) {
            if (c.getIntValue("teacherId") == teacher.getIntValue("id")) {
                classes.add(d.classVo(c));
            }
        }
        JSONArray orgs = new JSONArray();
        for (JSONObject org : d.orgs.values()) {
            orgs.add(obj("id", org.get("id"), "name", org.get("name")));
        }
        return obj("liveroomTags", new JSONArray(new ArrayList<>(tags.values())), "classes", classes, "orgs", orgs,
                "showTypes", arr(8, 12, 16, 20));
    }

    /** A recording of her own. */
    private static JSONObject recording(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject room = TeacherRoutes.ownRoom(d, q);
        if (room.getIntValue("status") != 3 || !room.getBooleanValue("isRecordOpen")) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This recording does not exist");
        }
        return room;
    }

    /** A broadcast's title, tag and who may watch it, as the form gave them. */
    private static void describe(StubData d, StubServer.Request q, JSONObject room) throws StubServer.ApiError {
        String title = q.str("title");
        int showType = q.integer("showType", 0);
        JSONArray tagIds = JSONArray.parseArray(q.str("liveroomTagIds"));
        JSONArray classIds = JSONArray.parseArray(q.str("classIds"));
        JSONArray orgIds = JSONArray.parseArray(q.str("orgIds"));
        if (title == null || title.trim().isEmpty() || tagIds == null || tagIds.isEmpty()
                || showType == 8 && classIds == null || showType == 12 && orgIds == null) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please give the title, the tag and who may watch");
        }
        JSONArray tags = new JSONArray();
        for (Object tag : choices(d, q.teacher()).getJSONArray("liveroomTags")) {
            if (tagIds.contains(((JSONObject) tag).getIntValue("id"))) {
                tags.add(tag);
            }
        }
        room.put("title", title.trim());
        room.put("tags", tags);
        room.put("showType", showType);
        room.put("_classIds", showType == 8 ? classIds : new JSONArray());
        room.put("_orgIds", showType == 12 ? orgIds : new JSONArray());
        room.put("invitationCode", "true".equals(q.str("isInvitationCodeOpen")) ? String.valueOf(100000 + room.getIntValue("id")) : null);
    }

    /** The top folder of a school's courseware (teacherId null) or of a teacher's own there, made when first asked for. */
    private static JSONObject repoRoot(StubData d, StubServer.Request q, Integer teacherId) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        JSONObject org = d.orgs.get(q.integer("id", 0));
        if (org == null || d.orgTeacher(org.getIntValue("id"), t.getIntValue("id")) == null) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This organisation does not exist");
        }
        for (JSONObject node : d.repoNodes.values()) {
            if (node.get("parentId") == null && node.getIntValue("orgId") == org.getIntValue("id")
                    && java.util.Objects.equals(node.getInteger("teacherId"), teacherId)) {
                return StubData.pub(node);
            }
        }
        int id = d.newId();
        d.addRepoNode(id, 0, teacherId, t.getString("name"), 0, 0, 0);
        d.repoNodes.get(id).put("orgId", org.get("id"));
        return StubData.pub(d.repoNodes.get(id));
    }

    private static boolean isBelow(StubData d, JSONObject node, int folderId) {
        for (JSONObject n = node; n != null && n.get("parentId") != null; n = d.repoNodes.get(n.getIntValue("parentId"))) {
            if (n.getIntValue("parentId") == folderId) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ownQuiz(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        Long id = q.lng("id");
        JSONObject quiz = id == null ? null : d.quizzes.get(id.intValue());
        if (quiz == null || d.classrooms.get(quiz.getIntValue("classroomId")).getIntValue("teacherId") != t.getIntValue("id")) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This quiz does not exist");
        }
        return quiz;
    }

    private static JSONObject room(StubData d, Long id) throws StubServer.ApiError {
        JSONObject room = id == null ? null : d.liverooms.get(id.intValue());
        if (room == null) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This live room does not exist");
        }
        return room;
    }

    private static List<JSONObject> vos(StubData d, List<JSONObject> rooms) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject room : rooms) {
            list.add(TeacherRoutes.liveroomVo(d, room));
        }
        return list;
    }

    /** The teacher's broadcasts (only those with their recording when asked), the latest first. */
    private static List<JSONObject> own(StubData d, JSONObject teacher, boolean recorded) {
        List<JSONObject> rooms = new ArrayList<>();
        for (JSONObject room : d.liverooms.values()) {
            if (room.getIntValue("teacherId") == teacher.getIntValue("id")
                    && (!recorded || room.getIntValue("status") == 3 && room.getBooleanValue("isRecordOpen"))) {
                rooms.add(room);
            }
        }
        rooms.sort((a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return rooms;
    }

    /** The classes a broadcast is for: those named, else the classes of its teacher. */
    static JSONArray classIdsOf(StubData d, JSONObject room) {
        JSONArray ids = room.getJSONArray("_classIds");
        if (ids != null && !ids.isEmpty()) {
            return ids;
        }
        JSONArray own = new JSONArray();
        for (JSONObject c : d.classes.values()) {
            if (c.getIntValue("teacherId") == room.getIntValue("teacherId")) {
                own.add(c.getIntValue("id"));
            }
        }
        return own;
    }

    /** The students of a class, each marked active when they opened the broadcast. */
    private static List<JSONObject> audienceOf(StubData d, JSONObject room, int classId) {
        JSONObject watched = room.getJSONObject("_watched");
        List<JSONObject> list = new ArrayList<>();
        for (int id : d.studentsOfClass(classId)) {
            JSONObject s = d.students.get(id);
            list.add(obj("id", id, "name", s.get("name"), "portraitUrl", s.get("portraitUrl"),
                    "isActive", watched != null && watched.containsKey(s.getString("id"))));
        }
        return list;
    }
}
