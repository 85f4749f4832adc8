/*
 * Stand-in for the school backend (see StubServer): events and competitions as a teacher follows
 * and publishes them, on the same records as the student side (StubData's events, EventRoutes'
 * rules): the organisation's events with their steps and tasks, each task's classes and pupils
 * (done when the pupil's homework of the task is handed in), the ranking of a competition's
 * works, closing and deleting, and publishing an event from one of the organisation's templates,
 * whose homework becomes the tasks the invited classes' pupils do.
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

final class TeacherEventRoutes {

    private static final long DAY = 24 * 3600 * 1000L;

    private TeacherEventRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // the organisation's published events, running first, then the latest; a title filters them
        r.put("teacher/event/list/v2", q -> {
            JSONObject t = q.teacher();
            String title = q.str("title");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject e : d.events) {
                if (EventRoutes.status(e) >= 3 && seen(d, t, e)
                        && (title == null || e.getString("title").toLowerCase().contains(title.toLowerCase()))) {
                    list.add(eventVo(d, e));
                }
            }
            list.sort((a, b) -> a.getIntValue("status") != b.getIntValue("status")
                    ? Integer.compare(a.getIntValue("status") == 4 ? 0 : 1, b.getIntValue("status") == 4 ? 0 : 1)
                    : Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "events");
        });
        r.put("teacher/event/detail", q -> obj("event", eventVo(d, event(d, q.teacher(), q.lng("id")))));
        r.put("teacher/event/share/info", q -> {
            JSONObject e = event(d, q.teacher(), q.lng("id"));
            String url = d.server().rootUrl() + "web/student/act_detail.html?eventId=" + e.getIntValue("id");
            return obj("url", url, "title", e.getString("title"), "desc", e.getString("introduction"), "credit", -1,
                    "messageLinkUrl", url, "messageTitle", e.getString("title"), "messageDesc", e.getString("introduction"),
                    "timelineLinkUrl", url, "timelineTitle", e.getString("title"));
        });
        r.put("teacher/event/rank", q -> {
            JSONObject e = event(d, q.teacher(), q.lng("id"));
            return StubData.page(EventRoutes.rank(d, e, q.integer("sortBy", 1)), q.integer("pageNumber", 1),
                    q.integer("pageSize", 15), "studentTaskList");
        });
        // only the teacher who published an event closes (terminates) or deletes it
        r.put("teacher/event/close", q -> {
            JSONObject e = own(d, q.teacher(), q.lng("id"));
            e.put("status", 6);
            return null;
        });
        r.put("teacher/event/delete", q -> {
            JSONObject e = own(d, q.teacher(), q.lng("id"));
            if (EventRoutes.status(e) == 3 || EventRoutes.status(e) == 4) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "A running event can't be deleted; terminate it first");
            }
            d.events.remove(e);
            return null;
        });
        r.put("teacher/event/task/detail", q -> {
            JSONObject[] found = task(d, q.teacher(), q.lng("id"));
            return obj("task", taskVo(d, found[1], found[2]), "deepLinkUrl", null, "studentPoolInfo", null);
        });
        // the invited classes the teacher sees, with how many of their pupils did the task
        r.put("teacher/event/task/class/list", q -> {
            JSONObject t = q.teacher();
            JSONObject[] found = task(d, t, q.lng("id"));
            List<JSONObject> list = new ArrayList<>();
            for (Object id : found[0].getJSONObject("participateConfig").getJSONArray("classIds")) {
                JSONObject c = d.classes.get(((Number) id).intValue());
                if (c != null && c.getIntValue("orgId") == ownerOrg(found[0])) {
                    list.add(classBrief(d, c, found[0], found[2]));
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "classList");
        });
        r.put("teacher/event/task/class/student/list", q -> {
            JSONObject t = q.teacher();
            JSONObject[] found = task(d, t, q.lng("taskId"));
            List<JSONObject> list = new ArrayList<>();
            for (int id : d.studentsOfClass(q.integer("classId", 0))) {
                list.add(studentVo(d, d.students.get(id), found[1], found[2]));
            }
            return obj("totalCount", list.size(), "students", list);
        });
        // an organisation-wide event's pupils, filtered by their homework's state and suggested score
        r.put("teacher/event/task/pool/student/list", q -> {
            JSONObject t = q.teacher();
            JSONObject[] found = task(d, t, q.lng("taskId"));
            Long hwStatus = q.lng("studentHwStatus");
            Boolean scored = q.bool("hasStudentHwSuggestScore");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : d.students.values()) {
                if (!EventRoutes.invited(found[0], s)) {
                    continue;
                }
                JSONObject vo = studentVo(d, s, found[1], found[2]);
                JSONObject sh = vo.getJSONObject("task").getJSONObject("relatedWork") == null ? null
                        : vo.getJSONObject("task").getJSONObject("relatedWork").getJSONObject("studentHomework");
                if ((hwStatus == null || sh != null && sh.getIntValue("status") == hwStatus)
                        && (scored == null || sh != null && scored == (sh.get("suggestScore") != null))) {
                    list.add(vo);
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "students");
        });
        // a reminder reaches each pupil of the class who has not done the task
        r.put("teacher/event/task/class/remind", q -> {
            JSONObject t = q.teacher();
            JSONObject[] found = task(d, t, q.lng("taskId"));
            for (int id : d.studentsOfClass(q.integer("classId", 0))) {
                if (done(d, found[2], id) == null) {
                    d.addMessage(StubData.ROLE_STUDENT, id, "Please finish " + found[2].getString("title") + " of "
                            + found[0].getString("title") + ".", null, null, System.currentTimeMillis());
                }
            }
            return null;
        });

        // ---- publishing from a template ----
        r.put("teacher/event/template/tag/list", q -> {
            q.teacher();
            return obj("tags", arr(obj("id", "1", "name", "Reading"), obj("id", "2", "name", "Speaking")));
        });
        r.put("teacher/event/template/list", q -> {
            q.teacher();
            String title = q.str("title");
            // the chosen tags come as a plain list: tagIds[0], tagIds[1]...
            List<String> tags = new ArrayList<>();
            for (int i = 0; q.str("tagIds[" + i + "]") != null; i++) {
                tags.add(q.str("tagIds[" + i + "]"));
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject tpl : templates(d)) {
                boolean tagged = tags.isEmpty() || tags.contains(tpl.getString("_tag"));
                if (tagged && (title == null || tpl.getString("title").toLowerCase().contains(title.toLowerCase()))) {
                    list.add(StubData.pub(tpl));
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "eventTemplateList");
        });
        r.put("teacher/event/template/detail", q -> {
            q.teacher();
            return obj("eventTemplate", StubData.pub(template(d, q.lng("id"))), "ossBaseUrl", d.fileUrl(""));
        });
        r.put("teacher/event/fast_publish", q -> {
            JSONObject t = q.teacher();
            publish(d, t, q);
            return null;
        });
        r.put("teacher/event/getDefaultSharePictureUrls", q -> {
            q.teacher();
            return obj("defaultSharePictureUrls", arr(d.fileUrl("img/cover.png"), d.fileUrl("img/event-map.png")));
        });

        // ---- a daily event composed step by step: saved as a draft, each day's task, then published ----
        r.put("teacher/event/getUncompleted", q -> {
            JSONObject t = q.teacher();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject e : d.events) {
                if (EventRoutes.status(e) < 3 && e.getIntValue("teacherId") == t.getIntValue("id")
                        && e.getIntValue("ruleType") == q.integer("ruleType", 1)) {
                    list.add(draftVo(d, e));
                }
            }
            return obj("events", list, "totalCount", list.size());
        });
        r.put("teacher/event/create", q -> {
            JSONObject t = q.teacher();
            JSONObject e = d.addEvent(d.newId(), 1, q.required("title"), q.str("introduction"), 0, 0, t.getIntValue("id"), null);
            e.put("status", 1);
            e.put("steps", new JSONArray());
            return obj("event", obj("id", saveDraft(d, e, q).getIntValue("id")));
        });
        r.put("teacher/event/update", q -> {
            JSONObject e = own(d, q.teacher(), q.lng("id"));
            e.put("title", q.required("title"));
            return obj("event", obj("id", saveDraft(d, e, q).getIntValue("id")));
        });
        r.put("teacher/event/detailV2", q -> obj("event", draftVo(d, event(d, q.teacher(), q.lng("id")))));
        r.put("teacher/event/step/detail", q -> {
            JSONObject[] found = step(d, q.teacher(), q.lng("id"));
            return obj("step", stepVo(d, found[1]));
        });
        // a day's task: the chosen topics (and their chosen questions) of a book, done as a homework of no class
        r.put("teacher/event/task/create", q -> {
            JSONObject t = q.teacher();
            JSONObject[] found = step(d, t, q.lng("stepId"));
            draft(found[0]);
            found[1].getJSONArray("taskList").clear();
            JSONObject hwData = JSON.parseObject(q.required("hwData"));
            content(d, t, found[1], hwData.getIntValue("bookId"), hwData.getJSONArray("topicIds"), hwData.getJSONArray("questionIds"));
            return obj("step", stepVo(d, found[1]));
        });
        r.put("teacher/event/task/update", q -> {
            JSONObject t = q.teacher();
            JSONObject[] found = task(d, t, q.lng("taskId"));
            draft(found[0]);
            JSONObject hwData = JSON.parseObject(q.required("hwData"));
            found[1].getJSONArray("taskList").remove(found[2]);
            content(d, t, found[1], hwData.getIntValue("bookId"), hwData.getJSONArray("topicIds"), hwData.getJSONArray("questionIds"));
            return obj("step", stepVo(d, found[1]));
        });
        r.put("teacher/event/step/clearTask", q -> {
            JSONObject[] found = step(d, q.teacher(), q.lng("id"));
            draft(found[0]);
            found[1].getJSONArray("taskList").clear();
            return null;
        });
        // those topics shared out in order, so many (topics or pages) a day, from one day to another
        r.put("teacher/event/task/quickCreate", q -> {
            JSONObject t = q.teacher();
            JSONObject e = own(d, t, q.lng("eventId"));
            draft(e);
            List<JSONObject> topics = topicRange(d, q.integer("fromTopicId", 0), q.integer("toTopicId", 0));
            int from = q.integer("importFromDay", 1);
            int to = q.integer("importToDay", from);
            int per = q.integer("importPerCount", 1);
            JSONArray steps = e.getJSONArray("steps");
            if (from < 1 || to > steps.size() || from > to || per < 1 || (to - from + 1) * per > topics.size()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Too few topics for this rule");
            }
            for (int day = from; day <= to; day++) {
                JSONObject step = steps.getJSONObject(day - 1);
                step.getJSONArray("taskList").clear();
                JSONArray ids = new JSONArray();
                for (JSONObject topic : topics.subList((day - from) * per, (day - from + 1) * per)) {
                    ids.add(topic.getIntValue("id"));
                }
                content(d, t, step, bookOf(d, topics.get(0)), ids, new JSONArray());
            }
            return null;
        });
        // a draft whose every day has its task goes out to the invited classes
        r.put("teacher/event/publish", q -> {
            JSONObject e = own(d, q.teacher(), q.lng("id"));
            draft(e);
            for (Object step : e.getJSONArray("steps")) {
                if (((JSONObject) step).getJSONArray("taskList").isEmpty()) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "Day " + ((JSONObject) step).getIntValue("idx") + " has no content yet");
                }
            }
            e.put("status", 3);
            e.put("publishTime", System.currentTimeMillis());
            return null;
        });
    }

    // ---- the composed event's drafts ----

    /** Keeps what the event form posts and lays out one step a day from its start date and daily times. */
    private static JSONObject saveDraft(StubData d, JSONObject e, StubServer.Request q) throws StubServer.ApiError {
        JSONObject form = JSON.parseObject(q.required("formConfig"));
        JSONObject daily = form.getJSONObject("formDailyStepConfig");
        int days = daily.getIntValue("dayAmount");
        Long start = q.lng("startTime");
        if (start == null || days < 1) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please give the start date and the days");
        }
        JSONObject participate = JSON.parseObject(q.required("participateConfig"));
        e.put("introduction", q.str("introduction"));
        e.put("introductionV2", obj("mediaItemList", arr(obj("type", 1, "text", q.str("introduction")))));
        e.put("formConfig", form);
        e.put("participateConfig", participate);
        e.put("startTime", start);
        e.put("endTime", start + days * DAY);
        e.put("deadlineDayAmount", q.integer("deadlineDayAmount", 0));
        e.put("statDeadline", start + (days + q.integer("deadlineDayAmount", 0)) * DAY);
        e.put("remedyTimes", q.integer("remedyTimes", 0));
        e.put("forceJoin", Boolean.TRUE.equals(q.bool("forceJoin")));
        e.put("questionSwitchType", q.integer("questionSwitchType", 1));
        e.put("teacherEnableHomeworkShow", Boolean.TRUE.equals(q.bool("teacherEnableHomeworkShow")));
        e.put("sharePictureUrls", q.str("sharePictureUrls") == null ? arr() : JSON.parseArray(q.str("sharePictureUrls")));
        int org = q.integer("orgId", 1);
        e.put("ownerOrg", obj("id", org, "name", d.orgs.get(org) == null ? null : d.orgs.get(org).getString("name")));
        JSONArray steps = e.getJSONArray("steps");
        while (steps.size() > days) {
            steps.remove(steps.size() - 1);
        }
        for (int i = 0; i < days; i++) {
            long open = start + i * DAY + daily.getLongValue("stepStartTimeOffsetMillis");
            long close = start + i * DAY + daily.getLongValue("stepEndTimeOffsetMillis");
            JSONObject step;
            if (i < steps.size()) {
                step = steps.getJSONObject(i);
            } else {
                step = d.addStep(e, open, close);
                // an id of its own: a long event's days would meet the next event's
                step.put("id", d.newId());
            }
            step.put("startTime", open);
            step.put("endTime", close);
            for (Object task : step.getJSONArray("taskList")) {
                ((JSONObject) task).put("startTime", open);
                ((JSONObject) task).put("endTime", close);
            }
        }
        return e;
    }

    private static void draft(JSONObject e) throws StubServer.ApiError {
        if (EventRoutes.status(e) >= 3) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This event has been published");
        }
    }

    /** A draft as the event flow reads it: its days with their task counts, and which days have content. */
    private static JSONObject draftVo(StubData d, JSONObject e) {
        JSONObject vo = eventVo(d, e);
        int tasks = 0;
        JSONArray days = new JSONArray();
        for (Object o : vo.getJSONArray("steps")) {
            JSONObject step = (JSONObject) o;
            tasks += step.getIntValue("taskCount");
            if (step.getIntValue("taskCount") > 0) {
                days.add(step.getIntValue("idx"));
            }
        }
        vo.put("taskCount", tasks);
        vo.put("hasContentDays", days);
        return vo;
    }

    /** A step with its tasks, each task's homework with its book and the topics and questions chosen. */
    private static JSONObject stepVo(StubData d, JSONObject step) {
        JSONObject vo = StubData.pub(step);
        vo.put("status", EventRoutes.step(step));
        JSONArray tasks = new JSONArray();
        for (Object o : step.getJSONArray("taskList")) {
            JSONObject task = taskVo(d, step, (JSONObject) o);
            JSONObject homework = task.getJSONObject("finishConfig").getJSONObject("homework");
            JSONObject hw = d.homework.get(task.getJSONObject("finishConfig").getIntValue("homeworkId"));
            JSONObject book = d.books.get(hw.getIntValue("bookId"));
            homework.put("bookName", book == null ? null : book.getString("info"));
            List<Integer> questionIds = hw.getJSONArray("questionIds") == null ? new ArrayList<>()
                    : hw.getJSONArray("questionIds").toJavaList(Integer.class);
            JSONArray topics = new JSONArray();
            for (Object id : hw.getJSONArray("topicIds")) {
                topics.add(PublishRoutes.questionsOnly(d.topics.get(((Number) id).intValue()), questionIds));
            }
            homework.put("topics", topics);
            tasks.add(task);
        }
        vo.put("taskList", tasks);
        vo.put("taskCount", tasks.size());
        return vo;
    }

    /** The day's task of these topics of a book (of these questions, when some are named). */
    private static void content(StubData d, JSONObject t, JSONObject step, int bookId, JSONArray topicIds, JSONArray questionIds)
            throws StubServer.ApiError {
        if (topicIds == null || topicIds.isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the content of the day");
        }
        JSONObject first = d.topics.get(topicIds.getIntValue(0));
        if (first == null || d.books.get(bookId) == null) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such content");
        }
        task(d, t, step, obj("title", "Day " + step.getIntValue("idx") + ": " + first.getString("foreignTitle"),
                "type", StubData.hwTypeOfTopic(first.getIntValue("type")), "mode", 2, "bookId", bookId, "topicIds", topicIds));
        JSONArray tasks = step.getJSONArray("taskList");
        d.homework.get(tasks.getJSONObject(tasks.size() - 1).getJSONObject("finishConfig").getIntValue("homeworkId"))
                .put("questionIds", questionIds == null ? arr() : questionIds);
    }

    /** The topics of a book from one to another, in the book's order. */
    private static List<JSONObject> topicRange(StubData d, int fromId, int toId) throws StubServer.ApiError {
        JSONObject from = d.topics.get(fromId);
        if (from == null || d.topics.get(toId) == null) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such content");
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject lesson : d.lessonsOfBook(bookOf(d, from))) {
            all.addAll(d.topicsOfLesson(lesson.getIntValue("id")));
        }
        int a = all.indexOf(from);
        int b = all.indexOf(d.topics.get(toId));
        if (a < 0 || b < a) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "The last topic comes before the first");
        }
        return all.subList(a, b + 1);
    }

    /** The book of a topic (of its lesson, for the books' lessons). */
    private static int bookOf(StubData d, JSONObject topic) {
        JSONObject lesson = d.bookLessons.get(topic.getIntValue("lessonId"));
        return lesson != null ? lesson.getIntValue("bookId") : topic.getIntValue("bookId");
    }

    /** {event, step} of a step id. */
    private static JSONObject[] step(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        for (JSONObject e : d.events) {
            for (Object step : e.getJSONArray("steps")) {
                if (id != null && ((JSONObject) step).getLongValue("id") == id && seen(d, t, e)) {
                    return new JSONObject[]{e, (JSONObject) step};
                }
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such day");
    }

    // ---- publishing ----

    /** A new event of the template's content for the chosen classes: its steps, and a task of each homework. */
    private static void publish(StubData d, JSONObject t, StubServer.Request q) throws StubServer.ApiError {
        JSONObject tpl = template(d, q.lng("templateId"));
        String title = q.required("title");
        Long start = q.lng("startTime");
        JSONObject participate = q.str("participateConfig") == null ? null : JSON.parseObject(q.str("participateConfig"));
        if (start == null) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the start date");
        }
        if (participate == null || participate.getJSONArray("classIds") == null || participate.getJSONArray("classIds").isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the classes taking part");
        }
        JSONObject form = q.str("formConfig") == null ? tpl.getJSONObject("eventContent").getJSONObject("formConfig")
                : JSON.parseObject(q.str("formConfig"));
        int ruleType = tpl.getIntValue("ruleType");
        JSONObject config = form.getJSONObject(ruleType == 1 ? "formDailyStepConfig" : "formCompetitionConfig");
        int days = Math.max(1, config.getIntValue("dayAmount"));
        JSONObject e = d.addEvent(d.newId(), ruleType, title, q.str("introduction"), start, start + days * DAY,
                t.getIntValue("id"), ruleType == 2 ? config : null);
        e.put("formConfig", form);
        e.put("participateConfig", participate);
        e.put("ownerOrg", obj("id", q.integer("orgId", 1), "name", d.orgs.get(q.integer("orgId", 1)).getString("name")));
        e.put("forceJoin", Boolean.TRUE.equals(q.bool("forceJoin")));
        e.put("remedyTimes", q.integer("remedyTimes", 0));
        e.put("deadlineDayAmount", q.integer("deadlineDayAmount", 1));
        e.put("publishTime", System.currentTimeMillis());
        e.put("templateId", tpl.getLongValue("id"));
        JSONArray hwList = tpl.getJSONObject("taskContent").getJSONArray("hwDataList");
        if (ruleType == 1) {
            long from = config.getLongValue("stepStartTimeOffsetMillis");
            long to = config.containsKey("stepEndTimeOffsetMillis") ? config.getLongValue("stepEndTimeOffsetMillis") : DAY;
            for (int i = 0; i < days; i++) {
                task(d, t, d.addStep(e, start + i * DAY + from, start + i * DAY + to), hwList.getJSONObject(i % hwList.size()));
            }
        } else {
            JSONObject step = d.addStep(e, start, start + days * DAY);
            for (Object hw : hwList) {
                task(d, t, step, (JSONObject) hw);
            }
        }
    }

    /** A task of the step doing a homework of this content (a homework of no class, as the event's tasks are). */
    private static void task(StubData d, JSONObject t, JSONObject step, JSONObject hwData) {
        int hwId = d.newId();
        d.addTask(step, hwId, hwData.getString("title"), hwData.getIntValue("type"), hwData.getIntValue("mode"));
        JSONObject hw = d.homework.get(hwId);
        hw.put("teacherId", t.getIntValue("id"));
        hw.put("bookId", hwData.getIntValue("bookId"));
        hw.put("topicIds", hwData.getJSONArray("topicIds"));
    }

    /** The organisation's templates: a daily reading event and a dubbing competition. */
    private static List<JSONObject> templates(StubData d) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject reading = obj("bookId", 5001, "title", "Listen and repeat", "coverUrl", d.fileUrl("img/cover.png"),
                "type", 1, "mode", 2, "topicIds", arr(8001), "questionIds", arr(), "deepLinkUrl", null);
        list.add(template(d, 601, 1, "Seven days of reading", "Read aloud a short text each day for a week.", "1",
                obj("type", 1, "isSharePictureEnabled", false, "formDailyStepConfig", obj("dayAmount", 7,
                        "stepStartTimeOffsetMillis", 8 * 3600 * 1000L, "stepEndTimeOffsetMillis", 22 * 3600 * 1000L)),
                reading));
        list.add(template(d, 602, 2, "Film dubbing contest", "Dub a short film; the works with the most likes win.", "2",
                obj("type", 2, "isSharePictureEnabled", false, "formCompetitionConfig", obj("stepType", 2, "dayAmount", 7,
                        "taskFinishCount", 1, "rankCount", 10, "rankSortRule", 1)),
                obj("bookId", 5001, "title", "The lion and the mouse", "coverUrl", d.fileUrl("img/cover.png"), "type", 3,
                        "mode", 5, "topicIds", arr(8001), "questionIds", arr(), "deepLinkUrl", null)));
        return list;
    }

    private static JSONObject template(StubData d, int id, int ruleType, String title, String introduction, String tag,
                                       JSONObject form, JSONObject hwData) {
        return obj("id", id, "ruleType", ruleType, "title", title, "coverUrl", d.fileUrl("img/cover.png"), "_tag", tag,
                "eventContent", obj("title", title, "introduction", introduction, "coverUrl", d.fileUrl("img/cover.png"),
                        "formConfig", form, "sharePictureUrls", arr()),
                "taskContent", obj("hwDataList", arr(hwData)));
    }

    private static JSONObject template(StubData d, Long id) throws StubServer.ApiError {
        for (JSONObject tpl : templates(d)) {
            if (id != null && tpl.getLongValue("id") == id) {
                return tpl;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such template");
    }

    // ---- lookups ----

    private static int ownerOrg(JSONObject e) {
        return e.getJSONObject("ownerOrg").getIntValue("id");
    }

    /** A teacher sees the events of their organisations. */
    private static boolean seen(StubData d, JSONObject t, JSONObject e) {
        for (JSONObject org : d.orgsOfTeacher(t.getIntValue("id"))) {
            if (org.getIntValue("id") == ownerOrg(e)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject event(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        JSONObject e = id == null ? null : d.eventById(id.intValue());
        if (e == null || !seen(d, t, e)) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such event");
        }
        return e;
    }

    private static JSONObject own(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        JSONObject e = event(d, t, id);
        if (e.getIntValue("teacherId") != t.getIntValue("id")) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Only the teacher who published this event may change it");
        }
        return e;
    }

    /** {event, step, task} of a task id. */
    private static JSONObject[] task(StubData d, JSONObject t, Long id) throws StubServer.ApiError {
        for (JSONObject e : d.events) {
            for (Object step : e.getJSONArray("steps")) {
                for (Object task : ((JSONObject) step).getJSONArray("taskList")) {
                    if (id != null && ((JSONObject) task).getLongValue("id") == id && seen(d, t, e)) {
                        return new JSONObject[]{e, (JSONObject) step, (JSONObject) task};
                    }
                }
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such task");
    }

    /** The pupil's finished homework of the task, else null. */
    private static JSONObject done(StubData d, JSONObject task, int studentId) {
        for (JSONObject w : d.studentTasks) {
            if (w.getIntValue("taskId") == task.getIntValue("id") && w.getIntValue("studentId") == studentId
                    && EventRoutes.finished(d, w)) {
                return d.studentHomeworkById(w.getLongValue("studentHwId"));
            }
        }
        return null;
    }

    // ---- the shapes the teacher's app reads ----

    static JSONObject eventVo(StubData d, JSONObject e) {
        JSONObject vo = StubData.pub(e);
        vo.put("status", EventRoutes.status(e));
        JSONArray steps = new JSONArray();
        int current = 0;
        for (Object o : e.getJSONArray("steps")) {
            JSONObject step = (JSONObject) o;
            JSONObject stepVo = StubData.pub(step);
            stepVo.put("status", EventRoutes.step(step));
            JSONArray tasks = new JSONArray();
            for (Object task : step.getJSONArray("taskList")) {
                tasks.add(taskVo(d, step, (JSONObject) task));
            }
            stepVo.put("taskList", tasks);
            stepVo.put("taskCount", tasks.size());
            steps.add(stepVo);
            current = EventRoutes.step(step) == 4 ? step.getIntValue("idx") : current;
        }
        vo.put("steps", steps);
        vo.put("currentStepIndex", current);
        JSONArray classes = new JSONArray();
        for (Object id : e.getJSONObject("participateConfig").getJSONArray("classIds")) {
            JSONObject c = d.classes.get(((Number) id).intValue());
            if (c != null) {
                classes.add(obj("id", c.getIntValue("id"), "info", c.getString("info")));
            }
        }
        vo.put("participateClasses", classes);
        return vo;
    }

    private static JSONObject taskVo(StubData d, JSONObject step, JSONObject task) {
        JSONObject vo = StubData.pub(task);
        vo.put("status", EventRoutes.step(step));
        JSONObject config = (JSONObject) task.getJSONObject("finishConfig").clone();
        JSONObject hw = d.homework.get(config.getIntValue("homeworkId"));
        if (hw != null) {
            config.put("homework", obj("id", hw.getIntValue("id"), "info", hw.getString("title"), "type", hw.getIntValue("type"),
                    "mode", hw.getIntValue("mode"), "coverUrl", hw.getString("coverUrl"), "bookId", hw.getIntValue("bookId")));
        }
        vo.put("finishConfig", config);
        return vo;
    }

    private static JSONObject classBrief(StubData d, JSONObject c, JSONObject e, JSONObject task) {
        List<Integer> pupils = d.studentsOfClass(c.getIntValue("id"));
        int finished = 0;
        int scoreSum = 0;
        for (int id : pupils) {
            JSONObject sh = done(d, task, id);
            finished += sh == null ? 0 : 1;
            scoreSum += sh == null ? 0 : sh.getIntValue("score");
        }
        return obj("id", c.getIntValue("id"), "info", c.getString("info"), "eventId", e.getIntValue("id"),
                "taskTotalStudentCount", pupils.size(), "taskFinishedStudentCount", finished,
                "taskAverageScore", finished == 0 ? 0 : scoreSum / (double) finished, "portraitUrl", c.getString("portraitUrl"));
    }

    /** A pupil with their state on the task: done (3) with the homework they handed in, else the step's state. */
    private static JSONObject studentVo(StubData d, JSONObject s, JSONObject step, JSONObject task) {
        JSONObject vo = d.studentVo(s);
        JSONObject taskVo = taskVo(d, step, task);
        JSONObject sh = done(d, task, s.getIntValue("id"));
        taskVo.put("studentTaskStatus", sh != null ? 3 : EventRoutes.step(step) == 5 ? 4 : 1);
        if (sh != null) {
            taskVo.put("relatedWork", obj("type", 1, "studentHomework", JudgeRoutes.studentHwVo(d, sh)));
        }
        vo.put("task", taskVo);
        return vo;
    }
}
