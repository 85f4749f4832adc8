/*
 * Covers the teacher SMS-code sign-in against the driver's fake server, which records each code it
 * sends and each captcha it draws so the tests can read them back. askForCode takes a driver from
 * the role choice to the 'get code' tap. The plain path checks the home, the fast-login request
 * and the five tabs. The other tests check that a wrong code keeps the code screen, and that a
 * required captcha must be answered correctly before any code is sent.
 */
package com.zalbevia.teacher.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.activity.account.AccountSteps;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.view.CaptchaDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Teacher sign-in by SMS code: role choice, mobile, the code from the phone's inbox, the home. */
@RunWith(AppTestRunner.class)
public class LoginSmsCodeActivityTest {

    private static final String PHONE = "13900000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** From the role choice: 'teacher', the mobile, 'get code'. */
    static void askForCode(AppDriver driver, String phone) {
        driver.start(SelectRoleActivity.class);
        driver.click("select_role_teacher_btn");
        assertEquals(LoginSmsCodeActivity.class, driver.top().getClass());
        driver.type("mobile_et", phone);
        driver.click("send_sms_code_tv");
    }

    @Test
    public void smsCodeSignsInToTheTeacherHome() {
        askForCode(driver, PHONE);
        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        // The fake server keeps the last code sent to each mobile, so the test reads it the way
        // the user would read the phone's inbox.
        String code = driver.server.lastSmsCode(PHONE);
        assertNotNull(code);

        // No tap follows typing the code, so entering it alone must start the login that the next
        // step waits for.
        AccountSteps.typeInto(driver, "login_find_type_vcv", code);
        TeacherSession.waitForTabs(driver);

        assertEquals(TabActivity.class, driver.top().getClass());
        assertNotNull(TeacherManager.GetInstance(driver.app).getToken());
        assertTrue(driver.server.requests().contains("POST teacher/fast_login"));
        // The home adds one child to tab_container_ll per tab, five for a teacher.
        assertEquals(5, ((ViewGroup) driver.find("tab_container_ll")).getChildCount());
    }

    @Test
    public void wrongSmsCodeStaysOnTheCodeScreen() {
        askForCode(driver, PHONE);
        String code = driver.server.lastSmsCode(PHONE);
        // Picks a code certain to differ from the real one: if the server sent 000000 the test
        // types 111111, otherwise it types 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";

        AccountSteps.typeInto(driver, "login_find_type_vcv", wrong);

        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        assertNull(TeacherManager.GetInstance(driver.app).getToken());
        assertEquals("Wrong or expired SMS code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captchaRequiredThenWrongCaptchaThenTheRightOne() {
        // Makes the fake server demand a picture code before it sends any SMS code.
        driver.server.setCaptchaRequired(true);

        askForCode(driver, PHONE);

        // The server asks for the picture code (100013): the captcha dialog opens over the login.
        assertEquals(LoginSmsCodeActivity.class, driver.top().getClass());
        // No SMS code exists yet, because the server holds it back until the captcha is passed.
        assertNull(driver.server.lastSmsCode(PHONE));
        // The dialog fetches its picture asynchronously, so the test polls for up to five seconds
        // until the server has drawn one.
        assertTrue(TeacherSession.waitFor(driver, () -> driver.server.lastCaptcha() != null, 5000));
        assertNotNull(((LoginSmsCodeActivity) driver.top()).getSupportFragmentManager().findFragmentByTag(""));
        String first = driver.server.lastCaptcha();

        // Same trick as for the SMS code: a four-digit answer that cannot match the drawn one.
        driver.type("captcha_et", first.equals("0000") ? "1111" : "0000");
        driver.click("confirm_tv");

        // A wrong picture code shows the server's message and a new picture.
        assertTrue(TeacherSession.waitFor(driver, () -> !first.equals(driver.server.lastCaptcha()), 5000));
        // The wait above ends only once the server draws a new captcha, which shows the wrong
        // answer caused a refresh. The tip, the still-missing SMS code and the emptied field are
        // checked after that.
        assertEquals("Wrong picture code, please try again", ((TextView) driver.find("error_tip_tv")).getText().toString());
        assertNull(driver.server.lastSmsCode(PHONE));
        assertEquals("", ((EditText) driver.find("captcha_et")).getText().toString());

        // The latest captcha is the refreshed one, so typing it now is the correct answer.
        driver.type("captcha_et", driver.server.lastCaptcha());
        driver.click("confirm_tv");

        // The right one sends the code and opens the code entry.
        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        String code = driver.server.lastSmsCode(PHONE);
        assertNotNull(code);
        AccountSteps.typeInto(driver, "login_find_type_vcv", code);
        TeacherSession.waitForTabs(driver);
        assertEquals(TabActivity.class, driver.top().getClass());
    }
}
