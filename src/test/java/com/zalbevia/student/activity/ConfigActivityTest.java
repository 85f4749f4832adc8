/*
 * Tests the settings screens reached from ConfigActivity and AboutActivity after a student login.
 * Some switches are saved on the fake server and others only in local preferences, and each test
 * checks the right store. The log-out and delete-account tests both end on SelectRoleActivity with
 * no token. The delete test then tries to log back in with the deleted account.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.account.LoginPasswordActivity;
import com.zalbevia.student.activity.account.SendSmsCodeActivity;
import com.zalbevia.student.compose.ui.deleteaccount.DeleteAccountActivity;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Settings, language, privacy, log out and delete the account. */
@RunWith(AppTestRunner.class)
public class ConfigActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void noticeSwitchIsSavedOnTheServerAndLocalSwitchesInThePreferences() {
        driver.start(ConfigActivity.class);
        // The server's notice flag starts true, so the two false checks after the tap prove the
        // switch wrote to the server and to the cached student info.
        assertTrue(driver.server.student(PHONE).getBooleanValue("_notice"));

        driver.click("config_finishhw_notify");
        driver.pump(500);
        assertFalse(driver.server.student(PHONE).getBooleanValue("_notice"));
        assertFalse(StudentManager.GetInstance().getStudentInfoResponse().studentConfig.enableOtherStudentFinishHwNotice);

        driver.click("config_live_4gBtn");
        // The 4G switch is stored only locally; the read defaults to false, so a missing key
        // fails.
        assertTrue(DataUtils.GetPreference(driver.app, "com_tiantian_student_config", "LIVE_ENABLE_4G", false));
    }

    @Test
    public void languageChoiceIsStoredAndTheHomeRestarts() {
        driver.start(ConfigActivity.class);
        driver.click("language_setting");
        assertEquals(SwitchLanguageActivity.class, driver.top().getClass());

        driver.clickText("English");
        driver.click("header_righttextbtn");

        assertEquals(TabActivity.class, driver.top().getClass());
        String stored = DataUtils.GetPreference(driver.app, "com_tiantian_student_perpetual", "APP_LANGUAGE");
        // The stored language is JSON text; choosing English must store type 2, and the header
        // button applies it by restarting the home tabs.
        assertTrue(stored, stored.contains("\"type\":2"));
    }

    @Test
    public void privacySettingsTurnPersonalisedPushOff() {
        driver.start(AboutActivity.class);
        driver.click("about_privacy_setting");
        assertEquals(PrivacySettingActivity.class, driver.top().getClass());

        driver.click("config_push");

        // The read defaults to true, so the check passes only when the tap stored false.
        assertFalse(DataUtils.GetPreference(driver.app, "com_tiantian_student_perpetual", "CONFIG_CUSTOM_PUSH", true));
    }

    @Test
    public void logOutReturnsToTheRoleChoiceAndEndsTheLogin() {
        driver.start(ConfigActivity.class);

        driver.click("sign_out");
        // Log out happens only after the confirm dialog; the pump lets the logout request and the
        // screen change finish.
        driver.click("dialog_confirmcancel_confirm");
        driver.pump(500);

        assertEquals(SelectRoleActivity.class, driver.follow().getClass());
        assertNull(StudentManager.GetInstance().getToken());
        assertTrue(UserUtil.getLoginAccounts().isEmpty());
        assertTrue(driver.requested("student/logout"));
    }

    @Test
    public void changePasswordSendsACodeToTheBoundPhone() {
        driver.start(ConfigActivity.class);
        driver.click("config_account_safety");
        assertEquals(ConfigAccountActivity.class, driver.top().getClass());

        driver.click("config_changepwd");
        driver.pump(300);

        // The code goes to the bound phone without the student typing it, so the server must hold
        // an SMS code for PHONE.
        assertEquals(SendSmsCodeActivity.class, driver.follow().getClass());
        assertTrue(driver.server.lastSmsCode(PHONE) != null);
    }

    @Test
    public void deletingTheAccountLogsOutToTheRoleChoice() {
        driver.start(ConfigActivity.class);
        driver.click("config_account_safety");
        driver.click("sign_out_account");
        assertEquals(DeleteAccountActivity.class, driver.top().getClass());

        // The first tap comes before the notice is ticked and must leave the screen open; ticking,
        // confirming again and tapping the dialog's button then deletes the account.
        driver.clickText("确认注销");
        assertEquals(DeleteAccountActivity.class, driver.top().getClass());
        driver.clickText("我已阅读并知晓以上内容");
        driver.clickText("确认注销");
        driver.clickText("注销");
        driver.pump(500);

        assertEquals(SelectRoleActivity.class, driver.follow().getClass());
        assertNull(StudentManager.GetInstance().getToken());
        assertTrue(driver.requested("student/delete"));

        // the account is gone: its phone and password no longer log in
        driver.click("select_role_student_btn");
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
        driver.type("mobile_et", PHONE);
        driver.type("password_et", "student123");
        driver.click("login_tv");
        driver.pump(500);
        // The login screen stays on top because the deleted account's password no longer logs in.
        assertEquals(LoginPasswordActivity.class, driver.follow().getClass());
    }
}
