/*
 * Answers a seeded practice homework from its cover through each kind of question and submits it.
 * It then reads the stored answers back from the test server's homework record. setUp calls
 * HwSteps.speak before any homework opens. scroll moves the list down one question and waits past
 * the half-second window in which taps merge.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A practice homework of mixed questions (a choice, true or false, a gap to fill, a sentence
 * to read aloud) answered on one scrolling page and submitted.
 */
@RunWith(AppTestRunner.class)
public class HwCommonActivityTest {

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

    /** The user scrolls the page down to the next question. */
    private void scroll() {
        ((RecyclerView) driver.find("mix_scroll_recyclerView")).scrollBy(0, 250);
        // (taps closer than half a second apart count as one)
        driver.pump(550);
    }

    @Test
    public void answerEachKindOfQuestionAndSubmit() {
        // Opening by link lands on the cover, whose start button opens the question page.
        HwSteps.openByLink(driver, 7006, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        driver.awaitScreen(HwCommonActivity.class);
        driver.clickText("an apple");
        scroll();
        driver.click("false_btn");
        scroll();
        driver.clickText("am");
        // Waits after the gap is filled, before the list is scrolled on.
        HwSteps.wait(driver, 1000);
        // Two scrolls bring the read-aloud sentence into view.
        scroll();
        scroll();
        // The record button is tapped twice: once to start, and again after about 1.8 s of waiting
        // and pumping to stop, so a recording exists to upload.
        driver.click("record_recordBtn");
        HwSteps.wait(driver, 600);
        driver.pump(1200);
        driver.click("record_recordBtn");
        HwSteps.wait(driver, 1000);
        driver.pump(800);
        // Submits from the header; the app then returns to the cover, which the wait below
        // expects.
        driver.click("header_righttextbtn");
        driver.pump(1500);
        driver.awaitScreen(HwCoverActivity.class);

        JSONObject answers = driver.server.studentHomework(PHONE, 7006).getJSONObject("answers");
        // The server's homework record must reach status 2 once the homework is submitted.
        assertEquals(2, driver.server.studentHomework(PHONE, 7006).getIntValue("status"));
        // Answers are keyed by question id: the choice holds its selected id list, the
        // true-or-false a boolean, the gap its filled strings, and the recording only needs a
        // media URL.
        assertEquals("[\"b\"]", answers.getJSONObject("80061").getJSONArray("selectionIdList").toJSONString());
        assertEquals(false, answers.getJSONObject("80062").getBoolean("trueOrFalseSelection"));
        assertEquals("[\"am\"]", answers.getJSONObject("80063").getJSONArray("fillStrs").toJSONString());
        assertTrue(answers.getJSONObject("80064").toJSONString(), answers.getJSONObject("80064").getString("mediaUrl") != null);
    }
}
