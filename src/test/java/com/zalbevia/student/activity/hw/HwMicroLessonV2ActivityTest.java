package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.manager.HomeworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/** A micro-lesson (type 19) answered by speaking: a recording kept as an answer, then submitted. */
@RunWith(AppTestRunner.class)
public class HwMicroLessonV2ActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
        HwSteps.speak();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the micro-lesson and records two spoken answers. */
    private void recordTwoAnswers() {
        HwSteps.openByLink(driver, 7013, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        driver.awaitScreen(HwMicroLessonV2Activity.class);
        assertTrue(driver.visibleText(), driver.visibleText().contains("What does it eat?"));

        for (int i = 0; i < 2; i++) {
            driver.click("ahm_answer_btn");
            driver.click("record_start_stop_iv");
            HwSteps.wait(driver, 1500);
            // a second tap within half a second is taken for the same one
            driver.pump(600);
            driver.click("record_start_stop_iv");
            HwSteps.wait(driver, 1000);
        }
        assertEquals(2, ((ViewGroup) driver.find("ahm_finished_answer_container")).getChildCount());
    }

    @Test
    public void speakAnswersSubmitAndReopen() {
        recordTwoAnswers();
        driver.click("header_righttextbtn");
        driver.awaitScreen(HwCoverActivity.class);
        String media = driver.server.studentHomework(PHONE, 7013).getJSONObject("answers").getJSONObject("80131").getString("mediaUrl");
        assertTrue(media, driver.server.hasFile(media.substring(media.indexOf("/files/") + 7)));

        // the cover's button opens the submitted copy again, with both recordings
        driver.click("hwcover_start_btn");
        driver.awaitScreen(HwMicroLessonV2Activity.class);
        assertEquals(2, ((ViewGroup) driver.find("ahm_finished_answer_container")).getChildCount());
    }

    @Test
    public void aLostRecordingEndsTheSubmitWithAFailure() {
        recordTwoAnswers();
        // the first recording's file is gone (the storage was cleaned) while the second is there
        new File(HomeworkManager.GetInstance().getCurrentQuestion().localAnswerList.get(0).mediaPath).delete();
        driver.click("header_righttextbtn");
        driver.pump(1500);
        assertEquals(HwMicroLessonV2Activity.class, driver.top().getClass());
        assertTrue(driver.find("header_righttextbtn").isEnabled());
        assertFalse(((HwBaseActivity) driver.top()).isUploading);
    }

    @Test
    public void anUploadStillRunsAfterTheScreenLeavesAndReturns() {
        recordTwoAnswers();
        // the network is slow: the upload is still running while the user switches away and back
        driver.server.holdAnswers(true);
        driver.click("header_righttextbtn");
        Activity screen = driver.top();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(screen);
        device.callActivityOnStop(screen);
        device.callActivityOnRestart(screen);
        device.callActivityOnStart(screen);
        device.callActivityOnResume(screen);
        assertTrue(((HwBaseActivity) driver.top()).isUploading);
        driver.server.holdAnswers(false);
        driver.awaitScreen(HwCoverActivity.class);
        assertEquals(2, driver.server.studentHomework(PHONE, 7013).getIntValue("status"));
    }
}
