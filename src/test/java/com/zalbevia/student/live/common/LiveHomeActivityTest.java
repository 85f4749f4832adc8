/*
 * Checks the live broadcast section: the list on LiveHomeActivity, watching a live broadcast with
 * its chat, the history afterwards, and the invitation code of a locked broadcast. setUp opens the
 * live home from the home screen, so both tests start on the list. Which broadcast is live, ended
 * or locked comes from the served data, and the list puts the live one first.
 */
package com.zalbevia.student.live.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.live.play.LivePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The live home from the class tab, watching a live broadcast with its chat, the history. */
@RunWith(AppTestRunner.class)
public class LiveHomeActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
        driver.clickText("Live");
        assertEquals(LiveHomeActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aLiveBroadcastIsWatchedWithItsChatAndThenShowsInTheHistory() {
        String text = driver.visibleText();
        // the class with its two recordings, then the broadcasts for everyone, the live one first
        assertTrue(text, text.contains("Starters A") && text.contains("st_string_id952 2") && text.contains("12:34")
                && text.indexOf("Spring concert") < text.indexOf("Open class for parents") && text.contains("Chen Jing"));

        // the first cover of the list is the broadcast that is live now
        driver.click("item_live_cover");
        // find returns the first cover in the list, which is the live broadcast given the order
        // checked above.
        assertEquals(LivePlayerActivity.class, driver.top().getClass());
        // the test device is on mobile data, so playback waits for the user's consent
        driver.click("dialog_live4g_confirm");
        assertTrue(driver.visibleText().contains("Spring concert"));
        // Opening the player must request the chat room login info.
        assertTrue(driver.requested("student/chatroom/login/info"));

        driver.click("player_messageSend_btn");
        driver.type("et_input_message", "Lovely song");
        // The sent message must show up in the chat on the player screen, so it is read back from
        // the visible text.
        driver.click("confirm_btn");
        text = driver.visibleText();
        assertTrue(text, text.contains("Lovely song"));

        // The player is finished and the history started directly, without going back through the
        // list.
        driver.top().finish();
        driver.start(LiveHistoryActivity.class);
        text = driver.visibleText();
        // The history holds the broadcast just watched and leaves out Unit 1 review, which this
        // test never opened.
        assertTrue(text, text.contains("Spring concert") && !text.contains("Unit 1 review"));
    }

    @Test
    public void aLockedBroadcastOpensOnlyWithItsInvitationCode() {
        // the second broadcast for everyone: ended, and locked
        assertTrue(driver.visibleText().contains("Open class for parents"));
        // The cover id repeats in every row, so the second item's cover is found through its own
        // container, item_live2.
        driver.find("item_live2").findViewById(R.id.item_live_cover).performClick();
        // follow lets the click settle, with the invitation dialog open over the list.
        driver.follow();
        driver.type("dialog_invite_edittext", "WRONG1");
        driver.click("dialog_invite_confirmBtn");
        // A wrong code keeps the dialog open and shows its error text, and the list stays on top.
        assertEquals(View.VISIBLE, driver.find("dialog_invite_errText").getVisibility());
        assertEquals(LiveHomeActivity.class, driver.top().getClass());

        driver.type("dialog_invite_edittext", "open42");
        driver.click("dialog_invite_confirmBtn");
        // With the right code the player opens at once, and the recording controls are checked
        // without any consent dialog being confirmed.
        assertEquals(LivePlayerActivity.class, driver.top().getClass());
        // an ended broadcast plays its recording with the recording's controls
        assertEquals(View.VISIBLE, driver.find("player_record_toolLayout").getVisibility());
    }
}
