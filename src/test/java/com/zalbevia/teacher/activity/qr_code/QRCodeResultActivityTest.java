/*
 * Tests the teacher's QR scanner from two entry points. The first starts on the tab screen, shows
 * an app link to the camera, and expects the linked screen to open. The second starts from
 * Settings and leaves the capture screen without a code. Robolectric does not pass that result
 * back by itself, so the test hands the capture screen's result code and intent to the screen that
 * asked for it. Then it checks the toast shown there.
 */
package com.zalbevia.teacher.activity.qr_code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.RankingActivity;
import com.zalbevia.teacher.activity.SettingActivity;
import com.zalbevia.teacher.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The teacher's QR scan (Me, Scan): the camera reads an app link and the app opens its screen. */
@RunWith(AppTestRunner.class)
public class QRCodeResultActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.allowPictures();
        TeacherSession.signIn(driver, "13900000001");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void theCameraReadsALinkAndItsScreenOpens() throws Exception {
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        ((ViewGroup) driver.find("tab_container_ll")).getChildAt(4).performClick();
        driver.pump(600);
        driver.clickText("Scan");
        assertEquals(QRCodeCaptureActivity.class, driver.awaitScreen(QRCodeCaptureActivity.class).getClass());

        // The link shown to the camera routes to the ranking list, so a recognized code must end
        // on RankingActivity.
        driver.showToCamera("zalbevia-teacher://openpage/ranking_list");
        assertEquals(RankingActivity.class, driver.awaitScreen(RankingActivity.class).getClass());
    }

    @Test
    public void aScanLeftWithoutACodeIsReportedOnSettings() {
        driver.start(SettingActivity.class);
        driver.click("scan_rl");
        assertEquals(QRCodeCaptureActivity.class, driver.awaitScreen(QRCodeCaptureActivity.class).getClass());
        QRCodeCaptureActivity capture = (QRCodeCaptureActivity) driver.top();
        driver.click("header_left_btn");
        // the capture screen closes without a code; the screen that asked for it hears so
        Activity asker = driver.reached.get(driver.reached.size() - 2);
        shadowOf(asker).receiveResult(shadowOf(asker).getNextStartedActivityForResult().intent,
                shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The pump lets the asker handle the delivered result before its toast is checked.
        driver.pump(300);
        assertEquals("te_string_id2542", AppDriver.lastToast());
        assertEquals(SettingActivity.class, driver.closed().getClass());
    }
}
