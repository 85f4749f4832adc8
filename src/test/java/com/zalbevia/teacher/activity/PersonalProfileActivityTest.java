/*
 * Drives the teacher profile screen through AppDriver against the test server. setUp signs in the
 * teacher with PHONE before each test, so every activity started reads that teacher's account, and
 * tearDown stops the driver. Each test starts PersonalProfileActivity, taps a row to open the
 * editor, enters or picks a value and taps the header's right button. It then checks both the
 * server's stored teacher record and the row text, which rowValue reads the way the user sees it.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.manager.TeacherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The profile: what teacher/info holds, and a field changed through teacher/info/update. */
@RunWith(AppTestRunner.class)
public class PersonalProfileActivityTest {

    private static final String PHONE = "13900000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, PHONE);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Every profile row holds the same item layout, so the row is found by its id first and the
     * shared item_myinfo_data view inside it gives the value. A row without that child makes this
     * throw.
     */
    private static String rowValue(Activity profile, int row) {
        return ((TextView) profile.findViewById(row).findViewById(R.id.item_myinfo_data)).getText().toString();
    }

    @Test
    public void profileShowsTheAccountAndSavesANewName() {
        Activity profile = driver.start(PersonalProfileActivity.class);
        assertEquals("Wang Fang", rowValue(profile, R.id.myinfo_name));
        assertEquals(PHONE, rowValue(profile, R.id.myinfo_mobile));
        assertEquals(TeacherManager.GetInstance().getTeacherInfoResponse().organization.name,
                rowValue(profile, R.id.myinfo_school));

        driver.click("myinfo_name");
        assertEquals(UpdateInfoActivity.class, driver.top().getClass());
        driver.type("update_info_et", "Wang Li");
        driver.click("header_righttextbtn");
        // The save reaches the server asynchronously, so pumping lets the request and its reply
        // land before the editor's finishing and the server record are checked.
        driver.pump(300);

        assertTrue(driver.top().isFinishing());
        assertEquals("Wang Li", driver.server.teacher(PHONE).getString("name"));
        // The profile updates in place, so the activity kept from the start shows the new name
        // without being restarted.
        assertEquals("Wang Li", rowValue(profile, R.id.myinfo_name));
    }

    @Test
    public void anEmptyNameIsNotSent() {
        driver.start(PersonalProfileActivity.class);
        driver.click("myinfo_name");
        driver.type("update_info_et", "   ");
        driver.click("header_righttextbtn");

        // A name of only spaces counts as empty. The editor stays open and shows the toast, no
        // update request is sent, and the server name is unchanged.
        assertFalse(driver.top().isFinishing());
        assertEquals(driver.app.getString(R.string.te_string_id83), ShadowToast.getTextOfLatestToast());
        assertFalse(driver.server.requests().contains("POST teacher/info/update"));
        assertEquals("Wang Fang", driver.server.teacher(PHONE).getString("name"));
    }

    @Test
    public void genderIsChosenByTapping() {
        Activity profile = driver.start(PersonalProfileActivity.class);
        driver.click("myinfo_gender");
        driver.click("update_info_female_tv");
        driver.click("header_righttextbtn");
        driver.pump(300);

        // Choosing the female option stores sex 1 on the server, and the row then shows that
        // option's label string.
        assertEquals(1, driver.server.teacher(PHONE).getIntValue("sex"));
        assertEquals(driver.app.getString(R.string.te_string_id87), rowValue(profile, R.id.myinfo_gender));
    }
}
