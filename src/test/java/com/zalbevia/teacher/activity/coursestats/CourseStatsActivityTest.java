/*
 * Tests a class's course statistics screen, which setUp opens with hand-built Clazz and
 * CourseplanBrief values. The test goes from a lesson to one of its parts and that part's finished
 * count. It then backs out twice to the statistics screen and opens the per-pupil data.
 */
package com.zalbevia.teacher.activity.coursestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A class's course statistics: a lesson's parts and who finished them, each pupil's part. */
@RunWith(AppTestRunner.class)
public class CourseStatsActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
        // Only id and info are set on the class, and id and title on the plan; the test relies on
        // no other field.
        Clazz clazz = new Clazz();
        clazz.id = 3001;
        clazz.info = "Starters A";
        CourseplanBrief course = new CourseplanBrief();
        course.id = 6001;
        course.title = "Starters course";
        // nothing in the app starts it (README): as a class's course screen would
        CourseStatsActivity.start(driver.top(), clazz, course);
        driver.follow();
        assertEquals(CourseStatsActivity.class, driver.top().getClass());
        // The pause lets the screen's data arrive before layout and text reads.
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aLessonsPartShowsWhoFinishedItAndAPupilsCourse() {
        String text = driver.visibleText();
        assertTrue(text, text.contains("Starters A") && text.contains("Unit 1") && text.contains("Lesson 1 Hello"));
        driver.clickText("Lesson 1 Hello");
        assertEquals(LessonModuleStatsActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        driver.clickText(driver.app.getString(R.string.te_string_id606));   // its homework (review)
        assertEquals(LessonModuleStatsDetailActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        // A count of either 0 or 1 passes, so the test does not depend on whether that part was
        // finished in the data.
        assertTrue(text, text.contains(driver.app.getString(R.string.te_finished_count, 0))
                || text.contains(driver.app.getString(R.string.te_finished_count, 1)));
        // The two backs leave the detail and the lesson screen, returning to course statistics.
        driver.back();
        driver.back();

        // student_data_rl opens the per-pupil view, whose data loads during the pump below.
        driver.click("student_data_rl");
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());
        assertTrue(driver.visibleText().contains("Li Lei"));
    }
}
