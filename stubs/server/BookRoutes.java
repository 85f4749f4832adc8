/*
 * Stand-in for the school backend (see StubServer): the student side's book endpoints, paths below
 * /api/ as student.manager.NetworkManager builds them: the book home and its sections, class books,
 * search, a book with its lessons, a lesson's reading modes and content, the bookshelf, activation
 * codes, the ear-training player list and the self-study courses. Answers are the data objects of
 * the app's response classes (NewBookHomeResponse, BookDetailResponse, HwDetailResponse, ...); the
 * books themselves are StubData's, which the teacher side reads too.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static server.StubData.arr;
import static server.StubData.obj;

final class BookRoutes {

    /** BookManager.BOOK_CONSUME_CODE_NEED_CONSUME_CODE: the book opens after its code is used. */
    static final int CODE_NEED_CONSUME_CODE = 101901;

    private static final String[] HW_TYPE_NAMES = {null, "Picture book", null, null, null, null, "Click-read",
            null, "Song", "Text", "Story pages"};

    private BookRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        r.put("student/book/home/v4", q -> {
            JSONObject s = q.student();
            JSONArray sections = new JSONArray();
            for (JSONObject sec : d.bookSections) {
                if (sec.getIntValue("type") != 1) {
                    continue;
                }
                JSONObject vo = sectionVo(sec);
                vo.put("books", books(d, s, booksOfSection(sec)));
                sections.add(vo);
            }
            return obj("focusPictureList", new JSONArray(), "bookSections", sections);
        });
        r.put("student/book_section/detail", q -> {
            q.student();
            JSONObject sec = section(d, q.lng("id"));
            JSONObject vo = sectionVo(sec);
            JSONArray menus = new JSONArray();
            for (Object m : sec.getJSONArray("menuList")) {
                JSONObject menu = StubData.pub((JSONObject) m);
                menu.put("bookSectionId", sec.getLongValue("id"));
                menus.add(menu);
            }
            vo.put("menuList", menus);
            return obj("bookSection", vo);
        });
        r.put("student/book/menu", q -> {
            JSONObject s = q.student();
            Long menuId = q.lng("menuId");
            for (JSONObject sec : d.bookSections) {
                for (Object m : sec.getJSONArray("menuList")) {
                    if (menuId != null && ((JSONObject) m).getLongValue("id") == menuId) {
                        return StubData.page(books(d, s, ((JSONObject) m).getJSONArray("_bookIds").toJavaList(Integer.class)),
                                q.integer("pageNumber", 1), q.integer("pageSize", 20), "books");
                    }
                }
            }
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such book list");
        });
        r.put("student/class/list", q -> {
            JSONObject s = q.student();
            JSONArray list = new JSONArray();
            for (Object id : s.getJSONArray("_classIds")) {
                JSONObject c = d.classes.get((Integer) id);
                if (c != null) {
                    list.add(d.classVo(c));
                }
            }
            return obj("clazzList", list, "totalCount", list.size());
        });
        // A class's books are those its homework comes from; its explanation books are those with
        // a lesson that has an explanation.
        r.put("student/class/book/list", q -> StubData.page(books(d, q.student(), classBooks(d, q, false)),
                q.integer("pageNumber", 1), q.integer("pageSize", 20), "books"));
        r.put("student/class/explanation/book/list", q -> StubData.page(books(d, q.student(), classBooks(d, q, true)),
                q.integer("pageNumber", 1), q.integer("pageSize", 20), "books"));

        // ---- search ----
        r.put("student/book/hot_search", q -> {
            q.student();
            return obj("hotSearchInfos", arr("Happy", "Phonics", "Reading"));
        });
        // Books whose name holds the keyword (within a section, the student's classes' books, or
        // else the library a student may open); none found: type -1 with the most studied books to
        // try instead.
        r.put("student/book/search", q -> {
            JSONObject s = q.student();
            String keyword = q.required("keyword").toLowerCase();
            Long sectionId = q.lng("bookSectionId");
            List<Integer> scope = sectionId != null ? booksOfSection(section(d, sectionId))
                    : Boolean.TRUE.equals(q.bool("classSearch")) ? studentClassBooks(d, s) : null;
            List<Integer> found = new ArrayList<>();
            for (JSONObject b : d.books.values()) {
                int id = b.getIntValue("id");
                if (b.getString("info").toLowerCase().contains(keyword) && (scope != null ? scope.contains(id) : forStudents(b))
                        && !b.getBooleanValue("_course")) {
                    found.add(id);
                }
            }
            if (found.isEmpty()) {
                List<JSONObject> popular = new ArrayList<>(d.books.values());
                popular.removeIf(b -> b.getBooleanValue("_course") || !forStudents(b));
                popular.sort(Comparator.comparingInt((JSONObject b) -> -b.getIntValue("studyCount")));
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < 2 && i < popular.size(); i++) {
                    ids.add(popular.get(i).getIntValue("id"));
                }
                return obj("type", -1, "totalCount", 0, "books", books(d, s, ids));
            }
            JSONObject page = StubData.page(books(d, s, found), q.integer("pageNumber", 1), q.integer("pageSize", 20), "books");
            page.put("type", 1);
            return page;
        });

        // ---- a book and its lessons ----
        r.put("student/book/info", q -> {
            JSONObject s = q.student();
            JSONObject b = book(d, q.lng("bookId"));
            int id = b.getIntValue("id");
            if (b.getBooleanValue("_needCode") && !d.hasActivated(s, id)) {
                StubServer.ApiError e = new StubServer.ApiError(CODE_NEED_CONSUME_CODE,
                        "Please activate this book with its code first");
                e.extras = obj("bookId", id, "bookInfo", b.getString("info"));
                throw e;
            }
            JSONObject vo = d.bookVo(b, s);
            JSONArray lessons = new JSONArray();
            int unlocked = 0;
            int stars = 0;
            for (JSONObject l : d.lessonsOfBook(id)) {
                JSONObject lv = d.lessonVo(l, false);
                if (l.containsKey("_courseStatus")) {
                    lv.put("courseStatus", l.getIntValue("_courseStatus"));
                    lv.put("courseStar", l.getIntValue("_courseStar"));
                    lv.put("courseTotalStar", 3);
                    unlocked += l.getIntValue("_courseStatus") != 1 ? 1 : 0;
                    stars += l.getIntValue("_courseStar");
                }
                lessons.add(lv);
            }
            vo.put("lessons", lessons);
            if (b.getBooleanValue("_course")) {
                vo.put("lessonUnlockCount", unlocked);
                vo.put("courseStar", stars);
            } else {
                d.addToRack(s, id, false);
            }
            return obj("book", vo);
        });
        // The lesson recordings the ear-training player can take: a song book's songs, else each
        // lesson as a whole.
        r.put("student/book/train_ear_player/info", q -> {
            q.student();
            JSONObject b = book(d, q.lng("id"));
            JSONArray audios = new JSONArray();
            for (JSONObject l : d.lessonsOfBook(b.getIntValue("id"))) {
                boolean songs = false;
                for (JSONObject t : d.topicsOfLesson(l.getIntValue("id"))) {
                    if (t.getIntValue("type") == 5 && t.getString("mediaUrl") != null) {
                        songs = true;
                        audios.add(obj("lessonId", l.getIntValue("id"), "topicId", t.getIntValue("id"),
                                "info", t.getString("foreignTitle"), "audioUrl", t.getString("mediaUrl"),
                                "lyricsUrl", Objects.toString(t.getString("_lyricsUrl"), "")));
                    }
                }
                // a lesson of no recording (a teacher's click-read book's) has nothing to listen to
                if (!songs && l.getString("_audioUrl") != null) {
                    audios.add(obj("lessonId", l.getIntValue("id"), "info", l.getString("info"),
                            "audioUrl", l.getString("_audioUrl"), "lyricsUrl", Objects.toString(l.getString("_lyricsUrl"), "")));
                }
            }
            return obj("lessonAudios", audios);
        });
        // Each kind of topic of the lesson (or of the one topic) is read in its homework type:
        // listened to (mode 1) or read aloud (mode 2).
        r.put("student/book/lesson/hw/type_and_mode/list", q -> {
            q.student();
            JSONArray list = new JSONArray();
            for (int type : hwTypes(d, lessonTopics(d, q))) {
                list.add(typeAndMode(d, type, 1, HW_TYPE_NAMES[type] + " · listen"));
                list.add(typeAndMode(d, type, 2, HW_TYPE_NAMES[type] + " · read aloud"));
            }
            return obj("hwTypeAndModeList", list);
        });
        // The lesson as a homework of that type and mode: its topics of that kind, with questions.
        r.put("student/book/lesson/info", q -> {
            q.student();
            JSONObject l = lesson(d, q.lng("lessonId"));
            int type = q.integer("hwType", 0);
            int mode = q.integer("mode", 0);
            JSONArray topics = new JSONArray();
            for (JSONObject t : lessonTopics(d, q)) {
                if (StubData.hwTypeOfTopic(t.getIntValue("type")) == type) {
                    topics.add(StubData.pub(t));
                }
            }
            if (topics.isEmpty() || (mode != 1 && mode != 2)) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This lesson can't be studied that way");
            }
            JSONObject hw = obj("id", l.getIntValue("id"), "lessonId", l.getIntValue("id"), "bookId", l.getIntValue("bookId"),
                    "info", l.getString("info"), "type", type, "mode", mode, "status", 1, "canBeAnswered", true,
                    "coverUrl", l.getString("imgLandscapeUrl"), "listenRepeatTimes", 1, "topics", topics,
                    "hwConfig", obj("translate", 1), "suggestScoreCalcType", 1, "studentScoreShowType", 1,
                    // the scores of practice read aloud map as a class homework's do (HomeworkRoutes.homeworkVo)
                    "iflyScoreMapX1", 0.33, "iflyScoreMapY1", 0.33, "iflyScoreMapX2", 0.67, "iflyScoreMapY2", 0.67,
                    "iflyGoodThreshold", 2.5, "iflyExcellentThreshold", 4.0);
            return obj("homework", hw, "hwChecksum", StubData.md5(JSON.toJSONString(hw)));
        });
        r.put("student/book/lesson/share/info", q -> {
            q.student();
            JSONObject l = lesson(d, q.lng("lessonId"));
            JSONObject b = d.books.get(l.getIntValue("bookId"));
            String url = d.server().rootUrl() + "web/book/" + b.getIntValue("id") + "/lesson/" + l.getIntValue("id");
            return obj("url", url, "title", b.getString("info") + " · " + l.getString("info"), "desc", b.getString("brief"),
                    "credit", 0, "timelineLinkUrl", url, "timelineTitle", l.getString("info"), "messageLinkUrl", url,
                    "messageTitle", l.getString("info"), "messageDesc", b.getString("brief"));
        });

        // ---- the bookshelf: books opened or activated, by when ----
        r.put("student/book/rack", q -> {
            JSONObject s = q.student();
            List<JSONObject> rack = new ArrayList<>();
            JSONArray entries = s.getJSONArray("_rack");
            for (Object o : entries == null ? new JSONArray() : entries) {
                rack.add((JSONObject) o);
            }
            rack.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("time")));
            if ("DESC".equals(q.str("sort"))) {
                java.util.Collections.reverse(rack);
            }
            List<Integer> ids = new ArrayList<>();
            for (JSONObject e : rack) {
                ids.add(e.getIntValue("bookId"));
            }
            return StubData.page(books(d, s, ids), q.integer("pageNumber", 1), q.integer("pageSize", 16), "books");
        });

        // ---- activation codes ----
        r.put("student/book/consumecode/fast_auth", q -> {
            JSONObject s = q.student();
            JSONObject code = useCode(d, s, q.required("consumeCode"), null);
            return obj("books", books(d, s, code.getJSONArray("bookIds").toJavaList(Integer.class)),
                    "totalCount", code.getJSONArray("bookIds").size());
        });
        r.put("student/book/consumecode/auth", q -> {
            JSONObject s = q.student();
            Long bookId = q.lng("bookId");
            useCode(d, s, q.required("consumeCode"), bookId == null ? null : bookId.intValue());
            return null;
        });

        // ---- the ear-training player list, kept per student ----
        r.put("student/moerduo/player/list", q -> {
            JSONObject s = q.student();
            if ("POST".equals(q.method)) {
                String posted = q.str("playerList");
                s.put("_playerList", posted == null ? new JSONArray() : JSON.parseArray(posted));
                return null;
            }
            JSONArray list = s.getJSONArray("_playerList");
            return obj("playerList", list == null ? new JSONArray() : list);
        });

        // ---- self-study courses: one section per course book ----
        r.put("student/course/list", q -> {
            JSONObject s = q.student();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject sec : d.bookSections) {
                if (sec.getIntValue("type") != 3) {
                    continue;
                }
                for (Object m : sec.getJSONArray("menuList")) {
                    JSONObject menu = (JSONObject) m;
                    for (Object id : menu.getJSONArray("_bookIds")) {
                        JSONObject vo = d.bookVo(d.books.get((Integer) id), s);
                        int unlocked = 0;
                        int stars = 0;
                        for (JSONObject l : d.lessonsOfBook((Integer) id)) {
                            unlocked += l.getIntValue("_courseStatus") != 1 ? 1 : 0;
                            stars += l.getIntValue("_courseStar");
                        }
                        vo.put("lessonUnlockCount", unlocked);
                        vo.put("courseStar", stars);
                        vo.put("courseClassCourseId", menu.getLongValue("id") * 100 + (Integer) id % 100);
                        vo.put("bookSectionMenuBookRelId", menu.getLongValue("id") * 1000 + (Integer) id % 1000);
                        JSONObject secVo = sectionVo(sec);
                        secVo.put("books", arr(vo));
                        list.add(secVo);
                    }
                }
            }
            JSONObject page = StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 16), "bookSections");
            return page;
        });
    }

    /** A reading mode with the picture the picker shows for it (its name on a coloured ground). */
    private static JSONObject typeAndMode(StubData d, int type, int mode, String name) {
        String file = "img/mode-" + type + "-" + mode + ".png";
        if (d.file(file) == null) {
            d.storeFile(file, "image/png", StubData.Png.label(name, mode == 1 ? 0x3cafff : 0xff8a00));
        }
        String url = d.fileUrl(file);
        return obj("type", type, "mode", mode, "name", name, "iconUrl", url, "iconUrlV2", url, "iconUrlV3", url);
    }

    /** Checks a code and records its use by the student: its books go on the bookshelf, unlocked. */
    private static JSONObject useCode(StubData d, JSONObject s, String value, Integer bookId) throws StubServer.ApiError {
        JSONObject code = d.consumeCodes.get(value.toUpperCase());
        if (code == null) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This activation code is not valid");
        }
        int usedBy = code.getIntValue("_usedBy");
        if (usedBy != 0 && usedBy != s.getIntValue("id")) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This activation code has already been used");
        }
        if (bookId != null && !code.getJSONArray("bookIds").contains(bookId)) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This activation code is for another book");
        }
        code.put("_usedBy", s.getIntValue("id"));
        for (Object id : code.getJSONArray("bookIds")) {
            d.addToRack(s, (Integer) id, true);
        }
        return code;
    }

    private static List<JSONObject> books(StubData d, JSONObject student, List<Integer> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (Integer id : ids) {
            JSONObject b = d.books.get(id);
            if (b != null && b.getIntValue("status") == 1) {
                list.add(d.bookVo(b, student));
            }
        }
        return list;
    }

    static JSONObject sectionVo(JSONObject sec) {
        JSONObject vo = StubData.pub(sec);
        vo.remove("menuList");
        return vo;
    }

    /** Not a teacher's own book or album, her school's materials, nor the teachers' question bank. */
    private static boolean forStudents(JSONObject b) {
        return !b.containsKey("_ownerTeacherId") && !b.containsKey("_orgId") && !b.getBooleanValue("_qbSystem");
    }

    static List<Integer> booksOfSection(JSONObject sec) {
        List<Integer> ids = new ArrayList<>();
        for (Object m : sec.getJSONArray("menuList")) {
            ids.addAll(((JSONObject) m).getJSONArray("_bookIds").toJavaList(Integer.class));
        }
        return ids;
    }

    private static JSONObject section(StubData d, Long id) throws StubServer.ApiError {
        for (JSONObject sec : d.bookSections) {
            if (id != null && sec.getLongValue("id") == id) {
                return sec;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such book section");
    }

    static JSONObject book(StubData d, Long id) throws StubServer.ApiError {
        JSONObject b = id == null ? null : d.books.get(id.intValue());
        if (b == null || b.getIntValue("status") != 1) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such book");
        }
        return b;
    }

    static JSONObject lesson(StubData d, Long id) throws StubServer.ApiError {
        JSONObject l = id == null ? null : d.bookLessons.get(id.intValue());
        if (l == null || l.getIntValue("status") != 1) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such lesson");
        }
        return l;
    }

    /** The lesson's topics, or only the topic the request names. */
    private static List<JSONObject> lessonTopics(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject l = lesson(d, q.lng("lessonId"));
        List<JSONObject> list = d.topicsOfLesson(l.getIntValue("id"));
        Long topicId = q.lng("topicId");
        if (topicId != null) {
            list.removeIf(t -> t.getLongValue("id") != topicId);
        }
        return list;
    }

    private static List<Integer> hwTypes(StubData d, List<JSONObject> topics) {
        List<Integer> types = new ArrayList<>();
        for (JSONObject t : topics) {
            int type = StubData.hwTypeOfTopic(t.getIntValue("type"));
            if (!types.contains(type)) {
                types.add(type);
            }
        }
        return types;
    }

    /** The books of the class the request names (one of the student's classes). */
    private static List<Integer> classBooks(StubData d, StubServer.Request q, boolean explanation) throws StubServer.ApiError {
        JSONObject s = q.student();
        Long classId = q.lng("classId");
        if (classId == null || !s.getJSONArray("_classIds").contains(classId.intValue())) {
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "You are not in this class");
        }
        List<Integer> ids = new ArrayList<>();
        for (JSONObject hw : d.homework.values()) {
            int bookId = hw.getIntValue("bookId");
            if (hw.getIntValue("classId") == classId && !ids.contains(bookId) && d.books.containsKey(bookId)
                    && (!explanation || hasExplanation(d, bookId))) {
                ids.add(bookId);
            }
        }
        return ids;
    }

    private static boolean hasExplanation(StubData d, int bookId) {
        for (JSONObject l : d.lessonsOfBook(bookId)) {
            if (l.getBooleanValue("hasExplanation")) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> studentClassBooks(StubData d, JSONObject s) {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject hw : d.homework.values()) {
            if (s.getJSONArray("_classIds").contains(hw.getIntValue("classId")) && !ids.contains(hw.getIntValue("bookId"))) {
                ids.add(hw.getIntValue("bookId"));
            }
        }
        return ids;
    }
}
