/*
 * Stand-in for the school backend (see StubServer): the student side's VIP purchase, study reports,
 * web and React Native mini-apps and the oral proficiency test, paths below /api/ as
 * student.manager.NetworkManager builds them, and the web pages those screens open (under /web/).
 * A VIP order is created unpaid and stays so: no payment platform answers here, and only a test's
 * own call (StubServer.payOrder) pays it, as the platform's notice would. A student's orders and
 * tests are kept on the student record ("_orders", "_evals").
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.StubData.arr;
import static server.StubData.obj;

final class StudentServiceRoutes {

    private static final long DAY = 24 * 3600 * 1000L;
    /** The React Native bundle the server offers (student/rn/update/check). */
    static final String RN_VERSION = "1.0.1";

    private StudentServiceRoutes() {
    }

    /** The VIP plans: id, name, days, price before and after the discount. */
    static JSONArray prices() {
        return arr(price(1, "Monthly", 30, "30", "25"), price(2, "Quarterly", 90, "88", "68"),
                price(3, "Yearly", 365, "298", "198"));
    }

    private static JSONObject price(int id, String name, int days, String origin, String actual) {
        BigDecimal a = new BigDecimal(actual);
        return obj("id", id, "name", name, "type", name.toLowerCase(), "VIPDays", days, "originPrice", new BigDecimal(origin),
                "actualPrice", a, "hasDiscount", a.compareTo(new BigDecimal(origin)) < 0, "wechatPrice", a,
                "alipayPrice", a, "status", 1);
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        registerEval(r, d);
        // ---- VIP ----
        r.put("student/vip/price/list", q -> {
            q.student();
            return obj("vipPriceList", prices());
        });
        r.put("student/vip/purchase/check", q -> {
            q.student();
            return obj();
        });
        r.put("student/vip/order/create", q -> {
            JSONObject s = q.student();
            JSONObject p = null;
            for (Object o : prices()) {
                if (((JSONObject) o).getIntValue("id") == q.integer("vipPriceId", 0)) {
                    p = (JSONObject) o;
                }
            }
            int type = q.integer("paymentType", 0);
            if (p == null || (type != 1 && type != 2)) {
                throw new StubServer.ApiError(StubData.CODE_PARAM, "Please choose a plan and a way to pay");
            }
            int id = d.newId();
            JSONObject order = obj("id", id, "serialNumber", "VIP" + id, "studentId", s.getIntValue("id"), "type", 1,
                    "vipPriceId", p.getIntValue("id"), "totalPrice", p.getBigDecimal("actualPrice"),
                    "paymentType", type, "title", "VIP " + p.getString("name"), "quantity", 1, "status", 1,
                    "isPaid", false, "VIPDays", p.getIntValue("VIPDays"), "createTime", System.currentTimeMillis());
            orders(s).add(order);
            return obj("studentOrder", order);
        });
        r.put("student/payment/wxpay/order/precreate", q -> {
            JSONObject order = unpaidOrder(q);
            String nonce = StubData.md5("nonce" + order.getIntValue("id"));
            // The prepayid, noncestr and sign here are made up, and the sign is only a hash of the
            // nonce, with no merchant key over the other fields. WeChat Pay accepts only a prepay
            // id from its own order call and a sign computed over all these fields, so it will not
            // start a payment from this answer.
            return obj("partnerid", "stub-mch", "appid", "YOUR_WX_APP_ID", "noncestr", nonce,
                    "timestamp", System.currentTimeMillis() / 1000, "packageValue", "Sign=WXPay",
                    "prepayid", "wx-prepay-" + order.getIntValue("id"), "sign", StubData.md5("sign" + nonce));
        });
        r.put("student/payment/alipay/order/precreate", q -> {
            JSONObject order = unpaidOrder(q);
            // These fields name sign_type RSA2 but carry no sign. An alipay.trade.app.pay order
            // string must be signed with the merchant's RSA2 key before Alipay accepts it, so no
            // Alipay payment can start from this answer.
            return obj("app_id", "stub-alipay", "method", "alipay.trade.app.pay", "charset", "utf-8",
                    "sign_type", "RSA2", "version", "1.0", "product_code", "QUICK_MSECURITY_PAY",
                    "biz_content", obj("out_trade_no", order.getString("serialNumber"), "subject", order.getString("title"),
                            "total_amount", order.getBigDecimal("totalPrice")),
                    "signedStr", "out_trade_no=" + order.getString("serialNumber"));
        });
        r.put("student/vip/agreement/url", q -> obj("url", d.server().rootUrl() + "web/vip/agreement"));
        r.put("student/vip/document/url", q -> obj("url", d.server().rootUrl() + "web/vip/document"));
        r.put("student/vip/order/finished/list", q -> {
            List<JSONObject> paid = new ArrayList<>();
            for (Object o : orders(q.student())) {
                if (((JSONObject) o).getIntValue("status") == 20) {
                    paid.add(0, (JSONObject) o);
                }
            }
            return StubData.page(paid, q.integer("pageNumber", 1), q.integer("pageSize", 15), "studentOrderList");
        });

        // ---- study reports ----
        r.put("stat2/student/weekly/report/list", q -> {
            JSONObject s = q.student();
            JSONArray list = new JSONArray();
            Calendar week = Calendar.getInstance();
            week.setFirstDayOfWeek(Calendar.MONDAY);
            week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            week.set(Calendar.HOUR_OF_DAY, 0);
            week.set(Calendar.MINUTE, 0);
            week.set(Calendar.SECOND, 0);
            week.set(Calendar.MILLISECOND, 0);
            // the weeks since the student joined, newest first (at most eight)
            for (int i = 1; i <= 8; i++) {
                week.add(Calendar.DAY_OF_MONTH, -7);
                long from = week.getTimeInMillis();
                list.add(obj("studentId", s.getIntValue("id"), "fromTime", from, "toTime", from + 7 * DAY - 1,
                        "month", week.get(Calendar.MONTH) + 1, "weekCountOfMonth", (week.get(Calendar.DAY_OF_MONTH) + 6) / 7));
            }
            return obj("reportList", list);
        });
        r.put("student/year_report/entrance", q -> yearReport(d, q.student(), "web/year_report"));
        r.put("student/year_report/entrance/2019", q -> yearReport(d, q.student(), "web/year_report/v2"));
        r.put("student/advertisement/share/info", q -> {
            JSONObject s = q.student();
            String url = d.server().rootUrl() + "web/year_report/share?studentId=" + s.getIntValue("id");
            String title = s.getString("name") + "'s year of English";
            return obj("url", url, "title", title, "desc", title, "timelineLinkUrl", url, "timelineTitle", title,
                    "messageLinkUrl", url, "messageTitle", title, "messageDesc", title,
                    "timelineImgUrl", d.fileUrl("img/cover.png"), "messageImgUrl", d.fileUrl("img/cover.png"));
        });

        // ---- mini-apps ----
        r.put("student/vapp/config", q -> {
            q.student();
            return obj("vAppConfig", obj("webPageUrl", d.server().rootUrl() + "web/vapp/" + q.integer("id", 0)));
        });
        r.put("student/rn/update/check", q -> {
            q.student();
            String have = q.str("appVersion");
            boolean update = have == null || !RN_VERSION.equals(have);
            d.files.putIfAbsent("rn/bundle-" + RN_VERSION + ".zip", new StubServer.Raw(200, "application/zip", rnBundle()));
            return obj("hasUpdate", update, "forceUpdate", false, "shouldPreload", false,
                    "rnUpdateLog", obj("appCode", q.str("appCode"), "version", RN_VERSION, "minVersion", q.str("minVersion"),
                            "platform", 2, "desc", "New practice pages", "url", d.fileUrl("rn/bundle-" + RN_VERSION + ".zip")));
        });
    }

    /** The oral test's one open evaluation (the app starts evaluation 2 when it is given none). */
    static final int EVALUATION_ID = 2;
    private static final String[] LEVELS = {"Starter: you know a few everyday words.",
            "Mover: you understand short sentences about everyday things.",
            "Flyer: you understand and answer simple questions well."};

    /**
     * The test's topics: a picture question with three choices and a true-or-false sentence (the
     * shapes of HwContent's mixed questions); each right answer is one level more.
     */
    static JSONArray evalTopics() {
        JSONArray questions = arr(
                obj("id", 91011, "topicId", 9101, "idx", 1, "type", 5, "answerType", 4,
                        "foreignText", "Which one is an animal?", "questionSelections", obj("selections", arr(
                                obj("id", "a", "text", "a pen", "sequence", "A", "isAnswer", false),
                                obj("id", "b", "text", "a dog", "sequence", "B", "isAnswer", true),
                                obj("id", "c", "text", "a cup", "sequence", "C", "isAnswer", false)))),
                obj("id", 91012, "topicId", 9101, "idx", 2, "type", 8, "answerType", 6,
                        "foreignText", "The sun is cold.", "trueOrFalseData", obj("correctSelection", false)));
        return arr(obj("id", 9101, "type", 11, "mediaType", 0, "foreignTitle", "Listen and answer", "evalTimeLimit", 90,
                "questionCount", questions.size(), "questions", questions));
    }

    static void registerEval(Map<String, StubServer.Route> r, StubData d) {
        r.put("student/eval/home", q -> {
            JSONObject s = q.student();
            JSONArray done = finishedEvals(s);
            return obj("evaluation", obj("id", EVALUATION_ID, "title", "NELTS", "status", 1, "type", 1,
                    "info", "Answer each question before its time runs out. The test takes about five minutes."),
                    "lastStudentEvaluation", done.isEmpty() ? null : done.get(0));
        });
        r.put("student/eval/create/v2", q -> {
            JSONObject s = q.student();
            if (q.integer("id", 0) != EVALUATION_ID) {
                throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "This test is closed");
            }
            int id = d.newId();
            evals(s).add(obj("id", id, "studentId", s.getIntValue("id"), "title", "NELTS", "type", 1, "status", 1,
                    "createTime", System.currentTimeMillis(), "_right", 0));
            return obj("studentEvaluationId", id, "topics", evalTopics());
        });
        // the answers of a round: scored against the right ones; this test has one round
        r.put("student/eval/next/v2", q -> {
            JSONObject e = eval(q.student(), q.integer("studentEvaluationId", 0));
            Object parsed = q.str("answers") == null ? null : JSON.parse(q.str("answers"));
            int right = 0;
            for (Object o : parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray()) {
                JSONObject a = (JSONObject) o;
                if (a.getIntValue("questionId") == 91011 && a.getJSONArray("selectionIds") != null
                        && a.getJSONArray("selectionIds").contains("b")) {
                    right++;
                } else if (a.getIntValue("questionId") == 91012 && Boolean.FALSE.equals(a.getBoolean("trueOrFalseSelection"))) {
                    right++;
                }
            }
            e.put("_right", right);
            return obj("topics", new JSONArray());
        });
        r.put("student/eval/finish", q -> {
            JSONObject e = eval(q.student(), q.integer("id", 0));
            int level = 1 + e.getIntValue("_right");
            e.put("status", 9);
            e.put("level", level);
            e.put("score", level * 100 / LEVELS.length);
            e.put("certificateUrl", d.server().rootUrl() + "web/eval/certificate?id=" + e.getIntValue("id"));
            e.put("descriptions", obj("levelDesc", LEVELS[level - 1], "remarks", arr(
                    obj("chineseTitle", "听力", "chineseContent", level > 1 ? "能听懂简单的问题。" : "多听多练。",
                            "englishTitle", "Listening", "englishContent", level > 1 ? "You understand simple questions." : "Listen more every day."),
                    obj("chineseTitle", "词汇", "chineseContent", level > 2 ? "词汇掌握得很好。" : "继续积累单词。",
                            "englishTitle", "Words", "englishContent", level > 2 ? "You know your words well." : "Keep learning new words."))));
            return obj("studentEvaluation", StubData.pub(e));
        });
        r.put("student/eval/info", q -> obj("studentEvaluation", StubData.pub(eval(q.student(), q.integer("id", 0)))));
        r.put("student/eval/list", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : finishedEvals(q.student())) {
                list.add((JSONObject) o);
            }
            return StubData.page(list, q.integer("pageNumber", 1), q.integer("pageSize", 10), "studentEvaluations");
        });
        r.put("student/eval/share/info", q -> {
            JSONObject e = eval(q.student(), q.integer("studentEvalId", 0));
            String url = e.getString("certificateUrl");
            String title = "NELTS level " + e.getIntValue("level");
            return obj("url", url, "title", title, "desc", title, "timelineLinkUrl", url, "timelineTitle", title,
                    "messageLinkUrl", url, "messageTitle", title, "messageDesc", title,
                    "timelineImgUrl", d.fileUrl("img/cover.png"), "messageImgUrl", d.fileUrl("img/cover.png"));
        });
    }

    static JSONArray evals(JSONObject s) {
        if (!s.containsKey("_evals")) {
            s.put("_evals", new JSONArray());
        }
        return s.getJSONArray("_evals");
    }

    /** The student's finished tests, newest first. */
    private static JSONArray finishedEvals(JSONObject s) {
        JSONArray done = new JSONArray();
        for (Object o : evals(s)) {
            if (((JSONObject) o).getIntValue("status") == 9) {
                done.add(0, StubData.pub((JSONObject) o));
            }
        }
        return done;
    }

    private static JSONObject eval(JSONObject s, int id) throws StubServer.ApiError {
        for (Object o : evals(s)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such test");
    }

    static JSONArray orders(JSONObject s) {
        if (!s.containsKey("_orders")) {
            s.put("_orders", new JSONArray());
        }
        return s.getJSONArray("_orders");
    }

    private static JSONObject unpaidOrder(StubServer.Request q) throws StubServer.ApiError {
        JSONObject s = q.student();
        for (Object o : orders(s)) {
            JSONObject order = (JSONObject) o;
            if (order.getIntValue("id") == q.integer("id", 0)) {
                if (order.getIntValue("status") != 1) {
                    throw new StubServer.ApiError(StubData.CODE_PARAM, "This order is already paid");
                }
                return order;
            }
        }
        throw new StubServer.ApiError(StubData.CODE_NOT_FOUND, "No such order");
    }

    /** The platform's notice that the newest unpaid order was paid: it is finished and the VIP runs longer. */
    static boolean pay(JSONObject s) {
        JSONArray all = s == null ? new JSONArray() : orders(s);
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject order = all.getJSONObject(i);
            if (order.getIntValue("status") == 1) {
                long now = System.currentTimeMillis();
                order.put("status", 20);
                order.put("isPaid", true);
                order.put("paidPrice", order.getBigDecimal("totalPrice"));
                order.put("paymentTime", now);
                order.put("finishTime", now);
                s.put("_vipUntil", Math.max(now, s.getLongValue("_vipUntil")) + order.getIntValue("VIPDays") * DAY);
                return true;
            }
        }
        return false;
    }

    private static JSONObject yearReport(StubData d, JSONObject s, String page) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return obj("yearReport", obj("title", year + " year report", "info", "Your year of study", "type", 1,
                "sharePageType", 2, "webUrl", d.server().rootUrl() + page + "?studentId=" + s.getIntValue("id"),
                "imgUrl", d.fileUrl("img/cover.png")));
    }

    /** The React Native bundle: a zip of android/index.android.bundle, as the hot update unpacks it. */
    static byte[] rnBundle() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("android/index.android.bundle"));
                zip.write(("// practice pages " + RN_VERSION + "\nAppRegistry.registerComponent('RnTest', () => App);\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The web pages of these screens; null for a path that is not theirs. */
    static String page(StubData d, String path, Map<String, String> params) {
        JSONObject s = d.students.get(parse(params.get("studentId")));
        if (path.equals("vip/agreement")) {
            return "<h1>Membership agreement</h1><p>A membership starts when its order is paid and runs for the days of its plan.</p>";
        } else if (path.equals("vip/document")) {
            StringBuilder b = new StringBuilder("<h1>Membership</h1><ul>");
            for (Object o : prices()) {
                JSONObject p = (JSONObject) o;
                b.append("<li>").append(p.getString("name")).append(": ").append(p.getIntValue("VIPDays")).append(" days</li>");
            }
            return b.append("</ul>").toString();
        } else if (path.equals("teacher_stats_v2/index.vhtml") && s != null) {
            long from = parseLong(params.get("fromTime"));
            long to = parseLong(params.get("toTime"));
            int done = 0;
            int total = 0;
            for (JSONObject sh : d.studentHomework) {
                long t = sh.getLongValue("finishTime");
                if (sh.getIntValue("studentId") == s.getIntValue("id") && sh.getIntValue("status") >= 2 && t >= from && t <= to) {
                    done++;
                    total += sh.getIntValue("suggestScore");
                }
            }
            return "<h1>Weekly report of " + s.getString("name") + "</h1><p>Homework finished: " + done + "</p><p>Average score: "
                    + (done == 0 ? "-" : String.valueOf(total / done)) + "</p>";
        } else if (path.startsWith("year_report") && s != null) {
            int done = 0;
            for (JSONObject sh : d.studentHomework) {
                if (sh.getIntValue("studentId") == s.getIntValue("id") && sh.getIntValue("status") >= 2) {
                    done++;
                }
            }
            return "<h1>" + s.getString("name") + "'s year</h1><p>Homework finished: " + done + "</p><p>Credits: "
                    + s.getIntValue("credit") + "</p><p>Minutes of study: " + s.getLongValue("totalStudyLength") / 60000 + "</p>";
        } else if (path.equals("eval/certificate")) {
            for (JSONObject st : d.students.values()) {
                for (Object o : evals(st)) {
                    JSONObject e = (JSONObject) o;
                    if (e.getIntValue("id") == parse(params.get("id")) && e.getIntValue("status") == 9) {
                        return "<h1>Certificate</h1><p>" + st.getString("name") + " reached NELTS level " + e.getIntValue("level")
                                + "</p><p>" + e.getJSONObject("descriptions").getString("levelDesc") + "</p>";
                    }
                }
            }
            return null;
        } else if (path.startsWith("vapp/")) {
            return "<h1>Picture books</h1><p>Mini-app " + path.substring(5) + "</p><script>ttlx_app_entity.ready('{}');</script>";
        }
        return null;
    }

    private static int parse(String s) {
        return (int) parseLong(s);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
