/*
 * Checks the rankings screen against data the server seeds through ClassSteps.home. setUp starts
 * RankingActivity and pumps so its lists load before any test reads them. Tests read all of the
 * screen's visible text as one string and check order by the positions of strings in it. The
 * header's right button switches the star counts from this week's to all time, and the right
 * indicator switches to lists per class.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rankings (/ranking_list): the school's or each class's students, this week or all time. */
@RunWith(AppTestRunner.class)
public class RankingActivityTest {

    private AppDriver driver;
    private Activity ranking;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
        ranking = driver.start(RankingActivity.class);
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void theSchoolRankingShowsItsStudentsBestFirst() {
        // The visible text puts a name and its value on consecutive lines, so "name\nvalue"
        // matches a pupil followed by their number.
        String text = ClassSteps.text(driver, ranking);
        assertTrue(text, text.contains("Sunshine English School"));
        // the likes ranking (its third list): Li Lei's 5 before Han Meimei's 2
        String likes = text.substring(text.lastIndexOf("Sunshine English School"));
        assertTrue(likes, likes.indexOf("Li Lei\n5") >= 0 && likes.indexOf("Li Lei") < likes.indexOf("Han Meimei\n2"));
    }

    @Test
    public void starsCountTheWeeksJudgedHomeworkOrAllTimeTheScore() throws Exception {
        String week = ClassSteps.text(driver, ranking);
        assertTrue(week, week.contains("Li Lei\n0"));   // nothing judged this week
        driver.click("header_righttextbtn");
        ClassSteps.tapInPopup(driver, ranking, "mPopupWindow", "popup_rangking_total");
        // The all-time choice fetches the list again, so the test waits for that request before
        // pumping and reading. Reading earlier would still show the week's zeros.
        ClassSteps.awaitRequest(driver, "teacher/student/ranking/list");
        driver.pump(500);
        String all = ClassSteps.text(driver, ranking);
        assertTrue(all, all.contains("Li Lei\n4"));   // a score of 86 gives 4 stars
    }

    @Test
    public void theClassRankingHasAListPerClass() {
        driver.click("header_indicator_right");
        driver.pump(800);
        String text = ClassSteps.text(driver, ranking);
        assertTrue(text, text.contains("Starters A") && text.contains("Movers B"));
        // Switching to the class lists stays on the same activity rather than opening another.
        assertEquals(ranking, driver.top());
    }
}
