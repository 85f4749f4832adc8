/*
 * Tests the forgotten-password flow reached from the password login. openForgotPassword walks from
 * the role choice to ChangePwdActivity and waits until the server has issued a picture code. The
 * main test copies that code and the SMS code from the server's records, sets a new password,
 * returns to the role choice and signs in with the new password. The other test shows that a wrong
 * picture code stops the SMS.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.account.LoginPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password, from the password login: picture code, SMS code, new password, sign in with it. */
@RunWith(AppTestRunner.class)
public class ChangePwdActivityTest {

    /**
     * The account whose password is reset; it is both typed into the form and used to look up the
     * server's SMS code.
     */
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

    private void openForgotPassword() {
        driver.start(SelectRoleActivity.class);
        driver.click("select_role_teacher_btn");
        driver.click("psw_login_tv");
        driver.click("forget_pwd_tv");
        assertEquals(ChangePwdActivity.class, driver.top().getClass());
        // The first page shows the picture code signed by the app.
        assertTrue(TeacherSession.waitFor(driver, () -> driver.server.lastCaptcha() != null, 5000));
    }

    @Test
    public void resetPasswordThenSignInWithIt() {
        openForgotPassword();
        driver.type("changepwd_mobile_edit", PHONE);
        driver.type("changepwd_capture_edit", driver.server.lastCaptcha());
        driver.click("changepwd_sms_send");
        // Waits up to 3 s for the server to record an SMS code for this number; that code is then
        // typed as a user would read it.
        assertTrue(TeacherSession.waitFor(driver, () -> driver.server.lastSmsCode(PHONE) != null, 3000));

        driver.type("changepwd_sms_edit", driver.server.lastSmsCode(PHONE));
        driver.click("changepwd_next_btn");
        // The pause lets the page with the password fields replace the SMS page.
        driver.pump(300);
        driver.type("changepwd_newpwd_edit", "fresh2024");
        driver.type("changepwd_confirmpwd_edit", "fresh2024");
        driver.click("changepwd_finish_btn");
        // Each poll calls follow, which moves the driver onto whatever the finish step started,
        // until the role choice is on top or 5 s pass; the next line asserts the outcome.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof SelectRoleActivity, 5000);

        // The new password is set and the teacher signs in again from the role choice.
        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        // The server's stored password shows that the reset reached the server, not only the form.
        assertEquals("fresh2024", driver.server.teacher(PHONE).getString("_password"));
        driver.click("select_role_teacher_btn");
        driver.type("mobile_et", PHONE);
        // The number is typed before psw_login_tv, so the password login opens for that account.
        driver.click("psw_login_tv");
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
        driver.type("password_et", "fresh2024");
        driver.click("login_tv");
        TeacherSession.waitForTabs(driver);
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @Test
    public void wrongPictureCodeSendsNoSms() {
        openForgotPassword();
        String right = driver.server.lastCaptcha();
        driver.type("changepwd_mobile_edit", PHONE);
        // Picks a code that differs from the issued one whichever value that is, so the entry is
        // always wrong.
        driver.type("changepwd_capture_edit", right.equals("0000") ? "1111" : "0000");
        driver.click("changepwd_sms_send");
        driver.pump(500);

        // No SMS code is recorded for the number, so the send was refused before any SMS went out.
        assertEquals(null, driver.server.lastSmsCode(PHONE));
        assertEquals("Wrong picture code, please try again", ShadowToast.getTextOfLatestToast());
    }
}
