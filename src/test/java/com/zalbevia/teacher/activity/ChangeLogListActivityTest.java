/*
 * Tests that the changelog entry on About appears only under a custom configuration id. A second
 * test checks that opening the newest version from the changelog list loads its web page, stores
 * that version as read and drops its badge. The custom id is process-wide state in ConfigHelper,
 * so tearDown restores the default before stopping the driver; otherwise a later test would still
 * see the entry.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevia.common.splash.ConfigHelper;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.manager.TeacherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The changelog: versions from changelog/list, the newest opened from changelog/detail. */
@RunWith(AppTestRunner.class)
public class ChangeLogListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
    }

    @After
    public void tearDown() {
        ConfigHelper.getInstance().setCustomConfigId(ConfigHelper.CUSTOM_CONFIG_ID_DEFAULT_VALUE);
        driver.stop();
    }

    @Test
    public void theAppsOwnConfigurationLeavesTheChangelogOut() {
        driver.start(AboutActivity.class);
        // Window focus is delivered by hand before the row's visibility is read; with the default
        // configuration the changelog row stays gone.
        driver.top().onWindowFocusChanged(true);
        assertEquals(View.GONE, driver.find("about_changelog").getVisibility());
    }

    /**
     * The changelog view may be the ListView itself or a wrapper holding one under
     * android.R.id.list; either way the ListView is returned.
     */
    private ListView list() {
        View v = driver.find("changeLog_pl");
        return v instanceof ListView ? (ListView) v : v.findViewById(android.R.id.list);
    }

    @Test
    public void openingTheNewestVersionShowsItsPageAndClearsTheBadge() {
        // The newest version comes from the teacher info loaded at sign-in, so the test needs no
        // fixed version string.
        String newest = TeacherManager.GetInstance().getTeacherInfoResponse().lastChangelogVersion;
        assertNotNull(newest);
        // an organisation's own app (started from its shortcut) lists the changelog in About
        ConfigHelper.getInstance().setCustomConfigId("custom_config_id_7");
        // the home marks an unread newest version on the About entry
        BadgeManager.GetInstance().setExtraBadgeData((byte) 102, null, false);
        driver.start(AboutActivity.class);
        driver.top().onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, driver.find("about_changelog").findViewById(R.id.item_about_rightIcon).getVisibility());

        driver.click("about_changelog");
        assertEquals(ChangeLogListActivity.class, driver.top().getClass());
        driver.top().onWindowFocusChanged(true);
        driver.pump(500);
        // Measuring and laying out the decor view at exactly 1080 by 1920 gives the rows real
        // sizes, so visibleText can find the drawn version text.
        driver.top().getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        driver.top().getWindow().getDecorView().layout(0, 0, 1080, 1920);
        assertTrue(driver.visibleText(), driver.visibleText().contains(newest));

        ListView list = list();
        // Position getHeaderViewsCount() is the first data row, which skips any header views the
        // list carries.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(newest, ((TextView) first.findViewById(R.id.changeLog_text)).getText().toString());
        first.performClick();
        // follow moves the driver onto the activity that the row click started.
        driver.follow();

        assertEquals(LexueWebViewActivity.class, driver.top().getClass());
        assertTrue(shadowOf((WebView) driver.find("webview")).getLastLoadedUrl().startsWith(driver.server.rootUrl() + "web/changelog/"));
        // Reading the version sets a per-version flag, HAS_READ_CHANGELOG followed by the version,
        // in the perpetual preferences, and it clears the badge that was set before About opened.
        assertTrue(DataUtils.GetPreference(driver.app, "com_tiantian_student_perpetual", "HAS_READ_CHANGELOG" + newest, false));
        assertNull(BadgeManager.GetInstance().getBadgeData((byte) 102));
    }
}
