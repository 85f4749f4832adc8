/*
 * Walks the teacher app's live-broadcast screens through AppDriver, starting from the tab screen
 * and going Workbench, then Live. Each test gets a new driver that is signed in as PHONE, and
 * tearDown stops it. Some tests first change the fake server through driver.server, for example by
 * certifying the teacher or opening a room. The screen reads that state only when it loads, so the
 * change has to come before the screen is entered, or the test must leave the screen and come
 * back. Checks use the current top activity, the visible text, the last toast and the request
 * paths the server has received.
 */
package com.zalbevia.teacher.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.live.history.LiveroomLogDetailActivity;
import com.zalbevia.teacher.live.history.RecordListActivity;
import com.zalbevia.teacher.live.play.LiveActivity;
import com.zalbevia.teacher.live.play.LivePlayerActivity;
import com.zalbevia.teacher.live.push.camera.PushResultActivity;
import com.zalbevia.teacher.live.push.setting.LiveSettingActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The school's broadcasts from the workbench, watching them, the own live room behind the real-name check, its history. */
@RunWith(AppTestRunner.class)
public class LiveActivityTest {

    /**
     * This is the sign-in number, and it also keys the server calls setLiveCertified and
     * openLiveroom, so all of them must use the same value.
     */
    private static final String PHONE = "13900000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        TeacherSession.signIn(driver, PHONE);
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Workbench");
        driver.clickText("Live");
        // awaitScreen blocks until LiveActivity is on top, so later reads of visibleText see the
        // list and not the tab screen.
        assertEquals(LiveActivity.class, driver.awaitScreen(LiveActivity.class).getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void theSchoolsBroadcastsAreWatchedLiveOrAsRecordings() {
        String text = driver.visibleText();
        // the live one first, then the latest recordings
        assertTrue(text, text.indexOf("Spring concert") < text.indexOf("Unit 1 review") && text.contains("Chen Jing")
                && text.contains("12:34"));

        // The first cover belongs to the live broadcast, so it opens LivePlayerActivity and not
        // the video player.
        driver.click("item_live_cover");
        assertEquals(LivePlayerActivity.class, driver.top().getClass());
        // the test device is on mobile data, so playback waits for the user's consent
        driver.click("dialog_live4g_confirm");
        assertTrue(driver.visibleText().contains("Spring concert"));
        // requested only shows that the fake server received this path, not what the app did with
        // the reply.
        assertTrue(driver.requested("teacher/chatroom/login/info"));
        driver.back();

        // the second cover: Wang Fang's own recording plays as a video
        driver.find("item_live2").findViewById(R.id.item_live_cover).performClick();
        assertEquals(VideoPlayActivity.class, driver.follow().getClass());
    }

    @Test
    public void theOwnLiveRoomWaitsForTheRealNameCheckThenShowsItsRecordingsAndHistory() {
        // The label comes from the app's own string resource, so the test keeps matching when that
        // text changes.
        driver.clickText(driver.app.getString(R.string.te_live_my_live));
        // ProtocolActivity and RecordManagerActivity need no import because they are in this
        // test's package.
        assertEquals(ProtocolActivity.class, driver.top().getClass());
        // Next does nothing until the agreement is ticked; then the face check needs the Alipay app
        assertTrue(!driver.find("enrollnotice_next_btn").isClickable());
        driver.click("protocol_checkContainer");
        assertTrue(driver.find("enrollnotice_next_btn").isClickable());
        driver.click("enrollnotice_next_btn");
        assertTrue(driver.requested("teacher/cert/init"));
        assertEquals(driver.app.getString(R.string.te_string_id1168), AppDriver.lastToast());
        driver.back();

        // Certification is granted only after the first attempt has been seen to fail, and the
        // screen is entered again so the app asks the server afresh.
        driver.server.setLiveCertified(PHONE);
        driver.clickText(driver.app.getString(R.string.te_live_my_live));
        assertEquals(RecordManagerActivity.class, driver.top().getClass());
        String text = driver.visibleText();
        // Spring concert is another teacher's broadcast, so the teacher's own room must not list
        // it.
        assertTrue(text, text.contains("Wang Fang") && text.contains("Unit 1 review") && text.contains("Phonics live lesson")
                && text.contains("Starters A") && !text.contains("Spring concert"));
        // going live needs the streaming licence, which is not handed out
        driver.click("recordmanager_startlive");
        assertEquals(driver.app.getString(R.string.te_string_id208), AppDriver.lastToast());

        driver.click("recordmanager_record");
        assertEquals(RecordListActivity.class, driver.top().getClass());
        driver.clickText("Unit 1 review");
        assertEquals(LiveroomLogDetailActivity.class, driver.top().getClass());
        text = driver.visibleText();
        // The count is matched with full-width parentheses, exactly as the screen renders it.
        assertTrue(text, text.contains("Starters A") && text.contains("（0/1）"));
        driver.clickText("Starters A");
        assertTrue(driver.visibleText().contains("Li Lei"));
    }

    @Test
    public void aBroadcastLeftOpenIsClosedFromTheListWithItsSummary() {
        // The room is opened after setUp has already loaded the list, so the test goes back and
        // enters Live again to make the list fetch it.
        driver.server.openLiveroom(PHONE, "Phonics live");
        driver.back();
        driver.clickText("Live");
        // the list offers the open broadcast again; closing it shows its summary over the own live room
        driver.click("dialog_cancel");
        assertTrue(driver.requested("teacher/liveroom/close"));
        assertEquals(PushResultActivity.class, driver.top().getClass());
        assertTrue(driver.visibleText().contains("Wang Fang"));
        driver.click("push_result_confirmBtn");
        // back returns the activity that is uncovered, which shows the summary was opened over the
        // teacher's own room.
        assertEquals(RecordManagerActivity.class, driver.back().getClass());
    }

    @Test
    public void aRecordingsDetailsAreEdited() {
        // Without certification this button leads to ProtocolActivity instead of the record
        // manager.
        driver.server.setLiveCertified(PHONE);
        driver.clickText(driver.app.getString(R.string.te_live_my_live));
        // the latest recording first: Unit 1 review
        driver.click("item_recordmanager_edit");
        assertEquals(LiveSettingActivity.class, driver.top().getClass());
        assertEquals("Unit 1 review", ((android.widget.EditText) driver.find("livesetting_title_edit")).getText().toString());
        // its own tag tapped again stays chosen
        driver.clickText("Review");
        // no title, no saving
        driver.type("livesetting_title_edit", "");
        assertTrue(!driver.find("livesetting_confirmBtn").isClickable());
        driver.type("livesetting_title_edit", "Unit 1 revision");
        driver.click("livesetting_confirmBtn");
        assertTrue(driver.requested("teacher/liveroom/record/update"));
        assertEquals(RecordManagerActivity.class, driver.backToShown().getClass());
        // The pause gives the reloaded list time to show the saved title before the text is read.
        driver.pump(500);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Unit 1 revision") && !text.contains("Unit 1 review"));
    }
}
