/*
 * Tests HWSettingActivity, opened from MixPublishActivity's header button for a picture homework.
 * setUp signs in and waits for the tabs, so driver.top() is the home that MixPublishActivity.Start
 * is called from. The first test builds a full homework with a picture, a title and a class,
 * switches one setting off, returns and publishes. It then reads the homework the server stored to
 * see the setting. The second test only checks a default.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings of a homework about to be published: what is switched goes with the homework. */
@RunWith(AppTestRunner.class)
public class HWSettingActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(com.zalbevia.teacher.activity.TabActivity.class);
        TeacherSession.waitForTabs(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Finds the status CheckBox inside a settings row, given by the row's resource id, on the top
     * screen.
     */
    private CheckBox box(int row) {
        View item = driver.top().findViewById(row);
        return item.findViewById(R.id.item_setting_status);
    }

    @Test
    public void switchedOffSettingIsPublishedWithTheHomework() {
        // Picture access is allowed before the picker is used.
        driver.allowPictures();
        MixPublishActivity.Start(driver.top(), MixPublishActivity.TYPE_PICTURE);
        MixPublishActivity screen = (MixPublishActivity) driver.follow();
        // Waits up to 5 s until the class list request has been made, so the class rows exist
        // before the list is scrolled to them.
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/hw/publish/class/list"), 5000);
        driver.click("item_addpic_add");
        // Item 1 of the add-picture dialog is the choice that pickPicture then answers with a
        // picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.pickPicture(screen);
        driver.type("header_mixpublish_titledit", "Colour the rainbow");
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) driver.find("mixpublish_classrecyclerview");
        // Scrolls to the last class so its row is laid out and clickText can find it by its text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.pump(300);
        // clickText matches the whole visible text of the class row.
        driver.clickText("Grade 1Starters Ate_string_id299 1");

        driver.click("header_righttextbtn");
        assertEquals(HWSettingActivity.class, driver.top().getClass());
        // a picture homework has no audio or translation settings
        assertFalse(driver.top().findViewById(R.id.setting_audio_layout).isShown());
        assertTrue(box(R.id.setting_showOther).isChecked());
        box(R.id.setting_showOther).performClick();
        assertFalse(box(R.id.setting_showOther).isChecked());
        // Finishing the settings screen and going back returns to the publish screen with the
        // changed setting kept.
        driver.top().finish();
        driver.back();

        driver.click("mixpublish_publish");
        TeacherSession.waitFor(driver, () -> !driver.server.homework("Colour the rainbow").isEmpty(), 5000);
        JSONObject hw = driver.server.homework("Colour the rainbow").get(0);
        // With the box switched off, the homework is stored with showOtherConfig 2, while
        // playConfig stays 1 because that setting was not touched.
        assertEquals(2, hw.getIntValue("showOtherConfig"));
        assertEquals(1, hw.getIntValue("playConfig"));
    }

    @Test
    public void afterDeadlineBoxShowsTheSettingThatGoesWithTheHomework() {
        MixPublishActivity.Start(driver.top(), MixPublishActivity.TYPE_PICTURE);
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/hw/publish/class/list"), 5000);
        driver.click("header_righttextbtn");
        assertEquals(HWSettingActivity.class, driver.top().getClass());
        // a new homework does not allow answering after the deadline
        assertFalse(box(R.id.tx_setting_is_after_deadline).isChecked());
    }
}
