/*
 * Tests judging by the system's scores. After sign-in and the home tabs, the test fetches one
 * pupil's copy through NetworkManager.getStudentHwInfo and waits on SignedInTeacher.Result for it.
 * The copy is passed as a one-item list to SystemJudgeHwListActivity.StartFirst. The test then
 * waits for the pupil and the suggested score to show and taps the header's right button to send
 * the fast judge. Finally it checks the stored status and score on the server and that the screen
 * is finishing.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.response.HwInfoResponse;
import com.zalbevia.teacher.response.vo.StudentHomework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

/**
 * Judging by the system's scores: the chosen pupils' handed-in copies, none skipped, are given
 * their suggested scores in one go.
 */
@RunWith(AppTestRunner.class)
public class SystemJudgeHwListActivityTest {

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
    public void theChosenCopiesTakeTheirSuggestedScores() {
        SignedInTeacher.Result<HwInfoResponse> info = new SignedInTeacher.Result<>();
        NetworkManager.getInstance().getStudentHwInfo(70081001L, info);
        StudentHomework copy = info.await(driver).studentHomework;
        // After the list come a title, the string "classHwId" and 7008, the class homework the
        // copy belongs to; the server record read below uses the same 7008.
        SystemJudgeHwListActivity.StartFirst((BaseActivity) driver.top(), Collections.singletonList(copy), "Judge by the system", "classHwId", 7008L);
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof SystemJudgeHwListActivity
                && driver.visibleText().contains("Li Lei"), 5000);
        assertTrue(driver.visibleText(), driver.visibleText().contains("92"));

        // The judging activity is held here so that isFinishing can be checked on this same
        // instance once the request has gone.
        android.app.Activity judging = driver.top();
        driver.click("header_righttextbtn");
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("POST teacher/student/hw/fast_judge/v2"), 5000);
        driver.pump(500);

        // Status 3 with score 92 is the same result the review list's fast judge stores for this
        // copy.
        assertEquals(3, driver.server.studentHomework("13800000001", 7008).getIntValue("status"));
        assertEquals(92, driver.server.studentHomework("13800000001", 7008).getIntValue("score"));
        assertTrue(judging.isFinishing());
    }
}
