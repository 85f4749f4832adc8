/*
 * Opens the ranking from the class tab and checks the organisation-wide list first, then the class
 * scope after the right-hand header tab is tapped, where only members of the student's class
 * remain. The last assert checks that the ranking request reached the server, printing the request
 * log if it did not.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rankings of the organisation and of the student's classes, from the class tab. */
@RunWith(AppTestRunner.class)
public class RankingActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void classTabRankingShowsTheOrganisationThenTheClass() {
        assertEquals(RankingActivity.class, driver.clickText("Ranking").getClass());
        // The longer pump gives the ranking list time to load before its text is read.
        driver.pump(800);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Sunshine English School") && text.contains("Han Meimei") && text.contains("Li Lei"));

        // the class scope ranks Li Lei's class only
        driver.click("header_indicator_right_text");
        driver.pump(800);
        text = driver.visibleText();
        assertTrue(text, text.contains("Starters A") && text.contains("Li Lei"));
        // A student from outside the class must disappear, which shows the list was reloaded for
        // the new scope rather than kept.
        assertFalse(text, text.contains("Han Meimei"));
        assertTrue(driver.server.requests().toString(), driver.requested("student/ranking/list"));
    }
}
