/*
 * Logs a student in, opens the discover tab, then acts as each mini-app page itself. For web
 * pages, MiniApps.callJs sends a handler, method and JSON arguments, and MiniApps.lastScript reads
 * back the script the app runs into the page. For React Native pages, the module methods are
 * called directly with a callback that stores what they return. The tests cover landscape
 * handling, which pages get the student's details, storage round trips, the bundle download
 * dialog, and gallery, audio and camera results.
 */
package com.zalbevia.student.VAPPSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.zalbevia.common.rnmodule.CommonModule;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.DeviceMedia;
import com.zalbevia.student.MiniApps;
import com.zalbevia.student.VAPPSdk.react_native.ReactPageActivity;
import com.zalbevia.student.VAPPSdk.react_native.module.EntityModule;
import com.zalbevia.student.VAPPSdk.react_native.module.UserModule;
import com.zalbevia.student.activity.account.AccountSteps;
import com.zalbevia.student.activity.utils.AudioSelectActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Mp4;

/**
 * The mini-apps of the discover tab. A web mini-app's page calls the app through its JS
 * bridge and a React Native page through the native modules; with no JS engine here, the test
 * makes those calls as the page's JS would.
 */
@RunWith(AppTestRunner.class)
public class MiniAppTest {

    /**
     * Created anew in setUp for each test and stopped in tearDown; every step of the tests goes
     * through it.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The student signed in here is the one whose name the user-info calls below are expected
        // to return.
        driver.loginStudent("13800000001", "student123");
        ((ViewGroup) driver.find("tab_container_ll")).getChildAt(2).performClick();
        driver.pump(300);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Ends with the first host closed through the entity handler, so this test covers opening and
     * closing as well as the bridge calls.
     */
    @Test
    public void pictureBooksOpenTurnedSidewaysAndAnswerThePagesCalls() throws Exception {
        driver.clickText("Picture books");
        driver.pump(500);
        // follow returns the activity the click started; picture books must open in
        // VAPPWebViewActivity, not the system web view host used further down.
        Activity app = driver.follow();
        assertEquals(VAPPWebViewActivity.class, app.getClass());
        // The config request and the loaded URL ending in the mini-app's path are both checked, so
        // a page loaded without the config call fails here.
        assertTrue(driver.requested("student/vapp/config"));
        assertTrue(MiniApps.loadedUrl(app), MiniApps.loadedUrl(app).endsWith("/web/vapp/9"));
        // the picture books want landscape; the page shows once the screen has turned
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
        // The screen is not turned for the test: it copies the configuration, sets landscape,
        // writes it back into the resources, then calls onConfigurationChanged. The web view is
        // only shown after this step.
        Configuration land = new Configuration(app.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.getResources().getConfiguration().setTo(land);
        app.onConfigurationChanged(land);
        assertTrue(driver.find("ahw_vapp_webview").isShown());

        // The reply must echo the signature s1 so the page can match it to its call, and it must
        // hold the signed-in student's name.
        MiniApps.callJs(app, "ttlx_global_user", "get", "{\"type\":\"Student\",\"__signature\":\"s1\"}");
        driver.pump(200);
        String answer = MiniApps.lastScript(app);
        assertTrue(answer, answer.contains("ttlx::response") && answer.contains("\"s1\"") && answer.contains("Li Lei"));

        // A call without type still gets an answer, an error text, rather than no reply at all.
        MiniApps.callJs(app, "ttlx_global_user", "get", "{\"__signature\":\"s2\"}");
        driver.pump(200);
        assertTrue(MiniApps.lastScript(app).contains("type can't be null"));

        // the page opens another one in the system web view, sideways; that one has the bridge too
        MiniApps.callJs(app, "ttlx_global_stack", "open", "{\"url\":\"" + driver.server.rootUrl()
                + "web/vapp/19\",\"kernelType\":2,\"data\":{\"isLandScape\":true},\"__signature\":\"s3\"}");
        // kernelType 2 with isLandScape true opens the second page in
        // VAPPLandScopeOriginWebViewActivity rather than in the host the first page uses.
        driver.pump(300);
        Activity origin = driver.follow();
        assertEquals(VAPPLandScopeOriginWebViewActivity.class, origin.getClass());
        assertTrue(MiniApps.loadedUrl(origin), MiniApps.loadedUrl(origin).endsWith("/web/vapp/19"));
        MiniApps.callJs(origin, "ttlx_global_user", "get", "{\"type\":\"Student\",\"__signature\":\"s4\"}");
        driver.pump(200);
        assertTrue(MiniApps.lastScript(origin), MiniApps.lastScript(origin).contains("Li Lei"));
        // a page of another site opened either way is given neither the student nor the token
        for (String kernel : new String[]{",\"kernelType\":2", ""}) {
            // Runs once with kernelType 2 and once without it, so both hosts are checked for a URL
            // outside the test server's root. String.valueOf keeps the assertion working when no
            // script was run at all and lastScript gives null.
            MiniApps.callJs(app, "ttlx_global_stack", "open", "{\"url\":\"http://example.org/\"" + kernel + ",\"__signature\":\"s6\"}");
            Activity other = driver.follow();
            assertEquals("http://example.org/", MiniApps.loadedUrl(other));
            MiniApps.callJs(other, "ttlx_global_user", "get", "{\"type\":\"Student\",\"__signature\":\"s7\"}");
            driver.pump(200);
            assertFalse(String.valueOf(MiniApps.lastScript(other)), String.valueOf(MiniApps.lastScript(other)).contains("Li Lei"));
        }

        MiniApps.callJs(app, "ttlx_app_entity", "close", "{\"__signature\":\"s5\"}");
        driver.pump(200);
        assertTrue(app.isFinishing());
    }

    @Test
    public void pictureBooksShowAtOnceOnADeviceAlreadySideways() {
        // With the device already in landscape, no configuration change arrives, so the page has
        // to be shown without one.
        RuntimeEnvironment.setQualifiers("+land");
        driver.clickText("Picture books");
        driver.pump(500);
        Activity app = driver.follow();
        assertEquals(VAPPWebViewActivity.class, app.getClass());
        assertTrue(driver.find("ahw_vapp_webview").isShown());
    }

    @Test
    public void pictureBooksGetBackWhatTheyStored() throws Exception {
        driver.clickText("Picture books");
        driver.pump(500);
        Activity app = driver.follow();
        // Both calls are made before a single pump; the read, matched by signature k2, must still
        // see the value the earlier write stored.
        MiniApps.callJs(app, "ttlx_global_storage", "putKeyValue", "{\"key\":\"page\",\"value\":\"12\",\"__signature\":\"k1\"}");
        MiniApps.callJs(app, "ttlx_global_storage", "getValueByKey", "{\"key\":\"page\",\"__signature\":\"k2\"}");
        driver.pump(200);
        String answer = MiniApps.lastScript(app);
        assertTrue(answer, answer.contains("\"k2\"") && answer.contains("12"));
    }

    @Test
    public void practicePagesFetchTheirBundleThenAnswerTheNativeModules() throws Exception {
        driver.clickText("Practice pages");
        // A longer pump than the web tests, because the bundle offer waits on a server reply
        // before its dialog shows.
        driver.pump(1000);
        // the server offers the pages' bundle: the user takes it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        driver.click("dialog_confirmcancel_confirm");
        // The download and the start of ReactPageActivity happen in the background. The loop pumps
        // and follows new activities for at most ten seconds of wall-clock time, and the assertion
        // after it fails if the screen never came.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !AccountSteps.reached(driver, ReactPageActivity.class)) {
            driver.pump(200);
            driver.follow();
        }
        assertEquals(ReactPageActivity.class, driver.top().getClass());
        driver.pump(300);

        List<String> answers = new ArrayList<>();
        // Each callback adds its first argument to answers, so the indexes follow the order of the
        // calls: 0 open params, 1 user, 2 picture, 3 audio, 4 video.
        MiniApps.nativeModule(driver.top(), EntityModule.class).getOpenParams("{}", args -> answers.add((String) args[0]));
        MiniApps.nativeModule(driver.top(), UserModule.class).get("{\"type\":\"Student\"}", args -> answers.add((String) args[0]));
        assertTrue(answers.toString(), answers.get(0).contains("page_deepLink") && answers.get(0).contains("practice"));
        assertTrue(answers.toString(), answers.get(1).contains("Li Lei"));

        // a picture the page asks for from the gallery comes back to it as a file
        driver.allowPictures();
        // The audio permission is granted before selectMedia. mediaType 1 with selectType 2 asks
        // for a gallery picture, and pickPicture answers the gallery screen.
        shadowOf(driver.top().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MiniApps.nativeModule(driver.top(), CommonModule.class).selectMedia("{\"mediaType\":1,\"selectType\":2}", args -> answers.add((String) args[0]));
        driver.pump(300);
        driver.pickPicture(driver.top());
        assertTrue(answers.toString(), answers.get(2).contains("file://") && answers.get(2).contains(".jpg"));

        // an audio file it asks for is converted first (AudioSelectActivity), then comes back to it
        byte[] song = DeviceMedia.wav(2000);
        // A content URI with no real file behind it: its stream returns the WAV bytes, and its
        // cursor has one row whose columns all read as the byte length.
        Uri picked = Uri.parse("content://com.example.documents/audio/7");
        shadowOf(driver.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(song));
        shadowOf(driver.app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public long getLong(int column) { return song.length; }
            @Override public void close() { }
        });
        Activity page = driver.top();
        MiniApps.nativeModule(page, CommonModule.class).selectMedia("{\"mediaType\":3,\"selectType\":2}", args -> answers.add((String) args[0]));
        driver.pump(300);
        // The picker's result is handed back to the page by hand; the page then starts
        // AudioSelectActivity to convert the file.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        Activity select = driver.follow();
        assertEquals(AudioSelectActivity.class, select.getClass());
        // Waits at most 50 pumps of 100 ms for the conversion to finish, then hands its result
        // code back to the page with no data.
        for (int i = 0; i < 50 && !select.isFinishing(); i++) {
            driver.pump(100);
        }
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, shadowOf(select).getResultCode(), null);
        driver.closed();
        // Exactly four answers: the audio came back once, as an .aac file.
        assertTrue(answers.toString(), answers.size() == 4 && answers.get(3).contains(".aac"));

        // a video it has the camera take comes back to it, with its first frame, when the page shows again
        page = driver.top();
        MiniApps.nativeModule(page, CommonModule.class).selectMedia("{\"mediaType\":2,\"selectType\":1}", args -> answers.add((String) args[0]));
        driver.pump(300);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        // The page is paused before the camera file is written and resumed after the result. The
        // answer comes when the page shows again, so until waits for the fifth answer only after
        // the resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        // The camera intent carries its output URI in EXTRA_OUTPUT, and the test writes a
        // generated MP4 to it.
        try (OutputStream taken = driver.app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            taken.write(Mp4.video(3000, 640, 360, 0));
        }
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        driver.until(() -> answers.size() == 5);
        assertTrue(answers.toString(), answers.size() == 5 && answers.get(4).contains(".mp4") && answers.get(4).contains(".jpg"));

        // Closing through the entity module finishes the React Native screen.
        MiniApps.nativeModule(driver.top(), EntityModule.class).close("{}", args -> answers.add((String) args[0]));
        driver.pump(300);
        assertTrue(driver.top().isFinishing());
    }

    @Test
    public void practicePagesWithoutTheirBundleSaySo() {
        driver.clickText("Practice pages");
        driver.pump(1000);
        // Declining the bundle leaves no local files. lastToast may be null, which the assertion
        // checks before reading its text.
        driver.click("dialog_confirmcancel_cancel");
        driver.pump(300);
        assertTrue(String.valueOf(AppDriver.lastToast()), AppDriver.lastToast() != null && AppDriver.lastToast().contains("本地资源文件不存在"));
    }
}
