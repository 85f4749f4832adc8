/*
 * Checks password login from the splash onward against the test server. A right password reaches
 * the home and stores a token; a wrong one shows the server's message and keeps the login open; an
 * empty phone is refused in the app. Each test starts from a new AppDriver and stops it
 * afterwards.
 */
package com.zalbevia.student.activity.account;

import static com.zalbevia.student.AppDriver.lastToast;
import static com.zalbevia.student.activity.account.AccountSteps.openStudentLogin;
import static com.zalbevia.student.activity.account.AccountSteps.reached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Password login from the start, against the stand-in server, and the errors it shows. */
@RunWith(AppTestRunner.class)
public class LoginPasswordActivityTest {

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
    public void logsInWithPhoneAndPasswordAndLandsOnTheHome() {
        openStudentLogin(driver);
        driver.type("mobile_et", "13800000001");
        driver.type("password_et", "student123");
        driver.click("login_tv");

        // requests() lists the method and path of each call, so this entry shows that the login
        // went to the server.
        assertTrue(driver.server.requests().contains("POST student/login"));
        assertTrue(reached(driver, TabActivity.class));
        // isStudentLogin and the stored token together show the login was saved on the app side,
        // not only that the screen changed.
        assertTrue(UserUtil.isStudentLogin());
        assertNotNull(StudentManager.GetInstance().getToken());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        openStudentLogin(driver);
        driver.type("mobile_et", "13800000001");
        driver.type("password_et", "wrong-password");
        driver.click("login_tv");

        // The toast is the server's own message, not an app string.
        assertEquals("Wrong password, please try again", lastToast());
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
        // Not finishing means the screen stays open for another try.
        assertFalse(driver.top().isFinishing());
        assertFalse(UserUtil.isStudentLogin());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        openStudentLogin(driver);
        driver.type("password_et", "student123");
        driver.click("login_tv");

        assertEquals(driver.app.getString(R.string.login_mobile_empty), lastToast());
        // The phone is checked before sending, so no login request is made.
        assertFalse(driver.server.requests().contains("POST student/login"));
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
    }
}
