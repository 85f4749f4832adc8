/*
 * Reads the three word boxes of a click-read page in order and submits. Each pass checks which
 * word the page shows, records it with the same tap, wait and pump timing as HwSteps.record (but
 * on this screen's ids), checks the score, and taps next. The submit then goes through the
 * preview, and the server's copy and the cover are checked.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A click-read homework: each word's box on the page read and scored, then submitted. */
@RunWith(AppTestRunner.class)
public class NewClickReadActivityTest {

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
    public void readEachBoxOfThePageAndSubmit() {
        HwSteps.openByLink(driver, 7007, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        driver.awaitScreen(NewClickReadActivity.class);
        driver.pump(500);
        for (int i = 0; i < 3; i++) {
            // The page moves through the boxes in this order, one per pass.
            assertEquals(new String[]{"Red.", "Blue.", "Yellow."}[i], HwSteps.text(driver, "clickread_text"));
            driver.click("hw_record_btn");
            HwSteps.wait(driver, 600);
            driver.pump(1200);
            driver.click("hw_record_btn");
            HwSteps.wait(driver, 1000);
            driver.pump(800);
            assertEquals("99", HwSteps.text(driver, "hw_record_score_text"));
            // A further 550 ms pump, so the next tap comes more than half a second after the stop
            // tap.
            driver.pump(550);
            // Next is tapped after the last box too, unlike in the listen-and-repeat test.
            driver.click("hw_record_next_btn");
        }
        driver.click("header_righttextbtn");
        driver.pump(500);
        driver.awaitScreen(HwPreviewActivity.class);
        driver.click("header_righttextbtn");
        driver.awaitScreen(HwCoverActivity.class);
        // Each studentHomework call reads the server's copy again.
        assertEquals(2, driver.server.studentHomework(PHONE, 7007).getIntValue("status"));
        assertEquals(3, driver.server.studentHomework(PHONE, 7007).getJSONObject("answers").size());
        assertTrue(driver.visibleText().contains("99"));
    }
}
