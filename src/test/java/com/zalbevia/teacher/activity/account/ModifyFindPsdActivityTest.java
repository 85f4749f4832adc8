/*
 * Covers the teacher's password change from the account settings: sign in, load the home so the
 * account screen has teacher info, confirm by SMS code, then type the new password twice. Success
 * must return to the role choice with no token and store the new password on the fake server.
 * Mismatched passwords must leave both the screen and the stored password unchanged. The password
 * fields are compound views, so typePassword writes into their inner edit text.
 */
package com.zalbevia.teacher.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.activity.account.AccountSteps;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.ConfigAccountActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.manager.TeacherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Changing the password from the account settings: SMS code, new password, signed out. */
@RunWith(AppTestRunner.class)
public class ModifyFindPsdActivityTest {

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

    /**
     * Resolves the inner vpe_edittext id by name at run time and sets the text inside the compound
     * field. The short pump lets the field's listeners react before the next step.
     */
    private void typePassword(String viewId, String text) {
        View field = driver.find(viewId);
        ((EditText) field.findViewById(driver.app.getResources()
                .getIdentifier("vpe_edittext", "id", driver.app.getPackageName()))).setText(text);
        driver.pump(50);
    }

    @Test
    public void smsCodeThenNewPasswordSignsOut() {
        TeacherSession.signIn(driver, PHONE);
        // The home stores the teacher info that the account screen (Me, Settings, Account) reads.
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.start(ConfigAccountActivity.class);
        driver.click("config_changepwd");

        assertEquals(SendSmsCodeActivity.class, driver.top().getClass());
        // Entering the code the server just sent moves on to the new-password screen.
        AccountSteps.typeInto(driver, "modify_type_vcv", driver.server.lastSmsCode(PHONE));

        assertEquals(ModifyFindPsdActivity.class, driver.top().getClass());
        typePassword("first_password_et", "newpass88");
        typePassword("second_password_et", "newpass88");
        driver.click("confirm_tv");
        // Polls for up to five seconds until the signed-out app has reached the role choice.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof SelectRoleActivity, 5000);

        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        assertNull(TeacherManager.GetInstance(driver.app).getToken());
        // The fake server keeps the password under _password, so the new one can be read back
        // directly.
        assertEquals("newpass88", driver.server.teacher(PHONE).getString("_password"));
    }

    @Test
    public void differentPasswordsAreRefused() {
        TeacherSession.signIn(driver, PHONE);
        // Opens the password screen directly with the extras the SMS step would pass, which skips
        // the code entry.
        driver.open(new Intent(driver.app, ModifyFindPsdActivity.class)
                .putExtra(ModifyFindPsdActivity.INTENT_TYPE, ModifyFindPsdActivity.TYPE_MODIFY)
                .putExtra(ModifyFindPsdActivity.INTENT_MOBILE, PHONE)
                .putExtra(ModifyFindPsdActivity.INTENT_SMSCODE, "123456"));

        typePassword("first_password_et", "newpass88");
        typePassword("second_password_et", "newpass99");
        driver.click("confirm_tv");

        assertEquals(ModifyFindPsdActivity.class, driver.top().getClass());
        // The stored password is still the seeded one, so the mismatch never reached the server.
        assertEquals("teacher123", driver.server.teacher(PHONE).getString("_password"));
    }
}
