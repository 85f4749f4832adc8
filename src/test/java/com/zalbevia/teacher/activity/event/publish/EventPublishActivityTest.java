package com.zalbevia.teacher.activity.event.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.event.EventTemplateListActivity;
import com.zalbevia.teacher.compose.ui.event.EventActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * T28: a competition published from one of the organisation's templates, for one class: the
 * template's form filled in, its tasks, the confirmation; it then shows in the teacher's list
 * and on the class home of a pupil of that class.
 */
@Config(qualifiers = "h1000dp")
@RunWith(AppTestRunner.class)
public class EventPublishActivityTest {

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

    /** Runs the app until the condition holds (at most 5 s), laying out compose views as drawn frames do. */
    private void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 25; i++) {
            driver.waitFor(200);
            layOut(driver.screen());
            if (condition.getAsBoolean()) {
                return;
            }
        }
    }

    private static void layOut(View v) {
        if (v instanceof ViewRootForTest) {
            v.forceLayout();
            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                layOut(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test
    public void aCompetitionFromATemplateReachesThePupilsOfTheChosenClass() throws Exception {
        driver.clickText("Events");
        until(() -> driver.visibleText().contains("发布活动"));
        driver.clickText("发布活动");
        until(() -> driver.visibleText().contains("从活动模版中创建"));
        driver.clickText("从活动模版中创建");
        until(() -> driver.visibleText().contains("Film dubbing contest"));
        assertEquals(EventTemplateListActivity.class, driver.top().getClass());

        driver.clickText("Film dubbing contest");
        until(() -> driver.find("fcee_title") != null);
        assertEquals(EventPublishActivity.class, driver.top().getClass());
        driver.type("info_value_et", "May film contest");
        String confirm = driver.app.getString(R.string.te_string_id72);
        driver.click("fcee_start_date");
        driver.clickText(confirm);
        driver.click("fcee_judge_dead_time");
        driver.clickText(driver.app.getString(android.R.string.ok));
        driver.click("fcee_members");
        until(() -> driver.visibleText().contains("Starters A"));
        driver.clickText("Starters A");
        driver.click("confirm_btn");
        assertTrue(driver.visibleText(), driver.visibleText().contains(
                String.format(driver.app.getString(R.string.te_total_class_count), 1)));

        // the form, the template's tasks, then the form locked: publishing
        driver.click("fcee_next_step_btn");
        until(() -> driver.visibleText().contains("The lion and the mouse"));
        driver.click("next_step_btn");
        driver.click("fcee_next_step_btn");
        until(() -> driver.top() instanceof EventActivity && driver.visibleText().contains("May film contest"));
        assertTrue(driver.requested("teacher/event/fast_publish"));
        assertEquals(EventActivity.class, driver.top().getClass());

        // a pupil of Starters A finds it running on the class home
        driver.loginStudent("13800000001", "student123");
        until(() -> driver.visibleText().contains("May film contest"));
        assertTrue(driver.visibleText(), driver.visibleText().contains("May film contest"));
    }
}
