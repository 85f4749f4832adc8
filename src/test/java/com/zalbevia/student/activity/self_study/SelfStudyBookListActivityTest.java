/*
 * Drives the self-study path of a logged-in student: the me tab opens the self-study course list,
 * a course opens its lesson list, and a locked lesson and an open one are tapped. setUp logs in
 * through the shared AppDriver and checks that TabActivity is the home screen before each test,
 * and tearDown stops the driver so no state carries over. The pump and waitFor calls let the app
 * settle between taps, and the texts and counts asserted come from the data the driver's server
 * returns for this account.
 */
package com.zalbevia.student.activity.self_study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.VAPPSdk.react_native.ReactPageActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The self-study courses from the me tab, a course's lessons, locked and open. */
@RunWith(AppTestRunner.class)
public class SelfStudyBookListActivityTest {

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
    public void aCourseListsItsLessonsAndOpensTheOpenOnes() {
        ((ViewGroup) driver.find("tab_container_ll")).getChildAt(3).performClick();
        // The tab container's fourth child (index 3) is the me tab; the pump gives its page time
        // to lay out before texts are searched for.
        driver.pump(300);
        assertEquals(SelfStudyBookListActivity.class, driver.clickText("Self-study courses").getClass());
        driver.pump(500);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Speak Up Course") && text.contains("2/3"));

        assertEquals(CourseLessonListActivity.class, driver.clickText("Speak Up Course").getClass());
        driver.pump(500);
        text = driver.visibleText();
        assertTrue(text, text.contains("Lesson 1 Greetings") && text.contains("Lesson 3 Family") && text.contains("/3"));

        driver.clickText("Lesson 3 Family");
        // A locked lesson opens nothing and only raises a toast, which must equal the
        // st_string_id589 resource as read back through AppDriver.lastToast().
        assertEquals(driver.app.getString(R.string.st_string_id589), AppDriver.lastToast());
        // an open lesson goes to its page in the React Native mini-app, once the update the server
        // offers has brought the app its JS bundle
        driver.clickText("Lesson 1 Greetings");
        // waitFor lets the app's clock run, so the update check can answer and its dialog can
        // appear before the text is read.
        driver.waitFor(1500);
        assertTrue(driver.visibleText(), driver.visibleText().contains("New practice pages"));
        // Confirming the dialog takes the update, and awaitScreen waits until the React Native
        // page is on top.
        driver.click("dialog_confirmcancel_confirm");
        assertEquals(ReactPageActivity.class, driver.awaitScreen(ReactPageActivity.class).getClass());
    }
}
