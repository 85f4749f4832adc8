/*
 * Stand-in for the school backend (see StubServer): the student PK arena, its bag and treasure box.
 * The arena matches a student with an opponent (another student of the data set, else one of the
 * arena's robot players), deals the questions or cards, plays the opponents' side (their answers
 * and clicks, drawn from the battle's id), and on finish scores both sides from the answers given
 * by the rules the app's game screens use (WordKingRole, CardPairingManager), moves rank points and
 * credits and keeps the battle for the student's record and the season ranking. Treasure-box goods
 * are bought with the student's credit and go into the bag, where cards are used and portrait
 * frames put on. Each student's arena state lives in the student record under "_arena".
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static server.StubData.arr;
import static server.StubData.obj;

final class ArenaRoutes {

    static final int BATTLES_PER_DAY = 5;
    static final int CARD_TIME_LIMIT = 45;
    static final long CURRENT_SEASON = 2;
    private static final long DAY = 24 * 3600 * 1000L;

    /** Rank levels: level, name, lowest rank point, credit. */
    static final Object[][] LEVELS = {
            {1, "Bronze", 0, 5}, {2, "Silver", 100, 10}, {3, "Gold", 300, 15}, {4, "Platinum", 600, 20},
            {5, "Diamond", 1000, 30}};

    /** The arena's robot players: id, name, city, age, rank point. */
    static final Object[][] ROBOTS = {
            {1, "Tom", "Beijing", 8, 260}, {2, "Lucy", "Shanghai", 9, 180}, {3, "Jack", "Chengdu", 7, 90},
            {4, "Emma", "Wuhan", 10, 420}, {5, "Ben", "Xiamen", 8, 40}};

    /** Word questions: the word, its meaning, three wrong meanings. */
    static final String[][] WORDS = {
            {"apple", "a red or green fruit", "a farm animal", "a colour", "a school subject"},
            {"teacher", "a person who teaches", "a kind of food", "a day of the week", "a musical instrument"},
            {"happy", "feeling glad", "very tired", "very cold", "a little sad"},
            {"river", "a long stream of water", "a tall building", "a small insect", "a hot drink"},
            {"library", "a place with many books", "a place to swim", "a kind of tree", "a fast car"},
            {"breakfast", "the first meal of the day", "a piece of clothing", "a farm tool", "a game"},
            {"orange", "a round fruit", "a kind of fish", "a room", "a number"},
            {"window", "a glass opening in a wall", "a bird", "a sport", "a month"}};

    /** True-or-false sentences and whether they are true. */
    static final Object[][] FACTS = {
            {"A cat can fly.", false}, {"The sun is hot.", true}, {"Fish live in water.", true},
            {"Seven is more than ten.", false}, {"Snow is white.", true}};

    /** Card pairs for speed-clear: an English word and its picture word. */
    static final String[][] PAIRS = {
            {"dog", "狗"}, {"cat", "猫"}, {"book", "书"}, {"red", "红"}, {"sun", "太阳"}, {"milk", "牛奶"},
            {"tree", "树"}, {"bird", "鸟"}};

    /** The bag's items: id, identity, type, category, name, summary, expire type, use timing. */
    static final Object[][] ITEMS = {
            {1, "game_hint_card", 2, 1, "Hint card", "Shows the right answer of one question or one pair in a battle.", 1, 3},
            {2, "battle_chance_card", 2, 1, "Battle chance card", "One more battle today.", 1, 1},
            {3, "protect_card", 2, 1, "Protect card", "Keeps your rank points after your next lost battle.", 1, 1},
            {4, "gold_frame", 1, 2, "Gold frame", "A gold frame around your portrait.", 1, 0},
            {5, "star_frame", 1, 2, "Star frame", "A frame of stars around your portrait, for 7 days.", 2, 2}};

    /** Treasure-box goods: commodity id, item id, price, stock per student, exchange timing, tag. */
    static final Object[][] GOODS = {
            {801, 1, 20, 20, "all_time", "Hot"}, {802, 2, 30, 10, "season_active", null},
            {803, 3, 40, 5, "all_time", null}, {804, 4, 60, 1, "all_time", "New"}, {805, 5, 50, 3, "season_active", null}};

    private ArenaRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        r.put("student/arena/entrance", q -> {
            q.student();
            return obj("season", season(CURRENT_SEASON), "onlineStudentCount", onlineCount(d));
        });
        r.put("student/arena/home", q -> home(d, q.student()));
        r.put("student/arena/season/list", q -> {
            q.student();
            return obj("seasons", arr(season(CURRENT_SEASON), season(CURRENT_SEASON - 1)));
        });
        r.put("student/arena/season_ranking/current_season/list", q -> ranking(d, q.student(),
                q.integer("pageNumber", 1), q.integer("pageSize", 20)));
        r.put("student/arena/battle/create", q -> obj("battle", vo(create(d, q.student(), q.integer("gameMode", 1), false))));
        r.put("student/arena/tutorial/start", q -> obj("battle", vo(create(d, q.student(), 1, true))));
        r.put("student/arena/battle/start", q -> start(q.student(), battle(q.student(), q.lng("id"))));
        r.put("student/arena/battle/finish", q -> finish(d, q));
        r.put("student/arena/tutorial/finish", q -> {
            JSONObject s = q.student();
            JSONObject a = arena(s);
            battle(s, q.lng("id")).put("status", 3);
            int credit = a.getBooleanValue("tutorialDone") ? 0 : 10;
            a.put("tutorialDone", true);
            if (credit > 0) {
                d.addCredit(s, credit, "Arena guide battle", System.currentTimeMillis());
            }
            return obj("credit", credit);
        });
        r.put("student/arena/battle/give_up", q -> {
            JSONObject s = q.student();
            JSONObject b = battle(s, q.lng("id"));
            if (b.getIntValue("status") != 3) {
                settle(d, s, b, BattleScore.QUIT);
            }
            return null;
        });
        r.put("student/arena/battle/finished/list", q -> {
            JSONObject s = q.student();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject b : finishedBattles(s, q.lng("seasonId"))) {
                list.add(vo(b));
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 20), "battles");
        });
        r.put("student/arena/battle/finished/brief", q -> {
            List<JSONObject> list = finishedBattles(q.student(), q.lng("seasonId"));
            int won = 0;
            int draw = 0;
            for (JSONObject b : list) {
                won += b.getIntValue("battleResult") == 1 ? 1 : 0;
                draw += b.getIntValue("battleResult") == 3 ? 1 : 0;
            }
            return obj("finishedBattleCount", list.size(), "wonBattleCount", won, "drawBattleCount", draw,
                    "canShare", !list.isEmpty());
        });
        r.put("student/arena/battle/share/info", q -> {
            JSONObject b = battle(q.student(), q.lng("id"));
            return share(d, "My PK battle", "I scored " + b.getJSONObject("battleResultDetail")
                    .getJSONObject("selfResultDetail").getIntValue("point") + " points in the arena.", -1);
        });
        // Sharing the season once a day earns one more battle.
        r.put("student/arena/battle/season_brief/share/info", q -> {
            JSONObject a = arena(q.student());
            int credit = -1;
            if (a.getLongValue("sharedDay") != today()) {
                a.put("sharedDay", today());
                a.put("extra", a.getIntValue("extra") + 1);
                credit = 0;
            }
            return share(d, "My PK season", "Come and battle with me in the word arena!", credit);
        });

        // ---- the bag and the treasure box ----
        r.put("student/record/credit", q -> obj("credit", q.student().getIntValue("credit")));
        r.put("student/commodity/list", q -> {
            JSONObject s = q.student();
            int category = q.integer("category", 1);
            List<JSONObject> list = new ArrayList<>();
            for (Object[] g : GOODS) {
                JSONObject item = item((Integer) g[1], d);
                if (item.getIntValue("category") == category) {
                    list.add(good(g, item, arena(s)));
                }
            }
            return StubData.page(list, 1, q.integer("pageSize", 500), "commodityDetailsNodeList");
        });
        r.put("student/commodity/exchange", q -> exchange(d, q.student(), q.integer("commodityId", 0),
                q.integer("exchangedCommodityNums", 1)));
        r.put("student/arena/item/inventory/entrance", q -> {
            int count = 0;
            for (JSONObject it : items(q.student())) {
                count += it.getIntValue("stackCount");
            }
            return obj("inventoryItemCount", count);
        });
        r.put("student/arena/item/inventory", q -> {
            JSONArray list = new JSONArray();
            int category = q.integer("category", 1);
            for (JSONObject it : items(q.student())) {
                if (item(it.getIntValue("itemId"), d).getIntValue("category") == category) {
                    list.add(stackedItem(it, d));
                }
            }
            return obj("stackedItems", list);
        });
        r.put("student/arena/item/use", q -> {
            JSONObject s = q.student();
            return use(d, s, studentItem(s, q.lng("studentItemId")), 1);
        });
        r.put("student/arena/item/use/batch", q -> {
            JSONObject s = q.student();
            long itemId = q.lng("itemId") == null ? 0 : q.lng("itemId");
            for (JSONObject it : items(s)) {
                if (it.getLongValue("itemId") == itemId) {
                    return use(d, s, it, q.integer("count", 1));
                }
            }
            throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "You have no such item");
        });
        r.put("student/arena/item/equip", q -> {
            JSONObject s = q.student();
            JSONObject it = studentItem(s, q.lng("studentItemId"));
            if (item(it.getIntValue("itemId"), d).getIntValue("type") != 1) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "This item can't be put on");
            }
            for (JSONObject other : items(s)) {
                if (other.getIntValue("status") == 2) {
                    other.put("status", 1);
                }
            }
            it.put("status", 2);
            return obj("toast", "You put on the " + item(it.getIntValue("itemId"), d).getString("name"));
        });
        r.put("student/arena/item/unequip", q -> {
            JSONObject s = q.student();
            JSONObject it = studentItem(s, q.lng("studentItemId"));
            it.put("status", 1);
            return obj("toast", "You took off the " + item(it.getIntValue("itemId"), d).getString("name"));
        });
    }

    /** The discover tab's arena card (an entry card: base type 130099). */
    static JSONObject entranceNode(StubData d) {
        JSONObject n = StubData.node(130003, "Word arena", d.studentLink("/arena/home"));
        n.put("fallbackType", 130099);
        return n;
    }

    // ---- the student's arena state ----

    static JSONObject arena(JSONObject s) {
        JSONObject a = s.getJSONObject("_arena");
        if (a == null) {
            // every student starts with two hint cards
            a = obj("rankPoint", 0, "tutorialDone", false, "day", today(), "played", 0, "extra", 0,
                    "sharedDay", -1L, "protect", 0, "battles", new JSONArray(), "items",
                    arr(obj("id", 1, "itemId", 1, "stackCount", 2, "status", 1)), "bought", new JSONObject());
            s.put("_arena", a);
        }
        if (a.getLongValue("day") != today()) {
            a.put("day", today());
            a.put("played", 0);
            a.put("extra", 0);
        }
        return a;
    }

    static long today() {
        return Math.floorDiv(System.currentTimeMillis() + Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()), DAY);
    }

    static int remaining(JSONObject a) {
        return Math.max(0, BATTLES_PER_DAY + a.getIntValue("extra") - a.getIntValue("played"));
    }

    private static int onlineCount(StubData d) {
        int n = 0;
        for (int[] session : d.tokens.values()) {
            n += session[0] == StubData.ROLE_STUDENT ? 1 : 0;
        }
        return n + ROBOTS.length;
    }

    static JSONObject season(long id) {
        long now = System.currentTimeMillis();
        long start = now - 30 * DAY - (CURRENT_SEASON - id) * 90 * DAY;
        return obj("id", id, "name", "Season " + id, "startTime", start, "endTime", start + 90 * DAY,
                "status", id == CURRENT_SEASON ? 2 : 1);
    }

    static JSONObject level(long rankPoint, StubData d) {
        Object[] found = LEVELS[0];
        for (Object[] l : LEVELS) {
            if (rankPoint >= (Integer) l[2]) {
                found = l;
            }
        }
        return levelVo(found, d);
    }

    static JSONObject nextLevel(long rankPoint, StubData d) {
        for (Object[] l : LEVELS) {
            if (rankPoint < (Integer) l[2]) {
                return levelVo(l, d);
            }
        }
        return null;
    }

    private static JSONObject levelVo(Object[] l, StubData d) {
        int level = (Integer) l[0];
        return obj("level", level, "name", l[1], "minRankPoint", l[2], "credit", l[3],
                "lockedPortraitFrameUrl", image(d, "arena/frame-" + level + "-locked.png", 0x9e9e9e),
                "unlockedPortraitFrameUrl", image(d, "arena/frame-" + level + ".png", 0x3f51b5 + level * 0x201000));
    }

    /** A solid picture kept in the server's file store (made the first time it is asked for). */
    static String image(StubData d, String name, int rgb) {
        if (d.file(name) == null) {
            d.storeFile(name, "image/png", StubData.Png.solid(48, 48, rgb & 0xffffff));
        }
        return d.fileUrl(name);
    }

    /** ArenaStudent: a student of the data set as the arena shows them. */
    static JSONObject arenaStudent(StubData d, JSONObject s) {
        JSONObject a = arena(s);
        long point = a.getLongValue("rankPoint");
        JSONObject org = d.orgs.get(s.getIntValue("_orgId"));
        JSONObject vo = obj("id", s.getIntValue("id"), "name", s.getString("name"), "alias", s.getString("alias"),
                "portraitUrl", s.getString("portraitUrl"), "rankPoint", point, "rankLevel", level(point, d),
                "portraitFrame", frame(d, s, point), "todayBattleTimesRemaining", remaining(a),
                "todayGotShareBonus", a.getLongValue("sharedDay") == today(),
                "city", org == null ? null : org.getString("city"), "birthday", s.getLongValue("birthday"));
        if (s.getLongValue("birthday") != 0) {
            Calendar born = Calendar.getInstance();
            born.setTimeInMillis(s.getLongValue("birthday"));
            vo.put("age", Calendar.getInstance().get(Calendar.YEAR) - born.get(Calendar.YEAR));
        }
        return vo;
    }

    private static JSONObject frame(StubData d, JSONObject s, long point) {
        JSONObject level = level(point, d);
        JSONObject f = obj("type", "level", "levelFrameImageUrl", level.getString("unlockedPortraitFrameUrl"),
                "levelPlateImageUrl", image(d, "arena/plate-" + level.getIntValue("level") + ".png", 0xffc107));
        for (JSONObject it : s == null ? new ArrayList<JSONObject>() : items(s)) {
            if (it.getIntValue("status") == 2) {
                f.put("equipFrameImageUrl", item(it.getIntValue("itemId"), d).getString("imageUrl"));
            }
        }
        return f;
    }

    /** A robot player as the arena shows them. */
    static JSONObject robot(StubData d, Object[] r) {
        int point = (Integer) r[4];
        return obj("id", -(Integer) r[0], "name", r[1], "city", r[2], "age", r[3], "rankPoint", point,
                "rankLevel", level(point, d), "portraitUrl", image(d, "arena/robot-" + r[0] + ".png", 0x26a69a + (Integer) r[0] * 0x1f0f00),
                "portraitFrame", frame(d, null, point));
    }

    private static JSONObject home(StubData d, JSONObject s) {
        JSONObject me = arenaStudent(d, s);
        return obj("student", me, "currentSeason", season(CURRENT_SEASON), "upcomingSeason", null,
                "enterTutorial", !arena(s).getBooleanValue("tutorialDone"), "creditmallMerchantId", 2,
                "showDialogs", new JSONArray(), "nextRankLevel", nextLevel(me.getLongValue("rankPoint"), d),
                "lastSeasonEndBonus", null);
    }

    /** The season's ranking: the students of the data set and the robots, by rank point. */
    private static Object ranking(StubData d, JSONObject s, int pageNumber, int pageSize) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject other : d.students.values()) {
            if (!other.getBooleanValue("_deleted") && other.getIntValue("status") == 1) {
                all.add(arenaStudent(d, other));
            }
        }
        for (Object[] r : ROBOTS) {
            all.add(robot(d, r));
        }
        all.sort((x, y) -> Long.compare(y.getLongValue("rankPoint"), x.getLongValue("rankPoint")));
        Long rank = null;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getIntValue("id") == s.getIntValue("id")) {
                rank = (long) i + 1;
            }
        }
        JSONObject page = StubData.page(all, pageNumber, pageSize, "students");
        page.put("studentRank", rank);
        page.put("studentCountLimit", 100);
        return page;
    }

    private static Object share(StubData d, String title, String desc, int credit) {
        String url = d.server().rootUrl() + "web/arena/share";
        return obj("url", url, "title", title, "desc", desc, "credit", credit, "messageLinkUrl", url,
                "messageTitle", title, "messageDesc", desc, "timelineLinkUrl", url, "timelineTitle", title);
    }

    // ---- battles ----

    static JSONObject battle(JSONObject s, Long id) throws StubServer.ApiError {
        for (Object o : arena(s).getJSONArray("battles")) {
            JSONObject b = (JSONObject) o;
            if (id != null && b.getLongValue("id") == id) {
                return b;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such battle");
    }

    private static List<JSONObject> finishedBattles(JSONObject s, Long seasonId) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray battles = arena(s).getJSONArray("battles");
        for (int i = battles.size() - 1; i >= 0; i--) {
            JSONObject b = battles.getJSONObject(i);
            if (b.getIntValue("status") == 3 && !b.getBooleanValue("_tutorial")
                    && (seasonId == null || b.getLongValue("_seasonId") == seasonId)) {
                list.add(b);
            }
        }
        return list;
    }

    /** The battle as the app reads it: without the internal fields. */
    static JSONObject vo(JSONObject b) {
        return StubData.pub(b);
    }

    private static JSONObject competitor(JSONObject arenaStudent) {
        return obj("name", arenaStudent.getString("name"), "portraitUrl", arenaStudent.getString("portraitUrl"),
                "city", arenaStudent.getString("city"), "rankLevel", arenaStudent.get("rankLevel"),
                "portraitFrame", arenaStudent.get("portraitFrame"), "age", arenaStudent.get("age"));
    }

    private static JSONObject battleCompetitor(JSONObject arenaStudent, long replayId, boolean self) {
        long id = arenaStudent.getLongValue("id");
        return obj("replayId", replayId, "competitor", competitor(arenaStudent), "isSelf", self,
                "competitorIdentifier", obj("type", id < 0 ? 2 : 1, "id", Math.abs(id)));
    }

    /**
     * The opponent the arena matches: the other students of the data set in turn (a different one
     * each battle), else a robot; teammates and further opponents of a group battle are robots.
     */
    private static List<JSONObject> players(StubData d, JSONObject s, long battleId, int count) {
        List<JSONObject> pool = new ArrayList<>();
        for (JSONObject other : d.students.values()) {
            if (other != s && !other.getBooleanValue("_deleted") && other.getIntValue("status") == 1) {
                pool.add(arenaStudent(d, other));
            }
        }
        List<JSONObject> robots = new ArrayList<>();
        for (Object[] r : ROBOTS) {
            robots.add(robot(d, r));
        }
        Collections.shuffle(robots, new Random(battleId));
        List<JSONObject> out = new ArrayList<>();
        if (!pool.isEmpty()) {
            out.add(pool.get(arena(s).getJSONArray("battles").size() % pool.size()));
        }
        for (JSONObject r : robots) {
            if (out.size() < count) {
                out.add(r);
            }
        }
        return out;
    }

    private static JSONObject create(StubData d, JSONObject s, int gameMode, boolean tutorial) throws StubServer.ApiError {
        JSONObject a = arena(s);
        if (gameMode < 1 || gameMode > 3) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "No such game");
        }
        if (!tutorial && remaining(a) <= 0) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "No battles left today, come back tomorrow");
        }
        long id = d.newId();
        Random random = new Random(id);
        JSONObject me = arenaStudent(d, s);
        List<JSONObject> others = tutorial ? arr_(robot(d, ROBOTS[0])) : players(d, s, id, gameMode == 3 ? 5 : 1);
        JSONObject b = obj("id", id, "status", 1, "gameMode", gameMode, "level", me.getJSONObject("rankLevel").getIntValue("level"),
                "createTime", System.currentTimeMillis(), "_seasonId", CURRENT_SEASON, "_tutorial", tutorial);
        JSONArray mine = arr(battleCompetitor(me, id * 10, true));
        JSONArray theirs = new JSONArray();
        if (gameMode == 3) {
            mine.add(battleCompetitor(others.get(1), id * 10 + 1, false));
            mine.add(battleCompetitor(others.get(2), id * 10 + 2, false));
            for (int i = 0; i < 3; i++) {
                theirs.add(battleCompetitor(i == 0 ? others.get(0) : others.get(2 + i), id * 10 + 3 + i, false));
            }
        } else {
            theirs.add(battleCompetitor(others.get(0), id * 10 + 1, false));
            b.put("opponent", others.get(0));
        }
        b.put("battleGroupList", arr(obj("isSelfGroup", true, "competitorList", mine),
                obj("isSelfGroup", false, "competitorList", theirs)));
        if (gameMode == 2) {
            JSONObject self = cards(random, "s");
            JSONObject opponent = cards(random, "o");
            b.put("cardPairingRaceData", obj("selfGameData", self, "opponentGameData", opponent,
                    "opponentReplayData", obj("actions", clicks(random, opponent.getJSONArray("cards")))));
        } else {
            JSONArray topics = topics(random, tutorial ? 3 : 5, id);
            JSONObject gameData = obj("topics", topics);
            if (gameMode == 3) {
                JSONObject replays = new JSONObject();
                for (JSONArray group : new JSONArray[]{mine, theirs}) {
                    for (Object c : group) {
                        if (!((JSONObject) c).getBooleanValue("isSelf")) {
                            replays.put(((JSONObject) c).getString("replayId"), obj("actions", answers(random, topics)));
                        }
                    }
                }
                b.put("groupVocabularyAnswerRaceData", obj("gameData", gameData, "replayDataMap", replays));
            } else {
                b.put("vocabularyAnswerRaceData", obj("gameData", gameData,
                        "opponentReplayData", obj("actions", answers(random, topics))));
            }
        }
        if (!tutorial) {
            a.put("played", a.getIntValue("played") + 1);
        }
        a.getJSONArray("battles").add(b);
        return b;
    }

    private static List<JSONObject> arr_(JSONObject one) {
        List<JSONObject> l = new ArrayList<>();
        l.add(one);
        return l;
    }

    /** Topics of one question each: word meanings to choose and sentences to judge, shuffled. */
    private static JSONArray topics(Random random, int count, long battleId) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < WORDS.length + FACTS.length; i++) {
            order.add(i);
        }
        Collections.shuffle(order, random);
        JSONArray topics = new JSONArray();
        for (int i = 0; i < count; i++) {
            int k = order.get(i);
            int qid = (int) (battleId % 100000) * 10 + i;
            JSONObject q;
            if (k < WORDS.length) {
                JSONArray selections = new JSONArray();
                for (int j = 1; j < 5; j++) {
                    selections.add(obj("id", qid + "-" + j, "text", WORDS[k][j], "isAnswer", j == 1));
                }
                Collections.shuffle(selections, random);
                q = obj("id", qid, "type", 5, "foreignText", WORDS[k][0], "questionSelections", obj("selections", selections));
            } else {
                Object[] f = FACTS[k - WORDS.length];
                q = obj("id", qid, "type", 8, "foreignText", f[0], "trueOrFalseData", obj("correctSelection", f[1]));
            }
            q.put("topicId", qid);
            topics.add(obj("id", qid, "type", 8, "questions", arr(q)));
        }
        return topics;
    }

    /** An opponent's answers: right about seven times in ten, after 1.5 to 8.5 seconds. */
    private static JSONArray answers(Random random, JSONArray topics) {
        JSONArray actions = new JSONArray();
        for (Object t : topics) {
            JSONObject q = ((JSONObject) t).getJSONArray("questions").getJSONObject(0);
            boolean right = random.nextInt(10) < 7;
            JSONObject action = obj("type", 1, "questionId", q.getIntValue("id"), "actionTime", 1500 + random.nextInt(7000));
            if (q.getIntValue("type") == 8) {
                action.put("trueOrFalseSelection", right == q.getJSONObject("trueOrFalseData").getBooleanValue("correctSelection"));
            } else {
                for (Object o : q.getJSONObject("questionSelections").getJSONArray("selections")) {
                    JSONObject sel = (JSONObject) o;
                    if (sel.getBooleanValue("isAnswer") == right) {
                        action.put("selectionIds", arr(sel.getString("id")));
                        break;
                    }
                }
            }
            actions.add(action);
        }
        return actions;
    }

    /** One side's 16 cards: the eight pairs, shuffled. */
    private static JSONObject cards(Random random, String side) {
        JSONArray cards = new JSONArray();
        for (int i = 0; i < PAIRS.length; i++) {
            cards.add(obj("id", side + i + "a", "pairId", "p" + i, "word", PAIRS[i][0]));
            cards.add(obj("id", side + i + "b", "pairId", "p" + i, "word", PAIRS[i][1]));
        }
        Collections.shuffle(cards, random);
        return obj("timeLimitInSecond", CARD_TIME_LIMIT, "cards", cards);
    }

    /** An opponent's clicks: pair after pair, now and then a wrong second card, within the time limit. */
    private static JSONArray clicks(Random random, JSONArray cards) {
        List<JSONObject> left = new ArrayList<>();
        for (Object c : cards) {
            left.add((JSONObject) c);
        }
        JSONArray actions = new JSONArray();
        long time = 0;
        while (!left.isEmpty()) {
            JSONObject first = left.get(random.nextInt(left.size()));
            JSONObject partner = null;
            JSONObject wrong = null;
            for (JSONObject c : left) {
                if (c != first && c.getString("pairId").equals(first.getString("pairId"))) {
                    partner = c;
                } else if (c != first && wrong == null) {
                    wrong = c;
                }
            }
            boolean miss = wrong != null && random.nextInt(10) < 2;
            time += 1200 + random.nextInt(2500);
            if (time >= CARD_TIME_LIMIT * 1000L) {
                break;
            }
            actions.add(obj("type", 1, "cardId", first.getString("id"), "actionTime", time));
            time += 400 + random.nextInt(800);
            actions.add(obj("type", 1, "cardId", (miss ? wrong : partner).getString("id"), "actionTime", time));
            if (!miss) {
                left.remove(first);
                left.remove(partner);
            }
        }
        return actions;
    }

    private static Object start(JSONObject s, JSONObject b) throws StubServer.ApiError {
        if (b.getIntValue("status") != 1) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This battle has already begun");
        }
        b.put("status", 2);
        b.put("startTime", System.currentTimeMillis());
        JSONArray usable = new JSONArray();
        for (JSONObject it : items(s)) {
            if (it.getIntValue("itemId") == 1) {
                usable.add(obj("studentItemId", it.getLongValue("id"), "item", obj("id", 1, "identity", "game_hint_card",
                        "name", "Hint card"), "stackCount", it.getIntValue("stackCount"), "status", 1));
            }
        }
        return obj("usableItems", usable);
    }

    /** One side's score of a battle: points, combo and what they came from. */
    static final class BattleScore {
        static final BattleScore QUIT = new BattleScore();
        int right;
        int speed;
        int comboPoints;
        int pairs;
        int timeBonus;
        int combo;
        int maxCombo;

        int point() {
            return right * 10 + speed * 2 + comboPoints + pairs * 8 + timeBonus;
        }

        JSONObject detail() {
            JSONArray details = new JSONArray();
            if (pairs > 0) {
                details.add(obj("reason", "Pairs cleared", "point", pairs * 8));
            } else {
                details.add(obj("reason", "Right answers", "point", right * 10));
                details.add(obj("reason", "Faster answers", "point", speed * 2));
            }
            details.add(obj("reason", "Combo bonus", "point", comboPoints));
            if (timeBonus > 0) {
                details.add(obj("reason", "Time left", "point", timeBonus));
            }
            return obj("point", point(), "combo", maxCombo, "pointDetails", details);
        }
    }

    private static final int[] WORD_COMBO = {0, 0, 2, 4, 6, 8, 10};
    private static final int[] CARD_COMBO = {0, 0, 2, 4, 6, 8, 10, 12, 14};

    static JSONObject answerOf(JSONArray actions, int questionId) {
        for (Object o : actions == null ? new JSONArray() : actions) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("type") == 1 && a.getIntValue("questionId") == questionId) {
                return a;
            }
        }
        return null;
    }

    static boolean right(JSONObject q, JSONObject action) {
        if (action == null) {
            return false;
        }
        if (q.getIntValue("type") == 8) {
            return action.get("trueOrFalseSelection") != null
                    && action.getBooleanValue("trueOrFalseSelection") == q.getJSONObject("trueOrFalseData").getBooleanValue("correctSelection");
        }
        JSONArray ids = action.getJSONArray("selectionIds");
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        for (Object o : q.getJSONObject("questionSelections").getJSONArray("selections")) {
            JSONObject sel = (JSONObject) o;
            if (sel.getString("id").equals(ids.getString(0))) {
                return sel.getBooleanValue("isAnswer");
            }
        }
        return false;
    }

    /** One side's word score against the other's answers: 10 a right answer, 2 more when faster, the combo bonus. */
    static BattleScore wordScore(JSONArray topics, JSONArray mine, JSONArray theirs) {
        BattleScore score = new BattleScore();
        for (Object t : topics) {
            JSONObject q = ((JSONObject) t).getJSONArray("questions").getJSONObject(0);
            JSONObject me = answerOf(mine, q.getIntValue("id"));
            JSONObject other = answerOf(theirs, q.getIntValue("id"));
            if (right(q, me)) {
                score.combo = Math.min(score.combo + 1, WORD_COMBO.length - 1);
                score.maxCombo = Math.max(score.maxCombo, score.combo);
                score.right++;
                if (right(q, other) && me.getLongValue("actionTime") < other.getLongValue("actionTime")) {
                    score.speed++;
                }
                score.comboPoints += WORD_COMBO[score.combo];
            } else {
                score.combo = 0;
            }
        }
        return score;
    }

    /** One side's speed-clear score from its clicks: 8 a pair, the combo bonus, the seconds left when all are cleared. */
    static BattleScore cardScore(JSONArray cards, JSONArray actions) {
        BattleScore score = new BattleScore();
        Map<String, String> pairOf = new java.util.HashMap<>();
        for (Object c : cards) {
            pairOf.put(((JSONObject) c).getString("id"), ((JSONObject) c).getString("pairId"));
        }
        java.util.Set<String> cleared = new java.util.HashSet<>();
        String chosen = null;
        for (Object o : actions == null ? new JSONArray() : actions) {
            JSONObject a = (JSONObject) o;
            String id = a.getString("cardId");
            if (a.getIntValue("type") != 1 || !pairOf.containsKey(id) || cleared.contains(id)
                    || a.getLongValue("actionTime") > CARD_TIME_LIMIT * 1000L) {
                continue;
            }
            if (chosen == null) {
                chosen = id;
            } else if (!chosen.equals(id)) {
                if (pairOf.get(chosen).equals(pairOf.get(id))) {
                    cleared.add(chosen);
                    cleared.add(id);
                    score.pairs++;
                    score.combo = Math.min(score.combo + 1, CARD_COMBO.length - 1);
                    score.maxCombo = Math.max(score.maxCombo, score.combo);
                    score.comboPoints += CARD_COMBO[score.combo];
                    if (score.pairs == PAIRS.length) {
                        score.timeBonus = (int) ((CARD_TIME_LIMIT * 1000L - a.getLongValue("actionTime")) / 1000L);
                    }
                } else {
                    score.combo = 0;
                }
                chosen = null;
            }
        }
        return score;
    }

    private static JSONArray actionsParam(StubServer.Request q, String name) {
        Object parsed = q.str(name) == null ? null : JSON.parse(q.str(name));
        return parsed instanceof JSONObject ? ((JSONObject) parsed).getJSONArray("actions") : new JSONArray();
    }

    private static Object finish(StubData d, StubServer.Request q) throws StubServer.ApiError {
        JSONObject s = q.student();
        JSONObject b = battle(s, q.lng("id"));
        if (b.getIntValue("status") == 3) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "This battle is over");
        }
        JSONArray groups = b.getJSONArray("battleGroupList");
        JSONArray mine = groups.getJSONObject(0).getJSONArray("competitorList");
        JSONArray theirs = groups.getJSONObject(1).getJSONArray("competitorList");
        BattleScore self;
        int myTotal;
        int theirTotal;
        if (b.getIntValue("gameMode") == 2) {
            JSONObject race = b.getJSONObject("cardPairingRaceData");
            JSONArray actions = actionsParam(q, "cardPairingReplayData");
            race.put("selfReplayData", obj("actions", actions));
            self = cardScore(race.getJSONObject("selfGameData").getJSONArray("cards"), actions);
            BattleScore other = cardScore(race.getJSONObject("opponentGameData").getJSONArray("cards"),
                    race.getJSONObject("opponentReplayData").getJSONArray("actions"));
            useHintCards(s, actions);
            mine.getJSONObject(0).put("resultDetail", self.detail());
            theirs.getJSONObject(0).put("resultDetail", other.detail());
            myTotal = self.point();
            theirTotal = other.point();
        } else {
            JSONArray actions = actionsParam(q, "vocabularyAnswerReplayData");
            useHintCards(s, actions);
            if (b.getIntValue("gameMode") == 3) {
                JSONObject race = b.getJSONObject("groupVocabularyAnswerRaceData");
                JSONArray topics = race.getJSONObject("gameData").getJSONArray("topics");
                JSONObject replays = race.getJSONObject("replayDataMap");
                replays.put(mine.getJSONObject(0).getString("replayId"), obj("actions", actions));
                myTotal = 0;
                theirTotal = 0;
                self = null;
                // teammate i answers against opponent i
                for (int i = 0; i < theirs.size(); i++) {
                    JSONArray a = replays.getJSONObject(mine.getJSONObject(i).getString("replayId")).getJSONArray("actions");
                    JSONArray o = replays.getJSONObject(theirs.getJSONObject(i).getString("replayId")).getJSONArray("actions");
                    BattleScore m = wordScore(topics, a, o);
                    BattleScore t = wordScore(topics, o, a);
                    mine.getJSONObject(i).put("resultDetail", m.detail());
                    theirs.getJSONObject(i).put("resultDetail", t.detail());
                    self = self == null ? m : self;
                    myTotal += m.point();
                    theirTotal += t.point();
                }
            } else {
                JSONObject race = b.getJSONObject("vocabularyAnswerRaceData");
                JSONArray topics = race.getJSONObject("gameData").getJSONArray("topics");
                JSONArray other = race.getJSONObject("opponentReplayData").getJSONArray("actions");
                race.put("selfReplayData", obj("actions", actions));
                self = wordScore(topics, actions, other);
                BattleScore them = wordScore(topics, other, actions);
                mine.getJSONObject(0).put("resultDetail", self.detail());
                theirs.getJSONObject(0).put("resultDetail", them.detail());
                myTotal = self.point();
                theirTotal = them.point();
            }
        }
        int result = myTotal > theirTotal ? 1 : myTotal < theirTotal ? 2 : 3;
        b.put("battleResultDetail", obj("result", result, "selfResultDetail", mine.getJSONObject(0).get("resultDetail"),
                "opponentResultDetail", theirs.getJSONObject(0).get("resultDetail")));
        return settle(d, s, b, result);
    }

    private static Object settle(StubData d, JSONObject s, JSONObject b, Object outcome) {
        int result = outcome == BattleScore.QUIT ? 4 : (Integer) outcome;
        JSONObject a = arena(s);
        long before = a.getLongValue("rankPoint");
        int change = result == 1 ? 20 : result == 3 ? 5 : -10;
        if (change < 0 && a.getIntValue("protect") > 0) {
            a.put("protect", a.getIntValue("protect") - 1);
            change = 0;
        }
        long after = Math.max(0, before + change);
        int credit = result == 1 ? 5 : result == 3 ? 2 : 0;
        a.put("rankPoint", after);
        if (credit > 0) {
            d.addCredit(s, credit, "Arena battle", System.currentTimeMillis());
        }
        if (result == 4) {
            JSONObject none = new BattleScore().detail();
            b.put("battleResultDetail", obj("result", 4, "selfResultDetail", none, "opponentResultDetail", none));
        }
        JSONArray groups = b.getJSONArray("battleGroupList");
        groups.getJSONObject(0).put("result", result);
        groups.getJSONObject(1).put("result", result == 1 ? 2 : result == 2 ? 1 : result);
        b.put("status", 3);
        b.put("battleResult", result);
        b.put("credit", credit);
        b.put("endTime", System.currentTimeMillis());
        return obj("battle", vo(b), "levelUpNotice", obj("credit", credit, "previousRankPoint", before,
                "previousRankLevel", level(before, d), "currentRankPoint", after, "currentRankLevel", level(after, d)));
    }

    /** Each hint card used in the battle comes out of the bag. */
    private static void useHintCards(JSONObject s, JSONArray actions) {
        int used = 0;
        for (Object o : actions) {
            JSONObject data = ((JSONObject) o).getJSONObject("useItemData");
            if (((JSONObject) o).getIntValue("type") == 2 && data != null && "game_hint_card".equals(data.getString("identity"))) {
                used++;
            }
        }
        for (JSONObject it : items(s)) {
            if (it.getIntValue("itemId") == 1 && used > 0) {
                int take = Math.min(used, it.getIntValue("stackCount"));
                it.put("stackCount", it.getIntValue("stackCount") - take);
                used -= take;
            }
        }
        arena(s).getJSONArray("items").removeIf(o -> ((JSONObject) o).getIntValue("stackCount") <= 0);
    }

    // ---- items and goods ----

    static JSONObject item(int id, StubData d) {
        for (Object[] i : ITEMS) {
            if ((Integer) i[0] == id) {
                return obj("id", id, "identity", i[1], "type", i[2], "category", i[3], "name", i[4], "summary", i[5],
                        "description", i[5], "expireType", i[6], "useTimingType", i[7], "expireMillis", (Integer) i[6] == 2 ? 7 * DAY : 0,
                        "stackInInventoryType", (Integer) i[3] == 1 ? 1 : 2,
                        "imageUrl", image(d, "arena/item-" + id + ".png", new int[]{0, 0xffb300, 0x43a047, 0x1e88e5, 0xfdd835, 0xab47bc}[id]));
            }
        }
        return obj("id", id, "category", 0, "type", 0, "name", "?");
    }

    static List<JSONObject> items(JSONObject s) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : arena(s).getJSONArray("items")) {
            JSONObject it = (JSONObject) o;
            if (it.containsKey("expireTime") && it.getLongValue("expireTime") < System.currentTimeMillis()) {
                continue;
            }
            list.add(it);
        }
        return list;
    }

    private static JSONObject studentItem(JSONObject s, Long id) throws StubServer.ApiError {
        for (JSONObject it : items(s)) {
            if (id != null && it.getLongValue("id") == id) {
                return it;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "You have no such item");
    }

    private static JSONObject stackedItem(JSONObject it, StubData d) {
        return obj("studentItemId", it.getLongValue("id"), "item", item(it.getIntValue("itemId"), d),
                "stackCount", it.getIntValue("stackCount"), "status", it.getIntValue("status"),
                "expireTime", it.get("expireTime"));
    }

    private static Object use(StubData d, JSONObject s, JSONObject it, int count) throws StubServer.ApiError {
        JSONObject item = item(it.getIntValue("itemId"), d);
        if (item.getIntValue("useTimingType") == 3 || item.getIntValue("type") != 2) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "The " + item.getString("name") + " is used in a battle");
        }
        if (count < 1 || count > it.getIntValue("stackCount")) {
            throw new StubServer.ApiError(StubData.CODE_PARAM, "You don't have so many");
        }
        JSONObject a = arena(s);
        String toast;
        if ("battle_chance_card".equals(item.getString("identity"))) {
            a.put("extra", a.getIntValue("extra") + count);
            toast = count + " more battles today: " + remaining(a) + " left";
        } else {
            a.put("protect", a.getIntValue("protect") + count);
            toast = "Your rank points are kept after your next " + a.getIntValue("protect") + " lost battles";
        }
        it.put("stackCount", it.getIntValue("stackCount") - count);
        a.getJSONArray("items").removeIf(o -> ((JSONObject) o).getIntValue("stackCount") <= 0);
        return obj("toast", toast);
    }

    private static JSONObject good(Object[] g, JSONObject item, JSONObject a) {
        int bought = a.getJSONObject("bought").getIntValue(String.valueOf(g[0]));
        return obj("commodityId", g[0], "commodityName", item.getString("name"), "summary", item.getString("summary"),
                "picture", item.getString("imageUrl"), "creditValue", String.valueOf(g[2]), "primeCost", 0,
                "provider", "Arena", "exchangedNums", bought, "stock", (Integer) g[3] - bought, "status", 1,
                "showStudentStock", true, "tag", g[5], "clientParams", JSON.toJSONString(obj("exchangeTiming", g[4])));
    }

    private static Object exchange(StubData d, JSONObject s, int commodityId, int count) throws StubServer.ApiError {
        for (Object[] g : GOODS) {
            if ((Integer) g[0] != commodityId) {
                continue;
            }
            JSONObject a = arena(s);
            JSONObject item = item((Integer) g[1], d);
            JSONObject good = good(g, item, a);
            int price = (Integer) g[2] * count;
            if (count < 1 || good.getIntValue("stock") < count) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Sold out");
            }
            if (s.getIntValue("credit") < price) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Not enough credits");
            }
            d.addCredit(s, -price, "Treasure box: " + item.getString("name"), System.currentTimeMillis());
            a.getJSONObject("bought").put(String.valueOf(g[0]), good.getIntValue("exchangedNums") + count);
            JSONObject stack = null;
            for (JSONObject it : items(s)) {
                if (it.getIntValue("itemId") == (Integer) g[1] && item.getIntValue("stackInInventoryType") == 1) {
                    stack = it;
                }
            }
            if (stack == null) {
                stack = obj("id", d.newId(), "itemId", g[1], "stackCount", 0, "status", 1);
                if (item.getIntValue("expireType") == 2) {
                    stack.put("expireTime", System.currentTimeMillis() + item.getLongValue("expireMillis"));
                }
                a.getJSONArray("items").add(stack);
            }
            stack.put("stackCount", stack.getIntValue("stackCount") + count);
            return null;
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such goods");
    }
}
