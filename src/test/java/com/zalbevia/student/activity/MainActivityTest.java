/*
 * Walks the start chain from SplashActivity. On a first run MainActivity shows the privacy
 * agreement; agreeing stores a flag in the perpetual preferences, sets StudentApp.hasInitThirdSDK
 * and moves on to SelectRoleActivity. Refusing finishes the screen without storing the flag, and
 * once the flag is stored MainActivity goes straight to the role choice.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.common.splash.SplashActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start chain: splash, the first-run privacy agreement, then the role choice. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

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
    public void firstRunAgreesToPrivacyThenReachesRoleChoice() {
        driver.start(SplashActivity.class);
        // Only the splash is started, so reaching MainActivity shows that the splash hands over
        // without any user action.
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(driver.visibleText().contains(driver.app.getString(com.zalbevia.student.R.string.privacy_agree)));

        driver.click("agree_rtv");

        assertTrue(driver.top() instanceof SelectRoleActivity);
        assertTrue(StudentApp.hasInitThirdSDK);
        // The read defaults to false, so this passes only if agreeing actually wrote true.
        assertTrue(DataUtils.GetPreference(driver.app, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", false));
    }

    @Test
    public void disagreeingClosesTheAppAndALaterRunSkipsTheAgreementOnceGiven() {
        driver.start(MainActivity.class);
        driver.click("dont_use_rtv");
        assertTrue(driver.top().isFinishing());
        assertFalse(DataUtils.GetPreference(driver.app, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", false));

        // The flag is written directly rather than by clicking agree, so the later-run path is
        // checked without depending on the first run.
        DataUtils.SetPreference(driver.app, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", true);
        driver.start(MainActivity.class);
        assertEquals(SelectRoleActivity.class, driver.top().getClass());
    }
}
