/*
 * Submits a record-video homework two ways, once from the camera and once from the gallery, and
 * checks what the server stores. Both tests open homework 7012's cover and pick from the dialog
 * that its start button shows. Recording is timed by moving the app's clock with HwSteps.wait,
 * while pumps let real time pass between taps. Each test ends by finding the uploaded video among
 * the server's files.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.VerticalVideoActivity;
import com.zalbevia.student.txvideosdk.videochoose.TCVideoChooseActivity;
import com.zalbevia.student.txvideosdk.videoeditor.TCVideoEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** A record-video homework: a video recorded with the camera, or chosen from the gallery, then submitted. */
@RunWith(AppTestRunner.class)
public class HwRecordVideoActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
        driver.allowPictures();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void recordAVideoAndSubmitIt() {
        HwSteps.openByLink(driver, 7012, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        // record a video (the other item chooses one from the gallery)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        driver.awaitScreen(HwRecordVideoActivity.class);
        // A short pump lets the recorder screen finish opening before the first tap.
        driver.pump(300);
        driver.click("recordvideo_recordbtn");
        // The button's selected state marks that recording has begun.
        assertTrue(driver.find("recordvideo_recordbtn").isSelected());
        // Four seconds of app time is what the duration label later shows as 00:00:04.
        HwSteps.wait(driver, 4000);
        // the screen takes a tap within half a second of the last for the same one, by the wall
        // clock, which the app's time above does not move
        driver.pump(600);
        driver.click("recordvideo_recordbtn");
        // the recording is closed and checked off the main thread
        for (int i = 0; i < 100 && driver.find("header_right_text_btn").getVisibility() != View.VISIBLE; i++) {
            driver.pump(100);
        }
        assertEquals("00:00:04", HwSteps.text(driver, "recordvideo_recordduration"));
        assertEquals(View.VISIBLE, driver.find("header_right_text_btn").getVisibility());

        // a second tap within three seconds counts as the same one
        driver.pump(3100);
        driver.click("header_right_text_btn");
        driver.awaitScreen(HwCoverActivity.class);
        JSONObject done = driver.server.studentHomework(PHONE, 7012);
        assertEquals(2, done.getIntValue("status"));
        JSONObject answer = done.getJSONObject("answers").getJSONObject("80121");
        String video = answer.getString("mediaUrl");
        assertTrue(video, driver.server.hasFile(video.substring(video.indexOf("/files/") + 7)));
        // Besides the video, the answer carries an imageUrl ending in .jpg.
        assertTrue(answer.getString("imageUrl"), answer.getString("imageUrl").endsWith(".jpg"));

        // the finished homework shows the video sent
        driver.click("hwcover_start_btn");
        // On a finished record-video homework, the same start button opens the video player.
        driver.awaitScreen(VerticalVideoActivity.class);
    }

    @Test
    public void chooseAVideoFromTheGalleryAndSubmitIt() {
        HwSteps.openByLink(driver, 7012, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        // Item 1 goes to the gallery chooser, where pickPicture hands over the file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.awaitScreen(TCVideoChooseActivity.class);
        driver.pickPicture(driver.top());
        driver.awaitScreen(TCVideoEditorActivity.class);
        // Polls up to 50 times at 100 ms (about five seconds) until the editor shows the clip's
        // length.
        for (int i = 0; i < 50 && HwSteps.text(driver, "tv_duration").isEmpty(); i++) {
            driver.pump(100);
        }
        // The editor's label has only minutes and seconds, unlike the recorder's hours form.
        assertEquals("00:06", HwSteps.text(driver, "tv_duration"));

        driver.click("btn_done");
        // Done raises a confirm dialog, and confirming leads back to the cover.
        driver.click("dialog_confirmcancel_confirm");
        driver.awaitScreen(HwCoverActivity.class);
        JSONObject answer = driver.server.studentHomework(PHONE, 7012).getJSONObject("answers").getJSONObject("80121");
        String video = answer.getString("mediaUrl");
        assertTrue(video, driver.server.hasFile(video.substring(video.indexOf("/files/") + 7)));
    }
}
