/*
 * Stand-in for the school backend (see StubServer): the teacher side's question bank, paths below
 * /api/ as teacher.manager.NetworkManager builds them. The system's question-bank books (books with
 * "_qbSystem") are searched and added to a teacher's bank; a teacher's own books (type 14, with
 * "_ownerTeacherId") are created, renamed, deleted, sorted and filled with lessons copied from
 * system books. Each teacher's bank is the ordered list "_qbBookIds" of the teacher's record; a
 * lesson's "qbQuestionCount" is the number of its questions ("_qbQuestions", single choices). A
 * question-bank package (homework type 16) is previewed and published from the chosen lessons.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubData.obj;

final class QuestionBankRoutes {

    private QuestionBankRoutes() {
    }

    /** The system's question-bank books with their lessons; Wang Fang's bank. */
    static void seed(StubData d) {
        systemBook(d, 5201, "Starters Question Set", "Unit 1 Greetings", 6, "Unit 2 Colours", 5, "Unit 3 Numbers", 8);
        systemBook(d, 5202, "Movers Question Set", "Unit 1 Daily routines", 7, "Unit 2 Weather", 4);
        systemBook(d, 5203, "Phonics Drills", "Short vowels", 10, "Long vowels", 9);
        d.books.put(5290, obj("id", 5290, "info", "My unit tests", "type", 14, "status", 1, "editable", true,
                "createTime", 1700000000000L, "_ownerTeacherId", 2001));
        PublishRoutes.lessonsOfBook(d, 5201).stream().limit(1).forEach(l -> copyLesson(d, l, 5290));
        d.teacher("13900000001").put("_qbBookIds", StubData.arr(5201, 5290));
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        // The teacher's bank, paged by startIndex (or pageNumber), its books named like info.
        r.put("teacher/book/question_bank", q -> {
            JSONObject t = q.teacher();
            String info = q.str("info");
            List<JSONObject> all = new ArrayList<>();
            for (Object id : bank(t)) {
                JSONObject b = d.books.get((Integer) id);
                if (b != null && b.getIntValue("status") == 1 && (info == null || b.getString("info").contains(info))) {
                    all.add(bookVo(d, b, t));
                }
            }
            int size = q.integer("pageSize", 15);
            int from = q.lng("startIndex") != null ? q.integer("startIndex", 0) : (Math.max(q.integer("pageNumber", 1), 1) - 1) * size;
            JSONArray books = new JSONArray();
            for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
                books.add(all.get(i));
            }
            return obj("books", books, "totalCount", all.size());
        });
        // The system's question-bank books whose names hold the keyword.
        r.put("teacher/book/search", q -> {
            JSONObject t = q.teacher();
            String keyword = q.str("keyword");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject b : d.books.values()) {
                if (b.getBooleanValue("_qbSystem") && (keyword == null
                        || b.getString("info").toLowerCase().contains(keyword.toLowerCase()))) {
                    all.add(bookVo(d, b, t));
                }
            }
            return StubData.page(all, q.integer("pageNumber", 1), q.integer("pageSize", 15), "books");
        });
        // A book with its lessons, each with the number of its questions.
        r.put("teacher/book/info/v2", q -> {
            JSONObject t = q.teacher();
            JSONObject b = PublishRoutes.ownBook(d, q, null);
            JSONObject vo = bookVo(d, b, t);
            JSONArray lessons = new JSONArray();
            for (JSONObject l : PublishRoutes.lessonsOfBook(d, b.getIntValue("id"))) {
                lessons.add(StubData.pub(l));
            }
            vo.put("lessons", lessons);
            return obj("book", vo);
        });
        r.put("teacher/book/create", q -> {
            JSONObject t = q.teacher();
            String info = q.required("info");
            for (Object id : bank(t)) {
                JSONObject b = d.books.get((Integer) id);
                if (b != null && b.getIntValue("status") == 1 && info.equals(b.getString("info"))) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "A book of this name is in your question bank");
                }
            }
            int id = d.newId();
            JSONObject b = obj("id", id, "info", info, "type", q.integer("type", 14), "status", 1, "editable", true,
                    "createTime", System.currentTimeMillis(), "_ownerTeacherId", t.getIntValue("id"));
            d.books.put(id, b);
            // after the first book the teacher cannot change, as the app shows it
            JSONArray bank = bank(t);
            int at = 0;
            while (at < bank.size() && ownedBy(d.books.get(bank.getInteger(at)), t)) {
                at++;
            }
            bank.add(Math.min(at + 1, bank.size()), id);
            return obj("book", bookVo(d, b, t));
        });
        r.put("teacher/book/update", q -> {
            JSONObject t = q.teacher();
            JSONObject b = ownedBook(d, q, "id");
            b.put("info", q.required("info"));
            return obj("book", bookVo(d, b, t));
        });
        // Deleting takes the books out of the bank; the teacher's own books are gone with them.
        r.put("teacher/book/delete", q -> {
            JSONObject t = q.teacher();
            List<Integer> ids = PublishRoutes.ints(q, "ids");
            if (ids.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the books to delete");
            }
            for (int id : ids) {
                JSONObject b = d.books.get(id);
                if (ownedBy(b, t)) {
                    b.put("status", 0);
                }
                bank(t).remove((Object) id);
            }
            return null;
        });
        // The bank in the order given; books the list leaves out keep their places after it.
        r.put("teacher/book/sort", q -> {
            JSONObject t = q.teacher();
            JSONArray bank = bank(t);
            JSONArray order = new JSONArray();
            for (int id : PublishRoutes.ints(q, "bookIds")) {
                if (bank.contains(id) && !order.contains(id)) {
                    order.add(id);
                }
            }
            for (Object id : bank) {
                if (!order.contains(id)) {
                    order.add(id);
                }
            }
            t.put("_qbBookIds", order);
            return null;
        });
        // A system book added to the teacher's bank, first in it.
        r.put("teacher/book/add", q -> {
            JSONObject t = q.teacher();
            JSONObject b = PublishRoutes.ownBook(d, q, "id");
            if (!b.getBooleanValue("_qbSystem")) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Only books of the question bank can be added");
            }
            if (!bank(t).contains(b.getIntValue("id"))) {
                bank(t).add(0, b.getIntValue("id"));
            }
            return null;
        });
        // A question-bank package: the chosen questions of the chosen lessons, to the classes.
        r.put("teacher/question_bank_question_package/hw/publish", q -> {
            JSONObject fields = PublishRoutes.publishFields(d, q, q.integer("type", 16), q.integer("hwMode", 4));
            List<Integer> lessonIds = PublishRoutes.ints(q, "lessonIds");
            JSONArray ids = new JSONArray();
            JSONArray chosen = new JSONArray();
            for (JSONObject question : questions(d, lessonIds, PublishRoutes.ints(q, "qbQuestionIds"))) {
                ids.add(question.getIntValue("id"));
                chosen.add(question);
            }
            // the questions themselves, as the pupils' homework shows them (HomeworkRoutes)
            fields.put("qbQuestions", chosen);
            fields.put("bookId", d.bookLessons.get(lessonIds.get(0)).getIntValue("bookId"));
            fields.put("lessonIds", new JSONArray(new ArrayList<Object>(lessonIds)));
            fields.put("qbQuestionIds", ids);
            fields.put("topicIds", new JSONArray());
            return PublishRoutes.publish(d, q, fields);
        });
        // Lessons of system books copied into one of the teacher's own books.
        r.put("teacher/book/lesson/add", q -> {
            JSONObject b = ownedBook(d, q, "bookId");
            List<Integer> ids = PublishRoutes.ints(q, "lessonIds");
            if (ids.isEmpty()) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose the lessons");
            }
            for (int id : ids) {
                JSONObject l = d.bookLessons.get(id);
                if (l == null || l.getIntValue("status") != 1) {
                    throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such lesson: " + id);
                }
                copyLesson(d, l, b.getIntValue("id"));
            }
            return null;
        });
    }

    /** Homework type 16 as the preview gives it: the chosen lessons' questions, configured. */
    static JSONObject preview(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONArray configured = new JSONArray();
        for (JSONObject question : questions(d, PublishRoutes.ints(q, "lessonIds"), new ArrayList<>())) {
            configured.add(obj("question", question, "config", obj("interactionType", 1)));
        }
        JSONObject hw = obj("id", 0, "type", 16, "mode", q.integer("mode", 4), "info", q.str("title"), "status", 1,
                "topics", new JSONArray(), "qbQuestionPackage", obj("configuredQuestions", configured));
        return obj("homework", hw);
    }

    /** The questions of these lessons (those of the ids given, if any); none is an error. */
    static List<JSONObject> questions(StubData d, List<Integer> lessonIds, List<Integer> ids) throws StubServer.ApiError {
        List<JSONObject> list = new ArrayList<>();
        for (int id : lessonIds) {
            JSONObject l = d.bookLessons.get(id);
            JSONArray qs = l == null || l.getIntValue("status") != 1 ? null : l.getJSONArray("_qbQuestions");
            for (int i = 0; qs != null && i < qs.size(); i++) {
                if (ids.isEmpty() || ids.contains(qs.getJSONObject(i).getIntValue("id"))) {
                    list.add(qs.getJSONObject(i));
                }
            }
        }
        if (list.isEmpty()) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose lessons with questions");
        }
        return list;
    }

    /** The ids of the books in the teacher's bank, in the teacher's order. */
    static JSONArray bank(JSONObject teacher) {
        JSONArray ids = teacher.getJSONArray("_qbBookIds");
        if (ids == null) {
            ids = new JSONArray();
            teacher.put("_qbBookIds", ids);
        }
        return ids;
    }

    static boolean ownedBy(JSONObject book, JSONObject teacher) {
        return book != null && book.getIntValue("_ownerTeacherId") == teacher.getIntValue("id");
    }

    /** The teacher's own book of this parameter, else not found. */
    static JSONObject ownedBook(StubData d, StubServer.Request q, String param) throws StubServer.ApiError {
        JSONObject b = PublishRoutes.ownBook(d, q, param);
        if (!ownedBy(b, q.teacher())) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "Only your own books can be changed");
        }
        return b;
    }

    /** A bank's book: its question count, and whether the teacher may change it. */
    static JSONObject bookVo(StubData d, JSONObject b, JSONObject teacher) {
        JSONObject vo = PublishRoutes.bookVo(d, b, teacher);
        int count = 0;
        for (JSONObject l : PublishRoutes.lessonsOfBook(d, b.getIntValue("id"))) {
            count += l.getIntValue("qbQuestionCount");
        }
        vo.put("qbQuestionCount", count);
        vo.put("editable", ownedBy(b, teacher));
        return vo;
    }

    /** A system book: name, then each lesson's name and question count. */
    private static void systemBook(StubData d, int id, String info, Object... lessons) {
        PublishRoutes.image(d, "img/book-" + id + ".png", 0x5c6bc0 + id % 7 * 0x101000);
        d.books.put(id, obj("id", id, "info", info, "type", 16, "status", 1, "coverUrl", d.fileUrl("img/book-" + id + ".png"),
                "createTime", 1700000000000L + id, "_qbSystem", true));
        for (int i = 0; i < lessons.length; i += 2) {
            int lessonId = id * 10 + i / 2 + 1;
            int count = (Integer) lessons[i + 1];
            JSONArray questions = new JSONArray();
            for (int k = 1; k <= count; k++) {
                questions.add(choice(lessonId * 100 + k, k + ". " + lessons[i] + ": which word is spelt right?",
                        k % 2 == 0 ? "colour" : "friend", k % 2 == 0 ? "coulor" : "freind"));
            }
            d.bookLessons.put(lessonId, obj("id", lessonId, "bookId", id, "idx", i / 2 + 1, "info", lessons[i],
                    "status", 1, "createTime", 1700000000000L + lessonId, "qbQuestionCount", count, "_qbQuestions", questions));
        }
    }

    /** A single-choice question (type 30): its stem, the right choice A and a wrong one B. */
    private static JSONObject choice(int id, String stem, String right, String wrong) {
        return obj("id", id, "type", 30, "title", stem, "contentType", 1, "defaultScoreRatio", 1,
                "content", obj("stem", obj("items", StubData.arr(obj("type", 1, "text", stem))),
                        "selection", obj("items", StubData.arr(obj("id", "A", "mediaItem", obj("type", 1, "text", right)),
                                obj("id", "B", "mediaItem", obj("type", 1, "text", wrong))))),
                "solution", obj("selectionSolution", obj("ids", StubData.arr("A"))));
    }

    private static void copyLesson(StubData d, JSONObject lesson, int bookId) {
        JSONObject copy = (JSONObject) lesson.clone();
        int id = d.newId();
        copy.put("id", id);
        copy.put("bookId", bookId);
        copy.put("idx", PublishRoutes.lessonsOfBook(d, bookId).size() + 1);
        copy.put("createTime", System.currentTimeMillis());
        d.bookLessons.put(id, copy);
    }
}
