/*
 * Logs in a second student, opens the me tab's homework list, and checks both of its pages against
 * the homework shown and the endpoints requested.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The homework list of the me tab, its unfinished and finished pages. */
@RunWith(AppTestRunner.class)
public class HwListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000002", "student456");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void meTabHomeworkListsTheUnfinishedThenTheEmptyFinishedPage() {
        driver.clickText("Me");
        // clickText returns the activity that the tap opened, so the list screen is checked in the
        // same step.
        assertEquals(HwListActivity.class, driver.clickText("Homework").getClass());
        driver.pump(500);
        String text = driver.visibleText();
        // Han Meimei's class has one homework; Li Lei's two are not hers
        assertTrue(text, text.contains("Unit 3 Read aloud"));
        assertFalse(text, text.contains("Phonics song"));
        assertTrue(driver.requested("student/hw/unfinished/list"));

        // The header's right indicator switches to the finished page, which makes its own list
        // request.
        driver.click("header_indicator_right_text");
        driver.pump(500);
        assertTrue(driver.requested("student/hw/finished/list"));
        // nothing finished yet: the finished page shows its empty picture instead of rows
        View pager = driver.find("studenthwlist_viewpager");
        // Child 1 is taken as the finished page. A ViewPager keeps the page beside the current one
        // attached, so both pages are children here.
        View finishedPage = ((androidx.viewpager.widget.ViewPager) pager).getChildAt(1);
        assertEquals(View.VISIBLE, finishedPage.findViewById(com.zalbevia.student.R.id.hintview).getVisibility());
    }
}
