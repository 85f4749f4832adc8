/*
 * Opens a pupil's judged homework copy, with the id of the next copy to judge, and checks the
 * button that moves on to it. Copy 70081001 is first judged through the network manager, and its
 * info is then fetched. The cover screen is started with that homework and next id 70091001.
 * Tapping the button must open the next copy's cover and finish the judged one.
 */
package com.zalbevia.teacher.compose.ui.studentHw;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.hw.StudentHwCoverActivityMultiTask;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.response.HwInfoResponse;
import com.zalbevia.teacher.response.SubmitJudgeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A judged copy opened with the next pupil's copy to judge (as the judgement's answer names it)
 * shows the way on to it, which opens that copy and closes this one.
 */
@RunWith(AppTestRunner.class)
public class JudgeNextHwScreenTest {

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
    public void theNextCopyOpensFromAJudgedOne() {
        SignedInTeacher.Result<SubmitJudgeResponse> judged = new SignedInTeacher.Result<>();
        // Judging comes first, with score 92 and a comment, so that the copy fetched below is
        // already a judged one; the other arguments are left null.
        NetworkManager.getInstance().judgeStudentHomeworkV3(70081001L, 92, null, "Well read", null, null, null, judged);
        judged.await(driver);
        SignedInTeacher.Result<HwInfoResponse> info = new SignedInTeacher.Result<>();
        // The request starts here, but its answer is only awaited inside the next call, where its
        // homework is read.
        NetworkManager.getInstance().getStudentHwInfo(70081001L, info);

        // Li Lei's own practice of Unit 1 waits next
        StudentHwCoverActivityMultiTask.Start(driver.top(), info.await(driver).studentHomework, 70091001L);
        // The wait needs both the new cover screen on top and the next-pupil button drawn on it.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof StudentHwCoverActivityMultiTask
                && driver.visibleText().contains("批阅下一个学生练习"), 5000);
        // Keeps a reference to the judged copy's screen so that, after the tap, it can be checked
        // as finishing.
        Activity judgedCopy = driver.top();
        assertTrue(driver.visibleText(), driver.visibleText().contains("Numbers review"));

        driver.clickText("批阅下一个学生练习");
        // The wait is for a different top screen showing the next copy's homework title, so the
        // old screen cannot satisfy it.
        TeacherSession.waitFor(driver, () -> driver.follow() != judgedCopy
                && driver.visibleText().contains("Unit 1 Hello"), 5000);
        assertTrue(judgedCopy.isFinishing());
        assertTrue(driver.top() instanceof StudentHwCoverActivityMultiTask);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Unit 1 Hello"));
    }
}
