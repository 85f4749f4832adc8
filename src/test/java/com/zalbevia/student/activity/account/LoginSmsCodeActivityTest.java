/*
 * Covers SMS code login: from the password login to the SMS login screen, a code is sent, and the
 * code screen logs in as soon as a complete code is typed. sendCodeTo is the common path and
 * checks that the code screen shows the phone the code went to. The picture-code test turns on
 * setCaptchaRequired, so the first send is refused and a captcha dialog must be answered before
 * the code goes out.
 */
package com.zalbevia.student.activity.account;

import static com.zalbevia.student.AppDriver.lastToast;
import static com.zalbevia.student.activity.account.AccountSteps.openStudentLogin;
import static com.zalbevia.student.activity.account.AccountSteps.reached;
import static com.zalbevia.student.activity.account.AccountSteps.typeInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** SMS code login from the start (code sent, code entered, home), and a wrong code. */
@RunWith(AppTestRunner.class)
public class LoginSmsCodeActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // the resend waits are kept app-wide; a new run of the app starts with none
        CountDownManager.countDownManager = null;
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Each screen is asserted along the way, so a failing test points at the step that broke.
     */
    private void sendCodeTo(String phone) {
        openStudentLogin(driver);
        driver.click("sms_login_tv");
        assertEquals(LoginSmsCodeActivity.class, driver.top().getClass());
        driver.type("mobile_et", phone);
        driver.click("send_sms_code_tv");
        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        // The code screen shows the number the code was sent to.
        assertTrue(driver.visibleText().contains(phone));
    }

    @Test
    public void logsInWithTheCodeSentToThePhone() {
        sendCodeTo("13800000002");
        // The server keeps the last code it sent for each phone.
        String code = driver.server.lastSmsCode("13800000002");
        assertNotNull(code);

        // There is no button: typing the complete code sends the login.
        typeInto(driver, "login_find_type_vcv", code);

        assertTrue(driver.server.requests().contains("POST student/fast_login"));
        assertTrue(reached(driver, TabActivity.class));
        assertTrue(UserUtil.isStudentLogin());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        sendCodeTo("13800000002");
        String code = driver.server.lastSmsCode("13800000002");
        // This always differs from the real code, whatever six digits the server chose.
        String wrong = code.equals("000000") ? "111111" : "000000";

        typeInto(driver, "login_find_type_vcv", wrong);

        assertEquals("Wrong or expired SMS code", lastToast());
        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        assertFalse(UserUtil.isStudentLogin());
        // the right code still works afterwards
        assertEquals(code, driver.server.lastSmsCode("13800000002"));
    }

    @Test
    public void sendsTheCodeAfterThePictureCodeWhenTheServerAsksForIt() {
        // With this on, the server refuses the first send and asks for a picture code.
        driver.server.setCaptchaRequired(true);
        openStudentLogin(driver);
        driver.click("sms_login_tv");
        driver.type("mobile_et", "13800000002");
        driver.click("send_sms_code_tv");

        // the server answered 100013: the picture code dialog opens over the screen
        assertEquals(LoginSmsCodeActivity.class, driver.top().getClass());
        // captcha_et exists only while the dialog is open. The dialog is not a new screen, so
        // LoginSmsCodeActivity is still on top.
        assertNotNull(driver.find("captcha_et"));
        // No SMS code is sent before the picture code is answered.
        assertNull(driver.server.lastSmsCode("13800000002"));
        // This gives the dialog time to load its picture from the server; lastCaptcha is null
        // until then.
        driver.pump(1000);
        String captcha = driver.server.lastCaptcha();
        assertNotNull("the dialog shows the server's picture", captcha);

        driver.type("captcha_et", captcha);
        // Confirming sends again with the picture code, so this time the code goes out and the
        // code screen opens.
        driver.click("confirm_tv");

        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        assertNotNull(driver.server.lastSmsCode("13800000002"));
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        openStudentLogin(driver);
        driver.click("sms_login_tv");
        driver.click("send_sms_code_tv");

        assertEquals(driver.app.getString(R.string.login_mobile_empty), lastToast());
        assertEquals(LoginSmsCodeActivity.class, driver.top().getClass());
        // Neither a code nor a send request exists, so the empty phone was caught in the app.
        assertNull(driver.server.lastSmsCode("13800000002"));
        assertFalse(driver.server.requests().contains("POST student/fast_login/smscode/fast_send"));
    }
}
