/*
 * Signs a teacher in, opens the third tab of the tab screen and drives the workbench's mini-apps
 * by making their bridge calls directly: MiniApps.callJs plays a web page's JS bridge, and
 * MiniApps.nativeModule hands out a React Native page's module for direct calls. Replies come back
 * three ways: a web page's reply script is read with MiniApps.lastScript, module replies go
 * through the shared Callback into answers, and events are read back from Robolectric's ShadowLog
 * under the "vapp_console" and "ReactNative" tags. Most React Native tests call openPracticePages
 * first, which accepts the bundle offer and waits for ReactPageActivity.
 */
package com.zalbevia.teacher.VAPPSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.react.bridge.Callback;
import com.zalbevia.common.rnmodule.EvalRecordModule;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.MiniApps;
import com.zalbevia.student.activity.account.AccountSteps;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.VAPPSdk.react_native.ReactPageActivity;
import com.zalbevia.teacher.VAPPSdk.react_native.module.AudioModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.EntityModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.FileModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.ScannerModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.StackModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.StorageModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.UserModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.biz.PublishHwModule;
import com.zalbevia.teacher.activity.RankingActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.student.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The teacher's mini-apps of the workbench. A web mini-app's page calls the app through its JS
 * bridge and a React Native page through the native modules; with no JS engine here, the test makes
 * those calls as the page's JS would.
 */
@RunWith(AppTestRunner.class)
public class TeacherMiniAppTest {

    /**
     * Made anew in setUp for each test.
     */
    private AppDriver driver;
    /**
     * Every module reply of a test is collected here in arrival order. JUnit makes a new test
     * instance for each test, so the list starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Keeps only the first argument of each reply and casts it to String, so a reply whose first
     * argument is not a String throws ClassCastException.
     */
    private final Callback answer = args -> answers.add((String) args[0]);

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        TeacherSession.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        ((ViewGroup) driver.find("tab_container_ll")).getChildAt(2).performClick();
        driver.pump(600);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void myBooksOpenTheWebMiniAppThatAnswersThePagesCalls() throws Exception {
        driver.clickText("My books");
        Activity app = driver.awaitScreen(VAPPWebViewActivity.class);
        assertEquals(VAPPWebViewActivity.class, app.getClass());
        assertTrue(driver.requested("teacher/vapp/config"));
        // The loaded URL must end with "/web/vapp/13", which depends on the config fetched above.
        assertTrue(MiniApps.loadedUrl(app), MiniApps.loadedUrl(app).endsWith("/web/vapp/13"));

        // The __signature value pairs a call with its reply: the response script must carry "t1"
        // back.
        MiniApps.callJs(app, "ttlx_global_user", "get", "{\"type\":\"Teacher\",\"__signature\":\"t1\"}");
        driver.pump(200);
        String script = MiniApps.lastScript(app);
        assertTrue(script, script.contains("ttlx::response") && script.contains("\"t1\"") && script.contains("Wang Fang"));
        // The same call without a type is answered with an error under "t2".
        MiniApps.callJs(app, "ttlx_global_user", "get", "{\"__signature\":\"t2\"}");
        driver.pump(200);
        assertTrue(MiniApps.lastScript(app).contains("type can't be null"));

        // a page of another site that it opens is given neither the teacher nor her token
        MiniApps.callJs(app, "ttlx_global_stack", "open", "{\"url\":\"https://example.org/\",\"__signature\":\"t4\"}");
        // follow picks up the screen that the stack call opened.
        Activity other = driver.follow();
        MiniApps.callJs(other, "ttlx_global_user", "get", "{\"type\":\"Teacher\",\"__signature\":\"t5\"}");
        driver.pump(200);
        // The other site's page gets a reply matched by "t5", but without the teacher's name that
        // the first page received.
        assertTrue(MiniApps.lastScript(other), MiniApps.lastScript(other).contains("\"t5\"") && !MiniApps.lastScript(other).contains("Wang Fang"));

        MiniApps.callJs(app, "ttlx_app_entity", "close", "{\"__signature\":\"t3\"}");
        driver.pump(200);
        // The entity close call finishes the mini-app's activity.
        assertTrue(app.isFinishing());
    }

    /** What the web page was told of its recordings, one event a line (the volume samples left out). */
    private static String recordEvents() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vapp_console")) {
            // Keeps console lines that name a 'ttlx::record… event and drops the volume samples;
            // for example, a recordStart and a recordStop line are kept, a recordSampleData line
            // is not.
            if (item.msg.contains("'ttlx::record") && !item.msg.contains("ttlx::recordSampleData")) {
                b.append(item.msg).append('\n');
            }
        }
        return b.toString();
    }

    @Test
    public void aTakeStartedRightAfterAStopRecordsOnAndBothAreReported() throws Exception {
        // Grants the recording and storage permissions on Robolectric's shadow application before
        // the page asks to record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.clickText("My books");
        Activity app = driver.awaitScreen(VAPPWebViewActivity.class);
        MiniApps.callJs(app, "ttlx_global_record", "start", "{\"__signature\":\"r1\"}");
        // The first take runs for a second so that it has a non-zero length.
        driver.waitFor(1000);
        // the app's worker is still busy with earlier work when the page stops and at once records again
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the single shared pool until countDown below, so the stop and the new start are
        // both issued while that worker is still busy.
        ThreadUtils.getSinglePool().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        });
        MiniApps.callJs(app, "ttlx_global_record", "stop", "{\"__signature\":\"r2\"}");
        MiniApps.callJs(app, "ttlx_global_record", "start", "{\"__signature\":\"r3\"}");
        // Frees the worker, so work queued behind the blocking task can run.
        busy.countDown();
        driver.waitFor(1500);
        MiniApps.callJs(app, "ttlx_global_record", "stop", "{\"__signature\":\"r4\"}");
        // With limit -1, split keeps trailing empty pieces, so more than two pieces means at least
        // two Stop or Fail events. For example, two ends give three pieces. The wait gives up
        // after 5 s.
        TeacherSession.waitFor(driver, () -> recordEvents().split("ttlx::record(Stop|Fail)", -1).length > 2, 5000);
        driver.pump(300);

        String events = recordEvents();
        // The lazy match takes the recordId of each recordStart in turn: the first find is the
        // first take, the second find is the second.
        java.util.regex.Matcher started = java.util.regex.Pattern.compile("recordStart.*?\"recordId\":\"([^\"]+)\"").matcher(events);
        assertTrue(events, started.find());
        String first = started.group(1);
        assertTrue(events, started.find());
        String second = started.group(1);
        // each take ends once, under its own id, with what was recorded
        java.util.regex.Matcher stopped = java.util.regex.Pattern.compile("'ttlx::record(Stop|Fail)'.*").matcher(events);
        assertTrue(events, stopped.find() && stopped.group().contains("recordStop") && stopped.group().contains(first)
                && stopped.group().matches(".*\"recordLength\":[1-9].*"));
        assertTrue(events, stopped.find() && stopped.group().contains("recordStop") && stopped.group().contains(second)
                && stopped.group().matches(".*\"recordLength\":[1-9].*"));
        assertFalse(events, stopped.find());
    }

    private Activity openPracticePages() {
        driver.clickText("Practice pages");
        // A second for the bundle's update check, which ends in the dialog checked next.
        driver.pump(1000);
        // the server offers the pages' bundle: the teacher takes it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        driver.click("dialog_confirmcancel_confirm");
        long end = System.currentTimeMillis() + 10000;
        // Every 200 ms the driver pumps and follows newly started screens, for up to 10 s, until
        // ReactPageActivity is reached. On a timeout, whatever screen is on top is returned.
        while (System.currentTimeMillis() < end && !AccountSteps.reached(driver, ReactPageActivity.class)) {
            driver.pump(200);
            driver.follow();
        }
        driver.pump(300);
        return driver.top();
    }

    private String last() {
        // Runs posted work so the module's reply can arrive. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        driver.pump(200);
        return answers.get(answers.size() - 1);
    }

    @Test
    public void practicePagesFetchTheirBundleThenTheNativeModulesDoTheirWork() {
        Activity page = openPracticePages();
        assertEquals(ReactPageActivity.class, page.getClass());
        assertTrue(driver.requested("teacher/rn/update/check"));

        MiniApps.nativeModule(page, EntityModule.class).getOpenParams("{}", answer);
        // The page's open parameters carry its deep link, with pageId=QUESTION_BANK.
        assertTrue(last(), last().contains("page_deepLink") && last().contains("pageId=QUESTION_BANK"));
        UserModule user = MiniApps.nativeModule(page, UserModule.class);
        user.get("{\"type\":\"Teacher\"}", answer);
        assertTrue(last(), last().contains("Wang Fang"));
        // A request for a Student is refused with "type is not Teacher".
        user.get("{\"type\":\"Student\"}", answer);
        assertTrue(last(), last().contains("type is not Teacher"));

        // what a page keeps: a durable value outlives clearing the page's storage
        StorageModule storage = MiniApps.nativeModule(page, StorageModule.class);
        // Only the first entry sets durable; clear() must remove the second and keep the first.
        storage.putKeyValue("{\"key\":\"lastCourse\",\"value\":\"Phonics 1\",\"durable\":true}", answer);
        storage.putKeyValue("{\"key\":\"draft\",\"value\":\"unit 2\"}", answer);
        storage.clear("{}", answer);
        // The durable value has to be asked for with durable set as well.
        storage.getValueByKey("{\"key\":\"lastCourse\",\"durable\":true}", answer);
        assertTrue(last(), last().contains("Phonics 1"));
        storage.getValueByKey("{\"key\":\"draft\"}", answer);
        assertFalse(last(), last().contains("unit 2"));
        // A put without a key is answered with that string resource's name.
        storage.putKeyValue("{\"value\":\"x\"}", answer);
        assertTrue(last(), last().contains("te_string_id1596"));

        MiniApps.nativeModule(page, ScannerModule.class).recog("{}", answer);
        // Each call with an empty object is checked only for the __errorCode in its reply, here -1
        // and then 1.
        assertTrue(last(), last().contains("\"__errorCode\":-1"));
        MiniApps.nativeModule(page, PublishHwModule.class).previewHw("{}", answer);
        assertTrue(last(), last().contains("\"__errorCode\":1"));

        // the page opens only the app's own links
        StackModule stack = MiniApps.nativeModule(page, StackModule.class);
        stack.open("{\"url\":\"https://example.org/\"}", answer);
        // The outside URL is refused; the reply is the string resource followed by the URL.
        assertTrue(last(), last().contains("te_string_id1595https://example.org/"));
        stack.open("{\"url\":\"zalbevia-teacher://openpage/ranking_list\"}", answer);
        driver.pump(300);
        // The app's own scheme link opens RankingActivity; back returns to the page, so the close
        // below acts on the page.
        assertEquals(RankingActivity.class, driver.awaitScreen(RankingActivity.class).getClass());
        driver.back();

        MiniApps.nativeModule(page, EntityModule.class).close("{}", answer);
        driver.pump(300);
        assertTrue(page.isFinishing());
    }

    /** What the app sent the page's JS as events, in order. */
    private static String eventsToJs() {
        StringBuilder b = new StringBuilder();
        // Rebuilt from the whole ReactNative log on every call, so the index positions used by the
        // tests cover every event of the test in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNative")) {
            if (item.msg.startsWith("to JS: RCTDeviceEventEmitter.emit")) {
                b.append(item.msg).append('\n');
            }
        }
        return b.toString();
    }

    /** A page's sentence, read aloud, scored by Tencent's oral evaluation (EvalQCManager). */
    @Test
    public void aPagesRecordingIsScoredByTheOralEvaluationCloud() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity page = openPracticePages();
        EvalRecordModule record = MiniApps.nativeModule(page, EvalRecordModule.class);
        // a sentence without its text can't be scored: the page hears why
        record.start("{\"evalType\":3,\"maxLength\":1,\"content\":{\"qcloudEvalMode\":1}}", answer);
        // Up to 5 s for the evalFail event; the reply text names the string resource that gives
        // the reason.
        assertTrue(TeacherSession.waitFor(driver, () -> eventsToJs().contains("ttlx::evalFail"), 5000));
        assertTrue(eventsToJs(), eventsToJs().contains("st_string_id1046"));

        record.start("{\"evalType\":3,\"maxLength\":1,\"content\":{\"qcloudRefText\":\"Good morning\","
                + "\"qcloudEvalMode\":1,\"qcloudTextMode\":0}}", answer);
        // The start call's reply carries the recordId, which identifies this take's stop event
        // below.
        String recordId = com.alibaba.fastjson.JSON.parseObject(last()).getString("recordId");
        // the page asked for a second of recording: it ends, then the cloud's score comes back
        driver.waitFor(1500);
        assertTrue(TeacherSession.waitFor(driver, () -> eventsToJs().contains("ttlx::evalStop"), 10000));
        // Scoring requires the app to have asked the server for the evaluation credentials.
        assertTrue(driver.requested("teacher/qcloud_oral_eval/sts_authority"));
        // the device's microphone heard silence: the take is scored, and rejected with no score
        String stop = eventsToJs().substring(eventsToJs().indexOf("ttlx::evalStop"));
        // The substring starts at the first evalStop, so the evalFail of the earlier attempt is
        // cut off.
        assertTrue(stop, stop.contains(recordId) && stop.contains("\"isRejected\":true") && stop.contains("\"sentenceScore\":0.0"));

        // iFlytek's engine rejects the silent take too, with the code the teacher's cached error map explains
        record.start("{\"evalType\":1,\"maxLength\":1,\"content\":{\"iflyEvaluatorStr\":\"Good morning\","
                + "\"iflyIseCategory\":\"read_sentence\"}}", answer);
        // The second engine's take gets its own recordId, used to find its events.
        String iflyId = com.alibaba.fastjson.JSON.parseObject(last()).getString("recordId");
        driver.waitFor(1500);
        assertTrue(TeacherSession.waitFor(driver, () -> {
            String e = eventsToJs();
            int at = e.indexOf(iflyId);
            // Only a Stop or Fail that comes after this take's id is counted, so events of the
            // earlier takes don't satisfy the wait.
            return at >= 0 && (e.indexOf("ttlx::evalStop", at) >= 0 || e.indexOf("ttlx::evalFail", at) >= 0);
        }, 10000));
        String ifly = eventsToJs().substring(eventsToJs().indexOf(iflyId));
        // The engine's reply must name the code 28673 or mark the take as rejected.
        assertTrue(ifly, ifly.contains("28673") || ifly.contains("\"isRejected\":true"));
        // The cached error map in the teacher's preferences must include that code.
        assertTrue(DataUtils.GetPreference(driver.app, "com_tiantian_teacher", "IFLY_ERROR_CODE_MAP").contains("28673"));
    }

    @Test
    public void aPageDownloadsARecordingMeasuresItAndJoinsItsTakes() {
        Activity page = openPracticePages();
        FileModule files = MiniApps.nativeModule(page, FileModule.class);
        AudioModule audio = MiniApps.nativeModule(page, AudioModule.class);
        // The recording is served by the test server.
        String url = driver.server.rootUrl() + "files/audio/q80111.wav";
        files.download("{\"fileUrl\":\"" + url + "\"}", answer);
        String downloadId = com.alibaba.fastjson.JSON.parseObject(last()).getString("downloadId");
        assertTrue(TeacherSession.waitFor(driver, () -> eventsToJs().contains("ttlx::downloadFileComplete"), 10000));
        // The completion event must carry the downloadId that the download call returned.
        assertTrue(eventsToJs().contains(downloadId));
        // The local path the app saves this URL to, used below as the model recording.
        String path = GlobalSettingManager.GetDownloadSavePath(url);
        files.download("{\"fileUrl\":\"ftp://example.org/a.wav\"}", answer);
        // A non-HTTP URL is refused with that string resource's name.
        assertTrue(last(), last().contains("te_string_id1590"));

        // the model recording lasts 1.2 s; two takes of it joined last twice as long
        audio.getMetaData("{\"mediaPath\":\"file://" + path + "\"}", answer);
        // The duration is in milliseconds: 1.2 s is 1200.
        assertEquals(1200, com.alibaba.fastjson.JSON.parseObject(last()).getIntValue("duration"));
        audio.concat("{\"filePaths\":[\"file://" + path + "\",\"file://" + path + "\"]}", answer);
        assertTrue(TeacherSession.waitFor(driver, () -> eventsToJs().contains("ttlx::concatFinish"), 10000));
        String joined = eventsToJs().substring(eventsToJs().indexOf("ttlx::concatFinish"));
        java.util.regex.Matcher duration = java.util.regex.Pattern.compile("\"duration\":(\\d+)").matcher(joined);
        // Two takes of 1200 ms each should join to 2400 ms, give or take less than 10 ms; for
        // example, 2395 passes and 2411 fails.
        assertTrue(joined, duration.find() && Math.abs(Integer.parseInt(duration.group(1)) - 2400) < 10);
        audio.concat("{\"filePaths\":[\"" + path + "\"]}", answer);
        assertTrue(last(), last().contains("te_string_id1558"));

        files.clearLocalFile("{\"filePaths\":[\"file://" + path + "\"]}", answer);
        // Clearing must delete the downloaded file itself.
        assertFalse(new java.io.File(path).exists());
    }

    @Test
    public void practicePagesWithoutTheirBundleSaySo() {
        driver.clickText("Practice pages");
        driver.pump(1000);
        // Declines the bundle offer instead of confirming it.
        driver.click("dialog_confirmcancel_cancel");
        driver.pump(300);
        // lastToast returns the text of the latest toast, expected to equal the string resource's
        // name.
        assertEquals("te_string_id1570", AppDriver.lastToast());
    }
}
