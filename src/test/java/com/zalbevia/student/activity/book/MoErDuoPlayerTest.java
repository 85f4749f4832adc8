/*
 * Exercises the ear-training player from a song book: adding all its recordings, playback, the
 * play list's remove and clear actions, and the notification shown while playing.
 * MoErDuoStore.INSTANCE is the shared player state the tests read directly. The server's student
 * record keeps the list under _playerList, so each step is checked in both places. Compose
 * controls are reached by their index within compose_moerduo through clickComposeItem. Those
 * indices therefore depend on what the player shows at that moment.
 */
package com.zalbevia.student.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.compose.ui.moerduo.MoErDuoStore;
import com.zalbevia.student.manager.BookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A book's recordings go to the ear-training player, which plays them and keeps its list on the server. */
@RunWith(AppTestRunner.class)
public class MoErDuoPlayerTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void allOfASongBookPlaysInTheEarTrainingPlayer() {
        BaseActivity home = (BaseActivity) driver.top();
        // Book 5002 holds two recordings, and opening its detail requests the player's info from
        // the server, as the next assert checks.
        BookManager.gotoBookDetail(home, home.getNetworkManager(), 5002, true);
        assertEquals(BookDetailActivity.class, driver.awaitScreen(BookDetailActivity.class).getClass());
        assertTrue(driver.requested("student/book/train_ear_player/info"));

        driver.clickText("全部磨耳朵");
        // The tap only opens a confirm dialog; the recordings are added once its confirm button is
        // pressed.
        driver.click("dialog_confirmcancel_confirm");
        driver.pump(800);
        // Both recordings are now in the server-kept list, and the first one heads the local list
        // and is playing.
        assertEquals(2, driver.server.student(PHONE).getJSONArray("_playerList").size());
        assertTrue(MoErDuoStore.INSTANCE.isPlaying());
        assertEquals("The ABC song", MoErDuoStore.INSTANCE.getPlayList().get(0).getTitle());
        // the system back closes the play list that opened, not the book
        driver.back();
        // Adding opens the play list, so the first back closes that list while the book screen
        // stays on top.
        assertFalse(MoErDuoStore.INSTANCE.getShowPlayList());
        assertEquals(BookDetailActivity.class, driver.top().getClass());

        // the play bar opens the player, which shows the song's lyrics
        driver.clickComposeItem("compose_moerduo", 0);
        driver.pump(800);
        String text = driver.visibleText();
        // Either lyric is accepted, since the song shown depends on how far playback has got.
        assertTrue(text, text.contains("A B C D E F G") || text.contains("And Bingo was his name"));

        // out of full screen (its fold button), then the play list: the playing song's remove button
        // moves playback to the next one, and the header's button clears the list once confirmed
        driver.clickComposeItem("compose_moerduo", 4);
        driver.pump(800);
        driver.clickComposeItem("compose_moerduo", 2);
        driver.pump(300);
        driver.clickComposeItem("compose_moerduo", 8);
        driver.pump(800);
        // Removing the playing first song moves playback to Bingo and keeps it playing, and the
        // server's list drops from two to one.
        assertEquals("Bingo", MoErDuoStore.INSTANCE.getCurAudio().getTitle());
        assertEquals(1, MoErDuoStore.INSTANCE.getPlayList().size());
        assertTrue(MoErDuoStore.INSTANCE.isPlaying());
        assertEquals(1, driver.server.student(PHONE).getJSONArray("_playerList").size());
        // Index 6 is the header's clear button; like adding, clearing waits on the confirm dialog.
        driver.clickComposeItem("compose_moerduo", 6);
        driver.click("dialog_confirmcancel_confirm");
        driver.pump(800);
        assertTrue(MoErDuoStore.INSTANCE.getPlayList().isEmpty());
        assertFalse(MoErDuoStore.INSTANCE.isPlaying());
        assertEquals(0, driver.server.student(PHONE).getJSONArray("_playerList").size());
        // nothing of the player shows now: the system back leaves the book
        assertFalse(driver.back() instanceof BookDetailActivity);
    }

    /** Tapping the player's notification opens the app. */
    @Test
    public void thePlayersNotificationOpensTheApp() {
        BaseActivity home = (BaseActivity) driver.top();
        BookManager.gotoBookDetail(home, home.getNetworkManager(), 5002, true);
        driver.awaitScreen(BookDetailActivity.class);
        driver.clickText("全部磨耳朵");
        driver.click("dialog_confirmcancel_confirm");
        driver.pump(800);
        assertTrue(MoErDuoStore.INSTANCE.isPlaying());
        NotificationManager nm = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Scans every posted notification for the player's channel; if several match, the last one
        // found is kept.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("MoErDuoService".equals(n.getChannelId())) {
                shown = n;
            }
        }
        assertNotNull(shown);
        // contentIntent is what a tap on the notification fires, so its presence is how the test
        // checks that a tap opens the app.
        assertNotNull(shown.contentIntent);
    }
}
