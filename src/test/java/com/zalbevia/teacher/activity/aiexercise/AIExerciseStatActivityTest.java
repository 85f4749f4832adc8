/*
 * Opens the stats screen for id 3001 over a signed-in teacher's tab screen, waits until the
 * pupils' list shows, and then follows a pupil's row into AIExerciseStatDetailActivity. The second
 * test holds the end time given to the first page's fragment and checks that the detail screen
 * gets that same end time after the list has been refreshed.
 */
package com.zalbevia.teacher.activity.aiexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The class's question-bank exercise over the last days: each pupil with the knowledge points
 * missed, and a pupil's own page naming them.
 */
@RunWith(AppTestRunner.class)
public class AIExerciseStatActivityTest {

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
    public void eachPupilsMissedKnowledgePointsAreCounted() {
        AIExerciseStatActivity.Start(driver.top(), 3001);
        // Each pass calls follow to pick up the new screen and also needs the pupil's name on
        // screen; the wait gives up after 5 s.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof AIExerciseStatActivity
                && driver.visibleText().contains("Li Lei"), 5000);
        String text = driver.visibleText();
        // The name must be followed directly by a line reading 0.
        assertTrue(text, text.contains("Seven day") && text.contains("Li Lei\n0\n"));

        driver.clickText("Li Lei");
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof AIExerciseStatDetailActivity
                && driver.server.requests().contains("GET teacher/ai_exercise/class/student_stat/detail"), 5000);
        driver.pump(500);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Li Lei"));
    }

    @Test
    public void aPageKeepsTheEndOfItsRangeWhenPulledToRefresh() {
        AIExerciseStatActivity.Start(driver.top(), 3001);
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof AIExerciseStatActivity
                && driver.visibleText().contains("Li Lei"), 5000);
        // The end of the range as given to the fragment tagged "f0".
        long givenEnd = ((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentByTag("f0")
                .requireArguments().getLong("ARG_TO_TIME");
        // a while later the teacher pulls the list down, then opens a pupil: the seven days end where the page's do
        driver.waitFor(1000);
        ((SmartRefreshLayout) driver.find("student_stats_list_srl")).autoRefresh();
        driver.waitFor(2000);
        driver.clickText("Li Lei");
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof AIExerciseStatDetailActivity, 5000);
        // -1 as the default means a missing extra fails the comparison.
        assertEquals(givenEnd, driver.top().getIntent().getLongExtra(AIExerciseStatDetailActivity.INTENT_TO_TIME, -1));
    }
}
