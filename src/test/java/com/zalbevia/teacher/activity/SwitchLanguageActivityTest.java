/*
 * Tests the language picker reached from SettingActivity. Tapping a row only highlights it. The
 * header's right button saves the choice as JSON under APP_LANGUAGE in the PERPETUAL preferences
 * and starts TabActivity. row lays out the list before looking up a row, and the test fetches the
 * row again after the tap before reading its colour.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.response.vo.Language;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The language choice: a tapped row is only highlighted; saving stores it and restarts the home. */
@RunWith(AppTestRunner.class)
public class SwitchLanguageActivityTest {

    private static final String PERPETUAL = "com_tiantian_student_perpetual";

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
     * A RecyclerView creates its row views during layout, so the list is measured and laid out at
     * a fixed 1080 by 1920 before findViewByPosition. Without a layout, the position lookup can
     * find no view.
     */
    private View row(int position) {
        RecyclerView list = (RecyclerView) driver.find("language_list_rv");
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void savingTheSecondLanguageStoresItAndRestartsTheHome() {
        driver.start(SettingActivity.class);
        driver.click("language_setting_rl");
        assertEquals(SwitchLanguageActivity.class, driver.top().getClass());

        row(1).performClick();
        driver.pump(50);
        // The tap alone stores nothing; the preference stays null until the choice is saved.
        assertNull(DataUtils.GetPreference(driver.app, PERPETUAL, "APP_LANGUAGE"));
        TextView second = row(1).findViewById(R.id.item_language_name_tv);
        // The tapped row's name turns te_blue_c, which is how the highlight shows.
        assertEquals(driver.app.getColor(R.color.te_blue_c), second.getCurrentTextColor());

        driver.find("header_righttextbtn").performClick();

        // The saved value is a Language as JSON, and the row at position 1 carries type 2.
        Language saved = DataUtils.JsonStr2Obj(DataUtils.GetPreference(driver.app, PERPETUAL, "APP_LANGUAGE"), Language.class);
        assertEquals(2, saved.type);
        // the home comes back in a new task (not opened here: the home is another job's)
        Intent next = shadowOf((Application) driver.app).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
    }
}
