/*
 * Tests the review flow that starts from the teacher home. setUp signs in, starts TabActivity and
 * waits for its tabs; each test then opens StudentHwListActivity from the top activity and follows
 * it. The first test selects one pupil's copy by id, taps the pupil and opens RejectActivity from
 * the cover's header, then confirms a reject text. The second taps judge, follows to
 * StudentHwJudgeActivity and submits. Both end by reading the pupil's stored homework on the
 * server to check its status, and then its text or score.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.hw.StudentHwCoverActivity;
import com.zalbevia.teacher.activity.hw.StudentHwJudgeActivity;
import com.zalbevia.teacher.activity.hw.StudentHwListActivity;
import com.zalbevia.teacher.adapter.studenthw.StudentHwListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Reviewing from the home's review list: a pupil's handed-in homework opens from the list and is
 * sent back with the teacher's words, to be done again; or the handed-in copies are fast judged together.
 */
@RunWith(AppTestRunner.class)
public class RejectActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void handedInHomeworkFromTheReviewListIsSentBack() {
        // Start is a static launcher that takes a BaseActivity; the cast holds because the home is
        // on top here. follow moves the driver onto the activity it opened.
        StudentHwListActivity.Start((BaseActivity) driver.top());
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Han Meimei"), 5000);
        // Li Lei's own practice of Unit 1, below the newer copies
        android.widget.ListView list = (android.widget.ListView) driver.find("pinnedsectionlistview");
        // Only ClassHomeworkItem entries that carry a studentHomework are matched against the
        // copy's id, and if several match, the last one wins. setSelection scrolls that row into
        // view so the tap by the pupil's name below lands on it.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof StudentHwListAdapter.ClassHomeworkItem && ((StudentHwListAdapter.ClassHomeworkItem) item).studentHomework != null
                    && ((StudentHwListAdapter.ClassHomeworkItem) item).studentHomework.id == 70091001L) {
                list.setSelection(i);
            }
        }
        driver.pump(300);

        driver.clickText("Li Lei");
        // The cover appears only after its info request returns, so the test waits for that
        // request and pumps before checking the top activity.
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/student/hw/info"), 5000);
        driver.pump(500);
        assertTrue(driver.top() instanceof StudentHwCoverActivity);
        driver.click("header_righttextbtn");
        assertTrue(driver.top() instanceof RejectActivity);
        driver.type("reject_edittext", "Count to twenty aloud");
        driver.click("reject_submit");
        // Submitting asks for confirmation first; without the confirm tap no reject request is
        // sent.
        driver.click("dialog_confirmcancel_confirm");
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("POST teacher/student/hw/reject/v2"), 5000);
        driver.pump(500);

        JSONObject sentBack = driver.server.studentHomework("13800000001", 7009);
        // After a reject, the server holds status 1 and the teacher's words for that copy.
        assertEquals(1, sentBack.getIntValue("status"));
        assertEquals("Count to twenty aloud", sentBack.getString("rejectText"));
    }

    @Test
    public void handedInCopiesAreFastJudgedWithTheSystemsScores() {
        StudentHwListActivity.Start((BaseActivity) driver.top());
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.find("judge_btn").isShown(), 5000);
        driver.click("judge_btn");
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof StudentHwJudgeActivity, 5000);
        driver.pump(300);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Li Lei") && driver.visibleText().contains("Numbers review"));

        driver.click("submit_judge_btn");
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("POST teacher/student/hw/fast_judge/v2"), 5000);
        driver.pump(300);
        JSONObject judged = driver.server.studentHomework("13800000001", 7008);
        // Fast judging stores status 3 and the system's score for the copy, 92 here.
        assertEquals(3, judged.getIntValue("status"));
        assertEquals(92, judged.getIntValue("score"));
    }
}
