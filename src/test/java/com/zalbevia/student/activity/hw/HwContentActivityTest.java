/*
 * Drives the listen-and-repeat homework screens end to end through AppDriver, then checks both
 * what the screens show and what the test server stored. Each test logs the same student in, and
 * setUp also installs the HwSteps microphone tone, so every recording made here gets a score. The
 * tests step through cover, content, preview and report by tapping views by id, then read results
 * back from driver.server by the student's phone and the homework id.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A listen-and-repeat homework opened from the class home, each sentence read and
 * scored, submitted, then its cover and report; an unread sentence, and the membership that scoring
 * a member's book needs; the teacher's judgement in the report.
 */
@RunWith(AppTestRunner.class)
public class HwContentActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
        // Must run before any recording: it grants the audio permissions and sets the tone that
        // the shadowed AudioRecord returns on every read.
        HwSteps.speak();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void readEachSentenceSubmitAndSeeTheReport() {
        HwSteps.open(driver, "Unit 1 Listen and repeat", HwCoverActivity.class);
        assertTrue(driver.visibleText().contains("Listen to each sentence, then read it aloud."));
        driver.click("hwcover_start_btn");
        assertEquals(HwContentActivity.class, driver.top().getClass());
        // Three passes, one per sentence. Next is tapped only after the first two; after the
        // third, the header button is tapped instead.
        for (int i = 0; i < 3; i++) {
            HwSteps.record(driver);
            // the sentence's score, 0 to 100
            assertEquals("99", HwSteps.text(driver, "hwcontent_record_score_text"));
            if (i < 2) {
                driver.click("hwcontent_next_btn");
            }
        }
        // The first header tap leads to the preview, where the score shows as "- 99 -". The second
        // tap on the same id submits and returns to the cover.
        driver.click("header_righttextbtn");
        assertEquals(HwPreviewActivity.class, driver.top().getClass());
        assertTrue(driver.visibleText().contains("- 99 -"));
        driver.click("header_righttextbtn");
        driver.awaitScreen(HwCoverActivity.class);

        // the server keeps each recording; the cover shows the score and the credits earned
        JSONObject sh = driver.server.studentHomework(PHONE, 7001);
        // A submitted copy holds status 2 here, against the 1 that the unsubmitted copy keeps in
        // the next test.
        assertEquals(2, sh.getIntValue("status"));
        assertEquals(3, sh.getJSONObject("answers").size());
        String media = sh.getJSONObject("answers").getJSONObject("80012").getString("mediaUrl");
        // "/files/" is seven characters, so for a url ending ".../files/a.aac" the substring is
        // "a.aac", the name that hasFile looks up. The url is the assertion's message, so a
        // failure shows it.
        assertTrue(media, driver.server.hasFile(media.substring(media.indexOf("/files/") + 7)));
        assertTrue(driver.visibleText().contains("99"));
        // The credits line is matched on its whole rendered text, the 5 included.
        assertTrue(driver.visibleText().contains("st_string_id462 5 credits"));

        // On a submitted homework, the same start button opens the report rather than the content
        // screen.
        driver.click("hwcover_start_btn");
        driver.awaitScreen(HwReportActivity.class);
        String report = driver.visibleText();
        assertTrue(report, report.contains("Unit 1 Listen and repeat") && report.contains("99")
                && report.contains("st_string_id428 3"));
    }

    @Test
    public void aSentenceLeftUnreadIsNamedAndNothingIsSubmitted() {
        HwSteps.open(driver, "Unit 1 Listen and repeat", HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        HwSteps.record(driver);
        driver.click("header_righttextbtn");
        // Half a second of pumping comes before the screen and the toast are checked.
        driver.pump(500);
        assertEquals(HwContentActivity.class, driver.top().getClass());
        // The submit is refused: the screen stays on content, the toast ends in 2 (two of the
        // three sentences are unread), and the server's copy keeps status 1.
        assertEquals("st_string_id1147 2", AppDriver.lastToast());
        assertEquals(1, driver.server.studentHomework(PHONE, 7001).getIntValue("status"));
    }

    @Test
    public void scoringAMembersBookWaitsForMembership() {
        HwSteps.open(driver, "Story time: The little cat", HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        HwSteps.record(driver);
        // the recording is kept, its score hidden behind the membership sign
        assertEquals(View.VISIBLE, driver.find("hwcontent_record_no_vip").getVisibility());
        assertFalse(driver.find("hwcontent_record_score_text").isShown());
        // Tapping the sign itself opens the membership container.
        driver.click("hwcontent_record_no_vip");
        assertTrue(driver.find("hwcontent_vip_open_container").isShown());
    }

    @Test
    public void theTeachersJudgementShowsInTheReport() throws Exception {
        // Wang Fang judges Li Lei's numbers review as her app posts it (HwCoverActivityTest walks her side)
        long copy = driver.server.studentHomework(PHONE, 7008).getLongValue("id");
        // The judgement goes straight to the test server as a GET with the teacher's token, not
        // through the app. URLEncoder turns the comment's spaces into "+". copy is the id of the
        // student's own copy of homework 7008.
        String url = driver.server.baseUrl() + "teacher/student/hw/judge/v3?token=" + driver.server.teacherToken("13900000001")
                + "&studentHwId=" + copy + "&score=88&comment=" + java.net.URLEncoder.encode("Very clear reading", "UTF-8");
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // A body containing "code":0 counts as success, and try-with-resources closes the
            // stream either way.
            assertTrue(new String(in.readAllBytes()).contains("\"code\":0"));
        }
        // The homework is opened only after the judgement is posted, so the report has it to show.
        HwSteps.openByLink(driver, 7008, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        driver.awaitScreen(HwReportActivity.class);
        String report = driver.visibleText();
        assertTrue(report, report.contains("88") && report.contains("Wang Fang") && report.contains("Very clear reading"));
    }
}
