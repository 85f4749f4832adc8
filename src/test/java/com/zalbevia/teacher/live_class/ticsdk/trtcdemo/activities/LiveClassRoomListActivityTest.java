/*
 * Tests the teacher's interactive-class list, which is reached from the tab screen through
 * Workbench and then Interactive class. setUp waits for the list and then pumps, so every test
 * starts from a loaded list. One test plays an ended class's recording and opens its statistics
 * from the row's popup menu. The other fills in the create form: it calls the activity's picker
 * callbacks directly and returns from the cover and student screens to the same form instance.
 * Popups and dialogs are reached through Robolectric shadows.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.live.push.setting.DefaultLiveCoverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;


/** The teacher's interactive classes from the workbench: recordings, statistics, a new class for chosen students. */
@RunWith(AppTestRunner.class)
public class LiveClassRoomListActivityTest {

    private static final String PHONE = "13900000001";
    /**
     * One day in milliseconds is 24 × 3,600,000 = 86,400,000; the L suffix makes the
     * multiplication use long arithmetic.
     */
    private static final long DAY = 24 * 3600_000L;

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        TeacherSession.signIn(driver, PHONE);
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Workbench");
        driver.clickText("Interactive class");
        assertEquals(LiveClassRoomListActivity.class, driver.awaitScreen(LiveClassRoomListActivity.class).getClass());
        // awaitScreen returns once the activity is on top, and the extra pump lets the list load
        // before anything reads it.
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void anEndedClassPlaysItsRecordingAndShowsItsStatistics() {
        String text = driver.visibleText();
        // in class first, then the ended one with its recording
        assertTrue(text, text.indexOf("Speaking class") < text.indexOf("Phonics class") && text.contains("Wang Fang")
                && text.contains(driver.app.getString(R.string.te_string_id38)));

        driver.clickText("Phonics class");
        assertEquals(VideoPlayActivity.class, driver.top().getClass());
        assertTrue(driver.requested("interact_class_service/teacher/classroom/record/video/play/info"));
        driver.back();

        // the ended class's menu: its statistics
        RecyclerView list = (RecyclerView) driver.find("live_course_list_rv");
        // Only the rows that are currently laid out are children of the RecyclerView, so the loop
        // matches on the title text instead of on a position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Phonics class".contentEquals(((TextView) row.findViewById(R.id.live_course_title_tv)).getText())) {
                row.findViewById(R.id.more_container_ll).performClick();
            }
        }
        // The menu is not found by view id; Robolectric's shadow of the application hands back the
        // popup window shown last.
        PopupWindow menu = shadowOf((Application) driver.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        TextView statistics = menu.getContentView().findViewById(R.id.popup_first);
        assertEquals(driver.app.getString(R.string.te_string_id1297), statistics.getText().toString());
        statistics.performClick();
        // Clicking starts the statistics screen, and follow moves the driver onto it before top is
        // checked.
        driver.follow();
        assertEquals(ClassStatisticsActivity.class, driver.top().getClass());
        text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei") && text.contains("00:45"));
    }

    @Test
    public void aNewClassIsMadeForTheChosenStudents() {
        driver.clickText(driver.app.getString(R.string.te_string_id1293));
        // The instance is kept so that later checks can assert that the same form, not a new one,
        // is on top again.
        LiveClassCreateActivity create = (LiveClassCreateActivity) driver.top();
        // a default cover
        driver.click("live_cover_image_iv");
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = pick.getListView();
        // Position 2 is the third entry of the chooser, and it leads to DefaultLiveCoverActivity,
        // as the next line asserts.
        items.performItemClick(items.getChildAt(2), 2, 2);
        assertEquals(DefaultLiveCoverActivity.class, driver.follow().getClass());
        driver.click("default_cover_image");
        // the cover screen closes itself
        driver.back();
        assertEquals(create, driver.top());

        driver.type("live_title_et", "Story class");
        // The date callback is called directly with a time one day from now, so the picker dialog
        // is never shown.
        create.onDateSet(null, System.currentTimeMillis() + DAY);
        // The options callback is also called directly, with the positions 1, 30 and 0.
        create.onOptionsSelect(1, 30, 0, null);
        // no students yet: Create stays off
        assertFalse(driver.find("confirm_create_tv").isSelected());

        driver.click("choose_student_tip_tv");
        assertEquals(SelectStudentActivity.class, driver.top().getClass());
        ((ExpandableListView) driver.find("selectstudent_listview")).expandGroup(0);
        driver.pump(500);
        driver.clickText("Li Lei");
        driver.click("student_selected_btn");
        // the chosen students come back to the form, which the closed list screen shows again
        driver.back();
        assertEquals(create, driver.top());
        assertTrue(driver.visibleText().contains("Li Lei"));
        // isSelected is what marks the Create button as active once at least one student is
        // chosen.
        assertTrue(driver.find("confirm_create_tv").isSelected());

        driver.click("confirm_create_tv");
        // After creating, back returns to the list, which by then includes the new class.
        driver.back();
        assertEquals(LiveClassRoomListActivity.class, driver.top().getClass());
        String text = driver.visibleText();
        assertTrue(text, text.contains("Story class"));
    }
}
