/*
 * Covers the first-login profile screen. pendingProfileAtStart signs in, saves a stub Teacher as
 * the pending profile in preferences, sets the privacy agreement flag and starts MainActivity,
 * which must then open the profile screen instead of the home. One test fills the name, English
 * name and birthday and confirms, expecting the server to hold the values, the home to open and
 * the pending stub to be cleared. The other test fills only the name and expects no update
 * request.
 */
package com.zalbevia.teacher.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.MainActivity;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.response.vo.Teacher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first-login profile: while the profile is pending the app opens it instead of the home (at
 * login, and again at the next start), and completing it lands on the home.
 */
@RunWith(AppTestRunner.class)
public class PersonalInformationActivityTest {

    private static final String PHONE = "13900000002";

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
     * Each profile row is a layout holding an item_value_et field. The id is resolved by name, the
     * text is set directly, and a short pump lets the row react.
     */
    private void typeRow(String rowId, String text) {
        View row = driver.find(rowId);
        ((EditText) row.findViewById(driver.app.getResources()
                .getIdentifier("item_value_et", "id", driver.app.getPackageName()))).setText(text);
        driver.pump(50);
    }

    /** A teacher whose profile screen was left unfinished: the next start reopens it. */
    private void pendingProfileAtStart() {
        TeacherSession.signIn(driver, PHONE);
        Teacher pending = new Teacher();
        pending.mobile = PHONE;
        // Storing this object under PERFECT_TEMP_INFO is what marks the profile as pending for the
        // start below.
        DataUtils.SetPreferenceObject(driver.app, "com_tiantian_teacher", "PERFECT_TEMP_INFO", pending);
        // Sets the privacy agreement flag, so the start's routing alone decides the screen checked
        // below.
        DataUtils.SetPreference(driver.app, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", true);

        driver.start(MainActivity.class);
        assertEquals(PersonalInformationActivity.class, driver.top().getClass());
    }

    @Test
    public void completedProfileIsSavedAndOpensTheHome() {
        pendingProfileAtStart();

        typeRow("name_layout", "Zhang Min");
        typeRow("english_name_layout", "Mindy");
        driver.click("birthday_layout");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.pump(50);
        driver.click("confirm_tv");
        TeacherSession.waitForTabs(driver);

        assertEquals(TabActivity.class, driver.top().getClass());
        assertEquals("Zhang Min", driver.server.teacher(PHONE).getString("name"));
        assertEquals("Mindy", driver.server.teacher(PHONE).getString("alias"));
        assertTrue(driver.server.teacher(PHONE).containsKey("birthday"));
        // Completing the profile removes the pending object, so the next start no longer reopens
        // the profile.
        assertNull(DataUtils.GetPreferenceObject(driver.app, "com_tiantian_teacher", "PERFECT_TEMP_INFO", Teacher.class));
    }

    @Test
    public void incompleteProfileCannotBeConfirmed() {
        pendingProfileAtStart();

        typeRow("name_layout", "Zhang Min");
        driver.click("confirm_tv");
        // Gives any request time to go out, so the missing update request below shows the screen
        // held the confirm back.
        driver.pump(300);

        assertEquals(PersonalInformationActivity.class, driver.top().getClass());
        assertTrue(!driver.server.requests().contains("POST teacher/info/update"));
    }
}
