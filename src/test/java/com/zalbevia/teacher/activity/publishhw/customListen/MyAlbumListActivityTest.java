/*
 * Tests the teacher's custom listen-read albums: album list, album detail, adding an album, and
 * editing or creating pages inside an album. AppDriver runs the app, and the server it holds keeps
 * what the screens save. Each test starts signed in on the Materials list once the seeded album
 * "Animal stories" has loaded. Clicks return the activity they opened, so comparing classes checks
 * where the app went. Server records read through driver.server then show that titles, recordings
 * and recognized text were really stored. Screens fill asynchronously, so every load is followed
 * by a TeacherSession.waitFor poll before anything is asserted.
 */
package com.zalbevia.teacher.activity.publishhw.customListen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwSteps;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.response.vo.Topic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The teacher's custom listen-read albums (Me tab's "Materials", /material/book). */
@RunWith(AppTestRunner.class)
public class MyAlbumListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Me");
        driver.clickText("Materials");
        // Every test first clicks or checks "Animal stories", so setup waits for the list to show
        // it; without the wait the first click could find no such text.
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Animal stories"), 5000);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void albumsListTheirPagesAndANamedAlbumIsAdded() {
        assertEquals(MyAlbumListActivity.class, driver.top().getClass());
        // Opening the album and waiting for its page "The lion" shows that the detail screen loads
        // the album's pages; back returns to the list.
        assertEquals(AlbumDetailActivity.class, driver.clickText("Animal stories").getClass());
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("The lion"), 5000);
        driver.back();

        assertEquals(AddNewAlbumActivity.class, driver.clickText(driver.app.getString(R.string.te_add_album)).getClass());
        // Saving before a name is typed is refused with the te_string_id617 toast, and the add
        // screen stays open.
        driver.click("header_righttextbtn");
        assertEquals(driver.app.getString(R.string.te_string_id617), AppDriver.lastToast());
        driver.type("album_name_et", "Fairy tales");
        driver.click("header_righttextbtn");
        // After a named save the add screen finishes itself. The list, reached again by back, must
        // show the new album beside the old one.
        TeacherSession.waitFor(driver, () -> driver.top().isFinishing(), 5000);
        driver.back();
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Fairy tales"), 5000);
        assertTrue(driver.visibleText().contains("Animal stories"));
    }

    /** A page of an album, opened from the album, is edited: its new title is saved, its recordings kept. */
    @Test
    public void aPageIsEditedFromItsAlbum() {
        driver.clickText("Animal stories");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("The lion"), 5000);
        driver.clickText("The lion");
        // The page opens in HwContentActivity; polling follow() until the top screen is that class
        // moves the driver onto it before its header button is clicked.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof com.zalbevia.teacher.activity.hw.HwContentActivity, 5000);
        assertEquals(EditCustomListenReadActivity.class, driver.click("header_righttextbtn").getClass());
        // A title of a single space is refused with the title-empty toast, so whitespace alone
        // does not count as a title.
        driver.type("topic_title_et", " ");
        driver.click("header_righttextbtn");
        assertEquals(driver.app.getString(R.string.te_listen_read_title_empty), AppDriver.lastToast());

        driver.type("topic_title_et", "The big lion");
        driver.click("header_righttextbtn");
        TeacherSession.waitFor(driver, () -> driver.top().isFinishing(), 5000);
        // The server's copy of page 6490 carries the new title and still has both of its
        // questions, the first with a .wav recording. Passing page.toString() as the message
        // prints the whole record if the check fails.
        com.alibaba.fastjson.JSONObject page = driver.server.topic(6490);
        assertEquals("The big lion", page.getString("foreignTitle"));
        assertEquals(2, page.getJSONArray("questions").size());
        assertTrue(page.toString(), page.getJSONArray("questions").getJSONObject(0).getString("audioUrl").endsWith(".wav"));
    }

    /** A new page of an album, its sentence spoken to the recognizer, is saved into the album. */
    @Test
    public void aNewPageWithASpokenSentenceIsSaved() {
        HwSteps.speak();
        driver.clickText("Animal stories");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("The lion"), 5000);
        assertEquals(EditCustomListenReadActivity.class, driver.click("aad_addTopic_btn").getClass());
        driver.type("topic_title_et", "Sounds around us");

        // the record button held while the teacher speaks (the recognizer stops half a second after it is
        // let go): the take is recognized, then translated
        driver.touchText("te_string_id176", 1500);
        // Waiting 700 ms covers the recognizer's half-second stop after release, so the later
        // polls see the finished take.
        driver.waitFor(700);
        // Here the boolean that waitFor returns is asserted, so a recognition that never ends
        // fails the test instead of letting it go on.
        assertTrue(TeacherSession.waitFor(driver, () -> driver.visibleText().contains("seconds of speech"), 10000));
        assertTrue(driver.requested("teacher/translate"));
        driver.click("header_righttextbtn");
        TeacherSession.waitFor(driver, () -> driver.top().isFinishing(), 10000);
        driver.closed();
        assertTrue(TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Sounds around us"), 5000));
        // The first adapter item of the album's list is taken as the new page, and its id is used
        // to fetch the stored sentence from the server.
        Topic page = ((BaseQuickAdapter<Topic, ?>) ((RecyclerView) driver.find("aad_recyclerView")).getAdapter()).getData().get(0);
        com.alibaba.fastjson.JSONObject sentence = driver.server.topic(page.id).getJSONArray("questions").getJSONObject(0);
        // The recognized text must look like "1.5 seconds of speech": digits, a point, exactly one
        // digit, then the words. "1.50 seconds of speech" would fail.
        assertTrue(sentence.toString(), sentence.getString("foreignText").matches("\\d+\\.\\d seconds of speech"));
        // The recording was uploaded: the stored audio URL points under /files/cos/.
        assertTrue(sentence.toString(), sentence.getString("audioUrl").contains("/files/cos/"));
    }
}
