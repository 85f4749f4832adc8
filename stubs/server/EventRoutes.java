/*
 * Stand-in for the school backend (see StubServer): events and competitions as a student takes part
 * in them. The events are StubData's records (both sides read them); an event's and a step's state
 * follows their times, a student's progress follows the StudentTasks of their work and whether the
 * StudentHomework each one made is finished.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubData.obj;

final class EventRoutes {

    private EventRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        r.put("student/event/list/v2", q -> {
            JSONObject s = q.student();
            return StubData.page(list(d, s, false), q.integer("pageNumber", 1), q.integer("pageSize", 15), "events");
        });
        r.put("student/event/joined/list", q -> {
            JSONObject s = q.student();
            return StubData.page(list(d, s, true), q.integer("pageNumber", 1), q.integer("pageSize", 15), "events");
        });
        // The class home shows the running events the student is invited to.
        r.put("student/event/entrance/v2", q -> {
            JSONObject s = q.student();
            List<JSONObject> running = new ArrayList<>();
            for (JSONObject e : list(d, s, false)) {
                if (e.getIntValue("status") == 4) {
                    running.add(e);
                }
            }
            return StubData.page(running, 1, 20, "events");
        });
        r.put("student/event/detail", q -> {
            JSONObject s = q.student();
            return obj("event", eventVo(d, event(d, s, q.lng("id")), s));
        });
        r.put("student/event/join", q -> {
            JSONObject s = q.student();
            JSONObject e = event(d, s, q.lng("id"));
            if (status(e) != 4) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, status(e) > 4 ? "This event is over" : "This event has not begun");
            }
            if (!joined(e, s)) {
                e.getJSONArray("_joined").add(s.getIntValue("id"));
            }
            return null;
        });
        r.put("student/event/task/detail", q -> {
            JSONObject s = q.student();
            Object[] found = task(d, s, q.lng("id"));
            return obj("task", taskVo(d, (JSONObject) found[2], (JSONObject) found[1], s, true));
        });
        r.put("student/event/step/detail", q -> {
            JSONObject s = q.student();
            Object[] found = step(d, s, q.lng("id"));
            return obj("step", stepVo(d, (JSONObject) found[0], (JSONObject) found[1], s, true));
        });
        r.put("student/event/step/share_picture_url/update", q -> {
            JSONObject s = q.student();
            Object[] found = step(d, s, q.lng("stepId"));
            String name = q.required("name");
            ((JSONObject) found[1]).put("_sharePicture" + s.getIntValue("id"), name.startsWith("http") ? name : d.fileUrl("cos/" + name));
            return obj("step", stepVo(d, (JSONObject) found[0], (JSONObject) found[1], s, true));
        });
        r.put("student/event/step/share_picture/share/notify", q -> {
            step(d, q.student(), q.lng("stepId"));
            return null;
        });
        r.put("student/event/share/info", q -> {
            JSONObject e = event(d, q.student(), q.lng("id"));
            String url = d.server().rootUrl() + "web/student/act_detail.html?eventId=" + e.getIntValue("id");
            return obj("url", url, "title", e.getString("title"), "desc", e.getString("introduction"), "credit", -1,
                    "messageLinkUrl", url, "messageTitle", e.getString("title"), "messageDesc", e.getString("introduction"),
                    "timelineLinkUrl", url, "timelineTitle", e.getString("title"));
        });
        // Works ranked by likes (sortBy 1) or newest first (2); an ended event shows its ranking.
        r.put("student/event/rank", q -> {
            JSONObject s = q.student();
            JSONObject e = event(d, s, q.lng("id"));
            return StubData.page(rank(d, e, q.integer("sortBy", 1)), q.integer("pageNumber", 1), q.integer("pageSize", 15), "studentTaskList");
        });
        r.put("student/event/work/list", q -> {
            JSONObject s = q.student();
            JSONObject e = event(d, s, q.lng("id"));
            List<JSONObject> vos = new ArrayList<>();
            for (JSONObject w : works(d, e, s)) {
                if (finished(d, w)) {
                    vos.add(0, workVo(d, w));
                }
            }
            return obj("totalCount", vos.size(), "studentTaskList", vos);
        });
        r.put("student/event/work/delete/batch", q -> {
            JSONObject s = q.student();
            Object parsed = q.str("ids") == null ? null : JSON.parse(q.str("ids"));
            if (!(parsed instanceof JSONArray) || ((JSONArray) parsed).isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the works to delete");
            }
            for (Object id : (JSONArray) parsed) {
                d.studentTasks.removeIf(w -> w.getIntValue("studentId") == s.getIntValue("id")
                        && String.valueOf(w.getLongValue("id")).equals(String.valueOf(id)));
            }
            return null;
        });
        // The homework of an event task, begun: its StudentHomework and the StudentTask of the work.
        r.put("student/hw/event/create", q -> {
            JSONObject s = q.student();
            Long hwId = q.lng("id");
            JSONObject hw = hwId == null ? null : d.homework.get(hwId.intValue());
            if (hw == null || !hw.containsKey("_eventTaskId")) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such event task");
            }
            Object[] found = task(d, s, hw.getLong("_eventTaskId"));
            JSONObject step = (JSONObject) found[1];
            if (step(step) != 4 && !remedy(d, (JSONObject) found[0], step, s)) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, step(step) == 3 ? "This task has not begun" : "This task is over");
            }
            JSONObject task = (JSONObject) found[2];
            for (JSONObject w : d.studentTasks) {
                if (w.getIntValue("taskId") == task.getIntValue("id") && w.getIntValue("studentId") == s.getIntValue("id")
                        && !finished(d, w)) {
                    return obj("id", w.getLongValue("studentHwId"));
                }
            }
            JSONObject work = d.addWork(s.getIntValue("id"), step, step.getJSONArray("taskList").indexOf(task), hw.getIntValue("id"), 0, 0);
            return obj("id", work.getLongValue("studentHwId"));
        });
    }

    /** The discover tab's card of all the student's events (an entry card: base type 130099). */
    static JSONObject entranceNode(StubData d) {
        JSONObject n = StubData.node(130011, "Events", d.studentLink("/event/list"));
        n.put("fallbackType", 130099);
        return n;
    }

    // ---- rules ----

    /** The event's handed-in works ranked by likes (sortBy 1) or newest first (2), as both sides show them. */
    static List<JSONObject> rank(StubData d, JSONObject e, int sortBy) {
        List<JSONObject> works = new ArrayList<>();
        for (JSONObject w : d.studentTasks) {
            if (w.getIntValue("eventId") == e.getIntValue("id") && finished(d, w)) {
                works.add(w);
            }
        }
        works.sort((a, b) -> sortBy == 2 ? Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime"))
                : Integer.compare(b.getIntValue("likeCount"), a.getIntValue("likeCount")));
        List<JSONObject> vos = new ArrayList<>();
        for (JSONObject w : works) {
            vos.add(workVo(d, w));
        }
        return vos;
    }

    /** An event's state: drafts and terminated events keep theirs, else 3 before its start, 4 running, 5 ended. */
    static int status(JSONObject e) {
        int stored = e.getIntValue("status");
        if (stored < 3 || stored == 6) {
            return stored;
        }
        long now = System.currentTimeMillis();
        return now < e.getLongValue("startTime") ? 3 : now < e.getLongValue("endTime") ? 4 : 5;
    }

    /** A step's state by its times: 3 not open yet, 4 open, 5 over. */
    static int step(JSONObject step) {
        long now = System.currentTimeMillis();
        return now < step.getLongValue("startTime") ? 3 : now < step.getLongValue("endTime") ? 4 : 5;
    }

    static boolean joined(JSONObject e, JSONObject s) {
        return e.getBooleanValue("forceJoin") || e.getJSONArray("_joined").contains(s.getIntValue("id"));
    }

    /** Whether the student takes part: one of their classes (or their organisation) is invited. */
    static boolean invited(JSONObject e, JSONObject s) {
        JSONObject config = e.getJSONObject("participateConfig");
        if (config == null || config.getIntValue("type") == 1) {
            return config == null || config.getJSONArray("orgIds") == null || config.getJSONArray("orgIds").contains(s.getIntValue("_orgId"));
        }
        for (Object c : s.getJSONArray("_classIds")) {
            if (config.getJSONArray("classIds").contains(c)) {
                return true;
            }
        }
        return false;
    }

    static boolean finished(StubData d, JSONObject work) {
        for (JSONObject sh : d.studentHomework) {
            if (sh.getLongValue("id") == work.getLongValue("studentHwId")) {
                return sh.getIntValue("status") >= 2;
            }
        }
        return false;
    }

    static List<JSONObject> works(StubData d, JSONObject e, JSONObject s) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject w : d.studentTasks) {
            if (w.getIntValue("eventId") == e.getIntValue("id") && w.getIntValue("studentId") == s.getIntValue("id")) {
                list.add(w);
            }
        }
        return list;
    }

    /** A finished task of the student in a step (its work), else null. */
    private static JSONObject doneTask(StubData d, JSONObject task, JSONObject s) {
        for (JSONObject w : d.studentTasks) {
            if (w.getIntValue("taskId") == task.getIntValue("id") && w.getIntValue("studentId") == s.getIntValue("id")
                    && finished(d, w)) {
                return w;
            }
        }
        return null;
    }

    /** 3 when every task of the step is done, 2 when some are, 4 when none and the step is over, else 1. */
    static int studentStep(StubData d, JSONObject step, JSONObject s) {
        int done = 0;
        JSONArray tasks = step.getJSONArray("taskList");
        for (Object t : tasks) {
            done += doneTask(d, (JSONObject) t, s) != null ? 1 : 0;
        }
        return done == tasks.size() && done > 0 ? 3 : done > 0 ? 2 : step(step) == 5 ? 4 : 1;
    }

    /** A step done after it was over (a make-up). */
    private static boolean remedied(StubData d, JSONObject step, JSONObject s) {
        for (Object t : step.getJSONArray("taskList")) {
            JSONObject w = doneTask(d, (JSONObject) t, s);
            for (JSONObject sh : d.studentHomework) {
                if (w != null && sh.getLongValue("id") == w.getLongValue("studentHwId")
                        && sh.getLongValue("finishTime") > step.getLongValue("endTime")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A missed step may be made up while the event runs and make-up chances are left. */
    static boolean remedy(StubData d, JSONObject e, JSONObject step, JSONObject s) {
        if (status(e) != 4 || step(step) != 5) {
            return false;
        }
        int used = 0;
        for (Object o : e.getJSONArray("steps")) {
            used += remedied(d, (JSONObject) o, s) ? 1 : 0;
        }
        return used < e.getIntValue("remedyTimes");
    }

    // ---- lookups ----

    private static List<JSONObject> list(StubData d, JSONObject s, boolean joinedOnly) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : d.events) {
            if (status(e) >= 3 && invited(e, s) && (!joinedOnly || joined(e, s))) {
                list.add(eventVo(d, e, s));
            }
        }
        // running first, then the latest
        list.sort((a, b) -> a.getIntValue("status") != b.getIntValue("status") ? Integer.compare(a.getIntValue("status") == 4 ? 0 : 1,
                b.getIntValue("status") == 4 ? 0 : 1) : Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return list;
    }

    static JSONObject event(StubData d, JSONObject s, Long id) throws StubServer.ApiError {
        for (JSONObject e : d.events) {
            if (id != null && e.getLongValue("id") == id && status(e) >= 3 && invited(e, s)) {
                return e;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such event");
    }

    /** {event, step} of a step id. */
    static Object[] step(StubData d, JSONObject s, Long id) throws StubServer.ApiError {
        for (JSONObject e : d.events) {
            for (Object o : e.getJSONArray("steps")) {
                if (id != null && ((JSONObject) o).getLongValue("id") == id && invited(e, s)) {
                    return new Object[]{e, o};
                }
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such step");
    }

    /** {event, step, task} of a task id. */
    static Object[] task(StubData d, JSONObject s, Long id) throws StubServer.ApiError {
        for (JSONObject e : d.events) {
            for (Object o : e.getJSONArray("steps")) {
                for (Object t : ((JSONObject) o).getJSONArray("taskList")) {
                    if (id != null && ((JSONObject) t).getLongValue("id") == id && invited(e, s)) {
                        return new Object[]{e, o, t};
                    }
                }
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such task");
    }

    // ---- the shapes the student's app reads ----

    static JSONObject eventVo(StubData d, JSONObject e, JSONObject s) {
        JSONObject vo = StubData.pub(e);
        int status = status(e);
        vo.put("status", status);
        JSONArray steps = new JSONArray();
        int stepsDone = 0;
        int tasksDone = 0;
        int needFinish = 0;
        int current = 0;
        for (Object o : e.getJSONArray("steps")) {
            JSONObject step = (JSONObject) o;
            JSONObject stepVo = stepVo(d, e, step, s, false);
            steps.add(stepVo);
            stepsDone += stepVo.getIntValue("studentStepStatus") == 3 ? 1 : 0;
            needFinish += step(step) == 4 && stepVo.getIntValue("studentStepStatus") != 3 ? 1 : 0;
            current = step(step) == 4 ? step.getIntValue("idx") : current;
            for (Object t : step.getJSONArray("taskList")) {
                tasksDone += doneTask(d, (JSONObject) t, s) != null ? 1 : 0;
            }
        }
        if (e.getIntValue("ruleType") == 2) {
            tasksDone = 0;
            for (JSONObject w : works(d, e, s)) {
                tasksDone += finished(d, w) ? 1 : 0;
            }
        }
        vo.put("steps", steps);
        vo.put("isStudentJoined", e.getJSONArray("_joined").contains(s.getIntValue("id")));
        vo.put("studentStepFinishedCount", stepsDone);
        vo.put("studentTaskFinishedCount", tasksDone);
        vo.put("needFinishCount", needFinish);
        vo.put("currentStepIndex", current);
        vo.put("unpublishedStepCount", 0);
        if (e.getIntValue("ruleType") == 1 && current > 0) {
            vo.put("runningStepDeepLinkUrl", d.studentLink("/event/step/detail?stepId=" + steps.getJSONObject(current - 1).getLongValue("id")));
        }
        return vo;
    }

    static JSONObject stepVo(StubData d, JSONObject e, JSONObject step, JSONObject s, boolean withHomework) {
        JSONObject vo = StubData.pub(step);
        vo.put("status", step(step));
        vo.put("eventTitle", e.getString("title"));
        vo.put("eventVO", obj("id", e.getIntValue("id"), "title", e.getString("title"), "formConfig", e.get("formConfig")));
        int studentStatus = studentStep(d, step, s);
        vo.put("studentStepStatus", studentStatus);
        vo.put("isFinished", studentStatus == 3);
        vo.put("isRemedied", remedied(d, step, s));
        vo.put("sharePictureUrl", step.getString("_sharePicture" + s.getIntValue("id")));
        JSONArray tasks = new JSONArray();
        int done = 0;
        for (Object t : step.getJSONArray("taskList")) {
            JSONObject taskVo = taskVo(d, (JSONObject) t, step, s, withHomework);
            done += taskVo.getIntValue("studentTaskStatus") == 3 ? 1 : 0;
            tasks.add(taskVo);
        }
        vo.put("taskList", tasks);
        vo.put("taskCount", tasks.size());
        vo.put("finishCount", done);
        return vo;
    }

    static JSONObject taskVo(StubData d, JSONObject task, JSONObject step, JSONObject s, boolean withHomework) {
        JSONObject vo = StubData.pub(task);
        vo.put("status", step(step));
        JSONObject done = doneTask(d, task, s);
        vo.put("studentTaskStatus", done != null ? 3 : step(step) == 5 ? 4 : 1);
        JSONObject config = (JSONObject) task.getJSONObject("finishConfig").clone();
        JSONObject hw = d.homework.get(config.getIntValue("homeworkId"));
        if (withHomework && hw != null) {
            // with its content: the step's screen hands this homework to the homework screens as it is
            config.put("homework", HomeworkRoutes.homeworkVo(d, hw, new JSONObject(), s, true));
        }
        vo.put("finishConfig", config);
        if (done != null) {
            for (JSONObject sh : d.studentHomework) {
                if (sh.getLongValue("id") == done.getLongValue("studentHwId")) {
                    vo.put("relatedWork", obj("type", 1, "studentHomework", d.studentHomeworkVo(sh)));
                }
            }
        }
        return vo;
    }

    static JSONObject workVo(StubData d, JSONObject w) {
        JSONObject vo = StubData.pub(w);
        vo.put("status", finished(d, w) ? 3 : 1);
        for (JSONObject sh : d.studentHomework) {
            if (sh.getLongValue("id") == w.getLongValue("studentHwId")) {
                vo.put("finishTime", sh.getLongValue("finishTime"));
            }
        }
        JSONObject student = d.students.get(w.getIntValue("studentId"));
        if (student != null) {
            vo.put("student", d.studentVo(student));
        }
        return vo;
    }
}
