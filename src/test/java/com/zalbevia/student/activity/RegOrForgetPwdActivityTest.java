/*
 * Drives RegOrForgetPwdActivity in its two modes, chosen by a string extra, against the test
 * server. sendCode opens the screen, reads the picture code the server issued, enters the phone
 * and that code, asks for an SMS code and returns it from the server's record. Registering then
 * creates the account, logs in and leads to FirstLoginActivity; resetting changes the stored
 * password and returns to LoginPasswordActivity logged out; a wrong picture code sends no SMS.
 * setUp sets the student role before any screen opens.
 */
package com.zalbevia.student.activity;

import static com.zalbevia.student.AppDriver.lastToast;
import static com.zalbevia.student.activity.account.AccountSteps.reached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.account.LoginPasswordActivity;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older register / reset-password screen: phone and picture code, then the SMS code and a
 * password. Only the older LoginActivity opens it (for a forgotten password), and nothing opens it
 * for registering, so the tests open it as its caller does.
 */
@RunWith(AppTestRunner.class)
public class RegOrForgetPwdActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        UserUtil.setUserRole(UserUtil.ROLE_STUDENT);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the screen in a mode and has the SMS code sent to the phone; gives the code. */
    private String sendCode(String mode, String phone) {
        Intent intent = new Intent(driver.app, RegOrForgetPwdActivity.class);
        intent.putExtra("INTENT_RGISTER_OR_FORGET_PASSWORD", mode);
        driver.open(intent);
        // Gives the screen time to fetch its picture code, so the server has recorded one to read.
        driver.pump(1000);
        String captcha = driver.server.lastCaptcha();
        assertNotNull("the screen shows the server's picture code", captcha);
        driver.type("item_regpic_phone", phone);
        driver.type("item_regpic_captchainput", captcha);
        driver.click("item_regpic_sendsmscode");
        // Null when the server sent no SMS to that phone; the register test asserts it is present.
        return driver.server.lastSmsCode(phone);
    }

    @Test
    public void registersANewPhoneAndLogsIn() {
        String code = sendCode("REGISTER", "13800000055");
        assertNotNull(code);
        driver.type("item_regmsg_captchainput", code);
        driver.type("item_regmsg_passwd", "secret55");
        driver.click("register_btn");

        assertNotNull(driver.server.student("13800000055"));
        // The test server keeps the password it received under _password, so the stored value is
        // compared directly.
        assertEquals("secret55", driver.server.student("13800000055").getString("_password"));
        assertTrue(UserUtil.isStudentLogin());
        // a new account completes its profile first
        assertTrue(reached(driver, FirstLoginActivity.class));
    }

    @Test
    public void aWrongPictureCodeSendsNoSms() {
        Intent intent = new Intent(driver.app, RegOrForgetPwdActivity.class);
        intent.putExtra("INTENT_RGISTER_OR_FORGET_PASSWORD", "REGISTER");
        driver.open(intent);
        driver.pump(1000);
        String captcha = driver.server.lastCaptcha();
        driver.type("item_regpic_phone", "13800000055");
        // Always differs from the real code: if the server issued "0000", "1111" is typed instead.
        driver.type("item_regpic_captchainput", captcha.equals("0000") ? "1111" : "0000");
        driver.click("item_regpic_sendsmscode");

        assertEquals("Wrong picture code, please try again", lastToast());
        // No SMS code recorded for the phone shows that the server never sent one.
        assertNull(driver.server.lastSmsCode("13800000055"));
    }

    @Test
    public void resetsAForgottenPasswordThenOpensTheLogin() {
        String code = sendCode("FORGET_PASSWORD", "13800000002");
        driver.type("item_regmsg_captchainput", code);
        driver.type("item_regmsg_passwd", "newpass22");
        driver.click("register_btn");

        assertEquals("newpass22", driver.server.student("13800000002").getString("_password"));
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
        // A password reset does not log in; the user has to sign in again on the login screen.
        assertFalse(UserUtil.isStudentLogin());
    }
}
