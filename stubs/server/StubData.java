/*
 * Stand-in for the school backend (see StubServer): the data set it holds and the rules the
 * endpoints share. Two students, two teachers, an organisation, two classes, a few books,
 * homework, messages and changelog entries; accounts, tokens, SMS codes and picture captchas;
 * the shapes the app's response classes parse (the *Vo builders); the stored files and web pages.
 * Accounts (phone / password):
 *   students 13800000001 / student123 (Li Lei), 13800000002 / student456 (Han Meimei)
 *   teachers 13900000001 / teacher123 (Wang Fang, head of the organisation), 13900000002 / teacher456
 * Internal fields of a record start with "_" and never leave the server.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class StubData {

    static final int ROLE_STUDENT = 1;
    static final int ROLE_TEACHER = 2;

    // Codes the app reads (NetworkManager.handleNetworkFailure and the login screens).
    static final int CODE_PARAM = 10001;            // shown as the message
    static final int CODE_LOGIN_EXPIRED = 100002;   // both sides quit to the role choice
    static final int CODE_ACCOUNT_GONE = 100203;    // both sides quit to the role choice
    static final int CODE_CAPTCHA_NEEDED = 100013;  // login screens then open the captcha dialog
    static final int CODE_WX_UNBOUND = 100119;      // WeChat login goes on to bind a phone
    static final int CODE_PHONE_BOUND = 100120;     // bind-phone screens show their dialog
    // Codes the app only shows the message of.
    static final int CODE_WRONG_PASSWORD = 100003;
    static final int CODE_PHONE_TAKEN = 100009;
    static final int CODE_NO_ACCOUNT = 100010;
    static final int CODE_WRONG_SMS = 100011;
    static final int CODE_WRONG_CAPTCHA = 100012;
    static final int CODE_NOT_FOUND = 100404;
    static final int CODE_ORG_EXISTS = 100301;

    /** The keys the two sides sign the captcha URL with (NetworkManager.getCaptchaUrl). */
    static final String STUDENT_SIGN_KEY = "YOUR_REQUEST_SIGN_KEY";
    static final String TEACHER_SIGN_KEY = "SIGNATURE_SECRET_PLACEHOLDER";

    private static final long SMS_VALID_MS = 10 * 60 * 1000L;
    private static final long SMS_INTERVAL_MS = 60 * 1000L;
    private static final long DAY = 24 * 3600 * 1000L;
    private static final long HOUR = 3600 * 1000L;

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final long captchaSalt = new SecureRandom().nextLong();

    /** The scheme of the app links in module trees (scheme://openpage/<path>). */
    String studentLinkScheme = "zalbevia";
    String teacherLinkScheme = "zalbevia-teacher";

    final Map<Integer, JSONObject> students = new LinkedHashMap<>();
    final Map<Integer, JSONObject> teachers = new LinkedHashMap<>();
    final Map<Integer, JSONObject> orgs = new LinkedHashMap<>();
    final List<JSONObject> orgTeachers = new ArrayList<>();
    final Map<Integer, JSONObject> classes = new LinkedHashMap<>();
    final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    // A book's lessons, a lesson's topics (each with its questions; homework is made of them), the
    // book home's sections (each with menus of book ids) and the activation codes that unlock books.
    final Map<Integer, JSONObject> bookLessons = new LinkedHashMap<>();
    final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    final List<JSONObject> bookSections = new ArrayList<>();
    final Map<String, JSONObject> consumeCodes = new LinkedHashMap<>();
    final Map<Integer, JSONObject> homework = new LinkedHashMap<>();
    /**
     * Each student's copy of a homework: status (1 to do, 2 submitted, 3 judged), finishTime,
     * suggestScore, answers (question id -> the app's Answer), credit; the teacher's score, comment,
     * judgeTime, judgedTeacherId; isRejected and rejectText when sent back to be done again.
     */
    final List<JSONObject> studentHomework = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> changelogs = new ArrayList<>();
    final List<JSONObject> events = new ArrayList<>();
    final List<JSONObject> studentTasks = new ArrayList<>();
    final List<JSONObject> announcements = new ArrayList<>();
    final Map<Integer, JSONObject> medals = new LinkedHashMap<>();
    final List<JSONObject> creditLogs = new ArrayList<>();
    final Map<Integer, JSONObject> liverooms = new LinkedHashMap<>();
    final List<JSONObject> lessons = new ArrayList<>();            // course-plan lessons of the classes
    final Map<Integer, JSONObject> classrooms = new LinkedHashMap<>(); // interactive live classes
    final Map<Integer, JSONObject> quizzes = new LinkedHashMap<>();    // their quizzes
    final Map<Integer, JSONObject> repoNodes = new LinkedHashMap<>();  // courseware: folders and files
    // A school's course plans (units of lessons of modules), which its classes' lessons copy.
    final Map<Integer, JSONObject> courseplans = new LinkedHashMap<>();
    // Series of books a school adds to its textbooks (its "_bookIds" are the ones it added).
    final Map<Integer, JSONObject> bookSeries = new LinkedHashMap<>();
    final Map<String, int[]> tokens = new HashMap<>();          // token -> {role, id}
    final Map<String, Object[]> sms = new HashMap<>();          // phone -> {code, sentAt}
    final Map<String, String> wxTokens = new HashMap<>();       // WeChat token -> openid
    final Set<Long> usedCaptchas = new HashSet<>();
    final Map<String, StubServer.Raw> files = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    Long lastCaptchaTimestamp;
    boolean captchaRequired;
    int latestVersionCode;
    String updateTitle;
    String updateDetail;
    private int nextId;

    StubData(StubServer server) {
        this.server = server;
        reset();
    }

    StubServer server() {
        return server;
    }

    // ---- the data set ----

    void reset() {
        students.clear();
        teachers.clear();
        orgs.clear();
        orgTeachers.clear();
        classes.clear();
        books.clear();
        bookLessons.clear();
        topics.clear();
        bookSections.clear();
        consumeCodes.clear();
        homework.clear();
        studentHomework.clear();
        messages.clear();
        changelogs.clear();
        announcements.clear();
        medals.clear();
        creditLogs.clear();
        liverooms.clear();
        events.clear();
        studentTasks.clear();
        lessons.clear();
        classrooms.clear();
        quizzes.clear();
        repoNodes.clear();
        courseplans.clear();
        bookSeries.clear();
        tokens.clear();
        sms.clear();
        wxTokens.clear();
        usedCaptchas.clear();
        files.clear();
        feedback.clear();
        lastCaptchaTimestamp = null;
        captchaRequired = false;
        latestVersionCode = 0;
        updateTitle = null;
        updateDetail = null;
        nextId = 10000;
        long now = System.currentTimeMillis();

        storeImage("img/portrait-1.png", 0x4a90d9);
        storeImage("img/portrait-2.png", 0xe8748a);
        storeImage("img/logo.png", 0x2e7d32);
        storeImage("img/cover.png", 0xf5a623);
        storeImage("img/book.png", 0x7b61ff);
        storeImage("img/cover-1.png", 0x26a69a);
        storeImage("img/cover-2.png", 0xab47bc);
        storeImage("img/medal-on.png", 0xffc107);
        storeImage("img/medal-off.png", 0xbdbdbd);
        files.put("app/update.apk", new StubServer.Raw(200, "application/vnd.android.package-archive",
                "stand-in update package".getBytes(StandardCharsets.UTF_8)));

        JSONObject org = obj("id", 1, "name", "Sunshine English School", "abbreviation", "Sunshine",
                "info", "An English school for young learners.", "address", "12 Garden Road",
                "province", "Zhejiang", "city", "Hangzhou", "mobile", "13900000001",
                "contactMobile", "13900000001", "logoUrl", fileUrl("img/logo.png"),
                "homepageUrl", server.rootUrl() + "web/org/1", "createTime", now - 400 * DAY,
                "status", 1, "companyId", 1, "isShareEnabled", false);
        orgs.put(1, org);

        teachers.put(2001, obj("id", 2001, "mobile", "13900000001", "role", 1, "name", "Wang Fang",
                "alias", "Ms Wang", "sex", 1, "birthday", 315532800000L, "status", 1,
                "portraitUrl", fileUrl("img/portrait-2.png"), "_password", "teacher123"));
        teachers.put(2002, obj("id", 2002, "mobile", "13900000002", "role", 1, "name", "Zhang Wei",
                "alias", "Mr Zhang", "sex", 0, "birthday", 441763200000L, "status", 1,
                "portraitUrl", fileUrl("img/portrait-1.png"), "_password", "teacher456"));
        // broadcasting to everyone now (a live room of hers is open); she does not sign in here
        teachers.put(2003, obj("id", 2003, "mobile", "13900000003", "role", 1, "name", "Chen Jing",
                "alias", "Ms Chen", "sex", 1, "status", 1, "portraitUrl", fileUrl("img/portrait-2.png")));
        orgTeachers.add(obj("id", 1, "orgId", 1, "teacherId", 2001, "role", 2, "status", 1,
                "duty", "Head teacher", "createTime", now - 400 * DAY));
        orgTeachers.add(obj("id", 2, "orgId", 1, "teacherId", 2002, "role", 1, "status", 1,
                "duty", "Teacher", "createTime", now - 300 * DAY));

        classes.put(3001, obj("id", 3001, "info", "Starters A", "orgId", 1, "teacherId", 2001,
                "gradeId", 1, "gradeName", "Grade 1", "coverUrl", fileUrl("img/cover.png"),
                "invitationCode", "STA001", "createTime", now - 200 * DAY, "status", 1));
        classes.put(3002, obj("id", 3002, "info", "Movers B", "orgId", 1, "teacherId", 2002,
                "gradeId", 3, "gradeName", "Grade 3", "coverUrl", fileUrl("img/cover.png"),
                "invitationCode", "MOV002", "createTime", now - 150 * DAY, "status", 1));

        students.put(1001, obj("id", 1001, "mobile", "13800000001", "name", "Li Lei", "alias", "Leo",
                "sex", 0, "birthday", 1420070400000L, "status", 1, "portraitUrl", fileUrl("img/portrait-1.png"),
                "credit", 0, "hwMedalCount", 3, "totalStudyLength", 36000, "score", 86,
                "level", "Lv2", "currentExp", 120, "nextLevelExp", 200, "likeCount", 5,
                "_password", "student123", "_orgId", 1, "_classIds", arr(3001), "_notice", true));
        students.put(1002, obj("id", 1002, "mobile", "13800000002", "name", "Han Meimei", "alias", "Mary",
                "sex", 1, "birthday", 1388534400000L, "status", 1, "portraitUrl", fileUrl("img/portrait-2.png"),
                "credit", 0, "hwMedalCount", 1, "totalStudyLength", 18000, "score", 91,
                "level", "Lv1", "currentExp", 60, "nextLevelExp", 100, "likeCount", 2,
                "_password", "student456", "_orgId", 1, "_classIds", arr(3002), "_notice", true));

        // type: 1 picture pages, 3 click-read, 4 songs, 5 texts, 6 vertical pages (Book.TYPE_*)
        books.put(5001, obj("id", 5001, "info", "Happy English 1", "brief", "Songs and stories for starters.",
                "coverUrl", fileUrl("img/book.png"), "status", 1, "type", 1, "isVIP", false, "studyCount", 320));
        books.put(5002, obj("id", 5002, "info", "Phonics Fun", "brief", "Letters and sounds.",
                "coverUrl", fileUrl("img/book.png"), "status", 1, "type", 4, "isVIP", false, "studyCount", 210));
        books.put(5003, obj("id", 5003, "info", "Story Time Plus", "brief", "Graded readers (members).",
                "coverUrl", fileUrl("img/book.png"), "status", 1, "type", 6, "isVIP", true, "label", "VIP", "studyCount", 95));

        addReadTopic(8001, 5001, 1, 1, "Unit 1 Hello", "Hello, I am Leo.", "Nice to meet you.", "Good morning, Miss Wang.");
        addReadTopic(8002, 5002, 1, 5, "The alphabet song", "A B C D E F G.");
        addReadTopic(8003, 5001, 3, 6, "Unit 3 My family", "This is my mother.", "This is my father.");
        addHomework(7001, 3001, 2001, "Unit 1 Listen and repeat", 1, 2, 5001, now - 2 * DAY, now + 5 * DAY, 8001);
        addHomework(7002, 3001, 2001, "Phonics song", 8, 2, 5002, now - DAY, now + 6 * DAY, 8002);
        addHomework(7003, 3002, 2002, "Unit 3 Read aloud", 9, 2, 5001, now - DAY, now + 3 * DAY, 8003);
        addReadTopic(8004, 5003, 1, 6, "The little cat", "The little cat is hungry.", "She drinks some milk.");
        addReadTopic(8005, 5001, 2, 1, "Unit 2 Numbers", "One, two, three.", "Four, five, six.");
        addHomework(7004, 3001, 2001, "Story time: The little cat", 9, 2, 5003, now - DAY, now + 4 * DAY, 8004);
        addHomework(7005, 3001, 2001, "Unit 2 Numbers", 1, 2, 5001, now - 4 * DAY, now + 2 * DAY, 8005);
        addPracticeTopic(8006, 5001, 1);
        addHomework(7006, 3001, 2001, "Unit 1 Practice", 11, 2, 5001, now - 4 * HOUR, now + 5 * DAY, 8006);
        addReadTopic(8007, 5002, 2, 3, "Page 2 Colours", "Red.", "Blue.", "Yellow.");
        for (int i = 0; i < 3; i++) {
            // a box per word, side by side across the page picture
            topics.get(8007).getJSONArray("questions").getJSONObject(i).put("clickReadInfo",
                    obj("left", 0.05 + 0.3 * i, "top", 0.4, "right", 0.3 + 0.3 * i, "bottom", 0.6));
        }
        addHomework(7007, 3001, 2001, "Colours click-read", 6, 2, 5002, now - 3 * HOUR, now + 5 * DAY, 8007);
        // Li Lei read the numbers last week (the homework show lists it)
        addHomework(7008, 3001, 2001, "Numbers review", 1, 2, 5001, now - 7 * DAY, now - 2 * DAY, 8005);
        seedAnswers(studentHomework.get(studentHomework.size() - 1), 92, now - 5 * DAY);
        studentHomework.get(studentHomework.size() - 1).put("likeCount", 3);
        // Lucy read them too before she left the class: the next copy to judge
        students.put(1003, obj("id", 1003, "name", "Lucy Brown", "alias", "Lucy", "sex", 1, "status", 1,
                "portraitUrl", fileUrl("img/portrait-2.png"), "_classIds", arr()));
        studentHomework.add(obj("id", 70081003L, "hwId", 7008, "studentId", 1003));
        seedAnswers(studentHomework.get(studentHomework.size() - 1), 93, now - 4 * DAY);
        // Li Lei's own practice of Unit 1, made from his book
        homework.put(7009, obj("id", 7009, "classId", 0, "teacherId", 0, "title", "Unit 1 Hello", "type", 1,
                "mode", 2, "bookId", 5001, "publishTime", now - 3 * DAY, "coverUrl", fileUrl("img/book.png"), "topicIds", arr(8001)));
        studentHomework.add(obj("id", 70091001L, "hwId", 7009, "studentId", 1001, "status", 1, "fromType", 2,
                "finishTime", 0L, "createTime", now - 3 * DAY));
        seedAnswers(studentHomework.get(studentHomework.size() - 1), 80, now - 3 * DAY);
        addHomework(7010, 3001, 2001, "Unit 1 Word quiz", 16, 2, 5001, now - 1 * HOUR, now + 5 * DAY);
        homework.get(7010).put("lessonId", 1);
        homework.get(7010).put("qbQuestions", arr(
                qbChoice(90001, "Which word is a colour?", "B", "dog", "red", "run"),
                qbChoice(90002, "I ___ a student.", "A", "am", "is", "are")));
        // a micro-lesson: a text, a picture and a recording to study, then a picture to send
        addReadTopic(8011, 5001, 4, 13, "Unit 4 My day", "Draw your morning and send a photo of it.");
        topics.get(8011).getJSONArray("questions").getJSONObject(0).put("answerType", 8);
        topics.get(8011).put("topicContents", obj("contents", arr(
                obj("type", 1, "text", "In the morning I get up at seven. I wash my face and eat breakfast."),
                obj("type", 2, "imageUrl", fileUrl("img/book.png")),
                obj("type", 3, "audioUrl", fileUrl("audio/q80111.wav")))));
        addHomework(7011, 3001, 2001, "Unit 4 Micro-lesson", 13, 2, 5001, now - 2 * HOUR, now + 5 * DAY, 8011);
        // a video to record (or choose) and send
        addReadTopic(8012, 5001, 5, 5, "Unit 5 My room", "Film your room and tell us what is in it.");
        topics.get(8012).getJSONArray("questions").getJSONObject(0).put("answerType", 2);
        files.put("video/t8012.mp4", new StubServer.Raw(200, "video/mp4", Mp4.video(8000, 960, 540, 0)));
        topics.get(8012).put("mediaUrl", fileUrl("video/t8012.mp4"));
        addHomework(7012, 3001, 2001, "Unit 5 Video: my room", 5, 2, 5001, now - 3 * HOUR, now + 5 * DAY, 8012);
        // a micro-lesson answered by speaking (one or more recordings)
        addReadTopic(8013, 5001, 6, 14, "Unit 6 My pet", "Tell us about your pet, or the pet you would like.");
        topics.get(8013).put("topicContents", obj("contents", arr(
                obj("type", 1, "text", "Look at the picture. What animal is it? What does it eat?"),
                obj("type", 2, "imageUrl", fileUrl("img/book.png")))));
        addHomework(7013, 3001, 2001, "Unit 6 Micro-lesson: my pet", 19, 2, 5001, now - 3 * DAY, now + 5 * DAY, 8013);
        homework.get(7001).put("hwDesc", "Listen to each sentence, then read it aloud.");
        // Li Lei read Unit 2 and Wang Fang sent it back
        JSONObject sent = null;
        for (JSONObject sh : studentHomework) {
            sent = sh.getIntValue("hwId") == 7005 && sh.getIntValue("studentId") == 1001 ? sh : sent;
        }
        seedAnswers(sent, 60, now - 2 * DAY);
        sent.put("status", 1);
        sent.put("isRejected", true);
        sent.put("rejectText", "Please read each number more clearly.");
        sent.put("judgedTeacherId", 2001);

        PublishRoutes.seed(this);
        // the books students read (after the teacher side's publishing books, which its lists show first)
        books.put(5004, obj("id", 5004, "info", "Click and Read 1", "brief", "Tap a picture to hear it.",
                "coverUrl", fileUrl("img/book.png"), "status", 1, "type", 3, "isVIP", false, "studyCount", 150));
        books.put(5005, obj("id", 5005, "info", "Reading Corner", "brief", "Short texts to read and explore.",
                "coverUrl", fileUrl("img/book.png"), "status", 1, "type", 5, "isVIP", false, "studyCount", 60));
        // opens only after its activation code (or one of its QR code) has been used
        books.put(5006, obj("id", 5006, "info", "Oxford Starter", "brief", "Activate it with the code on its card.",
                "coverUrl", fileUrl("img/book.png"), "status", 1, "type", 1, "isVIP", false, "studyCount", 40,
                "commonLock", true, "_needCode", true));
        // a self-study course (student course/list)
        books.put(5007, obj("id", 5007, "info", "Speak Up Course", "brief", "A self-study course, one lesson at a time.",
                "coverUrl", fileUrl("img/book.png"), "status", 1, "type", 1, "isVIP", false, "studyCount", 75,
                "_course", true));
        addBookLesson(6101, 5001, "Unit 1 Hello", true,
                topic(6201, 1, "Hello!", "Hello! I'm Tom.", "Nice to meet you."),
                topic(6202, 1, "Goodbye!", "Goodbye, Tom!", "See you tomorrow."),
                topic(6203, 6, "Say hello", "Hello, Anna. How are you? I'm fine, thank you."));
        addBookLesson(6102, 5001, "Unit 2 Colours", false,
                topic(6204, 1, "Red and blue", "The apple is red.", "The sky is blue."),
                topic(6205, 6, "My colours", "I like green. My bag is green."));
        addBookLesson(6103, 5002, "Letter songs", false,
                topic(6206, 5, "The ABC song", "A B C D E F G", "H I J K L M N"),
                topic(6207, 5, "Bingo", "There was a farmer had a dog", "And Bingo was his name"));
        addBookLesson(6104, 5003, "The little cat", false,
                topic(6208, 7, "A cat", "This is a little cat."),
                topic(6209, 7, "The cat sleeps", "The cat sleeps on the bed."));
        addBookLesson(6105, 5004, "My classroom", false,
                topic(6210, 3, "In the classroom", "desk", "chair", "window"));
        addBookLesson(6106, 5005, "At the park", false,
                topic(6211, 6, "At the park", "We go to the park. We play on the swings. It is fun."));
        addBookLesson(6107, 5006, "Starter unit", false,
                topic(6212, 1, "My name", "My name is Ben."));
        addBookLesson(6108, 5007, "Lesson 1 Greetings", false, topic(6213, 1, "Greetings", "Good morning!"));
        addBookLesson(6109, 5007, "Lesson 2 Numbers", false, topic(6214, 1, "Numbers", "One, two, three."));
        addBookLesson(6110, 5007, "Lesson 3 Family", false, topic(6215, 1, "Family", "This is my mother."));
        // course progress of the course's lessons: courseStatus 1 locked, 2 open, 3 learning; stars
        bookLessons.get(6108).fluentPut("_courseStatus", 3).fluentPut("_courseStar", 2);
        bookLessons.get(6109).fluentPut("_courseStatus", 2).fluentPut("_courseStar", 0);
        bookLessons.get(6110).fluentPut("_courseStatus", 1).fluentPut("_courseStar", 0);
        bookSections.add(obj("id", 1, "name", "Textbooks", "type", 1, "visibilityType", 1,
                "iconImageUrl", fileUrl("img/book.png"), "menuList", arr(obj("id", 11, "name", "Starters", "_bookIds", arr(5001, 5002, 5004)),
                        obj("id", 12, "name", "Movers", "_bookIds", arr(5003)))));
        bookSections.add(obj("id", 2, "name", "Readers", "type", 1, "visibilityType", 1,
                "iconImageUrl", fileUrl("img/cover.png"), "menuList", arr(obj("id", 21, "name", "Graded readers", "_bookIds", arr(5005, 5006)))));
        bookSections.add(obj("id", 3, "name", "Courses", "type", 3, "visibilityType", 1,
                "iconImageUrl", fileUrl("img/logo.png"), "menuList", arr(obj("id", 31, "name", "Speaking", "_bookIds", arr(5007)))));
        // Li Lei has studied Happy English 1 before: it stands on his bookshelf
        addToRack(students.get(1001), 5001, false);
        students.get(1001).getJSONArray("_rack").getJSONObject(0).put("time", now - 3 * DAY);
        consumeCodes.put("OXF-2024-0001", obj("code", "OXF-2024-0001", "bookIds", arr(5006), "_usedBy", 0));
        consumeCodes.put("OXF-2024-0002", obj("code", "OXF-2024-0002", "bookIds", arr(5006), "_usedBy", 0));
        addLesson(3001, "Starters course", "Lesson 1 Hello", now - 7 * DAY, 7001, 5001);
        addLesson(3001, "Starters course", "Lesson 2 Sounds", now - DAY, 7002, 5002);
        addLesson(3001, "Starters course", "Lesson 3 Stories", now + 6 * DAY, 0, 5001);

        addLiveroom(6001, 2003, "Spring concert", "Music", 1, 20, null, now - 1200_000L, 0);
        addLiveroom(6002, 2001, "Unit 1 review", "Review", 3, 8, arr(3001), now - 3 * DAY, 754_000);
        addLiveroom(6003, 2001, "Phonics live lesson", "Phonics", 3, 8, arr(3001), now - 9 * DAY, 1_325_000);
        addLiveroom(6004, 2002, "Open class for parents", "Open class", 3, 20, null, now - 5 * DAY, 1_800_000);
        liverooms.get(6004).put("isLocked", true);
        liverooms.get(6004).put("_invitationCode", "OPEN42");

        // Starters A and Movers B in class with Wang Fang now, a dialogue running; one that ended
        // with its recording; one next week
        addClassroom(8001, "Speaking class", 2001, arr(3001, 3002), 2, now - 600_000L, now + 2100_000L);
        addClassroom(8002, "Phonics class", 2001, arr(3001), 5, now - 2 * DAY, now - 2 * DAY + 2700_000L);
        addClassroom(8003, "Story time class", 2001, arr(3001), 1, now + 7 * DAY, now + 7 * DAY + 2700_000L);
        addDialogueQuiz(9001, 8001, "Hello! What's your name?", "My name is Leo.", "How old are you?", "I am seven.");
        addReadQuiz(9003, 8001, "I like red apples.", "The cat is on the mat.");
        // the school's courseware for the class boards, and Wang Fang's own (a folder, files ready,
        // one still converting, one that failed)
        addRepoNode(9101, 0, null, "Sunshine English School", 0, 0, 0);
        addRepoNode(9102, 9101, null, "Starters", 0, 0, 0);
        addRepoNode(9103, 9102, null, "Unit 1 Hello.pptx", 1, 6, 2);
        addRepoNode(9104, 9102, null, "Unit 2 Colours.pdf", 2, 4, 1);
        addRepoNode(9105, 9101, null, "Phonics chart.pdf", 2, 2, 2);
        addRepoNode(9110, 0, 2001, "Wang Fang", 0, 0, 0);
        addRepoNode(9111, 9110, 2001, "My speaking class.pptx", 1, 5, 2);
        addRepoNode(9112, 9110, 2001, "Song words.doc", 3, 1, 3);
        // the choice question the teacher puts on the answer board (B is right)
        quizzes.put(9002, obj("id", 9002, "classroomId", 8001, "type", 1, "status", 1, "createTime", now,
                "selectionQuestion", obj("options", arr("A", "B", "C", "D"), "solutions", arr("B")), "_answers", new JSONObject()));

        addMessage(ROLE_TEACHER, 2001, "Welcome to the teacher app.", null, null, now - 3 * DAY);
        addMessage(ROLE_TEACHER, 2001, "Li Lei finished Unit 1 Listen and repeat.", "View", null, now - DAY);
        addMessage(ROLE_TEACHER, 2001, "Starters A has a new member.", null, null, now - 3600_000L);
        addMessage(ROLE_TEACHER, 2002, "Welcome to the teacher app.", null, null, now - 2 * DAY);
        addMessage(ROLE_STUDENT, 1001, "Your teacher published Phonics song.", null, null, now - DAY);
        addMessage(ROLE_STUDENT, 1001, "Welcome to the student app.", null, null, now - 5 * DAY);

        addChangelog(1, "7.9.20", "Bookshelf", "Books you study stay on your bookshelf.", now - 90 * DAY);
        addChangelog(1, "7.9.30", "Faster log in", "Log in with an SMS code in two steps.", now - 40 * DAY);
        addChangelog(1, "7.9.34", "Account switching", "Keep several accounts and switch between them.", now - 10 * DAY);
        addChangelog(2, "7.9.20", "Class statistics", "See how each class does its homework.", now - 90 * DAY);
        addChangelog(2, "7.9.30", "Messages", "Read what happens in your classes in one list.", now - 40 * DAY);
        addChangelog(2, "7.9.34", "Organisation sign-up", "Register a new organisation from the app.", now - 10 * DAY);
        seedClassSpace(now);

        addMedal(1, "First check-in", "Check in for the first time.", 5);
        addMedal(2, "Homework star", "Get an excellent mark for a homework.", 10);
        addMedal(3, "Bookworm", "Read ten books.", 10);
        addMedal(4, "Full month", "Check in every day of a month.", 20);
        students.get(1001).put("_medalIds", arr(2, 3));
        students.get(1002).put("_medalIds", arr(2));
        addAnnouncement(1, 2001, "Sports day", "Sports day is on Friday; please wear trainers.", arr(), now - 2 * DAY);
        addAnnouncement(1, 2001, "Bring your book", "Please bring Happy English 1 to every lesson.", arr(3001), now - DAY);
        addCredit(students.get(1001), 100, "Welcome gift", now - 30 * DAY);
        addCredit(students.get(1001), 20, "Homework finished: Unit 1", now - 3 * DAY);
        addCredit(students.get(1002), 80, "Welcome gift", now - 30 * DAY);
        addEvents(now);
    }

    /**
     * The events the organisation runs (Event on both sides): a daily reading event of one task a
     * day (ruleType 1), a speaking competition whose works are ranked by likes (ruleType 2), and a
     * competition that has ended. Each task is done as a homework of its own (classId 0); a
     * student's work on a task is a StudentTask with the StudentHomework it made.
     */
    private void addEvents(long now) {
        long today = now - Math.floorMod(now + java.util.TimeZone.getDefault().getOffset(now), DAY);
        files.put("img/event-map.png", new StubServer.Raw(200, "image/png", Png.solid(60, 120, 0xa5d6a7)));
        files.put("event/work.mp4", new StubServer.Raw(200, "video/mp4", Mp4.video(8000, 960, 540, 0)));
        JSONObject daily = addEvent(9001, 1, "Five days of reading", "Read aloud one short text a day.", today - 2 * DAY,
                today + 3 * DAY, 2001, null);
        daily.put("remedyTimes", 1);
        daily.getJSONObject("formConfig").put("formDailyStepConfig", obj("stepStartTimeOffsetMillis", 0,
                "stepEndTimeOffsetMillis", DAY, "dayAmount", 5));
        daily.put("studentAppBackgroundImageUrl", fileUrl("img/event-map.png"));
        for (int i = 0; i < 5; i++) {
            JSONObject step = addStep(daily, today + (i - 2) * DAY, today + (i - 1) * DAY);
            step.put("studentAppStepPosition", obj("x", i % 2 == 0 ? 0.3 : 0.7, "y", 0.2 + 0.25 * i));
            addTask(step, 7101 + i, "Day " + (i + 1) + " reading", 1, 2);
            homework.get(7101 + i).put("topicIds", arr(8001));
        }
        // Han Meimei read day 2's text, scored by the speech cloud, not yet judged by her teacher
        addWork(1002, daily.getJSONArray("steps").getJSONObject(1), 0, 7102, today - DAY + 2 * HOUR, 0);
        studentHomework.get(studentHomework.size() - 1).put("suggestScore", 85);
        JSONObject contest = addEvent(9002, 2, "Spring speaking contest", "Dub two short films; the works with the most likes win.",
                today - DAY, today + 6 * DAY, 2002, obj("stepType", 2, "rankSortRule", 1, "rankCount", 10, "dayAmount", 7, "taskFinishCount", 2));
        JSONObject step = addStep(contest, today - DAY, today + 6 * DAY);
        addTask(step, 7111, "The lion and the mouse", 3, 5);
        addTask(step, 7112, "The hungry caterpillar", 3, 5);
        homework.get(7111).put("topicIds", arr(8012));
        homework.get(7112).put("topicIds", arr(8012));
        JSONObject lion = addWork(1002, step, 0, 7111, now - 3600_000L, 12);
        // her copy keeps her upload as the task's answer: the work's video
        int qid = topics.get(8012).getJSONArray("questions").getJSONObject(0).getIntValue("id");
        studentHomework.get(studentHomework.size() - 1).put("answers", obj(String.valueOf(qid), obj("questionId", qid,
                "mediaUrl", lion.getString("mediaUrl"), "createTime", now - 3600_000L, "status", 1,
                "answerMediaData", obj("mediaUrl", lion.getString("mediaUrl"), "length", 8000, "type", 2, "evalType", 0))));
        JSONObject ended = addEvent(9003, 2, "Winter word contest", "Read the winter words aloud.", today - 40 * DAY,
                today - 10 * DAY, 2001, obj("stepType", 2, "rankSortRule", 1, "rankCount", 10, "dayAmount", 30, "taskFinishCount", 1));
        JSONObject oldStep = addStep(ended, today - 40 * DAY, today - 10 * DAY);
        addTask(oldStep, 7121, "Winter words", 1, 2);
        homework.get(7121).put("topicIds", arr(8001));
        addWork(1001, oldStep, 0, 7121, today - 20 * DAY, 8);
        addWork(1002, oldStep, 0, 7121, today - 25 * DAY, 15);
    }

    JSONObject addEvent(int id, int ruleType, String title, String introduction, long start, long end, int teacherId,
                                JSONObject competition) {
        JSONObject e = obj("id", id, "title", title, "introduction", introduction, "ruleType", ruleType,
                "ruleTypeStr", ruleType == 1 ? "Finish the task of each day" : "Hand in your works; the most liked win",
                "status", 3, "startTime", start, "endTime", end, "publishTime", start - DAY, "createTime", start - 2 * DAY,
                "teacherId", teacherId, "coverUrl", fileUrl("img/cover.png"), "ownerOrg", obj("id", 1, "name", orgs.get(1).getString("name")),
                "participateConfig", obj("type", 2, "classIds", arr(3001, 3002)), "forceJoin", false, "remedyTimes", 0,
                "formConfig", obj("type", ruleType == 2 ? 2 : 1, "isSharePictureEnabled", false, "formCompetitionConfig", competition),
                "introductionV2", obj("mediaItemList", arr(obj("type", 1, "text", introduction))),
                "steps", new JSONArray(), "_joined", new JSONArray());
        events.add(e);
        return e;
    }

    JSONObject addStep(JSONObject event, long start, long end) {
        JSONArray steps = event.getJSONArray("steps");
        JSONObject step = obj("id", event.getIntValue("id") * 10 + steps.size() + 1, "idx", steps.size() + 1,
                "eventId", event.getIntValue("id"), "startTime", start, "endTime", end, "status", 3,
                "coverImageUrl", fileUrl("img/cover.png"), "taskList", new JSONArray());
        steps.add(step);
        return step;
    }

    void addTask(JSONObject step, int homeworkId, String title, int type, int mode) {
        JSONArray tasks = step.getJSONArray("taskList");
        int id = step.getIntValue("id") * 10 + tasks.size() + 1;
        homework.put(homeworkId, obj("id", homeworkId, "classId", 0, "teacherId", 2001, "title", title, "type", type,
                "mode", mode, "bookId", 5001, "publishTime", step.getLongValue("startTime"), "deadlineTime", step.getLong("endTime"),
                "coverUrl", fileUrl("img/cover.png"), "_eventTaskId", id));
        tasks.add(obj("id", id, "eventId", step.getIntValue("eventId"), "stepId", step.getIntValue("id"), "title", title,
                "coverUrl", fileUrl("img/cover.png"), "startTime", step.getLongValue("startTime"), "endTime", step.getLongValue("endTime"),
                "status", 3, "createTime", step.getLongValue("startTime") - DAY,
                "finishConfig", obj("type", 1, "typeStr", "Finish the homework", "homeworkId", homeworkId)));
    }

    /** A student's work on an event task: a StudentTask and its StudentHomework. */
    JSONObject addWork(int studentId, JSONObject step, int taskIndex, int homeworkId, long finishTime, int likes) {
        JSONObject task = step.getJSONArray("taskList").getJSONObject(taskIndex);
        long hwId = newId();
        studentHomework.add(obj("id", hwId, "hwId", homeworkId, "studentId", studentId, "status", finishTime > 0 ? 2 : 1,
                "fromType", 3, "finishTime", finishTime, "_eventTaskId", task.getIntValue("id")));
        JSONObject work = obj("id", newId(), "studentId", studentId, "eventId", step.getIntValue("eventId"),
                "stepId", step.getIntValue("id"), "taskId", task.getIntValue("id"), "studentHwId", hwId,
                "createTime", finishTime > 0 ? finishTime : System.currentTimeMillis(), "startTime", step.getLongValue("startTime"),
                "coverUrl", fileUrl("img/cover.png"), "mediaUrl", fileUrl("event/work.mp4"), "viewCount", likes * 3, "likeCount", likes);
        studentTasks.add(work);
        return work;
    }

    /**
     * The school's course plan, whose lessons Starters A follows (its first three scheduled, see
     * addLesson; the fourth not yet); an announcement.
     */
    private void seedClassSpace(long now) {
        JSONArray units = new JSONArray();
        String[][] titles = {{"Lesson 1 Hello", "Lesson 2 Sounds"}, {"Lesson 3 Stories", "Lesson 4 Numbers"}};
        for (int u = 0; u < titles.length; u++) {
            JSONArray unitLessons = new JSONArray();
            for (String title : titles[u]) {
                unitLessons.add(obj("id", newId(), "title", title, "lessonCount", 1.0, "_modules", arr(
                        obj("id", newId(), "title", title + ": listen and repeat", "type", 1, "foreignId", 0,
                                "_topicIds", arr(8001)),
                        obj("id", newId(), "title", books.get(5001).getString("info"), "type", 2, "foreignId", 5001))));
            }
            units.add(obj("id", newId(), "title", "Unit " + (u + 1), "_lessons", unitLessons));
        }
        courseplans.put(6001, obj("id", 6001, "orgId", 1, "title", "Starters course", "coverUrl", fileUrl("img/cover.png"),
                "lessonDurationSec", 2700, "lessonCount", 4.0, "status", 1, "createTime", now - 300 * DAY, "_units", units));
        classes.get(3001).put("_courseplanId", 6001);
        List<JSONObject> planLessons = courseplanLessons(6001);
        for (JSONObject l : lessons) {
            if (l.getIntValue("classId") == 3001) {
                JSONObject planLesson = planLessons.get(lessons.indexOf(l));
                l.put("courseplanLessonId", planLesson.getIntValue("id"));
                l.put("lessonCount", 1.0);
                l.put("endTime", l.getLongValue("startTime") + 2700_000L);
                ((JSONObject) l.getJSONArray("modules").get(0)).put("_topicIds", arr(8001));
            }
        }
        addClassLesson(3001, planLessons.get(3));
        OrgRoutes.seed(this, now);
        addAnnouncement(1, 2001, "Open day", "Parents are welcome to visit our classes on Saturday.", arr(3001), now - 2 * DAY);
    }

    /**
     * A class's own copy of a course-plan lesson (the shape of addLesson), not yet scheduled: its
     * homework part (foreignId: the homework once published, 0 before) and its book part, neither
     * out to the students yet.
     */
    JSONObject addClassLesson(int classId, JSONObject planLesson) {
        JSONArray modules = new JSONArray();
        for (Object o : planLesson.getJSONArray("_modules")) {
            JSONObject m = (JSONObject) o;
            modules.add(obj("id", newId(), "type", m.getIntValue("type"), "foreignId", m.getIntValue("foreignId"),
                    "title", m.getString("title"), "courseplanLessonModuleId", m.getIntValue("id"), "_published", false,
                    "_topicIds", m.get("_topicIds")));
        }
        JSONObject plan = null;
        for (JSONObject p : courseplans.values()) {
            plan = courseplanLessons(p.getIntValue("id")).contains(planLesson) ? p : plan;
        }
        JSONObject lesson = obj("id", newId(), "classId", classId, "course", plan == null ? null : plan.getString("title"),
                "title", planLesson.getString("title"), "startTime", null, "classroom", "Room 1", "modules", modules,
                "courseplanLessonId", planLesson.getIntValue("id"), "lessonCount", planLesson.getDouble("lessonCount"));
        lessons.add(lesson);
        return lesson;
    }

    /** The lessons of a course plan, unit by unit. */
    List<JSONObject> courseplanLessons(int courseplanId) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject plan = courseplans.get(courseplanId);
        for (Object unit : plan == null ? new JSONArray() : plan.getJSONArray("_units")) {
            for (Object lesson : ((JSONObject) unit).getJSONArray("_lessons")) {
                list.add((JSONObject) lesson);
            }
        }
        return list;
    }

    void addHomework(int id, int classId, int teacherId, String title, int type, int mode, int bookId,
                             long publishTime, long deadline, Integer... topicIds) {
        homework.put(id, obj("id", id, "classId", classId, "teacherId", teacherId, "title", title,
                "type", type, "mode", mode, "bookId", bookId, "publishTime", publishTime,
                "deadlineTime", deadline, "coverUrl", fileUrl("img/cover.png"), "topicIds", arr((Object[]) topicIds)));
        for (JSONObject s : students.values()) {
            if (s.getJSONArray("_classIds").contains(classId)) {
                studentHomework.add(obj("id", (long) id * 10000 + s.getIntValue("id"), "hwId", id,
                        "studentId", s.getIntValue("id"), "status", 1, "finishTime", 0L));
            }
        }
    }

    /** A lesson of a book, with its topics in order. */
    void addBookLesson(int id, int bookId, String info, boolean hasExplanation, JSONObject... lessonTopics) {
        storeImage("img/lesson-" + id + ".png", 0x3cafff - id % 7 * 0x101010);
        bookLessons.put(id, obj("id", id, "bookId", bookId, "idx", lessonsOfBook(bookId).size() + 1, "info", info, "status", 1,
                "imgLandscapeUrl", fileUrl("img/lesson-" + id + ".png"), "imgPortraitUrl", fileUrl("img/lesson-" + id + ".png"),
                "studyCount", 12, "hasExplanation", hasExplanation, "createTime", 1700000000000L + id));
        int idx = 0;
        List<String> lines = new ArrayList<>();
        for (JSONObject t : lessonTopics) {
            t.put("lessonId", id);
            t.put("idx", ++idx);
            topics.put(t.getIntValue("id"), t);
            for (Object q : t.getJSONArray("questions")) {
                lines.add(((JSONObject) q).getString("foreignText"));
            }
        }
        // the lesson's recording as a whole, with its lyrics (the ear-training player plays it)
        storeWav("audio/lesson-" + id + ".wav", 2 * lines.size());
        bookLessons.get(id).fluentPut("_audioUrl", fileUrl("audio/lesson-" + id + ".wav"))
                .fluentPut("_lyricsUrl", storeLyrics("lyrics/lesson-" + id + ".json", lines));
    }

    /** Timed lyrics (AudioLyricOrigin: start and end in ms), a line every two seconds; gives the file's URL. */
    private String storeLyrics(String name, List<String> lines) {
        JSONArray lyrics = new JSONArray();
        for (int i = 0; i < lines.size(); i++) {
            lyrics.add(obj("start", i * 2000, "end", i * 2000 + 2000, "foreignText", lines.get(i), "nativeText", ""));
        }
        return storeFile(name, "application/json; charset=utf-8", lyrics.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A topic (Topic.TYPE_*: 1 picture page, 2 dubbing video, 3 click-read page, 5 song, 6 text, 7 vertical
     * page) with one question per line of text, each line with its own recording; a song's and a video's
     * lines are timed.
     */
    JSONObject topic(int id, int type, String title, String... lines) {
        JSONObject t = obj("id", id, "type", type, "foreignTitle", title, "nativeTitle", title, "status", 1,
                "mediaType", type == 5 ? 1 : type == 2 ? 3 : 0, "questionCount", lines.length, "createTime", 1700000000000L + id);
        if (type != 6) {
            storeImage("img/topic-" + id + ".png", 0xf5a623 + id % 5 * 0x0a1020);
            t.put("imgUrl", fileUrl("img/topic-" + id + ".png"));
        } else {
            t.put("foreignText", String.join(" ", lines));
        }
        if (type == 5 || type == 2) {
            // a song lasts longer than its lines' timeline
            storeWav("audio/topic-" + id + ".wav", type == 5 ? 20 : 2 * lines.length);
            t.put("mediaUrl", fileUrl("audio/topic-" + id + ".wav"));
        }
        if (type == 5) {
            t.put("_lyricsUrl", storeLyrics("lyrics/topic-" + id + ".json", java.util.Arrays.asList(lines)));
        }
        JSONArray questions = new JSONArray();
        for (int i = 0; i < lines.length; i++) {
            int qid = id * 10 + i + 1;
            storeWav("audio/question-" + qid + ".wav", 1);
            JSONObject q = scored(obj("id", qid, "topicId", id, "idx", i + 1, "type", type == 3 ? 4 : type == 5 ? 2 : 1, "answerType", 1,
                    "foreignText", lines[i], "evalText", lines[i], "nativeText", type == 3 ? lines[i] : "", "status", 1,
                    "audioUrl", fileUrl("audio/question-" + qid + ".wav")));
            if (type == 5 || type == 2) {
                q.put("timeline", obj("start", i * 2000, "stop", i * 2000 + 2000));
            }
            if (type == 3) {
                // the word's place on the page, as fractions of the picture (three across)
                q.put("clickReadInfo", obj("left", 0.05f + i * 0.32f, "top", 0.3f, "right", 0.3f + i * 0.32f, "bottom", 0.7f));
            }
            questions.add(q);
        }
        t.put("questions", questions);
        return t;
    }

    /** The homework types a topic type is read and practised in (Homework.TYPE_*). */
    static int hwTypeOfTopic(int topicType) {
        switch (topicType) {
            case 3: return 6;
            case 5: return 8;
            case 6: return 9;
            case 7: return 10;
            default: return 1;
        }
    }

    List<JSONObject> topicsOfLesson(int lessonId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : topics.values()) {
            if (t.getIntValue("lessonId") == lessonId && t.getIntValue("status") == 1) {
                list.add(t);
            }
        }
        return list;
    }

    List<JSONObject> lessonsOfBook(int bookId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : bookLessons.values()) {
            if (l.getIntValue("bookId") == bookId && l.getIntValue("status") == 1) {
                list.add(l);
            }
        }
        return list;
    }

    /** A book as the lists show it: its lesson count, and its lock while it waits for a code. */
    JSONObject bookVo(JSONObject b, JSONObject student) {
        JSONObject vo = pub(b);
        vo.put("lessonCount", lessonsOfBook(b.getIntValue("id")).size());
        if (b.getBooleanValue("_needCode")) {
            vo.put("commonLock", student == null || !hasActivated(student, b.getIntValue("id")));
        }
        return vo;
    }

    boolean hasActivated(JSONObject student, int bookId) {
        JSONArray rack = student.getJSONArray("_rack");
        if (rack != null) {
            for (Object o : rack) {
                JSONObject r = (JSONObject) o;
                if (r.getIntValue("bookId") == bookId && r.getBooleanValue("activated")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts a book on the student's bookshelf (once), activated when a code unlocked it. */
    void addToRack(JSONObject student, int bookId, boolean activated) {
        JSONArray rack = student.getJSONArray("_rack");
        if (rack == null) {
            rack = new JSONArray();
            student.put("_rack", rack);
        }
        for (Object o : rack) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("bookId") == bookId) {
                if (activated) {
                    r.put("activated", true);
                }
                return;
            }
        }
        rack.add(obj("bookId", bookId, "time", System.currentTimeMillis() + rack.size(), "activated", activated));
    }

    /** A lesson with its topics (questions left out unless asked for). */
    JSONObject lessonVo(JSONObject l, boolean withQuestions) {
        JSONObject vo = pub(l);
        JSONArray list = new JSONArray();
        for (JSONObject t : topicsOfLesson(l.getIntValue("id"))) {
            JSONObject tv = pub(t);
            if (!withQuestions) {
                tv.remove("questions");
            }
            list.add(tv);
        }
        vo.put("topics", list);
        return vo;
    }

    /** 8 kHz 8-bit mono PCM WAV of a soft tone lasting the given seconds (the recordings of the books). */
    private void storeWav(String name, int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        files.put(name, new StubServer.Raw(200, "audio/wav", b.array()));
    }

    private void addMedal(int id, String name, String tip, int credit) {
        medals.put(id, obj("id", id, "name", name, "tip", tip, "credit", credit,
                "imageUnlockedUrl", fileUrl("img/medal-on.png"), "imageLockedUrl", fileUrl("img/medal-off.png")));
    }

    /** An announcement of an organisation, to the given classes (none: to all its students). */
    long addAnnouncement(int orgId, int teacherId, String title, String message, JSONArray classIds, long time) {
        long id = announcements.size() + 1;
        announcements.add(obj("id", id, "orgId", orgId, "teacherId", teacherId, "title", title, "message", message,
                "classIds", classIds, "status", 1, "createTime", time, "updateTime", time, "_readBy", new JSONArray()));
        return id;
    }

    /** Changes a student's credit and logs why. */
    void addCredit(JSONObject s, int credit, String message, long time) {
        s.put("credit", s.getIntValue("credit") + credit);
        creditLogs.add(obj("id", (long) creditLogs.size() + 1, "studentId", s.getIntValue("id"), "message", message,
                "credit", credit, "currentCredit", s.getIntValue("credit"), "createTime", time, "type", 1, "status", 1));
    }

    /**
     * A homework a teacher publishes to a class: the record addHomework makes (the student homework
     * of each pupil included) with the posted fields added: "homeworkId" (one id for every class of
     * the same publication), "hwDesc", "fullScore", the content as "topicIds" (topics of the
     * books, or those the teacher made) and the play settings.
     */
    JSONObject publishHomework(int classId, int teacherId, JSONObject fields) {
        int id = newId();
        Long deadline = fields.getLong("deadlineTime");
        addHomework(id, classId, teacherId, fields.getString("title"), fields.getIntValue("type"), fields.getIntValue("mode"),
                fields.getIntValue("bookId"), fields.getLongValue("publishTime"), deadline == null ? 0L : deadline);
        JSONObject hw = homework.get(id);
        hw.putAll(fields);
        hw.put("id", id);
        hw.put("classId", classId);
        return hw;
    }

    /**
     * A topic of a book lesson whose questions are sentences to listen to and read aloud (question
     * and answer type 1), each with its model recording; ids of its questions are id * 10 + 1, 2, ...
     */
    private void addReadTopic(int id, int bookId, int lessonId, int topicType, String title, String... sentences) {
        JSONArray questions = new JSONArray();
        for (int i = 0; i < sentences.length; i++) {
            int qid = id * 10 + i + 1;
            String audio = "audio/q" + qid + ".wav";
            files.put(audio, new StubServer.Raw(200, "audio/wav", Wav.tone(1200 + 300 * i, 440 + 40 * i)));
            questions.add(scored(obj("id", qid, "topicId", id, "idx", i + 1, "type", 1, "answerType", 1,
                    "foreignText", sentences[i], "evalText", sentences[i], "audioUrl", fileUrl(audio))));
        }
        topics.put(id, obj("id", id, "bookId", bookId, "lessonId", lessonId, "type", topicType,
                "mediaType", 1, "foreignTitle", title, "imgUrl", fileUrl("img/book.png"),
                "questionCount", sentences.length, "questions", questions));
    }

    /** A question read aloud, scored by the speech clouds against its text. */
    static JSONObject scored(JSONObject q) {
        String text = q.getString("evalText");
        return q.fluentPut("enableAutoEvaluation", true).fluentPut("evalContent", obj("chivoxRefText", text,
                "chivoxCoreType", "en.sent.child", "iflyEvaluatorStr", text, "iflyIseCategory", "read_sentence",
                "qcloudEvalMode", 1, "qcloudTextMode", 0, "qcloudRefText", text));
    }

    /**
     * A practice topic of a lesson: a choice, a true-or-false question, a gap to fill from given
     * words, and a sentence to read aloud (question ids id * 10 + 1 to 4).
     */
    private void addPracticeTopic(int id, int bookId, int lessonId) {
        JSONArray questions = arr(
                obj("id", id * 10 + 1, "topicId", id, "idx", 1, "type", 5, "answerType", 4,
                        "foreignText", "Which one is a fruit?", "questionSelections", obj("selections", arr(
                                obj("id", "a", "text", "a desk", "sequence", "A", "isAnswer", false),
                                obj("id", "b", "text", "an apple", "sequence", "B", "isAnswer", true),
                                obj("id", "c", "text", "a bus", "sequence", "C", "isAnswer", false)))),
                obj("id", id * 10 + 2, "topicId", id, "idx", 2, "type", 8, "answerType", 6,
                        "foreignText", "A cat can fly.", "trueOrFalseData", obj("correctSelection", false)),
                obj("id", id * 10 + 3, "topicId", id, "idx", 3, "type", 7, "answerType", 5,
                        "foreignText", "I am Leo.", "fillBlankData", obj("candidates", arr("am", "is"), "splitResults", arr(
                                obj("str", "I ", "type", 1), obj("str", "am", "type", 2), obj("str", " Leo.", "type", 1)))));
        addReadTopic(id, bookId, lessonId, 13, "Unit 1 Practice", "Nice to meet you, too.");
        JSONObject read = (JSONObject) topics.get(id).getJSONArray("questions").remove(0);
        read.put("id", id * 10 + 4);
        read.put("idx", 4);
        questions.add(read);
        topics.get(id).put("questions", questions);
        topics.get(id).put("questionCount", questions.size());
        topics.get(id).put("mediaType", 0);
    }

    /** A question-bank single choice (type 30): its stem, the options A, B, C... and the right one. */
    private static JSONObject qbChoice(long id, String stem, String right, String... options) {
        JSONArray items = new JSONArray();
        for (int i = 0; i < options.length; i++) {
            items.add(obj("id", String.valueOf((char) ('A' + i)), "mediaItem", obj("type", 1, "text", options[i])));
        }
        return obj("id", id, "type", 30, "title", stem, "content", obj("stem", obj("items", arr(obj("type", 1, "text", stem))),
                "selection", obj("items", items)), "solution", obj("selectionSolution", obj("ids", arr(right))));
    }

    /** A submitted copy: each question answered with a recording of the given suggested score. */
    private void seedAnswers(JSONObject sh, int score, long time) {
        JSONObject answers = new JSONObject(true);
        for (Object id : homework.get(sh.getIntValue("hwId")).getJSONArray("topicIds")) {
            for (Object q : topics.get((Integer) id).getJSONArray("questions")) {
                int qid = ((JSONObject) q).getIntValue("id");
                // each word scored as the sentence, as a scored reading's answer keeps them
                JSONArray words = new JSONArray();
                for (String word : ((JSONObject) q).getString("evalText").split(" ")) {
                    words.add(obj("word", word, "score", score / 20.0, "suggestScore", score));
                }
                String url = storeFile("cos/upload/student/seed-" + sh.getLongValue("id") + "-" + qid + ".aac",
                        "audio/wav", Wav.tone(1000, 300));
                answers.put(String.valueOf(qid), obj("questionId", qid, "mediaUrl", url, "machineScore", score / 20.0,
                        "iflyScore", score / 20.0, "suggestScore", score, "wordScores", words, "createTime", time, "status", 1,
                        "answerMediaData", obj("mediaUrl", url, "length", 1000, "type", 1, "evalType", 2)));
            }
        }
        sh.put("answers", answers);
        sh.put("status", 2);
        sh.put("finishTime", time);
        sh.put("suggestScore", score);
    }

    /**
     * A live broadcast: status 1 live, 3 ended with its recording (length in ms); showType 8 for the
     * classes given, 20 for everyone.
     */
    private void addLiveroom(int id, int teacherId, String title, String tag, int status, int showType,
                             JSONArray classIds, long startTime, int recordLength) {
        JSONObject room = obj("id", id, "teacherId", teacherId, "title", title, "status", status,
                "showType", showType, "startTime", startTime, "coverUrl", fileUrl("img/cover.png"),
                "chatroomId", "live_" + id, "tags", arr(obj("id", id, "name", tag)), "isLocked", false,
                "_classIds", classIds == null ? new JSONArray() : classIds, "_watched", new JSONObject());
        if (status == 1) {
            room.put("liveFlvUrl", server.rootUrl() + "files/live/" + id + ".flv");
        } else {
            room.put("endTime", startTime + recordLength);
            room.put("isRecordOpen", true);
            room.put("recordVideoLength", recordLength);
            room.put("recordVideoUrl", fileUrl("video/liveroom-" + id + ".mp4"));
        }
        liverooms.put(id, room);
    }

    /**
     * An interactive live class of some classes: status 1 not started, 2 in class, 5 ended (its
     * recording ready). Its members' state ("_members", by IM identifier) is kept as they change it.
     */
    private void addClassroom(int id, String title, int teacherId, JSONArray classIds, int status, long start, long stop) {
        JSONObject c = obj("id", id, "companyId", 1, "title", title, "type", 1, "teacherId", teacherId,
                "chatRoomId", String.valueOf(id), "status", status, "recordStatus", status == 5 ? 3 : 1,
                "coverUrl", fileUrl("img/cover.png"), "estimateStartTime", start, "estimateStopTime", stop,
                "createTime", start - 3 * DAY, "maxOnStageCount", 10,
                "config", obj("videoVisibleLevel", 1, "studentVideoResolutionLevel", 2, "teacherVideoResolutionLevel", 1),
                "interactStatus", obj("quizStatus", 0, "battleStatus", 0), "_classIds", classIds, "_members", new JSONObject());
        if (status >= 2) {
            c.put("startTime", start);
        }
        if (status == 5) {
            c.put("stopTime", stop);
            c.put("_recordUrl", fileUrl("video/classroom-" + id + ".mp4"));
        }
        classrooms.put(id, c);
    }

    /**
     * A running dialogue quiz of a classroom: the robot says the odd lines, each pupil (alone in a
     * room of their own) the even ones.
     */
    private void addDialogueQuiz(int id, int classroomId, String... lines) {
        JSONArray questions = quizSentences(id, lines);
        JSONObject round = new JSONObject();
        for (int i = 0; i < lines.length; i++) {
            round.put(String.valueOf(id * 10L + i + 1), i % 2 == 0 ? 1 : 0);
        }
        quizzes.put(id, obj("id", id, "classroomId", classroomId, "type", 3, "status", 1, "createTime", System.currentTimeMillis(),
                "communicationRoomQuestion", obj("difficultyConfig", quizDifficulty(), "rounds", arr(round), "questions", questions),
                "_rooms", new JSONObject(), "_answers", new JSONObject()));
        classrooms.get(classroomId).put("interactStatus", obj("quizId", id, "quizType", 3, "quizStatus", 1, "battleStatus", 0));
    }

    /** A read-aloud of a classroom, as the teacher's page sets it up before putting it to the class. */
    private void addReadQuiz(int id, int classroomId, String... sentences) {
        quizzes.put(id, obj("id", id, "classroomId", classroomId, "type", 2, "status", 1, "createTime", System.currentTimeMillis(),
                "textReadQuestion", obj("difficultyConfig", quizDifficulty(), "questions", quizSentences(id, sentences)),
                "_answers", new JSONObject()));
    }

    private JSONArray quizSentences(int quizId, String... lines) {
        JSONArray questions = new JSONArray();
        for (int i = 0; i < lines.length; i++) {
            long qid = quizId * 10L + i + 1;
            questions.add(obj("id", qid, "foreignText", lines[i], "enableAutoEvaluation", true,
                    "audioUrl", fileUrl("audio/quiz-" + qid + ".mp3"),
                    "evalContent", obj("questionId", qid, "qcloudRefText", lines[i], "qcloudEvalMode", 1,
                            "chivoxRefText", lines[i], "iflyEvaluatorStr", lines[i], "iflyIseCategory", "read_sentence")));
        }
        return questions;
    }

    private static JSONObject quizDifficulty() {
        return obj("excellentThreshold", 4, "goodThreshold", 2.5, "scoreMapX1", 0.55, "scoreMapY1", 0.0, "scoreMapX2", 0.4, "scoreMapY2", 1.0);
    }

    /**
     * A courseware folder (fileType 0) or file of the school (teacherId null) or of a teacher:
     * fileType 1 slides, 2 PDF, 3 document; status 1 converting, 2 ready for the board, 3 failed.
     */
    void addRepoNode(int id, int parentId, Integer teacherId, String title, int fileType, int pages, int status) {
        JSONObject node = obj("id", id, "orgId", 1, "teacherId", teacherId, "parentId", parentId == 0 ? null : parentId,
                "type", fileType == 0 ? 2 : 1, "title", title, "createTime", System.currentTimeMillis() - id * 60_000L, "status", 1);
        if (fileType != 0) {
            node.put("fileId", id);
            node.put("fileType", fileType);
            node.put("file", obj("id", id, "title", title, "h5Url", server.rootUrl() + "web/courseware/" + id,
                    "resolution", "960x540", "status", status, "pageNum", pages));
        }
        repoNodes.put(id, node);
    }

    /** A lesson of a class's course plan: its homework module (hwId, 0 while not published) and book module. */
    private void addLesson(int classId, String course, String title, long startTime, int hwId, int bookId) {
        JSONArray modules = new JSONArray();
        modules.add(obj("id", newId(), "type", 1, "foreignId", hwId,
                "title", hwId != 0 ? homework.get(hwId).getString("title") : title + ": listen and repeat"));
        modules.add(obj("id", newId(), "type", 2, "foreignId", bookId, "title", books.get(bookId).getString("info")));
        lessons.add(obj("id", newId(), "classId", classId, "course", course, "title", title, "startTime", startTime,
                "classroom", "Room " + (lessons.size() + 1), "modules", modules));
    }

    private void addChangelog(int type, String version, String title, String detail, long time) {
        int id = changelogs.size() + 1;
        changelogs.add(obj("id", id, "versionCode", version, "type", type, "title", title,
                "detail", detail, "createTime", time, "status", 1));
    }

    long addMessage(int role, int userId, String text, String linkText, String linkUrl, long time) {
        long id = messages.size() + 1;
        messages.add(obj("id", id, "role", role, "userId", userId, "text", text, "type", 1,
                "linkText", linkText, "linkUrlV2", linkUrl, "isRead", false, "createTime", time));
        return id;
    }

    int newId() {
        return ++nextId;
    }

    // ---- accounts ----

    JSONObject student(String phone) {
        for (JSONObject s : students.values()) {
            if (phone != null && phone.equals(s.getString("mobile")) && !s.getBooleanValue("_deleted")) {
                return s;
            }
        }
        return null;
    }

    JSONObject teacher(String phone) {
        for (JSONObject t : teachers.values()) {
            if (phone != null && phone.equals(t.getString("mobile")) && !t.getBooleanValue("_deleted")) {
                return t;
            }
        }
        return null;
    }

    JSONObject account(int role, String phone) {
        return role == ROLE_TEACHER ? teacher(phone) : student(phone);
    }

    static int roleOfPath(String path) {
        return path.startsWith("teacher/") || path.contains("/teacher/") ? ROLE_TEACHER : ROLE_STUDENT;
    }

    /** A new account for a phone that logs in by SMS for the first time: its profile is pending. */
    JSONObject createAccount(int role, String phone, String password) {
        int id = newId();
        // every login answer carries a name and a sex (both apps' Account needs them): empty and 0
        // until the pending profile is filled in
        JSONObject a = obj("id", id, "mobile", phone, "name", "", "status", 2, "sex", 0, "_password", password);
        if (role == ROLE_TEACHER) {
            a.put("role", 1);
            teachers.put(id, a);
        } else {
            a.put("credit", 0);
            a.put("level", "Lv1");
            a.put("_classIds", new JSONArray());
            a.put("_notice", true);
            students.put(id, a);
        }
        return a;
    }

    String newToken(int role, int id) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(role == ROLE_TEACHER ? "t" : "s");
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), new int[]{role, id});
        return sb.toString();
    }

    String tokenFor(int role, String phone) {
        JSONObject a = account(role, phone);
        return a == null ? null : newToken(role, a.getIntValue("id"));
    }

    JSONObject userOfToken(String token, int role) throws StubServer.ApiError {
        int[] session = token == null ? null : tokens.get(token);
        if (session == null || session[0] != role) {
            throw new StubServer.ApiError(CODE_LOGIN_EXPIRED, "Your login has expired, please log in again");
        }
        JSONObject a = (role == ROLE_TEACHER ? teachers : students).get(session[1]);
        if (a == null || a.getBooleanValue("_deleted")) {
            throw new StubServer.ApiError(CODE_ACCOUNT_GONE, "This account no longer exists, please log in again");
        }
        return a;
    }

    /** The answer of every login: the account with its new token. */
    JSONObject loginAnswer(int role, JSONObject a) {
        JSONObject vo = role == ROLE_TEACHER ? teacherVo(a) : studentVo(a);
        vo.put("token", newToken(role, a.getIntValue("id")));
        JSONObject r = new JSONObject(true);
        r.put(role == ROLE_TEACHER ? "teacher" : "student", vo);
        return r;
    }

    void setVip(String phone, int days) {
        JSONObject s = student(phone);
        if (s != null) {
            s.put("_vipUntil", days <= 0 ? 0L : System.currentTimeMillis() + days * DAY);
        }
    }

    long addMessage(String phone, String text, String linkText, String linkUrl) {
        JSONObject t = teacher(phone);
        if (t != null) {
            return addMessage(ROLE_TEACHER, t.getIntValue("id"), text, linkText, linkUrl, System.currentTimeMillis());
        }
        JSONObject s = student(phone);
        if (s != null) {
            return addMessage(ROLE_STUDENT, s.getIntValue("id"), text, linkText, linkUrl, System.currentTimeMillis());
        }
        return -1;
    }

    int openLiveroom(String teacherPhone, String title) {
        JSONObject t = teacher(teacherPhone);
        if (t == null) {
            return -1;
        }
        int id = newId();
        liverooms.put(id, obj("id", id, "teacherId", t.getIntValue("id"), "title", title, "status", 1,
                "startTime", System.currentTimeMillis(), "coverUrl", fileUrl("img/cover.png")));
        return id;
    }

    // ---- SMS codes and picture captchas ----

    static void checkPhone(String phone) throws StubServer.ApiError {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StubServer.ApiError(CODE_PARAM, "Please enter a valid phone number");
        }
    }

    String lastSmsCode(String phone) {
        Object[] s = sms.get(phone);
        return s == null ? null : (String) s[0];
    }

    private void issueSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new Object[]{code, System.currentTimeMillis()});
        System.err.println("[stub-server] SMS to " + phone + ": your code is " + code);
    }

    /** A reset-password code goes only to a phone with an account on that side. */
    private void checkSmsPurpose(StubServer.Request q, String phone) throws StubServer.ApiError {
        if (q.path.contains("password/reset") && account(roleOfPath(q.path), phone) == null) {
            throw new StubServer.ApiError(CODE_NO_ACCOUNT, "No account uses this phone number");
        }
    }

    /** "…/smscode/fast_send": no captcha, unless one is required or a code went out a moment ago. */
    Object fastSendSms(StubServer.Request q) throws StubServer.ApiError {
        String phone = q.required("mobile");
        checkPhone(phone);
        checkSmsPurpose(q, phone);
        Object[] last = sms.get(phone);
        if (captchaRequired || (last != null && System.currentTimeMillis() - (Long) last[1] < SMS_INTERVAL_MS)) {
            throw new StubServer.ApiError(CODE_CAPTCHA_NEEDED, "Please enter the picture code first");
        }
        issueSms(phone);
        return null;
    }

    /** "…/smscode/send": with the picture captcha of a timestamp; each captcha serves once. */
    Object sendSmsWithCaptcha(StubServer.Request q) throws StubServer.ApiError {
        String phone = q.required("mobile");
        checkPhone(phone);
        Long timestamp = q.lng("timestamp");
        String captcha = q.str("captcha");
        if (timestamp == null || captcha == null || usedCaptchas.contains(timestamp)
                || !captcha.trim().equalsIgnoreCase(captchaText(timestamp))) {
            throw new StubServer.ApiError(CODE_WRONG_CAPTCHA, "Wrong picture code, please try again");
        }
        usedCaptchas.add(timestamp);
        checkSmsPurpose(q, phone);
        issueSms(phone);
        return null;
    }

    /** Checks the code last sent to the phone; used is true when the action it allows is done. */
    void checkSms(String phone, String code, boolean use) throws StubServer.ApiError {
        Object[] s = sms.get(phone);
        if (code == null || s == null || !s[0].equals(code.trim())
                || System.currentTimeMillis() - (Long) s[1] > SMS_VALID_MS) {
            throw new StubServer.ApiError(CODE_WRONG_SMS, "Wrong or expired SMS code");
        }
        if (use) {
            sms.remove(phone);
        }
    }

    String captchaText(long timestamp) {
        long h = (timestamp ^ captchaSalt) * 0x9E3779B97F4A7C15L;
        h ^= h >>> 29;
        return String.format("%04d", Math.floorMod(h, 10000L));
    }

    /** The captcha picture for ?timestamp=…&sign=…, signed as the app signs it (md5 of "timestamp=<t><key>"). */
    StubServer.Raw captchaPicture(StubServer.Request q, String key) throws StubServer.ApiError {
        Long timestamp = q.lng("timestamp");
        if (timestamp == null || !md5("timestamp=" + timestamp + key).equalsIgnoreCase(String.valueOf(q.str("sign")))) {
            return new StubServer.Raw(403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
        }
        lastCaptchaTimestamp = timestamp;
        return new StubServer.Raw(200, "image/png", Png.captcha(captchaText(timestamp)));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- files and pages ----

    String fileUrl(String name) {
        return server.rootUrl() + "files/" + name;
    }

    String storeFile(String name, String type, byte[] body) {
        files.put(name, new StubServer.Raw(200, type, body));
        return fileUrl(name);
    }

    StubServer.Raw file(String name) {
        return files.get(name);
    }

    private void storeImage(String name, int rgb) {
        files.put(name, new StubServer.Raw(200, "image/png", Png.solid(64, 64, rgb)));
    }

    /** The web pages the app opens: the feedback form, an organisation's home page. */
    StubServer.Raw webPage(String path, Map<String, String> params) {
        String body;
        StubServer.Raw page = ClassRoutes.webPage(this, path, params);
        if (page != null) {
            return page;
        }
        if (path.equals("student/feedback.vhtml")) {
            body = "<h1>Feedback</h1><form method='post' action='/web/feedback/submit'>"
                    + "<input type='hidden' name='token' value='" + esc(params.get("token")) + "'>"
                    + "<input type='hidden' name='platform' value='" + esc(params.get("platform")) + "'>"
                    + "<textarea name='text'></textarea><button type='submit'>Send</button></form>";
        } else if (path.equals("feedback/submit")) {
            String text = params.get("text");
            if (text == null || text.trim().isEmpty()) {
                body = "<h1>Feedback</h1><p>Please write something.</p>";
            } else {
                feedback.add(text.trim());
                body = "<h1>Feedback</h1><p>Thank you, we got your feedback.</p>";
            }
        } else if (path.startsWith("changelog/") && parseInt(path.substring(10)) >= 1
                && parseInt(path.substring(10)) <= changelogs.size()) {
            JSONObject c = changelogs.get(parseInt(path.substring(10)) - 1);
            body = "<h1>" + esc(c.getString("versionCode")) + " " + esc(c.getString("title")) + "</h1><p>"
                    + esc(c.getString("detail")) + "</p>";
        } else if (path.equals("student/act_detail.html") && eventById(parseInt(String.valueOf(params.get("eventId")))) != null) {
            JSONObject e = eventById(parseInt(params.get("eventId")));
            body = "<h1>" + esc(e.getString("title")) + "</h1><p>" + esc(e.getString("introduction")) + "</p><p>"
                    + esc(e.getString("ruleTypeStr")) + "</p>";
        } else if (path.equals("teacher/entrance_test.vhtml") && classes.containsKey(parseInt(params.get("classId")))) {
            // a class's placement test: who has taken it (no one takes it through this app)
            StringBuilder list = new StringBuilder();
            for (int id : studentsOfClass(parseInt(params.get("classId")))) {
                list.append("<li>").append(esc(students.get(id).getString("name"))).append(": not taken yet</li>");
            }
            body = "<h1>Entrance test: " + esc(classes.get(parseInt(params.get("classId"))).getString("info"))
                    + "</h1><ul>" + list + "</ul>";
        } else if (path.startsWith("student/profile/") && students.containsKey(parseInt(path.substring(16)))) {
            JSONObject st = students.get(parseInt(path.substring(16)));
            body = "<h1>" + esc(st.getString("name")) + "</h1><p>Medals: " + st.getIntValue("hwMedalCount")
                    + "</p><p>Credits: " + st.getIntValue("credit") + "</p>";
        } else if (path.startsWith("org/") && orgs.containsKey(parseInt(path.substring(4)))) {
            JSONObject org = orgs.get(parseInt(path.substring(4)));
            body = "<h1>" + esc(org.getString("name")) + "</h1><p>" + esc(org.getString("info"))
                    + "</p><p>" + esc(org.getString("address")) + "</p>";
        } else if (path.matches("hw/\\d+") && studentHomeworkById(Long.parseLong(path.substring(3))) != null) {
            JSONObject sh = studentHomeworkById(Long.parseLong(path.substring(3)));
            body = "<h1>" + esc(homework.get(sh.getIntValue("hwId")).getString("title")) + "</h1><p>"
                    + esc(students.get(sh.getIntValue("studentId")).getString("name")) + ": "
                    + sh.getIntValue("suggestScore") + "</p>";
        } else if ((body = StudentServiceRoutes.page(this, path, params)) == null) {
            return new StubServer.Raw(404, "text/html; charset=utf-8",
                    "<h1>Not found</h1>".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>Page</title></head><body>"
                + body + "</body></html>";
        return new StubServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    JSONObject eventById(int id) {
        for (JSONObject e : events) {
            if (e.getIntValue("id") == id) {
                return e;
            }
        }
        return null;
    }

    JSONObject studentHomeworkById(long id) {
        for (JSONObject sh : studentHomework) {
            if (sh.getLongValue("id") == id) {
                return sh;
            }
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    // ---- the shapes the app parses ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object i : items) {
            a.add(i);
        }
        return a;
    }

    /** A copy without the internal "_" fields. */
    static JSONObject pub(JSONObject record) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : record.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    static JSONObject page(List<JSONObject> all, int pageNumber, int pageSize, String listName) {
        int from = Math.max(0, (Math.max(pageNumber, 1) - 1) * pageSize);
        JSONArray list = new JSONArray();
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            list.add(all.get(i));
        }
        return obj("totalCount", all.size(), listName, list);
    }

    static JSONArray accountList(JSONObject a) {
        return arr(obj("accountType", 1, "account", a.getString("mobile")));
    }

    JSONObject studentVo(JSONObject s) {
        JSONObject vo = pub(s);
        long vipUntil = s.getLongValue("_vipUntil");
        long left = vipUntil - System.currentTimeMillis();
        vo.put("isVIP", left > 0);
        vo.put("VIPLeftDays", left > 0 ? (int) ((left + DAY - 1) / DAY) : 0);
        vo.put("isCheckin", ClassRoutes.checkins(s).contains(ClassRoutes.day(0)));
        vo.put("accountList", accountList(s));
        if (s.containsKey("_orgId")) {
            vo.put("organizationStudent", obj("id", s.getIntValue("id"), "organizationId", s.getIntValue("_orgId"),
                    "studentId", s.getIntValue("id"), "studentName", s.getString("name")));
        }
        return vo;
    }

    JSONObject teacherBrief(int teacherId) {
        JSONObject t = teachers.get(teacherId);
        return t == null ? null : obj("id", teacherId, "name", t.getString("name"), "alias", t.getString("alias"),
                "portraitUrl", t.getString("portraitUrl"), "mobile", t.getString("mobile"), "sex", t.get("sex"),
                "status", t.get("status"));
    }

    JSONObject orgTeacher(int orgId, int teacherId) {
        for (JSONObject ot : orgTeachers) {
            if (ot.getIntValue("orgId") == orgId && ot.getIntValue("teacherId") == teacherId) {
                return ot;
            }
        }
        return null;
    }

    List<JSONObject> orgsOfTeacher(int teacherId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ot : orgTeachers) {
            if (ot.getIntValue("teacherId") == teacherId && orgs.containsKey(ot.getIntValue("orgId"))) {
                list.add(orgs.get(ot.getIntValue("orgId")));
            }
        }
        return list;
    }

    JSONObject teacherVo(JSONObject t) {
        JSONObject vo = pub(t);
        int id = t.getIntValue("id");
        vo.put("accountList", accountList(t));
        for (JSONObject ot : orgTeachers) {
            if (ot.getIntValue("teacherId") == id) {
                vo.put("organizationTeacher", ot.clone());
                break;
            }
        }
        int published = 0;
        for (JSONObject hw : homework.values()) {
            if (hw.getIntValue("teacherId") == id) {
                published++;
            }
        }
        int judged = 0;
        for (JSONObject sh : studentHomework) {
            JSONObject hw = homework.get(sh.getIntValue("hwId"));
            if (hw != null && hw.getIntValue("teacherId") == id && sh.getIntValue("status") == 3) {
                judged++;
            }
        }
        vo.put("teacherStat", obj("teacherId", id, "publishCount", published, "judgeCount", judged));
        return vo;
    }

    /** An organisation; for a teacher also their place in it. */
    JSONObject orgVo(JSONObject org, Integer teacherId) {
        JSONObject vo = pub(org);
        if (teacherId != null) {
            JSONObject ot = orgTeacher(org.getIntValue("id"), teacherId);
            if (ot != null) {
                vo.put("organizationTeacher", ot.clone());
            }
        }
        return vo;
    }

    List<Integer> studentsOfClass(int classId) {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject s : students.values()) {
            if (!s.getBooleanValue("_deleted") && s.getJSONArray("_classIds").contains(classId)) {
                ids.add(s.getIntValue("id"));
            }
        }
        return ids;
    }

    JSONObject classVo(JSONObject c) {
        JSONObject vo = pub(c);
        int id = c.getIntValue("id");
        vo.remove("gradeName");
        vo.remove("orgId");
        vo.put("organizationId", c.getIntValue("orgId"));
        vo.put("grade", obj("id", c.getIntValue("gradeId"), "info", c.getString("gradeName"), "status", 1));
        vo.put("teacher", teacherBrief(c.getIntValue("teacherId")));
        vo.put("studentCount", studentsOfClass(id).size());
        vo.put("startTime", c.getLongValue("createTime"));
        return vo;
    }

    JSONObject studentHomeworkVo(JSONObject sh) {
        JSONObject hw = homework.get(sh.getIntValue("hwId"));
        JSONObject vo = obj("id", sh.getLongValue("id"), "classId", hw.getIntValue("classId"),
                "classHwId", hw.getIntValue("id"), "teacherId", hw.getIntValue("teacherId"),
                "studentId", sh.getIntValue("studentId"), "fromType", 1,
                "publishTime", hw.getLongValue("publishTime"), "deadlineTime", hw.getLong("deadlineTime"),
                "finishTime", sh.getLongValue("finishTime"), "status", sh.getIntValue("status"),
                "title", hw.getString("title"), "type", hw.getIntValue("type"), "mode", hw.getIntValue("mode"),
                "coverUrl", hw.getString("coverUrl"), "teacher", teacherBrief(hw.getIntValue("teacherId")));
        int finished = 0;
        JSONArray finishedStudents = new JSONArray();
        for (JSONObject other : studentHomework) {
            if (other.getIntValue("hwId") == hw.getIntValue("id") && other.getIntValue("status") >= 2) {
                finished++;
                JSONObject st = students.get(other.getIntValue("studentId"));
                if (st != null) {
                    finishedStudents.add(obj("id", st.getLongValue("id"), "name", st.getString("name"),
                            "alias", st.getString("alias"), "sex", st.getIntValue("sex"),
                            "portraitUrl", st.getString("portraitUrl"), "score", other.getInteger("score")));
                }
            }
        }
        vo.put("totalFinishedCount", finished);
        vo.put("finishedStudents", finishedStudents);
        vo.put("fullScore", hw.containsKey("fullScore") ? hw.getIntValue("fullScore") : 100);
        if (sh.containsKey("score")) {
            vo.put("score", sh.getInteger("score"));
        }
        for (String k : new String[]{"suggestScore", "comment", "judgeTime", "isRejected", "rejectText", "medalType"}) {
            if (sh.containsKey(k)) {
                vo.put(k, sh.get(k));
            }
        }
        if (sh.containsKey("judgedTeacherId")) {
            vo.put("judgedTeacher", teacherBrief(sh.getIntValue("judgedTeacherId")));
        }
        return vo;
    }

    List<JSONObject> messagesOf(int role, int userId) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject m = messages.get(i);
            if (m.getIntValue("role") == role && m.getIntValue("userId") == userId) {
                list.add(m);
            }
        }
        return list;
    }

    /** TeacherMessage / StudentMessage: the user's copy of a message and the message itself. */
    static JSONObject messageVo(JSONObject m) {
        JSONObject content = obj("text", m.getString("text"), "type", m.getIntValue("type"),
                "imgUrl", m.getString("imgUrl"), "linkText", m.getString("linkText"),
                "linkUrlV2", m.getString("linkUrlV2"));
        String owner = m.getIntValue("role") == ROLE_TEACHER ? "teacherId" : "studentId";
        return obj("id", m.getLongValue("id"), owner, m.getLongValue("userId"), "messageId", m.getLongValue("id"),
                "isRead", m.getBooleanValue("isRead"), "createTime", m.getLongValue("createTime"),
                "message", obj("id", m.getLongValue("id"), "content", content));
    }

    int unreadCount(int role, int userId) {
        int n = 0;
        for (JSONObject m : messagesOf(role, userId)) {
            if (!m.getBooleanValue("isRead")) {
                n++;
            }
        }
        return n;
    }

    /** The app sends the newest message it listed: that one and all before it are read. */
    Object markRead(int role, int userId, Long id) throws StubServer.ApiError {
        List<JSONObject> list = messagesOf(role, userId);
        if (id == null || list.stream().noneMatch(m -> m.getLongValue("id") == id)) {
            throw new StubServer.ApiError(CODE_NOT_FOUND, "No such message");
        }
        for (JSONObject m : list) {
            if (m.getLongValue("id") <= id) {
                m.put("isRead", true);
            }
        }
        return null;
    }

    List<JSONObject> changelogsOf(int type) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = changelogs.size() - 1; i >= 0; i--) {
            if (changelogs.get(i).getIntValue("type") == type) {
                list.add(changelogs.get(i));
            }
        }
        return list;
    }

    String lastChangelogVersion(int type) {
        List<JSONObject> list = changelogsOf(type);
        return list.isEmpty() ? null : list.get(0).getString("versionCode");
    }

    Object changelogDetail(int type, Long id) throws StubServer.ApiError {
        for (JSONObject c : changelogsOf(type)) {
            if (id != null && c.getLongValue("id") == id) {
                return obj("changelog", c.clone());
            }
        }
        throw new StubServer.ApiError(CODE_NOT_FOUND, "No such changelog entry");
    }

    /** The update check both sides make: hasUpdate when a higher version has been published. */
    Object updateCheck(StubServer.Request q) throws StubServer.ApiError {
        int current = q.integer("versionCode", 0);
        boolean has = latestVersionCode > current;
        return obj("hasUpdate", has, "updateTitle", has ? updateTitle : null, "updateDetail", has ? updateDetail : null,
                "downloadAddress", has ? fileUrl("app/update.apk") + "?version=" + latestVersionCode : null);
    }

    /** Short-lived credentials for the cloud-upload stand-ins; files go to this server's store. */
    Object cosAuthority() {
        long now = System.currentTimeMillis() / 1000;
        return obj("accessKeyId", "stub-id-" + newId(), "accessKeySecret", md5("secret" + random.nextLong()),
                "securityToken", md5("token" + random.nextLong()), "durationSeconds", "1800",
                "baseUrl", fileUrl("cos/"), "startTime", now, "expireTime", now + 1800);
    }

    /** Unique object names for the files the app is about to upload. */
    Object cosFileNames(StubServer.Request q, String side) {
        JSONArray list = new JSONArray();
        String raw = q.str("requestList");
        Object parsed = raw == null ? null : JSON.parse(raw);
        if (parsed instanceof JSONArray) {
            for (Object o : (JSONArray) parsed) {
                String name = o instanceof JSONObject ? ((JSONObject) o).getString("fileName") : String.valueOf(o);
                // the app names its local files by their paths: the object keeps the last part
                name = name.substring(name.lastIndexOf('/') + 1);
                list.add(obj("fileName", "upload/" + side + "/" + newId() + "-" + name,
                        "bucketName", "stub-bucket", "baseUrl", fileUrl("cos/")));
            }
        }
        return obj("responseList", list);
    }

    /** A stored portrait upload: the part "file" of the multipart body. */
    Object portraitUpload(StubServer.Request q, JSONObject account, String side) throws StubServer.ApiError {
        StubServer.Upload up = q.files.get("file");
        if (up == null || up.bytes.length == 0) {
            throw new StubServer.ApiError(CODE_PARAM, "Please choose a picture");
        }
        String url = storeFile("portrait/" + side + "-" + account.getIntValue("id") + "-" + newId() + ".jpg",
                up.type, up.bytes);
        account.put("portraitUrl", url);
        return obj("portraitUrl", url);
    }

    /** Profile fields both sides post; a name completes a pending profile. */
    void updateProfile(StubServer.Request q, JSONObject a) throws StubServer.ApiError {
        String name = q.str("name");
        if (name != null) {
            if (name.trim().isEmpty()) {
                throw new StubServer.ApiError(CODE_PARAM, "Please enter a name");
            }
            a.put("name", name.trim());
            if (a.getIntValue("status") == 2) {
                a.put("status", 1);
            }
        }
        if (q.str("alias") != null) {
            a.put("alias", q.str("alias"));
        }
        Long sex = q.lng("sex");
        if (sex != null) {
            a.put("sex", sex.intValue());
        }
        Long birthday = q.lng("birthday");
        if (birthday != null) {
            a.put("birthday", birthday);
        }
    }

    static Map<String, Object> errorCodeMap(Object[][] entries) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object[] e : entries) {
            map.put(String.valueOf(e[0]), obj("type", e[1], "message", e[2]));
        }
        return obj("errorCodeMap", map);
    }

    static final Object[][] IFLY_ERRORS = {
            {10114, 1, "The network timed out, please record again"},
            {11401, 2, "Please speak louder and record again"},
            {28673, 1, "No voice was heard, please record again"},
    };

    static final Object[][] CHIVOX_ERRORS = {
            {41030, 2, "Speech scoring is not available, please try later"},
            {53001, 1, "The network is busy, please record again"},
            {60010, 1, "No voice was heard, please record again"},
    };

    /** A module-tree node (AppModuleNode): type, title, app link, children. */
    static JSONObject node(int type, String title, String linkUrl, JSONObject... children) {
        JSONObject n = obj("type", type, "title", title);
        if (linkUrl != null) {
            n.put("linkUrl", linkUrl);
        }
        if (children.length > 0) {
            n.put("childList", arr((Object[]) children));
        }
        return n;
    }

    String studentLink(String path) {
        return studentLinkScheme + "://openpage" + path;
    }

    String teacherLink(String path) {
        return teacherLinkScheme + "://openpage" + path;
    }

    /** Small WAV recordings (16 kHz, 16-bit mono): the model audio of questions. */
    static final class Wav {
        static byte[] tone(int ms, int hz) {
            int n = 16 * ms;
            ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
            for (int i = 0; i < n; i++) {
                b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000.0)));
            }
            return b.array();
        }
    }

    /** Small PNG pictures, written by hand so nothing beyond java.util.zip is needed. */
    static final class Png {
        // Seven segments a..g of each digit as bits 0..6.
        private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

        static byte[] solid(int w, int h, int rgb) {
            int[] px = new int[w * h];
            java.util.Arrays.fill(px, rgb);
            return encode(w, h, px);
        }

        /** The captcha text drawn as seven-segment digits on a light background. */
        static byte[] captcha(String text) {
            int w = 24 * text.length() + 16, h = 48;
            int[] px = new int[w * h];
            java.util.Arrays.fill(px, 0xf2f2f2);
            for (int i = 0; i < text.length(); i++) {
                int seg = SEGMENTS[text.charAt(i) - '0'];
                int x = 8 + 24 * i, y = 6, sw = 16, sh = 17, t = 3;
                int color = i % 2 == 0 ? 0x1f3a93 : 0x8e1f1f;
                if ((seg & 1) != 0) rect(px, w, x, y, sw, t, color);
                if ((seg & 2) != 0) rect(px, w, x + sw - t, y, t, sh, color);
                if ((seg & 4) != 0) rect(px, w, x + sw - t, y + sh, t, sh, color);
                if ((seg & 8) != 0) rect(px, w, x, y + 2 * sh - t, sw, t, color);
                if ((seg & 16) != 0) rect(px, w, x, y + sh, t, sh, color);
                if ((seg & 32) != 0) rect(px, w, x, y, t, sh, color);
                if ((seg & 64) != 0) rect(px, w, x, y + sh - 1, sw, t, color);
            }
            return encode(w, h, px);
        }

        // Capitals A-Z, 5x7 each: seven rows of five bits, one base-32 digit a row.
        private static final String LETTERS = "EHHVHHHUHHUHHUEHGGGHEUHHHHHUVGGUGGVVGGUGGGEHGNHHFHHHVHHHE44444E72222ICHIK"
                + "OKIHGGGGGGVHRLLHHHHHPLJHHEHHHHHEUHHUGGGEHHHLIDUHHUKIHFGGE11UV444444HHHHHHEHHHHHA4HHHLLLAHHA4AHHHHA4444V1248GV";

        /**
         * A button picture that carries its words: the text in white capitals, as large as fits, on a
         * coloured ground of 264 x 88 (the picker's buttons are three times as wide as high).
         */
        static byte[] label(String text, int rgb) {
            String t = text.toUpperCase();
            int w = 264, h = 88;
            int scale = Math.max(1, Math.min(4, (w - 16) / Math.max(1, t.length() * 6)));
            int[] px = new int[w * h];
            java.util.Arrays.fill(px, rgb);
            int x0 = (w - (t.length() * 6 - 1) * scale) / 2;
            int y0 = (h - 7 * scale) / 2;
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                int x = x0 + i * 6 * scale;
                if (c >= 'A' && c <= 'Z') {
                    for (int row = 0; row < 7; row++) {
                        int bits = Character.digit(LETTERS.charAt((c - 'A') * 7 + row), 32);
                        for (int col = 0; col < 5; col++) {
                            if ((bits >> (4 - col) & 1) != 0) {
                                rect(px, w, x + col * scale, y0 + row * scale, scale, scale, 0xffffff);
                            }
                        }
                    }
                } else if (c != ' ') {
                    rect(px, w, x + 2 * scale, y0 + 3 * scale, scale, scale, 0xffffff);
                }
            }
            return encode(w, h, px);
        }

        private static void rect(int[] px, int w, int x, int y, int rw, int rh, int color) {
            for (int j = y; j < y + rh; j++) {
                for (int i = x; i < x + rw; i++) {
                    px[j * w + i] = color;
                }
            }
        }

        static byte[] encode(int w, int h, int[] px) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int c = px[y * w + x];
                    raw.write(c >> 16 & 0xff);
                    raw.write(c >> 8 & 0xff);
                    raw.write(c & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x89);
            out.write('P');
            out.write('N');
            out.write('G');
            out.write(0x0d);
            out.write(0x0a);
            out.write(0x1a);
            out.write(0x0a);
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h)
                    .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
            out.writeBytes(t);
            out.writeBytes(data);
            out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
    }
}
