/*
 * Redoes a homework that was sent back with a teacher's note and checks the server's copy after
 * the second submit. The link opens the redo screen, whose dialog is confirmed first. The test
 * then looks at the homework's detail, redoes only the second sentence, submits through the
 * preview, and reads back the status, the rejection flag, each answer's score and the overall
 * score.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A homework the teacher sent back (its link in a message) opens to redo, keeps the earlier recordings, and is submitted again. */
@RunWith(AppTestRunner.class)
public class HwReDoActivityTest {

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

    @Test
    public void aSentBackHomeworkIsRedoneAndSubmittedAgain() {
        HwSteps.openByLink(driver, 7005, HwReDoActivity.class);
        // The dialog is confirmed before the screen's text is read.
        driver.click("dialog_redo_confirm");
        String text = driver.visibleText();
        assertTrue(text, text.contains("Please read each number more clearly.") && text.contains("Wang Fang"));

        // what the homework asked
        driver.click("hw_redo_detailTip");
        assertEquals(HwDetailActivity.class, driver.top().getClass());
        assertTrue(driver.visibleText().contains("Unit 2 Numbers"));
        driver.back();
        // Back on the redo screen, the redo button opens the ordinary content screen.
        driver.click("hw_redo_redoBtn");
        assertEquals(HwContentActivity.class, driver.top().getClass());
        // the first reading is kept; the second is read again
        driver.click("hwcontent_next_btn");
        HwSteps.record(driver);
        // Two header taps: the first goes to the preview, the second submits.
        driver.click("header_righttextbtn");
        driver.click("header_righttextbtn");
        driver.awaitScreen(HwCoverActivity.class);

        JSONObject sh = driver.server.studentHomework(PHONE, 7005);
        assertEquals(2, sh.getIntValue("status"));
        // The new submit clears the flag.
        assertFalse(sh.getBooleanValue("isRejected"));
        assertEquals(2, sh.getJSONObject("answers").size());
        assertEquals(99, sh.getJSONObject("answers").getJSONObject("80052").getIntValue("suggestScore"));
        // the cover's score: both sentences' scores averaged, the kept reading's (60) with the new one
        assertEquals(79, sh.getIntValue("suggestScore"));
        assertEquals(60, sh.getJSONObject("answers").getJSONObject("80051").getIntValue("suggestScore"));
    }
}
