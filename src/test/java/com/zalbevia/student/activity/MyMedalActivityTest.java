/*
 * Checks the medal wall reached from the me tab; setUp logs in and opens it, so every test starts
 * on the loaded medal list. Choosing the portrait action on an unlocked medal stores it on the
 * server as the shown medal and hides the popup mask. Tapping a locked medal shows the not-gained
 * state with that action hidden.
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

/** The student's medals from the me tab, and the one shown on the profile. */
@RunWith(AppTestRunner.class)
public class MyMedalActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
        driver.clickText("Me");
        // clickText returns the screen the tap opened, which must be the medal screen.
        assertEquals(MyMedalActivity.class, driver.clickText("My medals").getClass());
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void anUnlockedMedalIsShownOnTheProfile() {
        String text = driver.visibleText();
        assertTrue(text, text.contains("First check-in") && text.contains("Homework star")
                && text.contains("Bookworm") && text.contains("Full month"));

        driver.clickText("Homework star");
        assertEquals(View.VISIBLE, driver.find("maskview").getVisibility());
        driver.click("pop_medal_setportait");
        driver.pump(500);

        assertEquals(driver.app.getString(R.string.st_string_id171), AppDriver.lastToast());
        // The choice is checked on the server record's showMedal object, not only on screen.
        assertEquals(2, driver.server.student(PHONE).getJSONObject("showMedal").getIntValue("id"));
        // After success the mask is INVISIBLE rather than GONE, so the exact visibility value is
        // asserted.
        assertEquals(View.INVISIBLE, driver.find("maskview").getVisibility());
    }

    @Test
    public void aLockedMedalOffersNothingToShow() {
        driver.clickText("First check-in");

        assertEquals(View.VISIBLE, driver.find("pop_medal_notgained").getVisibility());
        // GONE, not just hidden, so a locked medal offers no portrait action at all.
        assertEquals(View.GONE, driver.find("pop_medal_setportait").getVisibility());
    }
}
