/*
 * Robolectric tests of the About screen. Each test starts from a fresh AppDriver with a teacher
 * signed in through SignedInTeacher, and tearDown stops the driver. One test writes a log file and
 * opens About. It taps the device-info row until the details and the upload row appear, waits
 * until that row accepts taps, then uploads and waits for the log folder to disappear. The other
 * test follows the feedback row into the web page and checks that the loaded URL carries the login
 * token.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.response.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** About: version and bound phone, the hidden device details and log upload, the feedback page. */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    private AppDriver driver;
    /**
     * Kept from sign-in so the tests can compare the teacher id and token with what the screens
     * show.
     */
    private LoginResponse login;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        login = SignedInTeacher.signIn(driver, "13900000001");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Reads a TextView inside a settings row: row is the view name passed to driver.find, and id
     * is the resource id of the text inside that row.
     */
    private String rowText(String row, int id) {
        return ((TextView) driver.find(row).findViewById(id)).getText().toString();
    }

    /**
     * Clicks the device-info view the given number of times back to back, then pumps 50 ms so any
     * posted UI change lands before the caller asserts.
     */
    private void tapDeviceInfo(int times) {
        View info = driver.find("about_device_info");
        for (int i = 0; i < times; i++) {
            info.performClick();
        }
        driver.pump(50);
    }

    @Test
    public void sixTapsShowTheDeviceDetailsAndUploadTheLiveLogs() throws Exception {
        // The log folder must exist with a file in it before About starts, so the upload has
        // something to send and the later loop can watch the folder go away.
        File logDir = new File(GlobalSettingManager.getInnerFilePath("log") + "tencent");
        logDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logDir, "trtc.log"))) {
            out.write("live log line\n".getBytes("UTF-8"));
        }
        driver.start(AboutActivity.class);
        assertTrue(((TextView) driver.find("about_version")).getText().toString().endsWith("7.9.34"));
        assertEquals("13900000001", rowText("bindphone", R.id.item_about_data));

        // Five taps are not enough: the upload row stays gone, and only the sixth tap reveals both
        // the details and the row.
        tapDeviceInfo(5);
        assertEquals(View.GONE, driver.find("upload_interact_live_log_ll").getVisibility());
        tapDeviceInfo(1);

        String details = ((TextView) driver.find("about_device_info")).getText().toString();
        assertTrue(details.contains("mobile:13900000001"));
        assertTrue(details.contains("teacherId:" + login.teacher.id));
        View upload = driver.find("upload_interact_live_log_ll");
        assertEquals(View.VISIBLE, upload.getVisibility());
        // the row only takes taps a moment later
        assertFalse(upload.isClickable());
        // Advancing the main looper clock by 1600 ms runs the delayed step that makes the row
        // clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(upload.isClickable());

        upload.performClick();
        // Polls at most 50 times at 100 ms each, about five seconds, and stops as soon as the
        // folder is gone; the extra 200 ms afterwards lets the toast appear.
        for (int i = 0; i < 50 && logDir.exists(); i++) {
            driver.pump(100);
        }
        driver.pump(200);
        assertFalse(logDir.exists());
        assertEquals(driver.app.getString(R.string.te_string_id29), ShadowToast.getTextOfLatestToast());
        // The upload asks the server to encode the file names in a batch, so the request log must
        // hold that call.
        assertTrue(driver.server.requests().contains("POST teacher/cos/filename/encode/batch"));
    }

    @Test
    public void feedbackOpensTheWebFeedbackPageWithTheLogin() {
        driver.start(AboutActivity.class);
        driver.click("about_feedback");

        // The feedback row hands off to LexueWebViewActivity rather than a native screen.
        assertEquals(LexueWebViewActivity.class, driver.top().getClass());
        WebView web = (WebView) driver.find("webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertNotNull(url);
        // The URL must start at the server root and name the teacher platform, with the token as
        // its last parameter.
        assertTrue(url, url.startsWith(driver.server.rootUrl() + "web/student/feedback.vhtml?"));
        assertTrue(url, url.contains("platform=teacher"));
        assertTrue(url, url.endsWith("token=" + login.teacher.token));
    }
}
