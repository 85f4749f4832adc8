/*
 * Tests the daily practice screens, reached through OrgSteps at the global course list route. From
 * the practice the flow runs to a class list with figures per class, then to a lesson, its
 * homework, one homework's detail and a class's sign-ups. The first test walks all of these and
 * backs out to the class list. The second checks that a homework nobody finished still opens its
 * statistics. Every screen is laid out with ClassSteps.layout before its text is read.
 */
package com.zalbevia.teacher.activity.customcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.OrgSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The daily practice: a class's lesson, its homework figures from what the pupils handed in, who signed up. */
@RunWith(AppTestRunner.class)
public class MyCourseActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        OrgSteps.open(driver, "13900000001", "/global_course/list");
        assertEquals(MyCourseActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aClassLessonsHomeworkShowsWhatThePupilsDid() {
        driver.clickText("Daily practice");
        assertEquals(ClazzSelectActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        String text = driver.visibleText();
        // 1/1 and 0/1 are the figures shown per class; only their presence is checked.
        assertTrue(text, text.contains("Starters A") && text.contains("1/1") && text.contains("Movers B") && text.contains("0/1"));

        driver.clickText("Starters A");
        assertEquals(LessonSelectActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        driver.clickText("Day 1 practice");
        assertEquals(HwStatsSelectActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        // Only the presence of 92 and 100 on the homework list is checked, not where they sit.
        assertTrue(text, text.contains("Numbers review") && text.contains("92") && text.contains("100"));
        driver.clickText("Numbers review");
        assertEquals(HwStatsDetailActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        // Lucy, who left the class, is not one of its figures
        assertTrue(text, text.contains("Li Lei") && text.contains("92") && text.contains("Finished count 1"));

        // Three backs leave the detail, homework and lesson screens, returning to the class list
        // checked below.
        driver.back();
        driver.back();
        driver.back();
        assertEquals(ClazzSelectActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        // Sign-ups are reached from a text view inside the class's row, not from the row itself.
        OrgSteps.tapInRow(driver, "Starters A", "item_sign_up_detail_tv");
        assertEquals(EnrollDetailActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei"));
    }

    @Test
    public void aHomeworkNoPupilFinishedOpensItsStatistics() {
        driver.clickText("Daily practice");
        ClassSteps.layout(driver, driver.top());
        driver.clickText("Starters A");
        ClassSteps.layout(driver, driver.top());
        driver.clickText("Day 1 practice");
        ClassSteps.layout(driver, driver.top());
        driver.clickText("Unit 1 Listen and repeat");
        assertEquals(HwStatsDetailActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        String text = driver.visibleText();
        // With nobody done, the screen still loads and counts the one pupil as unfinished.
        assertTrue(text, text.contains("Finished count 0") && text.contains("Unfinished count 1"));
    }
}
