/*
 * Tests SettingActivity for a signed-in teacher. The two toggles write booleans into the SETTING
 * preferences, and GlobalSettingManager.GetBaseUrl reads them to build the base URL. A stored
 * BASE_URL takes precedence over the toggles, which keeps requests on the test server. Signing out
 * and deleting the account both clear the stored token and return to SelectRoleActivity; deletion
 * also removes the teacher on the server, so a later call with the old token is refused.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.compose.ui.deleteaccount.DeleteAccountActivity;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.response.TeacherInfoResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Settings: the HTTPS and IP-proxy toggles (their words and state pictures), signing out and deleting the account. */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    /**
     * Preference file that holds both toggle values and BASE_URL. GetBaseUrl's results below
     * depend on values written under this name.
     */
    private static final String SETTING = "com_tiantian_teacher_setting";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Returns null once the token has been cleared, which the sign-out and deletion checks rely
     * on.
     */
    private String storedToken() {
        return DataUtils.GetPreference(driver.app, "com_tiantian_teacher", "TEACHER_TOKEN");
    }

    @Test
    public void togglesStoreTheirSettingAndChangeTheBaseUrl() {
        driver.start(SettingActivity.class);
        // HTTPS starts on and the IP proxy off, matching the defaults of true and false passed
        // when their preferences are read below.
        assertTrue(driver.find("setting_https").isSelected());
        assertFalse(driver.find("setting_ip_proxy").isSelected());
        // each row shows its word and each toggle a picture of its state
        assertTrue(driver.visibleText().contains(driver.app.getString(R.string.config_https_label)));
        assertTrue(driver.visibleText().contains(driver.app.getString(R.string.te_setting_account_safety_label)));
        // getCurrent gives the drawable for the present selected state. Comparing instances after
        // the tap therefore shows that the picture changed along with the state.
        Drawable httpsOn = ((ImageView) driver.find("setting_https")).getDrawable().getCurrent();

        driver.click("setting_https");
        driver.click("setting_ip_proxy");

        assertNotSame(httpsOn, ((ImageView) driver.find("setting_https")).getDrawable().getCurrent());
        assertFalse(driver.find("setting_https").isSelected());
        assertTrue(driver.find("setting_ip_proxy").isSelected());
        assertFalse(DataUtils.GetPreference(driver.app, SETTING, "CONFIG_HTTPS_V2", true));
        assertTrue(DataUtils.GetPreference(driver.app, SETTING, "CONFIG_IP_PROXY", false));
        // the stand-in stays the base while BASE_URL points at it, so nothing goes to the proxy
        assertEquals(driver.server.baseUrl(), GlobalSettingManager.GetBaseUrl(driver.app));

        // what the toggles give without BASE_URL (only read here, never requested)
        String standIn = DataUtils.GetPreference(driver.app, SETTING, "BASE_URL");
        // Clearing BASE_URL makes GetBaseUrl build the URL from the toggles alone. The finally
        // block restores the previous value even if an assertion fails, so later requests still
        // reach the test server.
        DataUtils.SetPreference(driver.app, SETTING, "BASE_URL", (String) null);
        try {
            // With HTTPS off and the proxy on, the proxy address is used over plain HTTP. Turning
            // the proxy off gives the host name over HTTP, and turning HTTPS on again changes only
            // the scheme.
            assertEquals("http://203.0.113.10/api/", GlobalSettingManager.GetBaseUrl(driver.app));
            driver.click("setting_ip_proxy");
            assertEquals("http://www.edu-portal.example/api/", GlobalSettingManager.GetBaseUrl(driver.app));
            driver.click("setting_https");
            assertEquals("https://www.edu-portal.example/api/", GlobalSettingManager.GetBaseUrl(driver.app));
        } finally {
            DataUtils.SetPreference(driver.app, SETTING, "BASE_URL", standIn);
        }
        // Once BASE_URL is back, it takes precedence over the toggles again.
        assertEquals(driver.server.baseUrl(), GlobalSettingManager.GetBaseUrl(driver.app));
    }

    @Test
    public void signingOutAfterConfirmingReturnsToTheRoleChoice() {
        driver.start(SettingActivity.class);
        driver.click("sign_out");
        // Signing out waits for the confirmation dialog; the next test shows the token survives
        // when the dialog is cancelled.
        driver.click("dialog_confirmcancel_confirm");

        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        assertNull(storedToken());
    }

    @Test
    public void signOutCanBeCancelled() {
        driver.start(SettingActivity.class);
        driver.click("sign_out");
        driver.click("dialog_confirmcancel_cancel");

        assertEquals(SettingActivity.class, driver.top().getClass());
        assertTrue(storedToken() != null);
    }

    @Test
    public void deletingTheAccountEndsItsLogin() {
        // The token is read before deletion so it can be tried against the server afterwards.
        String token = storedToken();
        driver.start(SettingActivity.class);
        driver.click("config_account_safety");
        driver.click("sign_out_account");
        assertEquals(DeleteAccountActivity.class, driver.top().getClass());

        // what the confirm button of the compose screen runs
        DeleteAccountActivity.Companion.deleteAccount(driver.top());
        // deleteAccount starts the next activity itself; follow moves the driver onto it, and the
        // pump lets the delete request complete.
        driver.follow();
        driver.pump(500);

        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        assertNull(storedToken());
        assertNull(driver.server.teacher("13900000001"));
        SignedInTeacher.Result<TeacherInfoResponse> info = new SignedInTeacher.Result<>();
        // Result collects this call's callback, and awaitError waits for the failure and returns
        // its BaseException. The fixed code proves the server refuses the deleted account's token.
        NetworkManager.getInstance().getTeacherInfoWithToken(token, info);
        BaseException refused = info.awaitError(driver);
        assertEquals(100203, refused.code);
    }
}
