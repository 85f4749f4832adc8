/*
 * Runs the first start through the real screens to the home and checks the home's version check
 * against the server. A latest version set on the server sets StudentApp.hasNewVersion and an
 * update badge; with none set, the flag stays false. firstStartAndLogin is the shared path. The
 * third test starts the splash again and reads driver.reached from the index recorded before that
 * start, so only the screens of the second start are checked.
 */
package com.zalbevia.student.activity;

import static com.zalbevia.student.activity.account.AccountSteps.openStudentLogin;
import static com.zalbevia.student.activity.account.AccountSteps.reached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.common.splash.SplashActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.manager.BadgeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The first start (role choice, login) ends on the home, which checks for a newer version and
 * marks it; a later start with the login stored opens the home straight away.
 */
@RunWith(AppTestRunner.class)
public class UpdateCheckTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void firstStartAndLogin() {
        openStudentLogin(driver);
        driver.type("mobile_et", "13800000001");
        driver.type("password_et", "student123");
        driver.click("login_tv");
        driver.pump(500);
        // follow takes the screen the login started, so the home is in reached before the check.
        driver.follow();
        assertTrue(reached(driver, TabActivity.class));
    }

    @Test
    public void theHomeOffersANewerVersion() {
        // This is set before the login, so the home's check already receives it when the home
        // first opens.
        driver.server.setLatestVersion(99999, "Version 10.0", "Faster homework upload");
        firstStartAndLogin();

        assertTrue(driver.server.requests().contains("GET student/android/update/check"));
        // hasNewVersion is a static field of the app class; it is read here after the check has
        // been answered.
        assertTrue(StudentApp.hasNewVersion);
        // the default app offers it with the update badge on the Me tab's About row (the home's
        // dialog is for the custom-config apps only)
        assertNotNull(BadgeManager.GetInstance().getBadgeData((byte) 101));
    }

    @Test
    public void noNewerVersionShowsNoOffer() {
        firstStartAndLogin();

        assertTrue(driver.server.requests().contains("GET student/android/update/check"));
        assertFalse(StudentApp.hasNewVersion);
    }

    @Test
    public void aLaterStartWithTheLoginStoredOpensTheHome() {
        firstStartAndLogin();
        // before counts the screens opened so far, so the screens of the later start begin at this
        // index.
        int before = driver.reached.size();

        driver.start(SplashActivity.class);

        // Index before holds the first screen of this start, and the next two must be MainActivity
        // and then the home, in that order.
        assertEquals(MainActivity.class, driver.reached.get(before + 1).getClass());
        assertTrue(driver.reached.get(before + 2) instanceof TabActivity);
        // No screen of the second start may be the role choice, so the stored login must skip it
        // entirely.
        for (int i = before; i < driver.reached.size(); i++) {
            assertFalse(driver.reached.get(i) instanceof SelectRoleActivity);
        }
    }
}
