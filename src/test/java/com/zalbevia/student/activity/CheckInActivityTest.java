/*
 * Tests the daily check-in opened from the Me tab: credits go up, a first-check-in medal screen
 * appears over it, and after closing the medal the check-in screen shows its checked state.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The daily check-in from the me tab, and the medal a request unlocks. */
@RunWith(AppTestRunner.class)
public class CheckInActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void checkingInGivesCreditsMarksTheDayAndShowsTheFirstCheckInMedal() {
        driver.clickText("Me");
        // clickText returns the screen the tap opened, so the check-in screen is asserted
        // directly.
        assertEquals(CheckInActivity.class, driver.clickText("Check in").getClass());
        driver.pump(500);
        // The check-in screen is kept because the medal screen will be on top when its views are
        // checked.
        CheckInActivity checkIn = (CheckInActivity) driver.top();
        // The credit before checking in is read from the server so the later comparison only needs
        // it to grow.
        int credit = driver.server.student(PHONE).getIntValue("credit");

        driver.click("checkin_btn");
        driver.pump(800);

        assertEquals(driver.app.getString(R.string.st_string_id109), AppDriver.lastToast());
        assertTrue(driver.server.student(PHONE).getIntValue("credit") > credit);
        // the first check-in unlocks a medal, shown over the screen
        assertEquals(GetMedalListActivity.class, driver.top().getClass());
        assertTrue(driver.visibleText(), driver.visibleText().contains("First check-in"));
        driver.click("medal_confirm");
        // Confirming the medal finishes its screen, which sends control back to the check-in
        // screen.
        assertTrue(driver.top().isFinishing());

        // the screen reloads: no button, the days checked in this month
        assertEquals(View.GONE, checkIn.findViewById(R.id.checkin_btn).getVisibility());
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.checkin_checked_text).getVisibility());
        // The day count starts with "- 1/" because this is the student's first check-in of the
        // month.
        assertTrue(((android.widget.TextView) checkIn.findViewById(R.id.checkin_num)).getText().toString().startsWith("- 1/"));
    }
}
