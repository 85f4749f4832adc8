/*
 * Checks that an SMS login whose answer has no organisation is held on OrgRegisterActivity until
 * one is registered, and that only then is the teacher token stored. Tests either run the real SMS
 * login screen against the driver's server or open the registration directly with
 * openAsTheLoginDoes. That helper logs in, keeps the login as a temporary token and passes the
 * login answer as JSON in the intent. Each test checks the stored token from preferences, the
 * enter button's enabled state and, where registration succeeds, the server's teacher info.
 */
package com.zalbevia.teacher.activity.orgregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.account.LoginSmsCodeActivity;
import com.zalbevia.teacher.activity.account.PersonalInformationActivity;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.response.LoginResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.view.OrgInfoView;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Organisation registration: a teacher whose login answer names no organisation registers one
 * before the login is kept (teacher/company/register).
 */
@RunWith(AppTestRunner.class)
public class OrgRegisterActivityTest {

    /**
     * The phone of an account signing in for the first time, so its login answer names no
     * organisation.
     */
    private static final String NEW_PHONE = "13900000077";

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
     * The token saved in the teacher preferences; null means the login has not been kept.
     */
    private String storedToken() {
        return DataUtils.GetPreference(driver.app, "com_tiantian_teacher", "TEACHER_TOKEN");
    }

    private void typeOrgName(String name) {
        // The name row is a compound view whose inner EditText takes the text; the short pump lets
        // the enter button follow the change.
        OrgInfoView row = (OrgInfoView) driver.find("org_name_oiv");
        ((EditText) row.findViewById(R.id.info_value_et)).setText(name);
        driver.pump(50);
    }

    /** Opens the registration the way the SMS login does for a login in no organisation. */
    private LoginResponse openAsTheLoginDoes(String phone) {
        LoginResponse login = SignedInTeacher.smsLogin(driver, phone);
        // The login is kept only as a temporary token, so storedToken stays null while the
        // registration screen is open.
        TeacherManager.GetInstance(driver.app).setTempToken(login);
        // OrgRegisterActivity.start's intent (started from the login screen there)
        driver.open(new Intent(driver.app, OrgRegisterActivity.class)
                .putExtra(OrgRegisterActivity.INTENT_LOGIN_RESPONSE, DataUtils.Obj2JsonStr(login)));
        assertEquals(OrgRegisterActivity.class, driver.top().getClass());
        return login;
    }

    @Test
    public void firstSmsSignInRegistersTheOrganisationThenCompletesTheProfile() {
        // The teacher role is set before the login screen starts.
        UserUtil.setUserRole(UserUtil.ROLE_TEACHER);
        driver.start(LoginSmsCodeActivity.class);
        driver.type("mobile_et", NEW_PHONE);
        driver.click("send_sms_code_tv");
        // The code the server sent for this phone is typed as a user would, and follow() takes up
        // the screen the login opened.
        driver.type("item_edittext", driver.server.lastSmsCode(NEW_PHONE));
        driver.follow();

        // the login is held back until an organisation exists
        assertEquals(OrgRegisterActivity.class, driver.top().getClass());
        // No token is stored while the organisation is still missing.
        assertNull(storedToken());
        assertFalse(driver.find("enter_app_tv").isEnabled());

        // Spaces around the name are dropped: the server later holds Sunny English, as the check
        // at the end shows.
        typeOrgName("  Sunny English  ");
        assertTrue(driver.find("enter_app_tv").isEnabled());
        driver.click("enter_app_tv");

        // a new account's profile is still pending, so that screen comes next
        assertEquals(PersonalInformationActivity.class, driver.top().getClass());
        // The token is stored only once registration has succeeded.
        assertNotNull(storedToken());
        // The info request goes out with the now-stored token, and await returns its answer.
        SignedInTeacher.Result<TeacherInfoResponse> info = new SignedInTeacher.Result<>();
        NetworkManager.getInstance().getTeacherInfo(info);
        TeacherInfoResponse answer = info.await(driver);
        assertEquals("Sunny English", answer.organization.name);
        // The teacher who registers the organisation is given organisation role 2.
        assertEquals(2, answer.teacher.organizationTeacher.role);
    }

    @Test
    public void memberOfAnOrganisationSkipsTheRegistration() {
        UserUtil.setUserRole(UserUtil.ROLE_TEACHER);
        driver.start(LoginSmsCodeActivity.class);
        driver.type("mobile_et", "13900000002");
        driver.click("send_sms_code_tv");
        driver.type("item_edittext", driver.server.lastSmsCode("13900000002"));
        // There is no follow() here; the pump gives the login time to finish and start its next
        // screen.
        driver.pump(1000);

        // straight on to the home (not opened here: the home is another job's)
        Intent next = shadowOf((Application) driver.app).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(storedToken());
    }

    @Test
    public void aTakenNameIsRefusedAndTheLoginIsNotKept() {
        openAsTheLoginDoes(NEW_PHONE);
        // the stand-in's organisation of the two sample teachers
        SignedInTeacher.Result<TeacherInfoResponse> info = new SignedInTeacher.Result<>();
        // The taken name is read from an existing teacher's organisation with that teacher's
        // token, so the test depends on no fixed name.
        String token = driver.server.teacherToken("13900000001");
        NetworkManager.getInstance().getTeacherInfoWithToken(token, info);
        String taken = info.await(driver).organization.name;

        typeOrgName(taken);
        driver.click("enter_app_tv");

        assertEquals(OrgRegisterActivity.class, driver.top().getClass());
        assertEquals("An organisation with this name already exists", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open and the temporary login is still not stored.
        assertNull(storedToken());
    }

    @Test
    public void aNameOfSpacesKeepsTheButtonOff() {
        openAsTheLoginDoes(NEW_PHONE);
        // A name of only spaces counts as empty.
        typeOrgName("   ");
        // a disabled button takes no tap
        assertFalse(driver.find("enter_app_tv").isEnabled());
    }
}
