/*
 * Covers WeChat login from the password screen. WXStandIn sets what the next WeChat authorization
 * answers: authorizeNextLogin grants it for the named user, and without that call the test expects
 * a cancellation. The bind-phone flow then runs through phone, SMS code and confirm, reading the
 * code the server issued through lastSmsCode. setUp and tearDown reset the WeChat answer, and
 * setUp clears CountDownManager's shared instance so no resend wait carries over from an earlier
 * test.
 */
package com.zalbevia.student.activity.account;

import static com.zalbevia.student.AppDriver.lastToast;
import static com.zalbevia.student.activity.account.AccountSteps.openStudentLogin;
import static com.zalbevia.student.activity.account.AccountSteps.reached;
import static com.zalbevia.student.activity.account.AccountSteps.shown;
import static com.zalbevia.student.activity.account.AccountSteps.typeInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.openapi.WXStandIn;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.wxapi.WXEntryActivity;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** WeChat login from the login screen; a WeChat user with no phone binds one, then lands home. */
@RunWith(AppTestRunner.class)
public class BindPhoneActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Nulling the static instance lets the send button start without a wait left over from an
        // earlier test.
        CountDownManager.countDownManager = null;
        WXStandIn.reset();
    }

    @After
    public void tearDown() {
        // Resetting again after the test keeps an unused authorization from reaching the next
        // test.
        WXStandIn.reset();
        driver.stop();
    }

    @Test
    public void newWeChatUserBindsAPhoneAndLandsOnTheHome() {
        openStudentLogin(driver);
        WXStandIn.authorizeNextLogin("leo");
        driver.click("wechat_login_iv");

        assertTrue(reached(driver, WXEntryActivity.class));
        assertTrue(driver.requested("wx/3rd_login"));
        // the server does not know this WeChat user yet (100119): bind a phone
        assertEquals(BindPhoneActivity.class, driver.top().getClass());
        // The student is not logged in yet; the login only counts once a phone is bound.
        assertFalse(UserUtil.isStudentLogin());

        typeInto(driver, "abp_mobileEditText", "13800000001");
        driver.click("abp_smsCode_sendBtn");
        // This is the code the server generated for this phone; null would mean no send request
        // reached it.
        String code = driver.server.lastSmsCode("13800000001");
        assertNotNull(code);
        typeInto(driver, "abp_smsCode_edittext", code);
        driver.click("abp_confirmBtn");

        assertTrue(reached(driver, TabActivity.class));
        assertTrue(UserUtil.isStudentLogin());
        // The server's record for the phone now holds the openid of the authorized WeChat user,
        // which ties the two accounts together.
        assertEquals("openid-leo", driver.server.student("13800000001").getString("_openid"));
    }

    @Test
    public void aUserWhoCancelsInWeChatStaysOnTheLogin() {
        openStudentLogin(driver);
        // authorizeNextLogin has not been called since the reset, so WeChat answers as cancelled.
        driver.click("wechat_login_iv");

        assertEquals(driver.app.getString(R.string.st_string_id102), lastToast());
        // The WeChat entry screen is left on top but finishing, so shown is used to find the
        // screen the user is back on.
        assertTrue(driver.top() instanceof WXEntryActivity && driver.top().isFinishing());
        assertEquals(LoginPasswordActivity.class, shown(driver).getClass());
        // A cancelled authorization never reaches the server's login.
        assertFalse(driver.requested("wx/3rd_login"));
        assertFalse(UserUtil.isStudentLogin());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        openStudentLogin(driver);
        WXStandIn.authorizeNextLogin("leo");
        driver.click("wechat_login_iv");
        typeInto(driver, "abp_mobileEditText", "13800000001");
        driver.click("abp_smsCode_sendBtn");
        String code = driver.server.lastSmsCode("13800000001");
        // This picks a six-digit code that differs from the real one whatever the server issued,
        // so the wrong-code path is always taken.
        typeInto(driver, "abp_smsCode_edittext", code.equals("000000") ? "111111" : "000000");
        driver.click("abp_confirmBtn");

        assertEquals("Wrong or expired SMS code", lastToast());
        assertEquals(BindPhoneActivity.class, driver.top().getClass());
        assertFalse(UserUtil.isStudentLogin());
    }
}
