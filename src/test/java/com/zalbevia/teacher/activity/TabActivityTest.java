/*
 * Tests the teacher home, TabActivity. Each test signs in through TeacherSession, sometimes after
 * setting server state first, then starts the home and waits for its tabs or for an expected
 * dialog or activity. At start the home requests the teacher info, organisations, homework, tab
 * configuration, badges, both error code maps and the update check, and builds its tab bar and
 * fragments from the configured tabs. Other tests cover a live room left open, an expired token
 * that returns to role choice, and an update: it marks the About entry, or in an organisation's
 * app is downloaded by DownloadManager and opened by DownloadCompleteReceiver.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.common.splash.ConfigHelper;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.fragment.MyClassFragment;
import com.zalbevia.teacher.fragment.tab.TabExerciseFragment;
import com.zalbevia.teacher.fragment.tab.TabMeFragment;
import com.zalbevia.teacher.fragment.tab.TabStudyStatFragment;
import com.zalbevia.teacher.fragment.tab.TabWorkBenchFragment;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.receiver.DownloadCompleteReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The teacher home: what it loads at start, its server-configured tabs, update and expired login. */
@RunWith(AppTestRunner.class)
public class TabActivityTest {

    private static final String PHONE = "13900000001";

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
     * Looks up the item_tab_title id by name in the app's package and reads it from each child of
     * the tab bar, so the titles come back in bar order.
     */
    private List<String> tabTitles() {
        ViewGroup bar = (ViewGroup) driver.find("tab_container_ll");
        List<String> titles = new ArrayList<>();
        int titleId = driver.app.getResources().getIdentifier("item_tab_title", "id", driver.app.getPackageName());
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    @Test
    public void homeLoadsItsStartDataAndShowsTheServerTabs() {
        TeacherSession.signIn(driver, PHONE);

        TabActivity home = (TabActivity) driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);

        assertEquals(TabActivity.class, driver.top().getClass());
        // The titles and the fragment classes below must line up in the same order, one fragment
        // per configured tab.
        assertEquals(Arrays.asList("Homework", "Groups", "Workbench", "Statistics", "Me"), tabTitles());
        List<Class<?>> fragments = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            fragments.add(f.getClass());
        }
        assertEquals(Arrays.asList(TabExerciseFragment.class, MyClassFragment.class, TabWorkBenchFragment.class,
                TabStudyStatFragment.class, TabMeFragment.class), fragments);
        // At start the first tab's fragment is visible and the last is added but hidden.
        assertTrue(home.getSupportFragmentManager().getFragments().get(0).isVisible());
        assertTrue(home.getSupportFragmentManager().getFragments().get(4).isHidden());

        List<String> requests = driver.server.requests();
        for (String path : new String[]{"teacher/info", "teacher/org/list", "teacher/hw/home",
                "teacher/app_module_config/detail/v2", "teacher/badge/list", "teacher/ifly/error_code_map",
                "teacher/chivox/error_code_map", "student/android/update/check"}) {
            // Each start-up call is found as "GET path" in the server's request log; a failure
            // message includes the whole log.
            assertTrue(path + " in " + requests, requests.contains("GET " + path));
        }
        assertEquals("Wang Fang", TeacherManager.GetInstance(driver.app).getTeacherInfoResponse().teacher.name);
        // Both error code maps are kept in the teacher preferences once they have been fetched.
        assertNotNull(DataUtils.GetPreference(driver.app, "com_tiantian_teacher", "IFLY_ERROR_CODE_MAP"));
        assertNotNull(DataUtils.GetPreference(driver.app, "com_tiantian_teacher", "CHIVOX_ERROR_CODE_MAP"));

        // Each tab opens on a tap, the others hide; each shows what the server gave it.
        // (statistics: the head teacher sees the organisation's teachers)
        String[][] shows = {{"Starters A"}, {"Grade 1 - Starters A"}, {"Announcements"},
                {"Sunshine English School", "Wang Fang"}, {"Settings", "About"}};
        // The last tap returns to tab 0, so every tab, the first included, is opened from another
        // tab; shows[i] lists the strings tab i must display.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            ((ViewGroup) driver.find("tab_container_ll")).getChildAt(i).performClick();
            driver.pump(600);
            // After each tap exactly the tapped tab's fragment is visible. For example, after
            // tapping 2, only fragment 2 is visible and fragments 0, 1, 3 and 4 are not.
            for (int k = 0; k < 5; k++) {
                assertEquals("tab " + k + " after tapping " + i, k == i,
                        home.getSupportFragmentManager().getFragments().get(k).isVisible());
            }
            String text = driver.visibleText();
            for (String shown : shows[i]) {
                assertTrue("tab " + i + ": " + text, text.contains(shown));
            }
        }
    }

    @Test
    public void brokenOffBroadcastIsOfferedButTheLiveLicenceStaysRefused() {
        TeacherSession.signIn(driver, PHONE);
        // A live room left open on the server makes the home offer to resume it in a dialog at
        // start.
        driver.server.openLiveroom(PHONE, "Phonics live");

        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);

        // Rejoining needs the streaming SDK licence, which the server does not hand out.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming asks the server for the SDK licence. The refusal shows te_string_id208 as a
        // toast, the home stays on top and no activity is started.
        driver.click("dialog_confirm");
        driver.pump(500);
        assertTrue(driver.server.requests().contains("GET teacher/liveroom/qcloud_sdk/license"));
        assertEquals(driver.app.getString(com.zalbevia.student.R.string.te_string_id208), ShadowToast.getTextOfLatestToast());
        assertEquals(TabActivity.class, driver.top().getClass());
        assertNull(shadowOf((Application) driver.app).peekNextStartedActivity());
    }

    @Test
    public void brokenOffBroadcastCanBeClosed() {
        TeacherSession.signIn(driver, PHONE);
        driver.server.openLiveroom(PHONE, "Phonics live");

        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.find("dialog_cancel").performClick();
        // Cancelling closes the room. The test waits until some activity has been started; peek
        // leaves the intents queued for the loop below.
        TeacherSession.waitFor(driver, () -> shadowOf((Application) driver.app).peekNextStartedActivity() != null, 3000);

        // The room is closed on the server and its result page opens.
        assertTrue(driver.server.requests().contains("POST teacher/liveroom/close")
                || driver.server.requests().contains("GET teacher/liveroom/close"));
        List<String> started = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent, and the loop stops at null, so
        // every started activity is collected whatever the order.
        for (Intent next; (next = shadowOf((Application) driver.app).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(com.zalbevia.teacher.live.RecordManagerActivity.class.getName()));
        assertTrue(started.toString(), started.contains(com.zalbevia.teacher.live.push.camera.PushResultActivity.class.getName()));
    }

    @Test
    public void expiredLoginQuitsToTheRoleChoice() {
        TeacherSession.signIn(driver, PHONE);
        // With every token expired, the home's requests are refused. The home then drops the
        // stored token and opens SelectRoleActivity, which follow moves the driver onto.
        driver.server.expireTokens();

        driver.start(TabActivity.class);
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof SelectRoleActivity, 5000);

        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        assertNull(TeacherManager.GetInstance(driver.app).getToken());
    }

    @Test
    public void updateAvailableMarksTheAboutEntry() {
        // The advertised version code is far above the app's, so the update check reports a newer
        // version.
        driver.server.setLatestVersion(999999, "Version 9", "Faster homework review");
        TeacherSession.signIn(driver, PHONE);

        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        // The check completes asynchronously, so the flag is polled instead of being read right
        // away.
        TeacherSession.waitFor(driver, () -> StudentApp.hasNewVersion, 3000);

        assertTrue(StudentApp.hasNewVersion);
        // 101: the update mark under the About entry (position 18) of the Me tab.
        assertNotNull(BadgeManager.GetInstance().getBadgeData((byte) 101));
        // The app of the default configuration offers no download at start.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void orgAppOffersTheUpdateDownloadsAndInstallsIt() throws Exception {
        // An organisation's own app (opened from its shortcut through NextSplashActivity) checks for
        // updates when its home opens.
        ConfigHelper.getInstance().setCustomConfigId("custom_config_id_7");
        try {
            driver.server.setLatestVersion(999999, "Version 9", "Faster homework review");
            TeacherSession.signIn(driver, PHONE);

            driver.start(TabActivity.class);
            TeacherSession.waitFor(driver, () -> ShadowDialog.getLatestDialog() != null, 5000);

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String text = driver.visibleText();
            assertTrue(text, text.contains("Version 9") && text.contains("Faster homework review"));

            // The shadow counts the enqueued requests. The id GlobalSettingManager keeps must name
            // that single request, and the version code is saved as a string.
            driver.click("update_now_iv");

            // The download goes to the system's DownloadManager; its id and version are kept.
            DownloadManager dm = (DownloadManager) driver.app.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager sdm = shadowOf(dm);
            assertEquals(1, sdm.getRequestCount());
            assertTrue(sdm.getRequest(GlobalSettingManager.GetUpdatedId(driver.app)) != null);
            assertEquals("999999", DataUtils.GetPreference(driver.app, "com_tiantian_teacher", "UPDATE_DOWNLOAD_VERSION"));

            // When the system reports the download complete, the installer opens on the file.
            File apk = new File(driver.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "zalbevia_teacher_999999.apk");
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), new byte[]{'P', 'K'});
            // The broadcast is aimed explicitly at DownloadCompleteReceiver and carries the kept
            // id; the pump delivers it before the install intent is read.
            driver.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setClass(driver.app, DownloadCompleteReceiver.class)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, GlobalSettingManager.GetUpdatedId(driver.app)));
            driver.pump(100);
            Intent install = shadowOf((Application) driver.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The installer opens with ACTION_VIEW on the Android package archive type.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            ConfigHelper.getInstance().setCustomConfigId(ConfigHelper.CUSTOM_CONFIG_ID_DEFAULT_VALUE);
        }
    }
}
