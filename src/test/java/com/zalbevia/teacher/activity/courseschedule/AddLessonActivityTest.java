/*
 * Tests scheduling a class's lesson. setUp opens a class's schedule directly, and the single test
 * adds the lesson that has no time yet, fills the schedule form through picker screens, and then
 * checks the stored lesson. Each picker is a separate activity; pickFirst chooses its first row
 * and returns to the form, so the form's state builds up across screens.
 */
package com.zalbevia.teacher.activity.courseschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Scheduling a class's lesson: the one not yet timed, a day, a time slot, a classroom and a teacher. */
@RunWith(AppTestRunner.class)
public class AddLessonActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
        // the class course space's lesson list opens the schedule of Starters A
        ClassScheduleActivity.start(driver.top(), 3001, 1, 6001);
        // follow() moves the driver onto the activity just started, as the next assertion checks.
        driver.follow();
        assertEquals(ClassScheduleActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Ticks the first row of the list on the top screen, then confirms. */
    private void pickFirst() {
        // The RecyclerView has no child rows until it is laid out, so getChildAt(0) would
        // otherwise be null.
        ClassSteps.layout(driver, driver.top());
        RecyclerView list = (RecyclerView) driver.find("info_list_rv");
        list.getChildAt(0).performClick();
        driver.click("confirm_tv");
        // Returns to the form that opened the picker.
        driver.closed();
    }

    @Test
    public void theLessonNotYetTimedIsScheduled() {
        driver.click("header_righttextbtn");
        assertEquals(AddLessonActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        String text = driver.visibleText();
        // Only the lesson with no time is offered; the lesson already scheduled must not be
        // listed.
        assertTrue(text, text.contains("Lesson 4 Numbers") && !text.contains("Lesson 1 Hello"));
        driver.click("confirm_tv");
        // Confirming the one listed lesson opens the schedule form.
        assertEquals(ScheduleActivity.class, driver.top().getClass());

        driver.click("as_confirm_tv");   // no day yet: it stays
        assertEquals(ScheduleActivity.class, driver.top().getClass());
        driver.click("as_date_iov");
        ClassSteps.confirmDialog(driver);   // today
        driver.click("as_time_slot_iov");
        assertEquals(InfoSelectActivity.class, driver.top().getClass());
        pickFirst();   // 09:00-09:45
        driver.click("as_classroom_iov");
        pickFirst();   // Room 1
        driver.click("as_teacher_iov");
        assertEquals(SelectTeacherActivity.class, driver.top().getClass());
        // The teacher screen has its own picker; the chosen teacher is confirmed and that screen
        // closed before the form is read.
        driver.click("select_teacher_iov");
        pickFirst();
        driver.click("confirm_tv");
        driver.closed();
        text = driver.visibleText();
        assertTrue(text, text.contains("Room 1") && text.contains("Wang Fang"));
        driver.click("as_confirm_tv");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/lesson/create_update/batch");

        JSONObject lesson = driver.server.lesson(3001, "Lesson 4 Numbers");
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(lesson.getLongValue("startTime"));
        // The hour is read in the JVM's default time zone, the one Calendar.getInstance uses.
        assertEquals(9, start.get(java.util.Calendar.HOUR_OF_DAY));
        // 2,700,000 ms is 45 minutes, the length of the 09:00-09:45 slot picked above.
        assertEquals(2700_000L, lesson.getLongValue("endTime") - lesson.getLongValue("startTime"));
        assertEquals("Room 1", lesson.getString("classroom"));
        // After saving, the flow has left the lesson picker.
        assertTrue(AddLessonActivity.class != driver.top().getClass());
    }
}
