/*
 * Opens the homework show from the class home, checks that a finished homework is listed with its
 * student and organisation, then that tapping it opens the in-app web view.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The homework show, reached from the class home: the students' finished homework. */
@RunWith(AppTestRunner.class)
public class OralShowActivityTest {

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
    public void aFinishedHomeworkShowsWithWhoDidIt() {
        driver.clickText("Homework show");
        driver.awaitScreen(OralShowActivity.class);
        driver.pump(500);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Numbers review") && text.contains("Li Lei")
                && text.contains("Sunshine English School"));
        ListView list = (ListView) driver.find("pulllistview");
        // Passes the first real row's view together with the position just past the headers, so
        // with one header view the position is 1.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        driver.follow();
        // The failure message names the screen that actually opened.
        assertTrue(driver.top().getClass().getSimpleName(), driver.top() instanceof LexueWebViewActivity);
    }
}
