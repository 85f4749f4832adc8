/*
 * Stand-in for the school backend (see StubServer): the teacher side's web and React Native
 * mini-apps (their config and the bundle's hot update) and the credentials of the speech clouds
 * (Tencent ASR and oral evaluation), paths below /api/ as teacher.manager.NetworkManager and the
 * common speech managers build them. The mini-apps' pages are the ones StudentServiceRoutes serves.
 * The translation of a recognized sentence is the one the data set's lessons hold for it (empty
 * for any other sentence).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Objects;

import static server.StubData.obj;

/**
 * Every route calls q.teacher() before building its reply, and the update check stores the bundle
 * zip under its versioned name only when that name is not yet present, so later checks reuse the
 * first stored bundle.
 */
final class TeacherServiceRoutes {

    private TeacherServiceRoutes() {
    }

    static void register(Map<String, StubServer.Route> r, StubData d) {
        r.put("teacher/vapp/config", q -> {
            q.teacher();
            return obj("vAppConfig", obj("webPageUrl", d.server().rootUrl() + "web/vapp/" + q.integer("id", 0)));
        });
        r.put("teacher/rn/update/check", q -> {
            q.teacher();
            String version = StudentServiceRoutes.RN_VERSION;
            d.files.putIfAbsent("rn/bundle-" + version + ".zip",
                    new StubServer.Raw(200, "application/zip", StudentServiceRoutes.rnBundle()));
            return obj("hasUpdate", !version.equals(q.str("appVersion")), "forceUpdate", false, "shouldPreload", false,
                    "rnUpdateLog", obj("appCode", q.str("appCode"), "version", version, "minVersion", q.str("minVersion"),
                            "platform", 2, "desc", "New teaching pages", "url", d.fileUrl("rn/bundle-" + version + ".zip")));
        });
        r.put("teacher/qcloud_oral_eval/sts_authority", q -> {
            q.teacher();
            return obj("secretId", "stub-tai-" + d.newId(), "secretKey", StubData.md5("tai" + d.newId()),
                    "sessionToken", StubData.md5("tai-session" + d.newId()), "durationSeconds", 1800);
        });
        r.put("teacher/asr/sts_authority", q -> {
            q.teacher();
            long now = System.currentTimeMillis();
            return obj("appId", 1, "secretId", "stub-asr-" + d.newId(), "secretKey", StubData.md5("asr" + d.newId()),
                    "sessionToken", StubData.md5("asr-session" + d.newId()), "durationSeconds", 1800,
                    "expiredTime", now / 1000 + 1800);
        });
        r.put("teacher/translate", q -> {
            q.teacher();
            String source = Objects.toString(q.str("source"), "").trim();
            for (JSONObject topic : d.topics.values()) {
                for (Object o : topic.getJSONArray("questions")) {
                    JSONObject question = (JSONObject) o;
                    if (source.equalsIgnoreCase(Objects.toString(question.getString("foreignText"), "").trim())) {
                        return obj("result", Objects.toString(question.getString("nativeText"), ""));
                    }
                }
            }
            return obj("result", "");
        });
    }
}
