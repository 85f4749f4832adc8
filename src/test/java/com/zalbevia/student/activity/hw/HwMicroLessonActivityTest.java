/*
 * Answers a micro-lesson homework with a picture and checks that the answer reaches the server's
 * files. setUp calls allowPictures so the picture step can supply an image. The test first shows
 * that submitting with no answer does nothing, then picks the picture through the answer dialog,
 * submits, and looks up the stored image by its url.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** A micro-lesson homework: its content studied, a picture sent as the answer, then submitted. */
@RunWith(AppTestRunner.class)
public class HwMicroLessonActivityTest {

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
    public void sendAPictureAsTheAnswerAndSubmit() {
        HwSteps.openByLink(driver, 7011, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        driver.awaitScreen(HwMicroLessonActivity.class);
        assertTrue(driver.visibleText(), driver.visibleText().contains("In the morning I get up at seven."));
        // nothing to submit before an answer is chosen
        driver.click("header_righttextbtn");
        // The top screen is unchanged, so the submit tap was refused.
        assertEquals(HwMicroLessonActivity.class, driver.top().getClass());

        driver.click("ahm_answer_btn");
        // Item 1 of the dialog leads to the picture step, which pickPicture then answers for the
        // top screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.pickPicture(driver.top());
        // The finished-answer container appears once the picture is set.
        assertEquals(View.VISIBLE, driver.find("ahm_finished_answer_container").getVisibility());

        driver.click("header_righttextbtn");
        driver.awaitScreen(HwCoverActivity.class);
        String media = driver.server.studentHomework(PHONE, 7011).getJSONObject("answers").getJSONObject("80111").getString("imageUrl");
        // The part of the url after "/files/" is the name that hasFile looks up.
        assertTrue(media, driver.server.hasFile(media.substring(media.indexOf("/files/") + 7)));
    }
}
