/*
 * Tests the older bind-phone screen when a logged-in student changes phone. The screen loads a
 * picture code from the server, sends an SMS code to the new phone, and then makes the change,
 * which moves the student's record to the new number. Instead of a login, setUp sets the student
 * role and a token the server issued for the record with id 1001, and the screen is opened
 * directly with an Intent. sendCodeToTheNewPhone carries two tests up to the point where the code
 * has been sent.
 */
package com.zalbevia.student.activity.account;

import static com.zalbevia.student.AppDriver.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older bind-phone screen changing a logged-in student's phone (bind_type 1): picture
 * code, SMS code to the new phone, then the change; and an expired login on the way, which the app
 * answers by logging out to the role choice (100002). Nothing in the program opens this screen
 * (its caller is not in the tree), so the test opens it as that caller would.
 */
@RunWith(AppTestRunner.class)
public class OldBindPhoneActivityTest {

    private static final String NEW_PHONE = "13800000077";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        UserUtil.setUserRole(UserUtil.ROLE_STUDENT);
        // The token has to come from the server so that the screen's requests are accepted as this
        // student's.
        StudentManager.GetInstance(driver.app).setToken(1001, driver.server.studentToken("13800000001"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the screen and has the SMS code sent to the new phone; gives that code. */
    private String sendCodeToTheNewPhone() {
        Intent intent = new Intent(driver.app, OldBindPhoneActivity.class);
        // The extra is put as a byte, so it is only found by the byte getter, not the int one.
        intent.putExtra("bind_type", (byte) 1);
        intent.putExtra("name", "Li Lei");
        driver.open(intent);
        // This lets the screen fetch its picture code; lastCaptcha is null until it has.
        driver.pump(1000);
        String captcha = driver.server.lastCaptcha();
        assertNotNull("the screen shows the server's picture code", captcha);

        driver.type("bind_phone_edit", NEW_PHONE);
        driver.type("bind_phone_captchaword_edit", captcha);
        // The send needs the new phone and the picture code together.
        driver.click("bind_phone_smsbtn");
        assertTrue(driver.requested("student/info/mobile/update/smscode/send"));
        String code = driver.server.lastSmsCode(NEW_PHONE);
        assertNotNull(code);
        return code;
    }

    @Test
    public void changesThePhoneWithTheCodeSentToIt() {
        String code = sendCodeToTheNewPhone();
        driver.type("bind_phone_smsword_edit", code);
        driver.click("bind_phone_btn");

        // The record with id 1001 is now found under the new phone and none is left under the old
        // one, so the change moves the record rather than copying it.
        assertEquals(1001, driver.server.student(NEW_PHONE).getIntValue("id"));
        assertNull(driver.server.student("13800000001"));
        // The toast is compared with the literal text the screen shows.
        assertEquals("更换成功", lastToast());
        // then logs in again with the new phone
        assertEquals(LoginSmsCodeActivity.class, driver.top().getClass());
    }

    @Test
    public void anExpiredLoginLogsOutToTheRoleChoice() {
        String code = sendCodeToTheNewPhone();
        // The tokens expire after the code was sent, so only the final change request meets the
        // refused token.
        driver.server.expireTokens();
        driver.type("bind_phone_smsword_edit", code);
        driver.click("bind_phone_btn");

        assertEquals(driver.app.getString(R.string.st_string_id1191), lastToast());
        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        assertFalse(UserUtil.isStudentLogin());
        // The old record is untouched, because the change never happened.
        assertNotNull(driver.server.student("13800000001"));
    }

    @Test
    public void aWrongPhoneIsRefusedBeforeAnyRequest() {
        Intent intent = new Intent(driver.app, OldBindPhoneActivity.class);
        intent.putExtra("bind_type", (byte) 1);
        driver.open(intent);
        // This phone is too short to be valid, and the picture code typed with it is arbitrary.
        driver.type("bind_phone_edit", "1380000");
        driver.type("bind_phone_captchaword_edit", "1234");
        driver.click("bind_phone_smsbtn");

        // The refusal toast is compared with the literal text, and no send request may have been
        // made.
        assertEquals("您输入的手机号不正确", lastToast());
        assertFalse(driver.requested("student/info/mobile/update/smscode/send"));
    }
}
