/*
 * Reaches the practice statistics from the review list. setUp signs in and waits for the home
 * tabs. The test then starts StudentHwListActivity, follows it, and taps its header's right button
 * to open StudentExHwStatActivity. It waits until a pupil's name appears, then checks the visible
 * text for the class name and for a kind's label with its count on the next line.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.hw.StudentHwListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pupils' practice statistics, reached from the review list: each class of the teacher with
 * each pupil's handed-in practice, counted by kind from the pupils' records.
 */
@RunWith(AppTestRunner.class)
public class StudentExHwStatActivityTest {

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
    public void eachPupilsHandedInPracticeIsCountedByKind() {
        StudentHwListActivity.Start((BaseActivity) driver.top());
        driver.follow();
        driver.click("header_righttextbtn");
        assertTrue(driver.top() instanceof StudentExHwStatActivity);
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Li Lei"), 5000);

        String text = driver.visibleText();
        assertTrue(text, text.contains("Starters A"));
        // Li Lei handed in two practices, both reading aloud
        assertTrue(text, text.contains("te_string_id23830\n2"));
        assertTrue(text, text.contains("te_string_id9052"));
    }
}
