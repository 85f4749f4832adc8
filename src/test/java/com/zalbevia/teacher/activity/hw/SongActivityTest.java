/*
 * Checks the song preview screen reached in two ways: by a lesson's question-preview link, and by
 * HwPreviewForRnActivity started with a homework set on the HomeworkManager singleton. Both tests
 * wait until follow() returns a SongActivity, then read its title, total time, lyric views and
 * play button. The second test sets the homework before starting the preview screen, so it is
 * already in place when that screen opens.
 */
package com.zalbevia.teacher.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The preview of a song: it starts at once, with its length and its timed lyrics. */
@RunWith(AppTestRunner.class)
public class SongActivityTest {

    /**
     * Made in setUp and stopped in tearDown, so each test starts from a freshly signed-in home.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aSongStartsWithItsLyrics() {
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia-teacher://openpage/question/preview?bookId=5104&lessonId=6305");
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof SongActivity, 5000);
        assertEquals(SongActivity.class, driver.top().getClass());
        assertEquals("Head and shoulders", ((TextView) driver.find("song_title_text")).getText().toString());
        // two timed lines: the lyrics view, not the single-line text
        assertTrue(driver.find("song_lrcview").isShown());
        assertFalse(driver.find("song_lrc_text").isShown());
        // Both tests expect 00:20 as minutes and seconds, though the homework JSON in the second
        // test carries no length of its own.
        assertEquals("00:20", ((TextView) driver.find("song_totaltime_text")).getText().toString());
        // A selected play button shows playback already running with no tap from the test.
        assertTrue(driver.find("song_play_btn").isSelected());
        driver.click("song_back_btn");
        // isFinishing shows the back button asked the screen to finish, without waiting for it to
        // be destroyed.
        assertTrue(driver.top().isFinishing());
    }

    /** A React Native page's preview: the homework's files are fetched, then it is shown to be seen only. */
    @Test
    public void aPagesHomeworkIsFetchedThenPreviewed() {
        // Media URLs are built on the driver server's root, so the song's audio is downloaded from
        // that server.
        String files = driver.server.rootUrl() + "files/";
        // One topic with one question whose timeline runs from 0 to 2000; with a single line the
        // screen shows song_lrc_text, the reverse of the first test's two timed lines.
        com.zalbevia.teacher.manager.HomeworkManager.GetInstance().setHomework(com.zalbevia.student.utils.DataUtils.JsonStr2Obj(
                "{\"type\":7,\"info\":\"Songs\",\"topics\":[{\"id\":6407,\"type\":5,\"foreignTitle\":\"Head and shoulders\","
                        + "\"mediaUrl\":\"" + files + "audio/topic-6407.wav\",\"questions\":[{\"id\":64071,\"foreignText\":\"Head and shoulders\","
                        + "\"audioUrl\":\"" + files + "audio/question-64071.wav\",\"timeline\":{\"start\":0,\"stop\":2000}}]}]}",
                com.zalbevia.teacher.response.vo.Homework.class));
        // The arguments false and null are passed as they stand; the started screen then moves on
        // to SongActivity and finishes, as the next two lines check.
        HwPreviewForRnActivity.Companion.start(driver.top(), false, null);
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof SongActivity, 5000);
        // reached lists the screens the driver has seen, so the finishing preview screen can still
        // be found once SongActivity is on top.
        assertTrue(driver.reached.stream().anyMatch(a -> a instanceof HwPreviewForRnActivity && a.isFinishing()));
        // the downloaded song's length; one line is shown as text; seen only, not taken for publishing
        assertEquals("00:20", ((TextView) driver.find("song_totaltime_text")).getText().toString());
        assertEquals("Head and shoulders", ((TextView) driver.find("song_lrc_text")).getText().toString());
        assertFalse(driver.find("header_righttextbtn").isShown());
    }
}
