/*
 * Tests the organisation's course plan screens, which setUp reaches through OrgSteps at the course
 * manager home route. One test walks from the plan list to a plan's lessons and then to a lesson's
 * parts. Another sets a plan's time offsets, checks they show on a lesson part, and then overrides
 * one part's deadline. A third stops a plan that a class follows and deletes one that no class
 * follows. Screens are read with visibleText after ClassSteps.layout, and stored plans through the
 * server's courseplan records.
 */
package com.zalbevia.teacher.activity.coursemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.PopupWindow;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.OrgSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The school's course plans: a plan's lessons and their parts, stopping and deleting a plan. */
@RunWith(AppTestRunner.class)
public class CourseManageActivityTest {

    /**
     * A fresh driver per test, stopped in tearDown.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        OrgSteps.open(driver, "13900000001", "/course/manager/home");
        // Fails fast if the route does not land on the plan list.
        assertEquals(CourseManageActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aPlanOpensOnItsLessonsAndTheirParts() {
        String text = driver.visibleText();
        assertTrue(text, text.contains("Starters course") && text.contains("Movers course"));
        driver.clickText("Movers course");
        assertEquals(CoursePlanActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        // The check only requires the text 60 to appear somewhere on the plan screen, not beside
        // any particular lesson.
        assertTrue(text, text.contains("Lesson 2 At the zoo") && text.contains("60"));
        driver.clickText("Lesson 1 Animals");
        assertEquals(LessonPlanActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        assertTrue(text, text.contains("Lesson 1 Animals: words to know") && text.contains("Unit test"));
    }

    /** The field of a time row (publish or due) of a kind of lesson part on the plan's time setting. */
    private android.widget.EditText hours(int module, int row) {
        // Each lookup narrows the search: first the part's container, then its publish or deadline
        // row, then that row's hour field. Any missing id makes the chain throw a
        // NullPointerException.
        return driver.top().findViewById(module).findViewById(row).findViewById(R.id.item_timesetting_hour_time_et);
    }

    @Test
    public void thePlansTimesReachItsLessonPartsAndOnePartIsSetApart() {
        driver.clickText("Movers course");
        driver.click("header_righttextbtn");
        assertEquals(TimeSettingActivity.class, driver.top().getClass());
        driver.click("setting_by_time_offset_rrl");   // by hours after the lesson
        // Review parts are published 2 hours after the lesson and are due 48 hours after it.
        hours(R.id.review_module_container, R.id.item_module_publish_time_container).setText("2");
        hours(R.id.review_module_container, R.id.item_module_deadline_time_container).setText("48");
        driver.click("confirm_rtv");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/courseplan/time_offset/config/update");
        // closed() returns to the screen behind the time setting, which is the plan.
        driver.closed();
        assertEquals(CoursePlanActivity.class, driver.top().getClass());

        driver.clickText("Lesson 2 At the zoo");
        ClassSteps.layout(driver, driver.top());
        // The expected line is the app's own format string filled with 2, so it matches whatever
        // wording the resources hold.
        String review = driver.app.getString(R.string.te_courseplan_lesson_module_publish_offset_time_detail, 2);
        String text = driver.visibleText();
        assertTrue(text, text.contains(review));

        // A lesson part opens its own time setting, which has a single deadline row.
        driver.clickText("Lesson 2 At the zoo: listen and repeat");
        assertEquals(TimeSettingActivity.class, driver.top().getClass());
        ((android.widget.EditText) driver.top().findViewById(R.id.module_deadline_time_container)
                .findViewById(R.id.item_timesetting_hour_time_et)).setText("24");
        // Only this one part's deadline changes, and it goes to the lesson-module update path
        // rather than the plan's.
        driver.click("confirm_rtv");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/courseplan_lesson_module/time_offset/config/update");
        driver.closed();
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        // The part now shows its own 24-hour deadline instead of the plan's 48.
        assertTrue(text, text.contains(driver.app.getString(R.string.te_courseplan_lesson_module_deadline_offset_time_detail, 24)));
    }

    @Test
    public void aPlanIsStoppedAndOneNoClassFollowsIsDeleted() {
        // tapInRow taps the more icon inside the row that holds that text.
        OrgSteps.tapInRow(driver, "Starters course", "item_more_iv");
        // The Application's Robolectric shadow keeps the latest popup window shown.
        PopupWindow menu = shadowOf((Application) driver.app).getLatestPopupWindow();
        // a class follows it: it may be stopped, not deleted
        assertEquals(android.view.View.GONE, menu.getContentView().findViewById(R.id.popup_second).getVisibility());
        // popup_first is the stop entry, the only action offered for a plan that a class follows.
        menu.getContentView().findViewById(R.id.popup_first).performClick();
        ClassSteps.awaitRequest(driver, "courseplan/teacher/courseplan/status/toggle");
        // After the toggle, the plan's stored status reads 2 and the list shows the
        // te_courseplan_unable text.
        assertEquals(2, driver.server.courseplan(6001).getIntValue("status"));
        assertTrue(driver.visibleText().contains(driver.app.getString(R.string.te_courseplan_unable)));

        OrgSteps.tapInRow(driver, "Movers course", "item_more_iv");
        // No class follows this plan, so its second entry is shown and tapped; a confirm dialog
        // follows.
        shadowOf((Application) driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_second).performClick();
        driver.click("dialog_confirmcancel_confirm");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/courseplan/delete");
        // The server returns null for a plan it no longer holds.
        assertNull(driver.server.courseplan(6002));
        assertTrue(!driver.visibleText().contains("Movers course"));
    }
}
