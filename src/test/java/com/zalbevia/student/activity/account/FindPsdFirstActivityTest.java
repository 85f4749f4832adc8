/*
 * Walks the forgotten-password flow: phone entry, the SMS code screen, the new-password screen,
 * and then a fresh password login with the new password. openCodeEntry brings each test to the
 * code screen and returns the code the server sent; the tests then differ only in what they type.
 * The server's student record is read directly to show whether the password changed.
 */
package com.zalbevia.student.activity.account;

import static com.zalbevia.student.AppDriver.lastToast;
import static com.zalbevia.student.activity.account.AccountSteps.openStudentLogin;
import static com.zalbevia.student.activity.account.AccountSteps.reached;
import static com.zalbevia.student.activity.account.AccountSteps.typeInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Forgotten password from the login screen: phone, SMS code, new password, then log in with it. */
@RunWith(AppTestRunner.class)
public class FindPsdFirstActivityTest {

    /**
     * The same phone is used for the app's fields and the server lookups, so the two stay in step.
     */
    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Clears the shared countdown so the send step is not held back by a wait from an earlier
        // test.
        CountDownManager.countDownManager = null;
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** From the start to the code entry, with the code sent to the phone. */
    private String openCodeEntry() {
        openStudentLogin(driver);
        driver.click("forget_pwd_tv");
        assertEquals(FindPsdFirstActivity.class, driver.top().getClass());
        typeInto(driver, "mobile_et", PHONE);
        driver.click("next_tv");
        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        // The send request must have gone out before lastSmsCode can hold a code.
        assertTrue(driver.requested("student/info/password/reset/smscode/fast_send"));
        return driver.server.lastSmsCode(PHONE);
    }

    @Test
    public void resetsThePasswordAndLogsInWithTheNewOne() {
        String code = openCodeEntry();
        // No button is clicked here: a complete code in this field moves on by itself.
        typeInto(driver, "login_find_type_vcv", code);
        assertEquals(ModifyFindPsdActivity.class, driver.top().getClass());

        typeInto(driver, "first_password_et", "newpass88");
        typeInto(driver, "second_password_et", "newpass88");
        // The reset request is sent only from the confirm button.
        driver.click("confirm_tv");

        assertEquals("newpass88", driver.server.student(PHONE).getString("_password"));
        // The expected toast is read through getString, so the test follows the resource text
        // rather than a copy of it.
        assertEquals(driver.app.getString(R.string.st_string_id266), lastToast());
        // the screens of the old login are closed: back to the role choice
        assertEquals(SelectRoleActivity.class, driver.top().getClass());

        // The whole login runs again from the role choice, and only the new password is offered.
        driver.click("select_role_student_btn");
        driver.type("mobile_et", PHONE);
        driver.type("password_et", "newpass88");
        driver.click("login_tv");
        assertTrue(reached(driver, TabActivity.class));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        String code = openCodeEntry();
        // This code always differs from the one sent.
        typeInto(driver, "login_find_type_vcv", code.equals("000000") ? "111111" : "000000");

        assertEquals("Wrong or expired SMS code", lastToast());
        // The code screen stays on top so the user can try again.
        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
    }

    @Test
    public void differentPasswordsAreRefusedBeforeAnyRequest() {
        String code = openCodeEntry();
        typeInto(driver, "login_find_type_vcv", code);
        typeInto(driver, "first_password_et", "newpass88");
        typeInto(driver, "second_password_et", "newpass99");
        driver.click("confirm_tv");

        assertEquals(driver.app.getString(R.string.st_string_id265), lastToast());
        assertEquals(ModifyFindPsdActivity.class, driver.top().getClass());
        // The mismatch is caught in the app: no reset request is made and the server still holds
        // the original password.
        assertFalse(driver.requested("student/info/password/reset"));
        assertEquals("student123", driver.server.student(PHONE).getString("_password"));
    }
}
