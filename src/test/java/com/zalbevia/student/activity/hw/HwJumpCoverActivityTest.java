/*
 * Opens a homework link that carries an unknown studentHwId and checks that the app answers with a
 * toast instead of a cover screen.
 */
package com.zalbevia.student.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.activity.account.AccountSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A homework's link (a message or push) to a homework that no longer exists says so. */
@RunWith(AppTestRunner.class)
public class HwJumpCoverActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * setClass sends the link straight to GlobalNavigationActivity, the router a message or push
     * hands it to, instead of resolving the intent by filters.
     */
    private void openLink(String link) {
        driver.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(driver.app, GlobalNavigationActivity.class));
    }

    @Test
    public void aLinkToAMissingHomeworkSaysSo() {
        openLink("zalbevia://openpage/student_hw/detail?studentHwId=123");
        // Pumped so the toast is shown before it is read.
        driver.pump(500);
        assertEquals("This homework no longer exists", AppDriver.lastToast());
        assertFalse(AccountSteps.reached(driver, HwCoverActivity.class));
    }
}
