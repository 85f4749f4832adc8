/*
 * Drives the teacher's password sign-in end to end through the app driver. Each test starts a
 * fresh driver and reaches the password screen from the role choice by way of the SMS login, then
 * types a password and checks where the app lands. The right password must leave a token and the
 * loaded teacher info in TeacherManager. The wrong one must leave no token and show the server's
 * message as a toast.
 */
package com.zalbevia.teacher.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.manager.TeacherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Teacher sign-in with a password, reached from the SMS login. */
@RunWith(AppTestRunner.class)
public class LoginPasswordActivityTest {

    private static final String PHONE = "13900000002";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Leaves the driver on the password screen. The mobile is typed on the SMS screen first
     * because the password screen takes it from there, as the last assertion checks.
     */
    private void openPasswordLogin() {
        driver.start(SelectRoleActivity.class);
        driver.click("select_role_teacher_btn");
        driver.type("mobile_et", PHONE);
        driver.click("psw_login_tv");
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
        // The mobile typed on the SMS login comes along.
        assertEquals(PHONE, ((EditText) driver.find("mobile_et")).getText().toString());
    }

    @Test
    public void passwordSignsInToTheTeacherHome() {
        openPasswordLogin();
        driver.type("password_et", "teacher456");
        driver.click("login_tv");
        // waitForTabs returns once the home has loaded, so the top activity, token and teacher
        // info are read only after sign-in has finished.
        TeacherSession.waitForTabs(driver);

        assertEquals(TabActivity.class, driver.top().getClass());
        assertNotNull(TeacherManager.GetInstance(driver.app).getToken());
        assertEquals("Zhang Wei", TeacherManager.GetInstance(driver.app).getTeacherInfoResponse().teacher.name);
    }

    @Test
    public void wrongPasswordStaysOnTheLogin() {
        openPasswordLogin();
        driver.type("password_et", "nope");
        driver.click("login_tv");
        // Half a second lets the refused login request return and its toast appear before the
        // checks run.
        driver.pump(500);

        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
        assertNull(TeacherManager.GetInstance(driver.app).getToken());
        assertEquals("Wrong password, please try again", ShadowToast.getTextOfLatestToast());
    }
}
