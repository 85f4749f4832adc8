/*
 * Walks a teacher through a class's course space: the homework and Course tabs, publishing one
 * part of a lesson, binding a course to a class that has none and scheduling its lessons
 * automatically. It also checks that binding is refused for a teacher without the permission.
 * ClassSteps helpers open the home, lay out the current screen, read a given screen's text and
 * wait for named server requests. Every action that sends a request is followed by waiting for it
 * before server records or screen text are checked. setUp only creates the driver, because the
 * tests sign in as different teachers.
 */
package com.zalbevia.teacher.activity.hw.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.courseschedule.ClassScheduleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A class's course space: its homework, its lessons and their parts, binding a course, the schedule. */
@RunWith(AppTestRunner.class)
public class CourseClassActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // No sign-in here: ClassSteps.home does it for two tests, and the third signs in as
        // another teacher.
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aLessonPartIsPublishedAsHomeworkOfTheClass() {
        ClassSteps.home(driver);
        driver.clickText("Starters A");
        assertEquals(CourseClassActivity.class, driver.top().getClass());
        // The screen is laid out after each screen or tab change, before visibleText is read.
        ClassSteps.layout(driver, driver.top());
        assertTrue(driver.visibleText().contains("Unit 1 Listen and repeat"));   // the homework tab

        driver.clickText("Course");
        ClassSteps.layout(driver, driver.top());
        String lessons = driver.visibleText();
        assertTrue(lessons, lessons.contains("Lesson 1 Hello") && lessons.contains("Lesson 3 Stories"));
        // Lesson 4 Numbers is the lesson that the automatic scheduling in the second test later
        // brings in.
        assertFalse(lessons, lessons.contains("Lesson 4 Numbers"));   // not scheduled yet
        // the class opens again on the tab it was left on
        driver.back();
        driver.clickText("Starters A");
        ClassSteps.layout(driver, driver.top());
        // Lesson 1 Hello shows without tapping Course again, which is what proves the remembered
        // tab.
        assertTrue(driver.visibleText().contains("Lesson 1 Hello"));

        driver.clickText("Lesson 3 Stories");
        assertEquals(CourseLessonDetailActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        driver.click("icd_round_tv");   // Publish the homework part
        // The publish request is awaited, then the pump and layout let its answer redraw the
        // lesson screen before its text is read.
        ClassSteps.awaitRequest(driver, "courseplan/teacher/lesson_module/publish");
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());

        // The server records the part as homework for this class's pupil, titled by the lesson and
        // the part.
        assertTrue(driver.server.homeworkOf("13800000001").contains("Lesson 3 Stories: listen and repeat"));
        // te_urge appears on the lesson screen once the part has been published.
        assertTrue(driver.visibleText().contains(driver.app.getString(R.string.te_urge)));
    }

    @Test
    public void aClassWithoutACourseIsBoundToOneAndScheduled() {
        ClassSteps.home(driver);
        driver.clickText("Movers B");
        driver.clickText("Course");
        // The class detail answer is awaited so the bind button is tapped in the state that answer
        // sets up.
        ClassSteps.awaitRequest(driver, "courseplan/teacher/class/detail");
        driver.click("bind_course_or_schedule_rtv");   // Bind course now
        assertEquals(CourseBindActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        driver.clickText("Starters course");
        driver.click("confirm_tv");
        // The confirm dialog must be accepted, otherwise the create request below is never sent.
        driver.click("dialog_confirmcancel_confirm");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/course/create");
        // The bind is checked on the server's class record, not on screen.
        assertEquals(6001, driver.server.classInfo(3002).getIntValue("_courseplanId"));

        // back on the class: its lessons wait to be scheduled
        Activity space = driver.reached.get(driver.reached.size() - 2);
        driver.pump(800);
        // ClassSteps.text reads that held screen's text, since it need not be the driver's top.
        assertTrue(ClassSteps.text(driver, space).contains(driver.app.getString(R.string.te_schedule_now)));
        // The same button now leads to scheduling; it is clicked on the held screen, and follow()
        // takes up the schedule screen it opens.
        space.findViewById(R.id.bind_course_or_schedule_rtv).performClick();
        driver.follow();
        assertEquals(ClassScheduleActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        assertTrue(driver.visibleText().contains(driver.app.getString(R.string.te_schedule_not_scheduled)));

        driver.click("acs_auto_tv");
        driver.click("dialog_confirmcancel_confirm");
        // Automatic scheduling is confirmed in a dialog and its request awaited before the list is
        // read again.
        ClassSteps.awaitRequest(driver, "courseplan/teacher/lesson/create/auto");
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());
        assertFalse(driver.visibleText().contains(driver.app.getString(R.string.te_schedule_not_scheduled)));
        // The lesson left out in the first test now shows on the class screen that stayed below.
        assertTrue(ClassSteps.text(driver, space).contains("Lesson 4 Numbers"));
    }

    @Test
    public void onlyTheHeadOfTheSchoolBindsACourse() {
        // This teacher signs in here instead of through ClassSteps.home.
        SignedInTeacher.signIn(driver, "13900000002");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Movers B");
        driver.clickText("Course");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/class/detail");
        driver.click("bind_course_or_schedule_rtv");

        // The refusal is a toast and the class screen stays on top, so no bind screen was opened.
        assertEquals(driver.app.getString(R.string.te_no_org_permission), AppDriver.lastToast());
        assertEquals(CourseClassActivity.class, driver.top().getClass());
    }
}
