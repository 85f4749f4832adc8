/*
 * Tests BindPhoneActivity in both modes, opened with a hand-built Intent. setUp logs no one in and
 * only sets the student role. The bind test gets a WeChat token from the fake server first, and
 * the change test stores a student token first. sendCode is shared and runs in a fixed order: open
 * the screen, read the picture code the server handed out, type it, then ask for the SMS code.
 */
package com.zalbevia.student.activity;

import static com.zalbevia.student.AppDriver.lastToast;
import static com.zalbevia.student.activity.account.AccountSteps.reached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The oldest bind-phone screen: binding a phone to a WeChat login (bind_type 0) and changing
 * the phone (bind_type 1), after which it opens the older LoginActivity, where the student logs in
 * with the new phone. Nothing in the program opens this screen (its caller is not in the tree), so
 * the tests open it as that caller would.
 */
@RunWith(AppTestRunner.class)
public class BindPhoneActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Without the student role, the later isStudentLogin checks would not refer to a student
        // login.
        UserUtil.setUserRole(UserUtil.ROLE_STUDENT);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The WeChat token the server gives for a WeChat user's code, as the WeChat login gets it. */
    private String wxToken(String code) throws Exception {
        // The form field code is posted to the fake server's third-party login endpoint, the same
        // way the WeChat login sends it.
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server.baseUrl() + "wx/3rd_login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("code=" + code).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole body as one token; the token
            // is read from data.wxUser.token.
            return JSON.parseObject(s.useDelimiter("\\A").next()).getJSONObject("data").getJSONObject("wxUser").getString("token");
        }
    }

    /** Opens the screen, types the phone and the picture code and has the SMS code sent; gives it. */
    private String sendCode(Intent intent, String phone) {
        driver.open(intent);
        // The pump gives the screen time to fetch its picture code, so lastCaptcha holds this
        // screen's code and not null.
        driver.pump(1000);
        String captcha = driver.server.lastCaptcha();
        assertNotNull("the screen shows the server's picture code", captcha);
        driver.type("bind_phone_edit", phone);
        driver.type("bind_phone_captchaword_edit", captcha);
        // The picture code must be typed before this tap; the SMS code is then read back from the
        // server's record for that phone.
        driver.click("bind_phone_smsbtn");
        String code = driver.server.lastSmsCode(phone);
        assertNotNull(code);
        return code;
    }

    @Test
    public void bindsAPhoneToAWeChatLoginAndLandsOnTheHome() throws Exception {
        Intent intent = new Intent(driver.app, BindPhoneActivity.class);
        intent.putExtra("token", wxToken("mary"));
        intent.putExtra("name", "WeChat user mary");
        // bind_type is put as a byte extra: 0 binds a phone to the WeChat login, 1 changes the
        // phone.
        intent.putExtra("bind_type", (byte) 0);
        String code = sendCode(intent, "13800000002");
        driver.type("bind_phone_smsword_edit", code);
        driver.click("bind_phone_btn");

        assertTrue(reached(driver, TabActivity.class));
        assertTrue(UserUtil.isStudentLogin());
        // The server now links the new phone's student to the openid that belongs to the code
        // "mary".
        assertEquals("openid-mary", driver.server.student("13800000002").getString("_openid"));
    }

    @Test
    public void changesThePhoneThenLogsInWithItOnTheLoginScreen() {
        // Storing a token for student id 1001 logs the student in without the login screens; the
        // check on the new phone's id of 1001 then proves the same account moved to it.
        StudentManager.GetInstance(driver.app).setToken(1001, driver.server.studentToken("13800000001"));
        Intent intent = new Intent(driver.app, BindPhoneActivity.class);
        intent.putExtra("bind_type", (byte) 1);
        String code = sendCode(intent, "13800000066");
        driver.type("bind_phone_smsword_edit", code);
        driver.click("bind_phone_btn");

        assertEquals("更换成功", lastToast());
        assertEquals(LoginActivity.class, driver.top().getClass());
        assertEquals(1001, driver.server.student("13800000066").getIntValue("id"));

        // Tapping the account container switches the login screen to its phone and password
        // fields.
        driver.click("login_account_container");
        driver.type("login_account_phone_edit", "13800000066");
        driver.type("login_account_pwd_edit", "student123");
        driver.click("login_btn");
        assertTrue(reached(driver, TabActivity.class));
        assertTrue(UserUtil.isStudentLogin());
    }
}
