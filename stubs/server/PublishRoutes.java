/*
 * Stand-in for the school backend (see StubServer): the teacher side's publishing endpoints, paths
 * below /api/ as teacher.manager.NetworkManager builds them: the publish hub's entrances, the books
 * a teacher picks homework from (tags, collection, list, detail), homework previews, the classes
 * to publish to, the publish requests of each kind (book, custom, micro-lesson, custom listen-read;
 * question-bank packages are in QuestionBankRoutes) and the collected homework. What is published becomes homework of
 * StubData (one record per class), which the class lists and the student side read.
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

/**
 * Serves teacher-side publishing requests from shared StubData: seed must run first to store
 * images, books, lessons and topics, and register then puts one handler per path into the route
 * map. Handlers keep per-teacher state as underscore keys on the teacher object (hub order,
 * collected books) and delete by setting status -1, which the list and edit helpers then skip.
 * Edits go through editableTopic, editableLesson and editableBook, so only an owned or
 * organisation book's content changes. Publishing builds shared fields in publishFields, checks
 * every class before writing anything, then stores one cloned record per class under a single
 * homeworkId.
 */
final class PublishRoutes {

    /** The hub's entrances: type, name, link (below scheme://openpage), icon colour. */
    private static final Object[][] ENTRANCES = {
            {1, "Click-read", "/hw/publish/select/book?hwEntranceType=1", 0x3cafff},
            {7, "Listen and read", "/hw/publish/select/book?hwEntranceType=7", 0x4caf50},
            {5, "Dubbing", "/hw/publish/select/book?hwEntranceType=5", 0xff9800},
            {8, "Textbook exercises", "/hw/publish/select/book?hwEntranceType=8", 0x9c27b0},
            {2, "Immersion", "/hw/publish/select/book?hwEntranceType=2", 0x009688},
            {21, "Book homework", "/native/hw/publish?publishType=1", 0x3f51b5},
            {22, "Video homework", "/native/hw/publish?publishType=2", 0xe91e63},
            {23, "Picture homework", "/native/hw/publish?publishType=3", 0x795548},
            {24, "Ear training", "/native/hw/publish?publishType=4", 0x607d8b},
            {25, "Micro-lesson", "/native/hw/publish?publishType=5", 0xcddc39},
            {26, "Custom listen-read", "/native/hw/publish?publishType=6", 0x8bc34a},
            {27, "Question-bank exercise", "/native/hw/publish?publishType=7", 0xff5722},
    };
    private static final int ENTRANCE_MORE = 99;
    /** The entrances shown on the hub until a teacher orders them. */
    private static final int[] DEFAULT_ENTRANCES = {1, 7, 5, 8};

    /** The default micro-lesson covers a teacher may pick (teacher/info), by colour. */
    private static final int[] MICRO_LESSON_COVERS = {0xffc107, 0x03a9f4, 0x8bc34a};

    private PublishRoutes() {
    }

    /** The default micro-lesson covers' URLs. */
    static JSONArray microLessonCovers(StubData d) {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < MICRO_LESSON_COVERS.length; i++) {
            urls.add(d.fileUrl("img/microlesson-cover-" + (i + 1) + ".png"));
        }
        return urls;
    }

    /** The books, lessons and topics a teacher publishes from, their tags and pictures. */
    static void seed(StubData d) {
        for (Object[] e : ENTRANCES) {
            image(d, "img/entrance-" + e[0] + ".png", (Integer) e[3]);
        }
        image(d, "img/entrance-" + ENTRANCE_MORE + ".png", 0x9e9e9e);
        for (int i = 0; i < MICRO_LESSON_COVERS.length; i++) {
            image(d, "img/microlesson-cover-" + (i + 1) + ".png", MICRO_LESSON_COVERS[i]);
        }
        book(d, 5101, "Click and Read Starters", 3, 11, 21);
        book(d, 5102, "Listen and Read 1", 1, 11, 22);
        book(d, 5103, "Dubbing Fun", 2, 12, 21);
        book(d, 5104, "Songs for Kids", 4, 11, 22);
        book(d, 5105, "Textbook Practice 1", 7, 11, 21);
        d.addBookLesson(6301, 5101, "Unit 1 My school", false,
                d.topic(6401, 3, "In the classroom", "desk", "chair", "board"),
                d.topic(6402, 3, "In the playground", "ball", "swing"));
        d.addBookLesson(6302, 5102, "Unit 1 My family", false,
                d.topic(6403, 1, "This is my mum", "This is my mum.", "She is a teacher."),
                d.topic(6404, 1, "This is my dad", "This is my dad.", "He likes football."));
        d.addBookLesson(6303, 5102, "Unit 2 Pets", false,
                d.topic(6405, 1, "My cat", "I have a cat.", "It is white."));
        d.addBookLesson(6304, 5103, "Cartoon 1 Hello", false,
                d.topic(6406, 2, "Say hello", "Hello, I'm Sam.", "Hi Sam!"));
        d.addBookLesson(6305, 5104, "Action songs", false,
                d.topic(6407, 5, "Head and shoulders", "Head and shoulders", "Knees and toes"));
        // a mixed book's lesson: pages to listen and read, and a page to click and read
        d.addBookLesson(6306, 5105, "Unit 1 At the zoo", false,
                d.topic(6408, 1, "I like pandas", "I like pandas.", "They are black and white."),
                d.topic(6409, 1, "The monkey", "Look at the monkey.", "It is funny."),
                d.topic(6410, 3, "Zoo words", "lion", "monkey", "panda"));
        d.homework.get(7001).put("_collected", true);
        // Wang Fang's custom listen-read album
        d.books.put(5190, obj("id", 5190, "info", "Materials", "coverUrl", d.fileUrl("img/book.png"), "status", 1,
                "type", 1, "createTime", 1700000000000L, "editable", true, "_material", true, "_ownerTeacherId", 2001));
        d.addBookLesson(6390, 5190, "Animal stories", false, d.topic(6490, 1, "The lion", "The lion is big.", "It can run fast."));
        QuestionBankRoutes.seed(d);
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // ---- the publish hub ----
        r.put("teacher/hw/publish/entrance/v5", q -> {
            JSONObject t = q.teacher();
            List<Integer> shown = shownEntrances(t);
            JSONArray home = new JSONArray();
            for (int type : shown) {
                home.add(entrance(d, type));
            }
            home.add(obj("type", ENTRANCE_MORE, "name", "More", "iconUrl", d.fileUrl("img/entrance-" + ENTRANCE_MORE + ".png")));
            JSONArray more = new JSONArray();
            for (Object[] e : ENTRANCES) {
                if (!shown.contains((Integer) e[0])) {
                    more.add(entrance(d, (Integer) e[0]));
                }
            }
            return obj("entranceGroups", arr(obj("type", 4, "name", "Homework", "entrances", home),
                    obj("type", 5, "name", "More", "entrances", more)));
        });
        r.put("teacher/hw/publish/entrance/update", q -> {
            JSONObject t = q.teacher();
            JSONArray order = new JSONArray();
            for (int type : ints(q, "typeList")) {
                if (entranceOf(type) == null) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "Unknown entrance: " + type);
                }
                order.add(type);
            }
            t.put("_entrances", order);
            return null;
        });
        r.put("teacher/hw/publish/config", q -> {
            q.teacher();
            return obj("isClickReadV2Enabled", false);
        });
        // The classes of the teacher's organisations a homework can go to.
        r.put("teacher/hw/publish/class/list", q -> {
            JSONObject t = q.teacher();
            JSONArray list = new JSONArray();
            for (JSONObject org : d.orgsOfTeacher(t.getIntValue("id"))) {
                for (JSONObject c : TeacherRoutes.classesSeen(d, t, org.getIntValue("id"))) {
                    list.add(d.classVo(c));
                }
            }
            return obj("classes", list);
        });

        // ---- the books to publish from ----
        r.put("teacher/search/book/tag/v2", q -> {
            q.teacher();
            JSONArray tags = new JSONArray();
            for (Object[] group : TAGS) {
                JSONArray subs = new JSONArray();
                for (int i = 3; i < group.length; i += 2) {
                    subs.add(obj("id", group[i], "name", group[i + 1], "category", group[2]));
                }
                tags.add(obj("id", group[0], "name", group[1], "category", group[2], "subTags", subs));
            }
            return obj("tags", tags);
        });
        r.put("teacher/book/list/v3", q -> {
            JSONObject t = q.teacher();
            List<Integer> types = ints(q, "types");
            List<Integer> tagIds = ints(q, "tagIds");
            String keyword = q.str("keyword");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject b : d.books.values()) {
                if (b.getIntValue("status") != 1 || b.containsKey("_ownerTeacherId")
                        || (!types.isEmpty() && !types.contains(b.getIntValue("type")))
                        || (keyword != null && !b.getString("info").toLowerCase().contains(keyword.toLowerCase()))) {
                    continue;
                }
                boolean tagged = true;
                for (int tag : tagIds) {
                    tagged &= b.getJSONArray("_tagIds") != null && b.getJSONArray("_tagIds").contains(tag);
                }
                if (tagged) {
                    list.add(bookVo(d, b, t));
                }
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "books");
        });
        r.put("teacher/book/collection/list", q -> {
            JSONObject t = q.teacher();
            List<Integer> types = ints(q, "types");
            List<JSONObject> list = new ArrayList<>();
            for (Object id : collection(t)) {
                JSONObject b = d.books.get(((Number) id).intValue());
                if (b != null && (types.isEmpty() || types.contains(b.getIntValue("type")))) {
                    list.add(bookVo(d, b, t));
                }
            }
            JSONObject page = StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 15), "books");
            page.put("bookShowType", 2);
            return page;
        });
        r.put("teacher/book/collection/create", q -> {
            JSONArray ids = collection(q.teacher());
            int id = ownBook(d, q, null).getIntValue("id");
            if (!ids.contains(id)) {
                ids.add(0, id);
            }
            return null;
        });
        r.put("teacher/book/collection/delete", q -> {
            collection(q.teacher()).remove((Object) ownBook(d, q, null).getIntValue("id"));
            return null;
        });
        // A book with its lessons and their topics (questions left out).
        r.put("teacher/book/info", q -> {
            JSONObject t = q.teacher();
            JSONObject b = ownBook(d, q, null);
            JSONObject vo = bookVo(d, b, t);
            JSONArray lessons = new JSONArray();
            for (JSONObject l : lessonsOfBook(d, b.getIntValue("id"))) {
                JSONObject lv = StubData.pub(l);
                JSONArray topics = new JSONArray();
                for (JSONObject topic : topicsOfLesson(d, l.getIntValue("id"))) {
                    JSONObject tv = StubData.pub(topic);
                    tv.remove("questions");
                    topics.add(tv);
                }
                lv.put("topics", topics);
                lessons.add(lv);
            }
            vo.put("lessons", lessons);
            return obj("book", vo);
        });
        // The homework the chosen topics (or lessons, or questions) make, as students will get it.
        r.put("teacher/hw/preview", q -> {
            q.teacher();
            if (q.integer("type", 1) == 16) {
                return QuestionBankRoutes.preview(d, q);
            }
            List<Integer> topicIds = ints(q, "topicIds");
            List<Integer> lessonIds = ints(q, "lessonIds");
            List<Integer> questionIds = ints(q, "questionIds");
            JSONArray topics = new JSONArray();
            for (JSONObject topic : d.topics.values()) {
                if (topic.getIntValue("status") == 1 && (topicIds.contains(topic.getIntValue("id"))
                        || lessonIds.contains(topic.getIntValue("lessonId")))) {
                    topics.add(questionsOnly(topic, questionIds));
                }
            }
            if (topics.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the content of the homework");
            }
            return obj("homework", homeworkVo(d, q.str("title"), q.integer("type", 1), q.integer("mode", 2), topics));
        });

        // Questions of a book shown as homework (a web page's link): a lesson's, or those asked for.
        r.put("teacher/question/preview", q -> {
            q.teacher();
            Long lessonId = q.lng("lessonId");
            List<Integer> questionIds = ints(q, "questionIds");
            JSONArray topics = new JSONArray();
            int type = 1;
            for (JSONObject topic : d.topics.values()) {
                JSONObject t = questionsOnly(topic, questionIds);
                if (topic.getIntValue("status") == 1 && (lessonId == null || topic.getIntValue("lessonId") == lessonId)
                        && (lessonId != null || !questionIds.isEmpty()) && !t.getJSONArray("questions").isEmpty()) {
                    topics.add(t);
                    // click-read pages and songs are homework of their own kinds
                    type = topic.getIntValue("type") == 3 ? 6 : topic.getIntValue("type") == 5 ? 7 : type;
                }
            }
            return obj("homework", topics.isEmpty() ? null : homeworkVo(d, "", type, 2, topics));
        });

        // ---- custom listen-read albums: the lessons of a material book, their topics ----
        r.put("teacher/book/material_bank", q -> {
            JSONObject t = q.teacher();
            JSONObject b = materialBook(d, t, q.str("orgId"));
            JSONObject vo = bookVo(d, b, t);
            JSONArray albums = new JSONArray();
            for (JSONObject l : lessonsOfBook(d, b.getIntValue("id"))) {
                JSONObject lv = StubData.pub(l);
                JSONArray topics = new JSONArray();
                for (JSONObject topic : topicsOfLesson(d, l.getIntValue("id"))) {
                    topics.add(obj("id", topic.getIntValue("id"), "foreignTitle", topic.getString("foreignTitle")));
                }
                lv.put("topics", topics);
                albums.add(lv);
            }
            vo.put("lessons", albums);
            return obj("book", vo);
        });
        r.put("teacher/book/lesson/create", q -> {
            JSONObject b = editableBook(d, q, q.lng("bookId"));
            int id = d.newId();
            d.addBookLesson(id, b.getIntValue("id"), name(q, "info"), false);
            d.bookLessons.get(id).put("editable", true);
            return obj("id", id);
        });
        r.put("teacher/book/lesson/update", q -> {
            editableLesson(d, q, q.lng("id")).put("info", name(q, "info"));
            return null;
        });
        r.put("teacher/book/lesson/delete", q -> {
            JSONObject l = editableLesson(d, q, q.lng("id"));
            if (Boolean.FALSE.equals(l.getBoolean("editable"))) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This album can't be deleted");
            }
            l.put("status", -1);
            return null;
        });
        r.put("teacher/book/lesson/topic/list", q -> {
            JSONObject l = editableLesson(d, q, q.lng("id"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject topic : topicsOfLesson(d, l.getIntValue("id"))) {
                JSONObject tv = StubData.pub(topic);
                tv.remove("questions");
                list.add(0, tv);
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 16), "topicList");
        });
        r.put("teacher/book/lesson/topic/detail", q -> obj("topic", StubData.pub(editableTopic(d, q, q.lng("id")))));
        r.put("teacher/book/lesson/topic/delete/batch", q -> {
            List<JSONObject> chosen = new ArrayList<>();
            for (int id : ints(q, "ids")) {
                chosen.add(editableTopic(d, q, (long) id));
            }
            for (JSONObject topic : chosen) {
                topic.put("status", -1);
            }
            return null;
        });
        r.put("teacher/book/lesson/topic/create/batch", q -> {
            JSONArray posted = JSON.parseArray(q.str("topicList") == null ? "[]" : q.str("topicList"));
            for (Object o : posted) {
                JSONObject p = (JSONObject) o;
                editableLesson(d, q, p.getLong("lessonId"));
                checkTopic(p);
            }
            for (Object o : posted) {
                saveTopic(d, (JSONObject) o, null);
            }
            return null;
        });
        // The topic's title, picture and sentences: posted ones are added, changed or (isDeleted)
        // taken out.
        r.put("teacher/book/lesson/topic/update", q -> {
            JSONObject old = editableTopic(d, q, q.lng("id"));
            JSONArray questions = new JSONArray();
            questions.addAll(old.getJSONArray("questions"));
            for (Object o : JSON.parseArray(q.str("questionList") == null ? "[]" : q.str("questionList"))) {
                JSONObject p = (JSONObject) o;
                JSONObject kept = null;
                for (Object e : questions) {
                    if (p.getInteger("id") != null && ((JSONObject) e).getIntValue("id") == p.getIntValue("id")) {
                        kept = (JSONObject) e;
                    }
                }
                if (p.getBooleanValue("isDeleted")) {
                    questions.remove(kept);
                } else if (kept != null) {
                    kept.put("foreignText", p.getString("foreignText"));
                    kept.put("evalText", p.getString("foreignText"));
                    kept.put("nativeText", p.getString("nativeText"));
                    if (p.getString("audioName") != null) {
                        kept.put("audioUrl", cosUrl(d, p.getString("audioName")));
                    }
                } else {
                    questions.add(obj("id", d.newId(), "topicId", old.getIntValue("id"), "type", 1, "answerType", 1,
                            "foreignText", p.getString("foreignText"), "evalText", p.getString("foreignText"),
                            "nativeText", p.getString("nativeText"), "status", 1, "audioUrl", cosUrl(d, p.getString("audioName"))));
                }
            }
            String title = q.str("foreignTitle");
            checkTopic(obj("foreignTitle", title, "questionList", questions));
            old.put("foreignTitle", title.trim());
            if (q.str("imgName") != null) {
                old.put("imgUrl", cosUrl(d, q.str("imgName")));
            }
            for (int i = 0; i < questions.size(); i++) {
                questions.getJSONObject(i).put("idx", i + 1);
            }
            old.put("questions", questions);
            old.put("questionCount", questions.size());
            return obj("topic", StubData.pub(old));
        });

        // ---- publishing: one homework record per chosen class ----
        // Book homework: the chosen topics of a book (type/mode as the preview gave them).
        r.put("teacher/hw/publish/v2", q -> {
            JSONObject fields = publishFields(d, q, q.integer("type", 0), q.integer("mode", 0));
            Long bookId = q.lng("bookId");
            JSONObject book = bookId == null ? null : d.books.get(bookId.intValue());
            List<Integer> topicIds = ints(q, "topicIds");
            if (book == null || topicIds.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the content of the homework");
            }
            for (int id : topicIds) {
                if (!d.topics.containsKey(id)) {
                    throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such content: " + id);
                }
            }
            fields.put("bookId", bookId.intValue());
            fields.put("coverUrl", book.getString("coverUrl"));
            fields.put("topicIds", new JSONArray(new ArrayList<Object>(topicIds)));
            return publish(d, q, fields);
        });
        // Video (type 5) or picture (type 3) homework: the pictures, and the video as mediaName.
        r.put("teacher/hw/custom/publish/v2", q -> {
            int type = q.integer("hwType", 0);
            JSONObject fields = publishFields(d, q, type, q.integer("hwMode", 0));
            JSONArray pictures = JSON.parseArray(q.str("coverImgNames") == null ? "[]" : q.str("coverImgNames"));
            String video = q.str("mediaName");
            if (pictures.isEmpty() && video == null) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please add a picture or a video");
            }
            JSONObject topic = obj("id", d.newId(), "type", type == 5 ? 2 : 1, "foreignTitle", fields.getString("title"),
                    "status", 1, "questionCount", 1, "mediaType", video == null ? 0 : 2, "questions", new JSONArray());
            if (!pictures.isEmpty()) {
                topic.put("imgUrl", cosUrl(d, pictures.getString(0)));
                fields.put("coverUrl", topic.getString("imgUrl"));
            }
            if (video != null) {
                topic.put("mediaUrl", cosUrl(d, video));
            }
            topic.getJSONArray("questions").add(StubData.scored(obj("id", d.newId(), "topicId", topic.get("id"), "idx", 1, "type", 1,
                    "answerType", type == 5 ? 2 : 1, "foreignText", fields.getString("title"),
                    "evalText", fields.getString("title"), "status", 1)));
            d.topics.put(topic.getIntValue("id"), topic);
            fields.put("topicIds", arr(topic.getIntValue("id")));
            return publish(d, q, fields);
        });
        // Micro-lesson (type 19): text, picture, audio and video parts in order, a cover.
        r.put("teacher/hw/micro_lesson/publish", q -> {
            JSONObject fields = publishFields(d, q, q.integer("hwType", 19), q.integer("hwMode", 0));
            String raw = q.str("topicContents");
            JSONArray contents = raw == null ? new JSONArray() : JSON.parseObject(raw).getJSONArray("contents");
            if (contents == null || contents.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please add the micro-lesson's content");
            }
            for (Object o : contents) {
                JSONObject c = (JSONObject) o;
                for (String key : new String[]{"imageUrl", "audioUrl", "videoUrl"}) {
                    if (c.getString(key) != null) {
                        c.put(key, cosUrl(d, c.getString(key)));
                    }
                }
            }
            JSONArray names = JSON.parseArray(q.str("coverImgNames") == null ? "[]" : q.str("coverImgNames"));
            JSONArray urls = JSON.parseArray(q.str("coverImgUrls") == null ? "[]" : q.str("coverImgUrls"));
            fields.put("coverUrl", !names.isEmpty() ? cosUrl(d, names.getString(0)) : urls.isEmpty() ? null : urls.getString(0));
            fields.put("answerType", q.integer("answerType", 1));
            fields.put("isMicroLesson", true);
            int topicId = d.newId();
            // one question carrying the answer type, as the seeded micro-lessons (StubData 8011, 8013) have
            String title = fields.getString("title");
            JSONArray questions = arr(StubData.scored(obj("id", d.newId(), "topicId", topicId, "idx", 1, "type", 1,
                    "answerType", fields.getIntValue("answerType"), "foreignText", title, "evalText", title, "status", 1)));
            d.topics.put(topicId, obj("id", topicId, "type", 14, "foreignTitle", title, "mediaType", 1,
                    "status", 1, "questionCount", 1, "topicContents", obj("contents", contents), "questions", questions));
            fields.put("topicIds", arr(topicId));
            return publish(d, q, fields);
        });
        // Custom listen-read: the album lesson's new topics, each line with its recording.
        r.put("teacher/hw/custom_read/publish", q -> {
            JSONObject req = JSON.parseObject(q.str("hwPublishRequest") == null ? "{}" : q.str("hwPublishRequest"));
            StubServer.Request inner = subRequest(q, req);
            JSONObject fields = publishFields(d, inner, req.getIntValue("type"), req.getIntValue("mode"));
            JSONArray topicIds = new JSONArray();
            for (Object o : JSON.parseArray(q.str("topicList") == null ? "[]" : q.str("topicList"))) {
                topicIds.add(saveTopic(d, (JSONObject) o, null).getIntValue("id"));
            }
            if (topicIds.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please add the content of the homework");
            }
            fields.put("bookId", req.getIntValue("bookId"));
            fields.put("topicIds", topicIds);
            return publish(d, inner, fields);
        });
        // ---- collected homework ----
        r.put("teacher/class/hw/collect", q -> {
            JSONObject t = q.teacher();
            if ("POST".equals(q.method)) {
                Long id = q.lng("classHwId");
                JSONObject hw = id == null ? null : d.homework.get(id.intValue());
                if (hw == null || hw.getIntValue("teacherId") != t.getIntValue("id")) {
                    throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This homework does not exist");
                }
                hw.put("_collected", Boolean.TRUE.equals(q.bool("isCollect")));
                return null;
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject hw : d.homework.values()) {
                if (hw.getBooleanValue("_collected") && hw.getIntValue("teacherId") == t.getIntValue("id")) {
                    list.add(0, classHomeworkVo(d, hw));
                }
            }
            int start = Math.max(0, q.integer("startIndex", 0));
            JSONArray page = new JSONArray();
            for (int i = start; i < list.size() && i < start + q.integer("pageSize", 15); i++) {
                page.add(list.get(i));
            }
            return obj("classHwList", page, "totalCount", list.size());
        });
    }

    // ---- books ----

    /** The tag groups books are filtered by: id, name, category, then each sub-tag's id and name. */
    private static final Object[][] TAGS = {
            {1, "Level", 1, 11, "Starters", 12, "Movers"},
            {2, "Publisher", 2, 21, "Sunshine Press", 22, "Open Books"},
    };

    /** A book as the teacher's lists show it: its lesson count, tags and whether it is collected. */
    static JSONObject bookVo(StubData d, JSONObject b, JSONObject teacher) {
        JSONObject vo = StubData.pub(b);
        vo.put("lessonCount", lessonsOfBook(d, b.getIntValue("id")).size());
        JSONArray tags = new JSONArray();
        JSONArray ids = b.getJSONArray("_tagIds");
        for (Object[] group : TAGS) {
            for (int i = 3; i < group.length; i += 2) {
                if (ids != null && ids.contains(group[i])) {
                    tags.add(obj("id", group[i], "name", group[i + 1], "category", group[2]));
                }
            }
        }
        vo.put("tags", tags);
        vo.put("isCollection", teacher != null && collection(teacher).contains(b.getIntValue("id")));
        return vo;
    }

    static JSONArray collection(JSONObject teacher) {
        JSONArray ids = teacher.getJSONArray("_bookCollection");
        if (ids == null) {
            ids = new JSONArray();
            teacher.put("_bookCollection", ids);
        }
        return ids;
    }

    /**
     * The book of the request's bookId (or the given parameter): a shared one, or one the teacher
     * owns (question banks, albums); else not found.
     */
    static JSONObject ownBook(StubData d, StubServer.Request q, String param) throws StubServer.ApiError {
        Long id = q.lng(param == null ? "bookId" : param);
        JSONObject b = id == null ? null : d.books.get(id.intValue());
        if (b == null || b.getIntValue("status") != 1 || (b.containsKey("_ownerTeacherId")
                && b.getIntValue("_ownerTeacherId") != q.teacher().getIntValue("id"))) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This book does not exist");
        }
        return b;
    }

    static List<JSONObject> lessonsOfBook(StubData d, int bookId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : d.bookLessons.values()) {
            if (l.getIntValue("bookId") == bookId && l.getIntValue("status") == 1) {
                list.add(l);
            }
        }
        return list;
    }

    static List<JSONObject> topicsOfLesson(StubData d, int lessonId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : d.topics.values()) {
            if (t.getIntValue("lessonId") == lessonId && t.getIntValue("status") == 1) {
                list.add(t);
            }
        }
        return list;
    }

    /** A copy of a topic keeping only the given questions (all when none are given). */
    static JSONObject questionsOnly(JSONObject topic, List<Integer> questionIds) {
        JSONObject copy = StubData.pub(topic);
        JSONArray kept = new JSONArray();
        for (Object o : topic.getJSONArray("questions")) {
            if (questionIds.isEmpty() || questionIds.contains(((JSONObject) o).getIntValue("id"))) {
                kept.add(o);
            }
        }
        copy.put("questions", kept);
        copy.put("questionCount", kept.size());
        return copy;
    }

    /** Homework (the app's Homework shape) of these topics, with the scoring thresholds it reads. */
    static JSONObject homeworkVo(StubData d, String title, int type, int mode, JSONArray topics) {
        return obj("id", 0, "type", type, "mode", mode, "info", title, "status", 1, "topics", topics,
                "createTime", System.currentTimeMillis(), "canBeAnswered", false,
                "iflyGoodThreshold", 3.0, "iflyExcellentThreshold", 4.0,
                "iflyScoreMapX1", 0.0, "iflyScoreMapX2", 5.0, "iflyScoreMapY1", 0.0, "iflyScoreMapY2", 5.0);
    }

    // ---- albums ----

    /**
     * The material book whose lessons are the albums: the organisation's (orgId, for its teachers)
     * or the teacher's own, made on first use.
     */
    static JSONObject materialBook(StubData d, JSONObject t, String orgId) throws StubServer.ApiError {
        Integer org = null;
        if (orgId != null && !orgId.trim().isEmpty()) {
            try {
                org = Integer.parseInt(orgId.trim());
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Invalid parameter: orgId");
            }
            if (d.orgTeacher(org, t.getIntValue("id")) == null) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "You are not a teacher of this organisation");
            }
        }
        for (JSONObject b : d.books.values()) {
            if (b.getBooleanValue("_material") && (org != null ? org.equals(b.getInteger("_orgId"))
                    : !b.containsKey("_orgId") && b.getIntValue("_ownerTeacherId") == t.getIntValue("id"))) {
                return b;
            }
        }
        int id = d.newId();
        JSONObject b = obj("id", id, "info", "Materials", "coverUrl", d.fileUrl("img/book.png"), "status", 1, "type", 1,
                "createTime", System.currentTimeMillis(), "editable", true, "_material", true);
        if (org != null) {
            b.put("_orgId", org);
        } else {
            b.put("_ownerTeacherId", t.getIntValue("id"));
        }
        d.books.put(id, b);
        return b;
    }

    /** A book the teacher may change: their own, or their organisation's material book. */
    static JSONObject editableBook(StubData d, StubServer.Request q, Long bookId) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        JSONObject b = bookId == null ? null : d.books.get(bookId.intValue());
        boolean mine = b != null && b.getIntValue("status") == 1
                && (b.getIntValue("_ownerTeacherId") == t.getIntValue("id")
                || (b.containsKey("_orgId") && d.orgTeacher(b.getIntValue("_orgId"), t.getIntValue("id")) != null));
        if (!mine) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This book does not exist");
        }
        return b;
    }

    static JSONObject editableLesson(StubData d, StubServer.Request q, Long lessonId) throws StubServer.ApiError {
        JSONObject l = lessonId == null ? null : d.bookLessons.get(lessonId.intValue());
        if (l == null || l.getIntValue("status") != 1) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This lesson does not exist");
        }
        editableBook(d, q, l.getLong("bookId"));
        return l;
    }

    static JSONObject editableTopic(StubData d, StubServer.Request q, Long topicId) throws StubServer.ApiError {
        JSONObject topic = topicId == null ? null : d.topics.get(topicId.intValue());
        if (topic == null || topic.getIntValue("status") != 1) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This content does not exist");
        }
        editableLesson(d, q, topic.getLong("lessonId"));
        return topic;
    }

    /** A name the app posts: trimmed, not empty. */
    static String name(StubServer.Request q, String param) throws StubServer.ApiError {
        String name = q.str(param);
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please enter a name");
        }
        return name.trim();
    }

    /** A listen-read topic needs a title and sentences. */
    static void checkTopic(JSONObject posted) throws StubServer.ApiError {
        String title = posted.getString("foreignTitle");
        JSONArray questions = posted.getJSONArray("questionList");
        if (title == null || title.trim().isEmpty() || questions == null || questions.isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please give the title and the sentences");
        }
    }

    // ---- publishing ----

    /** The fields every publish request carries: title, description, full score, times, settings. */
    static JSONObject publishFields(StubData d, StubServer.Request q, int type, int mode) throws StubServer.ApiError {
        String title = q.str("title");
        if (title == null || title.trim().isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please enter a title");
        }
        long now = System.currentTimeMillis();
        Long publishTime = q.lng("publishTime");
        // a publication at a chosen time (HWSettingActivity's appointment)
        JSONObject repeat = q.str("repeatPublishConfig") == null ? null : JSON.parseObject(q.str("repeatPublishConfig"));
        if (repeat != null && repeat.getBooleanValue("reservationPublishSwitch")
                && repeat.getLongValue("reservationPublishTime") > now) {
            publishTime = repeat.getLongValue("reservationPublishTime");
        }
        Long deadline = q.lng("deadline");
        if (deadline != null && deadline <= (publishTime == null ? now : publishTime)) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "The deadline must come after the publish time");
        }
        JSONArray audios = new JSONArray();
        for (Object o : JSON.parseArray(q.str("audioDataList") == null ? "[]" : q.str("audioDataList"))) {
            JSONObject a = (JSONObject) o;
            audios.add(obj("mediaUrl", cosUrl(d, a.getString("fileName")), "length", a.get("mediaLength"), "type", 1));
        }
        return obj("title", title.trim(), "type", type, "mode", mode, "hwDesc", q.str("hwDesc"),
                "fullScore", q.integer("fullScore", 100), "publishTime", publishTime == null ? now : publishTime,
                "deadlineTime", deadline, "audioDescDataList", audios,
                "listenRepeatTimes", q.integer("listenRepeatTimes", 1), "playConfig", q.integer("playConfig", 1),
                "translateConfig", q.integer("translateConfig", 2), "showOtherConfig", q.integer("showOtherConfig", 1),
                "teacherEnableHwShow", !Boolean.FALSE.equals(q.bool("teacherEnableHwShow")),
                "commitAfterDeadline", !Boolean.FALSE.equals(q.bool("commitAfterDeadline")),
                "coverUrl", d.fileUrl("img/cover.png"));
    }

    /** Gives the homework to each chosen class the teacher may publish to. */
    static Object publish(StubData d, StubServer.Request q, JSONObject fields) throws StubServer.ApiError {
        JSONObject t = q.teacher();
        List<Integer> classIds = ints(q, "classIds");
        if (classIds.isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose a class");
        }
        for (int classId : classIds) {
            JSONObject c = d.classes.get(classId);
            if (c == null || TeacherRoutes.classesSeen(d, t, c.getIntValue("orgId")).indexOf(c) < 0) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "You can't publish to this class");
            }
        }
        fields.put("homeworkId", d.newId());
        for (int classId : classIds) {
            d.publishHomework(classId, t.getIntValue("id"), (JSONObject) fields.clone());
        }
        return null;
    }

    /** The parameters of a request nested in a JSON field, with the outer token. */
    static StubServer.Request subRequest(StubServer.Request q, JSONObject inner) {
        Map<String, String> params = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> e : inner.entrySet()) {
            Object v = e.getValue();
            params.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : JSON.toJSONString(v));
        }
        params.put("token", q.str("token"));
        return new StubServer.Request(q.method, q.path, q.headers, params, q.files, q.data);
    }

    /** The URL of a file the app put into the cloud store under this name. */
    static String cosUrl(StubData d, String name) {
        return name == null || name.startsWith("http") ? name : d.fileUrl("cos/" + name);
    }

    /**
     * A topic the teacher made (a custom listen-read page): its picture and lines with their
     * recordings, stored under its lesson; replaces the topic of the same id when given.
     */
    static JSONObject saveTopic(StubData d, JSONObject posted, JSONObject old) {
        int id = old == null ? d.newId() : old.getIntValue("id");
        JSONObject t = obj("id", id, "type", 1, "foreignTitle", posted.getString("foreignTitle"), "status", 1,
                "mediaType", 0, "lessonId", posted.getInteger("lessonId"), "createTime", System.currentTimeMillis());
        String img = posted.getString("imgName") != null ? cosUrl(d, posted.getString("imgName"))
                : old == null ? null : old.getString("imgUrl");
        t.put("imgUrl", img);
        JSONArray questions = new JSONArray();
        JSONArray posts = posted.getJSONArray("questionList");
        for (int i = 0; posts != null && i < posts.size(); i++) {
            JSONObject p = posts.getJSONObject(i);
            questions.add(StubData.scored(obj("id", d.newId(), "topicId", id, "idx", i + 1, "type", 1, "answerType", 1,
                    "foreignText", p.getString("foreignText"), "evalText", p.getString("foreignText"),
                    "nativeText", p.getString("nativeText"), "status", 1, "audioUrl", cosUrl(d, p.getString("audioName")))));
        }
        t.put("questions", questions);
        t.put("questionCount", questions.size());
        d.topics.put(id, t);
        return t;
    }

    /** ClassHomework: a class's homework with its counts, its content in brief and its class. */
    static JSONObject classHomeworkVo(StubData d, JSONObject hw) {
        int finished = 0;
        int judged = 0;
        int unfinished = 0;
        for (JSONObject sh : d.studentHomework) {
            if (sh.getIntValue("hwId") == hw.getIntValue("id")) {
                int status = sh.getIntValue("status");
                finished += status == 2 ? 1 : 0;
                judged += status == 3 ? 1 : 0;
                unfinished += status == 1 ? 1 : 0;
            }
        }
        boolean scheduled = hw.getLongValue("publishTime") > System.currentTimeMillis();
        JSONObject c = d.classes.get(hw.getIntValue("classId"));
        return obj("id", hw.getIntValue("id"), "classId", hw.getIntValue("classId"), "teacherId", hw.getIntValue("teacherId"),
                "title", hw.getString("title"), "homeworkId", hw.getIntValue("homeworkId") == 0 ? hw.getIntValue("id") : hw.getIntValue("homeworkId"),
                "status", scheduled ? 20 : 1, "fullScore", hw.containsKey("fullScore") ? hw.getIntValue("fullScore") : 100,
                "finishedCount", finished, "judgedCount", judged, "unfinishedCount", unfinished,
                "createTime", hw.getLongValue("publishTime"), "publishTime", hw.getLongValue("publishTime"),
                "deadlineTime", hw.getLong("deadlineTime"), "type", hw.getIntValue("type"), "mode", hw.getIntValue("mode"),
                "teacherEnableHwShow", hw.get("teacherEnableHwShow"), "isCollect", hw.getBooleanValue("_collected"),
                "isMicroLesson", hw.getBooleanValue("isMicroLesson"),
                "homework", obj("id", hw.getIntValue("id"), "type", hw.getIntValue("type"), "mode", hw.getIntValue("mode"),
                        "info", hw.getString("title"), "coverUrl", hw.getString("coverUrl"), "hwDesc", hw.getString("hwDesc"),
                        "bookId", hw.get("bookId"), "status", 1),
                "clazz", c == null ? null : d.classVo(c));
    }

    // ---- entrances ----

    static Object[] entranceOf(int type) {
        for (Object[] e : ENTRANCES) {
            if ((Integer) e[0] == type) {
                return e;
            }
        }
        return null;
    }

    static JSONObject entrance(StubData d, int type) {
        Object[] e = entranceOf(type);
        return obj("type", type, "name", e[1], "deepLinkUrl", d.teacherLink((String) e[2]),
                "iconUrl", d.fileUrl("img/entrance-" + type + ".png"));
    }

    static List<Integer> shownEntrances(JSONObject teacher) {
        List<Integer> list = new ArrayList<>();
        JSONArray order = teacher.getJSONArray("_entrances");
        if (order == null) {
            for (int type : DEFAULT_ENTRANCES) {
                list.add(type);
            }
        } else {
            for (Object o : order) {
                list.add(((Number) o).intValue());
            }
        }
        return list;
    }

    // ---- request helpers ----

    /**
     * A list parameter as the app sends it: a JSON array ("[1,2]"), indexed keys (name[0]=1, as a
     * list in RequestParams goes), or comma-separated values; empty when absent.
     */
    static List<Integer> ints(StubServer.Request q, String name) throws StubServer.ApiError {
        List<Integer> list = new ArrayList<>();
        String raw = q.str(name);
        try {
            if (raw != null && raw.trim().startsWith("[")) {
                for (Object o : JSON.parseArray(raw)) {
                    list.add(((Number) o).intValue());
                }
            } else if (raw != null) {
                for (String s : raw.split(",")) {
                    if (!s.trim().isEmpty()) {
                        list.add(Integer.parseInt(s.trim()));
                    }
                }
            } else {
                for (int i = 0; q.str(name + "[" + i + "]") != null; i++) {
                    list.add(Integer.parseInt(q.str(name + "[" + i + "]").trim()));
                }
            }
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Invalid parameter: " + name);
        }
        return list;
    }

    // ---- the books' content ----

    private static void book(StubData d, int id, String info, int type, int... tagIds) {
        image(d, "img/book-" + id + ".png", 0x5c6bc0 + id % 7 * 0x0b1309);
        JSONArray tags = new JSONArray();
        for (int tag : tagIds) {
            tags.add(tag);
        }
        d.books.put(id, obj("id", id, "info", info, "brief", info + ".", "coverUrl", d.fileUrl("img/book-" + id + ".png"),
                "status", 1, "type", type, "isVIP", false, "studyCount", 40 + id % 50, "createTime", 1700000000000L + id,
                "_tagIds", tags));
    }

    static void image(StubData d, String name, int rgb) {
        d.files.put(name, new StubServer.Raw(200, "image/png", StubData.Png.solid(64, 64, rgb)));
    }
}
