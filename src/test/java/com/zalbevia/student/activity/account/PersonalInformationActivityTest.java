/*
 * Drives the new-student sign-up end to end through AppDriver, which runs the app against a local
 * server whose records the tests read back. Each test starts from smsLoginAsNewStudent, which
 * picks the student role, logs in by SMS with a phone that has no profile yet, and returns the
 * profile screen. From there the tests fill rows with typeInRow and tap views by id. They then
 * check both the screen reached and the server's student record. setUp makes a fresh driver per
 * test and tearDown stops it, so no state carries from one test to the next.
 */
package com.zalbevia.student.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A student whose account is new logs in with an SMS code, completes the profile (name,
 * English name, birthday, portrait) and lands on the home.
 */
@RunWith(AppTestRunner.class)
public class PersonalInformationActivityTest {

    /**
     * Used both to log in and as the key for reading the server's student record, so the login and
     * every read of the record refer to the same account.
     */
    private static final String NEW_PHONE = "13800000099";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Role choice, the SMS login with a phone the server does not know yet, and its code. */
    private Activity smsLoginAsNewStudent() {
        // Marks the privacy agreement as accepted before the first screen starts, so the flow
        // below does not depend on answering it.
        DataUtils.SetPreference(driver.app, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", true);
        driver.start(SelectRoleActivity.class);
        driver.click("select_role_student_btn");
        driver.click("sms_login_tv");
        driver.type("mobile_et", NEW_PHONE);
        driver.click("send_sms_code_tv");
        // The code typed is the one the driver's server recorded for this phone, so the send tap
        // must come first or there is no code to read.
        driver.type("item_edittext", driver.server.lastSmsCode(NEW_PHONE));
        return driver.awaitScreen(PersonalInformationActivity.class);
    }

    private void typeInRow(String rowId, String text) {
        // Every profile row holds its own item_value_et, so the edit text is looked up inside the
        // given row rather than by one screen-wide id.
        EditText et = driver.find(rowId).findViewById(R.id.item_value_et);
        et.setText(text);
        // A short pump lets the app react to the new text before the next step reads or taps the
        // screen.
        driver.pump(50);
    }

    @Test
    public void newStudentCompletesTheProfileAndLandsOnTheHome() {
        assertEquals(PersonalInformationActivity.class, smsLoginAsNewStudent().getClass());
        assertEquals(2, driver.server.student(NEW_PHONE).getIntValue("status"));
        View confirm = driver.find("confirm_tv");
        // The selected state of confirm is what the test reads as its being usable; with nothing
        // filled in it starts off.
        assertTrue(!confirm.isSelected());

        typeInRow("name_layout", "Lucy Li");
        typeInRow("english_name_layout", "Lucy");
        driver.click("birthday_layout");
        // Accepting the date dialog as it opens is enough to set a birthday; with both names
        // already typed, this is the step that turns confirm on.
        driver.click("dialog_confirm");
        assertTrue(confirm.isSelected());

        driver.click("confirm_tv");

        assertEquals(TabActivity.class, driver.awaitScreen(TabActivity.class).getClass());
        JSONObject saved = driver.server.student(NEW_PHONE);
        // After saving, the server's status goes from 2 to 1 and the English name is stored under
        // alias, not under a key of its own.
        assertEquals(1, saved.getIntValue("status"));
        assertEquals("Lucy Li", saved.getString("name"));
        assertEquals("Lucy", saved.getString("alias"));
    }

    @Test
    public void portraitPickedFromTheGalleryIsUploaded() {
        driver.allowPictures();
        Activity screen = smsLoginAsNewStudent();
        String before = driver.server.student(NEW_PHONE).getString("portraitUrl");

        driver.click("portrait_civ");
        // clickOnItem(1) picks the dialog's second entry, which is the one that leads pickPicture
        // to the gallery pick this test relies on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.pickPicture(screen);
        driver.pump(500);

        String after = driver.server.student(NEW_PHONE).getString("portraitUrl");
        // The new URL must exist, carry the student portrait path and differ from the earlier one,
        // so a missing or unchanged portrait fails.
        assertTrue(after != null && after.contains("portrait/student-"));
        assertNotEquals(before, after);
        assertTrue(driver.requested("student/portrait/upload"));
    }

    @Test
    public void confirmStaysOffUntilNameEnglishNameAndBirthdayAreSet() {
        smsLoginAsNewStudent();
        typeInRow("name_layout", "Lucy Li");
        // Only the name is set, so this tap must neither leave the screen nor send the info
        // update, as the asserts below require.
        driver.click("confirm_tv");
        driver.pump(200);

        assertEquals(PersonalInformationActivity.class, driver.top().getClass());
        assertEquals(2, driver.server.student(NEW_PHONE).getIntValue("status"));
        assertTrue(!driver.requested("student/info/update"));
    }
}
