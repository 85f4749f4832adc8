/*
 * Opens a class's course plan from the home's class card, then one lesson from it. The test checks
 * the text shown on each screen and that the lesson's info endpoint was requested.
 */
package com.zalbevia.student.activity.hw.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A class's course plan, from the class card of the home, and a lesson's modules. */
@RunWith(AppTestRunner.class)
public class CourseClassActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void classCardOpensTheCoursePlanAndALessonShowsItsHomeworkStatus() {
        // The class card's background image view takes the tap.
        driver.click("item_class_bg_riv");
        assertEquals(CourseClassActivity.class, driver.top().getClass());
        String text = driver.visibleText();
        // Text checks run against the whole visible text of the screen, so each value need only
        // appear somewhere on it.
        assertTrue(text, text.contains("Starters A") && text.contains("Wang Fang") && text.contains("Starters course")
                && text.contains("Lesson 2 Sounds") && text.contains("Room 2"));

        // the lesson's homework is not done yet: its row says so (st_string4); the book has no status
        driver.clickText("Lesson 2 Sounds");
        assertEquals(LessonDetailActivity.class, driver.top().getClass());
        text = driver.visibleText();
        assertTrue(text, text.contains("Phonics song") && text.contains("String4") && text.contains("Phonics Fun")
                && !text.contains("st_string_id2382"));
        // requested reports whether the driver saw a request to this path.
        assertTrue(driver.requested("courseplan/student/student_lesson/info"));
    }
}
