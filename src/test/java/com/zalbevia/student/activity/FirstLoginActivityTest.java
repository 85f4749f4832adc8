/*
 * Drives the first-login screen against the test server through AppDriver, and each test gets a
 * fresh driver that is stopped afterwards so server state and open screens do not carry over. One
 * test edits the name through UpdateInfoActivity, then checks the server record, the row on the
 * first-login screen still open beneath it, and the move to TabActivity after confirming. The
 * other skips and checks that no profile-update request reached the server.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older first-login screen: the name typed on UpdateInfoActivity is saved and comes back
 * to FirstLoginActivity (Events.ProfileEvent); confirming opens the home.
 */
@RunWith(AppTestRunner.class)
public class FirstLoginActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void nameSavedOnUpdateInfoShowsOnFirstLoginThenConfirmOpensTheHome() {
        driver.loginStudent("13800000002", "student456");
        // The reference is kept because UpdateInfoActivity is stacked on top later, and the
        // assertions must read this screen's views directly.
        FirstLoginActivity firstLogin = (FirstLoginActivity) driver.start(FirstLoginActivity.class);

        driver.click("firstlogin_name");
        assertEquals(UpdateInfoActivity.class, driver.top().getClass());
        driver.type("update_info_et", "Meimei Han");
        driver.click("header_righttextbtn");
        // Gives the save request and its response time to complete before the server record is
        // read.
        driver.pump(500);

        assertTrue(driver.top().isFinishing());
        assertEquals("Meimei Han", driver.server.student("13800000002").getString("name"));
        // The row is a compound view, so the displayed value is the item_myinfo_data text nested
        // inside the firstlogin_name row.
        TextView shown = firstLogin.findViewById(R.id.firstlogin_name).findViewById(R.id.item_myinfo_data);
        assertEquals("Meimei Han", shown.getText().toString());

        firstLogin.findViewById(R.id.firstlogin_confirm).performClick();
        driver.pump(500);
        assertEquals(TabActivity.class, driver.follow().getClass());
    }

    @Test
    public void skipOpensTheHomeWithoutSaving() {
        driver.loginStudent("13800000002", "student456");
        driver.start(FirstLoginActivity.class);
        // Baseline taken before the skip, so the final comparison counts only requests the skip
        // itself caused.
        int updates = count("student/info/update");

        driver.click("header_righttextbtn");

        assertEquals(TabActivity.class, driver.top().getClass());
        assertEquals(updates, count("student/info/update"));
    }

    private int count(String request) {
        int n = 0;
        for (String r : driver.server.requests()) {
            // An entry counts only when the path follows a space at its very end, so a path that
            // merely ends in the same letters, such as one ending in "xstudent/info/update", is
            // not counted.
            if (r.endsWith(" " + request)) {
                n++;
            }
        }
        return n;
    }
}
