/*
 * Tests the about screen against the fake server behind AppDriver: the changelog list and its
 * newest entry, the hidden device line, and the class log upload. Each test starts from a
 * logged-in student on the home tabs and stops the driver afterwards. revealDeviceInfo is shared
 * by the last two tests and must run after AboutActivity has started, because it looks the device
 * line up on the current screen.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** About, the changelog, and the log uploads (CLS about-page log, zipped class log to COS). */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        // The home tabs must be on top, so every test begins from a finished login and not from a
        // screen the login left open.
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void changelogListShowsTheVersionsAndOpensTheNewest() {
        driver.start(AboutActivity.class);
        driver.click("about_changelog");
        assertEquals(ChangeLogListActivity.class, driver.top().getClass());
        driver.pump(500);
        String text = driver.visibleText();
        // The visible text is the assertion message, so a failure shows what the list actually
        // held.
        assertTrue(text, text.contains("7.9.34") && text.contains("7.9.20"));

        driver.clickText("7.9.34");
        driver.pump(500);

        assertEquals(LexueWebViewActivity.class, driver.follow().getClass());
        // The read flag is keyed by the version and stored in the perpetual preference file; the
        // default is false, so the check passes only if the tap stored true.
        assertTrue(DataUtils.GetPreference(driver.app, "com_tiantian_student_perpetual", "HAS_READ_CHANGELOG7.9.34", false));
    }

    /** Six quick taps on the device line. */
    private void revealDeviceInfo() {
        View info = driver.find("about_device_info");
        // The taps run back to back with no pumping between them, so the screen sees them as one
        // quick burst; the pump afterwards lets it show what they reveal.
        for (int i = 0; i < 6; i++) {
            info.performClick();
        }
        driver.pump(500);
    }

    @Test
    public void sixTapsShowTheDeviceInfoAndSendTheAboutPageLog() {
        driver.start(AboutActivity.class);
        // The upload row starts hidden, so the later check that it is shown proves the six taps
        // revealed it.
        assertFalse(driver.find("upload_interact_live_log_ll").isShown());

        revealDeviceInfo();

        assertTrue(driver.visibleText().contains("mobile:13800000001"));
        assertTrue(driver.find("upload_interact_live_log_ll").isShown());
        assertTrue(driver.requested("custom/clsSts"));
    }

    @Test
    public void logUploadZipsTheClassLogsAndSendsThem() throws Exception {
        // The log folder and a file in it must exist before the screen starts, or the upload has
        // nothing to zip.
        File logs = new File(GlobalSettingManager.getInnerFilePath("log") + "tencent");
        logs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logs, "live.log"))) {
            out.write("interactive class log".getBytes(StandardCharsets.UTF_8));
        }
        driver.start(AboutActivity.class);
        revealDeviceInfo();
        // Idling the main looper for two seconds lets delayed work started by the reveal finish
        // before the upload row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        driver.click("upload_interact_live_log_ll");
        // The folder's removal marks the upload as done; the loop polls up to 20 times at 200 ms,
        // so at most 4 seconds of pumped time, and stops early once it is gone.
        for (int i = 0; i < 20 && logs.exists(); i++) {
            driver.pump(200);
        }

        assertFalse(logs.exists());
        assertEquals(driver.app.getString(R.string.st_string_id82), AppDriver.lastToast());
    }
}
