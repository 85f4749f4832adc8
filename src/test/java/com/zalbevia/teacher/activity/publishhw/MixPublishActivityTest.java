/*
 * Publishes each kind of homework from MixPublishActivity against the driver's server and reads
 * back what the server stored. open starts the screen for a publish type and waits for the class
 * list request, and chooseClass scrolls that list to its end before clicking a row. addPicture
 * picks a picture through the chooser dialog, and published polls the server for homework with a
 * given title. Tests add content, pick a class and tap publish, then check the stored record's
 * class, type, book, topic ids, cover and parts, and which pupils received it. Refusals are
 * checked by toast text and by no publish request having been sent.
 */
package com.zalbevia.teacher.activity.publishhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Publishing from MixPublishActivity: a picture homework and a book's pages reach the chosen
 * class and its pupils; what is missing is refused before anything is sent.
 */
@RunWith(AppTestRunner.class)
public class MixPublishActivityTest {

    /**
     * The class rows' visible text as clickText matches it, whole.
     */
    private static final String MOVERS_B = "Grade 3Movers Bte_string_id299 1";
    private static final String STARTERS_A = "Grade 1Starters Ate_string_id299 1";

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
     * The class list request must be seen before the screen is used, because chooseClass clicks
     * rows from that list; the pump lets them draw.
     */
    private MixPublishActivity open(int publishType) {
        MixPublishActivity.Start(driver.top(), publishType);
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/hw/publish/class/list"), 5000);
        driver.pump(300);
        return (MixPublishActivity) driver.top();
    }

    /** The user scrolls down to the classes under the homework's content. */
    private void chooseClass(String row) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) driver.find("mixpublish_classrecyclerview");
        // A RecyclerView binds only rows near the screen, so scrolling to the last item brings the
        // class rows into being before their text is clicked.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.pump(300);
        driver.clickText(row);
    }

    private void addPicture(MixPublishActivity screen) {
        driver.click("item_addpic_add");
        // The chooser's item 1 is followed by pickPicture, which hands the screen a picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.pickPicture(screen);
    }

    private List<JSONObject> published(String title) {
        // Polls until the server holds at least one homework with this title, then pumps so the
        // screen can react to the publish answer before the checks.
        TeacherSession.waitFor(driver, () -> !driver.server.homework(title).isEmpty(), 5000);
        driver.pump(500);
        return driver.server.homework(title);
    }

    @Test
    public void pictureHomeworkReachesTheChosenClassAndItsPupil() {
        driver.allowPictures();
        MixPublishActivity screen = open(MixPublishActivity.TYPE_PICTURE);
        addPicture(screen);
        driver.type("header_mixpublish_titledit", "Draw your pet");
        chooseClass(MOVERS_B);

        driver.click("mixpublish_publish");

        List<JSONObject> records = published("Draw your pet");
        // Exactly one record, one for each chosen class.
        assertEquals(1, records.size());
        JSONObject hw = records.get(0);
        // 3002 is Movers B, the row chosen above, so only its pupil 13800000002 gets the homework
        // and the Starters A pupil does not.
        assertEquals(3002, hw.getIntValue("classId"));
        assertEquals(3, hw.getIntValue("type"));
        // The cover points into the server's file store, so the picture was uploaded before
        // publishing.
        assertTrue(hw.toString(), hw.getString("coverUrl").contains("/files/cos/"));
        assertTrue(driver.server.homeworkOf("13800000002").contains("Draw your pet"));
        assertTrue(!driver.server.homeworkOf("13800000001").contains("Draw your pet"));
        // After publishing, the app goes back to the tab home.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof TabActivity, 3000);
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @Test
    public void publishingRefusesAMissingPictureClassOrTitle() {
        driver.allowPictures();
        MixPublishActivity screen = open(MixPublishActivity.TYPE_PICTURE);

        // Refusals come in a fixed order, picture then class then title, and each toast shows only
        // once the ones before it are met.
        driver.click("mixpublish_publish");
        assertEquals(driver.app.getString(R.string.te_string_id537), AppDriver.lastToast());

        addPicture(screen);
        driver.click("mixpublish_publish");
        assertEquals(driver.app.getString(R.string.te_string_id538), AppDriver.lastToast());

        chooseClass(STARTERS_A);
        // A title of a single space is refused like an empty one.
        driver.type("header_mixpublish_titledit", " ");
        driver.click("mixpublish_publish");
        assertEquals(driver.app.getString(R.string.te_string_id560), AppDriver.lastToast());
        driver.pump(500);
        // No request containing publish/v2 was sent, so every refusal was made before anything
        // reached the network.
        assertTrue(driver.server.requests().stream().noneMatch(r -> r.contains("publish/v2")));
    }

    @Test
    public void bookHomeworkPublishesTheChosenPages() {
        open(MixPublishActivity.TYPE_BOOK);
        driver.click("mixpublish_add_book");
        driver.clickText("te_string_id592");
        driver.clickText("Listen and Read 1");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 2 Pets"), 5000);
        // nothing chosen yet
        driver.click("bookdetail_publish_btn");
        // Publishing from the book screen with no page chosen is refused by a toast.
        assertEquals(driver.app.getString(R.string.te_string_id506), AppDriver.lastToast());

        driver.clickText("Unit 2 Pets");
        driver.clickText("My cat");
        driver.click("bookdetail_publish_btn");
        // Waiting on isFinishing confirms the book screen hands back the chosen pages and closes.
        TeacherSession.waitFor(driver, () -> driver.top().isFinishing(), 5000);
        // the chosen pages are shown on the publish screen, under the book's name
        driver.back();
        assertTrue(driver.visibleText(), driver.visibleText().contains("Listen and Read 1")
                && driver.visibleText().contains("My cat"));
        chooseClass(STARTERS_A);
        driver.click("mixpublish_publish");

        // The title is a label, a colon and the unit's name.
        JSONObject hw = published("te_string_id1007:Unit 2 Pets").get(0);
        assertEquals(5102, hw.getIntValue("bookId"));
        // Only the chosen page's topic, 6405, is sent, not the whole unit.
        assertEquals("[6405]", hw.getJSONArray("topicIds").toJSONString());
        // 3001 is Starters A, and its pupil 13800000001 receives the homework.
        assertEquals(3001, hw.getIntValue("classId"));
        assertTrue(driver.server.homeworkOf("13800000001").contains("te_string_id1007:Unit 2 Pets"));
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof TabActivity, 3000);
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    /** A mixed book's lesson of listen-read and click-read pages: choosing all asks which kind, and only its pages go out. */
    @Test
    public void aMixedLessonAsksWhichKindOfPagesToChoose() {
        open(MixPublishActivity.TYPE_BOOK);
        driver.click("mixpublish_add_book");
        driver.clickText("te_string_id595");
        driver.clickText("Textbook Practice 1");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 1 At the zoo"), 5000);
        driver.clickText("Unit 1 At the zoo");
        // Choosing all in a mixed lesson opens a dialog asking which kind of pages to take; one
        // kind is picked and confirmed.
        driver.click("allselect_btn");
        driver.clickText("te_string_id776");
        driver.click("dialog_confirm_btn");
        driver.click("bookdetail_publish_btn");
        TeacherSession.waitFor(driver, () -> driver.top().isFinishing(), 5000);
        driver.back();
        chooseClass(STARTERS_A);
        driver.click("mixpublish_publish");

        JSONObject hw = published("te_string_id1007:Unit 1 At the zoo").get(0);
        assertEquals(5105, hw.getIntValue("bookId"));
        // Only the two topics of the chosen kind, 6408 and 6409, go out.
        assertEquals("[6408,6409]", hw.getJSONArray("topicIds").toJSONString());
    }

    /**
     * A micro-lesson: its text and a picture go up to the file store (a video is recorded on the
     * camera screen); with a default cover and an answer type it reaches the chosen class's pupil.
     */
    @Test
    public void microLessonPublishesItsPartsAndCover() {
        driver.allowPictures();
        // The audio-recording permission is granted before any recording screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MixPublishActivity screen = open(MixPublishActivity.TYPE_MICROLESSON);
        driver.click("mixpublish_add_microlesson");
        AddMicroLessonContentActivity add = (AddMicroLessonContentActivity) driver.top();
        driver.type("microlesson_text_et", "Name the farm animals");
        driver.click("add_picture_ll");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.pickPicture(add);
        // a video recorded here opens the camera screen, waiting to record; back leaves it
        driver.click("add_video_ll");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the video chooser starts RecordActivity, whose duration reads zero because
        // nothing was recorded.
        assertEquals(com.zalbevia.teacher.activity.RecordActivity.class, driver.follow().getClass());
        assertEquals("00:00:00", ((android.widget.TextView) driver.find("recordvideo_recordduration")).getText().toString());
        driver.click("recordvideo_cancel_text");
        // closed() takes the driver back to the screen under the one that just finished.
        driver.closed();
        // Confirming the content finishes the add screen, and its text then shows on the publish
        // screen.
        driver.clickText("te_string_id192");
        TeacherSession.waitFor(driver, () -> add.isFinishing(), 5000);
        driver.closed();
        assertTrue(driver.visibleText(), driver.visibleText().contains("Name the farm animals"));

        driver.click("microlesson_coverimgae_ll");
        // Item 2 of the cover chooser opens a list of default covers; the one tapped here is the
        // cover URL checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        driver.follow();
        driver.click("default_cover_image");
        driver.closed();
        driver.type("header_mixpublish_titledit", "Farm animals");
        chooseClass(MOVERS_B);
        ((androidx.recyclerview.widget.RecyclerView) driver.find("mixpublish_classrecyclerview")).scrollToPosition(0);
        driver.pump(300);
        // no answer type yet
        driver.click("mixpublish_publish");
        // The answer type is checked last; with the audio type chosen, the record stores
        // answerType 1.
        assertEquals(driver.app.getString(R.string.te_string_id578), AppDriver.lastToast());
        driver.click("audiotype_rtv");
        driver.click("mixpublish_publish");

        JSONObject hw = published("Farm animals").get(0);
        assertEquals(1, hw.getIntValue("answerType"));
        assertTrue(hw.toString(), hw.getString("coverUrl").endsWith("img/microlesson-cover-1.png"));
        // The topic's contents keep the order they were added, text first and then the uploaded
        // picture; the cancelled video adds nothing, which leaves two parts.
        JSONArray parts = driver.server.topic(hw.getJSONArray("topicIds").getIntValue(0)).getJSONObject("topicContents").getJSONArray("contents");
        assertEquals(2, parts.size());
        assertEquals("Name the farm animals", parts.getJSONObject(0).getString("text"));
        assertTrue(parts.toString(), parts.getJSONObject(1).getString("imageUrl").contains("/files/cos/"));
        assertTrue(driver.server.homeworkOf("13800000002").contains("Farm animals"));

        // the pupil opens it as the app's homework link does, and finds its question to answer
        driver.loginStudent("13800000002", "student456");
        com.zalbevia.student.activity.hw.HwSteps.openByLink(driver, hw.getIntValue("id"), com.zalbevia.student.activity.hw.HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        // Starting from the cover screen leads to the micro-lesson screen, which shows the
        // teacher's text.
        driver.awaitScreen(com.zalbevia.student.activity.hw.HwMicroLessonV2Activity.class);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Name the farm animals"));
    }

    /**
     * An audio file chosen from the device's files is copied and transcoded by AudioSelectActivity,
     * whose answer puts it among the micro-lesson's parts.
     */
    @Test
    public void anAudioFileChosenJoinsTheMicroLesson() throws Exception {
        driver.allowPictures();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        open(MixPublishActivity.TYPE_MICROLESSON);
        driver.click("mixpublish_add_microlesson");
        AddMicroLessonContentActivity add = (AddMicroLessonContentActivity) driver.top();
        // the device's file manager, which hands out audio files
        android.content.ComponentName files = new android.content.ComponentName("com.example.files", "com.example.files.PickActivity");
        shadowOf(driver.app.getPackageManager()).addActivityIfNotPresent(files);
        android.content.IntentFilter audio = new android.content.IntentFilter(Intent.ACTION_GET_CONTENT);
        audio.addCategory(Intent.CATEGORY_DEFAULT);
        audio.addDataType("audio/*");
        shadowOf(driver.app.getPackageManager()).addIntentFilterForActivity(files, audio);
        driver.click("add_audio_ll");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The started intent is read, not run, and its type shows that it asks for audio.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals("audio/*", pick.intent.getType());

        // the file the user picks, as the device's documents provider hands it out
        byte[] song = com.zalbevia.student.DeviceMedia.wav(2000);
        // The bytes from wav(2000) are served for this content URI.
        Uri picked = Uri.parse("content://com.example.documents/audio/7");
        shadowOf(driver.app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(song));
        // Every column lookup returns index 0 and every long read returns the file's length, so
        // any size query reads song.length.
        shadowOf(driver.app.getContentResolver()).setCursor(picked, new org.robolectric.fakes.BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public long getLong(int column) { return song.length; }
            @Override public void close() { }
        });
        // Returning the picked URI to the add screen starts AudioSelectActivity, which copies and
        // transcodes the file and then finishes.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Activity select = driver.follow();
        assertEquals(com.zalbevia.teacher.activity.utils.AudioSelectActivity.class, select.getClass());
        TeacherSession.waitFor(driver, select::isFinishing, 5000);
        // The select screen's result code and intent are passed back for the request the add
        // screen started, so the add screen receives the transcoded audio.
        ShadowActivity.IntentForResult transcode = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(transcode.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        driver.closed();

        assertEquals(1, ((com.zalbevia.teacher.view.weiKeContent.WeiKeContentView) driver.find("show_microlesson_content_wkcv")).getWeiKeContentDataList().size());
        String path = ((com.zalbevia.teacher.view.weiKeContent.WeiKeContentView) driver.find("show_microlesson_content_wkcv")).getWeiKeContentDataList().get(0).mediaPath;
        // The part's file is exactly as long as the picked WAV.
        assertEquals(song.length, new java.io.File(path).length());
    }

    /**
     * A custom listen-read page: refused until its sentence has its recording; then, published into
     * a chosen album, its page joins the album and the homework reaches the class's pupil.
     */
    @Test
    public void aListenReadPageIsPublishedIntoTheChosenAlbum() throws Exception {
        // false is passed as it stands; the screen opens with a sentence row and no recording.
        com.zalbevia.teacher.activity.publishhw.customListen.PublishCustomListenReadActivity.start(driver.top(), false);
        driver.follow();
        driver.type("topic_title_et", "Rainy days");
        driver.click("header_righttextbtn");
        // A title alone is not enough: saving without a recording is refused.
        assertEquals(driver.app.getString(R.string.te_listen_read_audio_empty), AppDriver.lastToast());

        // the sentence as the recognizer gives it back: its recording and its words
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) driver.find("question_list_rv");
        // The first row's Question is given a local WAV path and its text directly, in place of a
        // recording.
        com.zalbevia.teacher.response.vo.Question sentence =
                ((com.chad.library.adapter.base.BaseQuickAdapter<com.zalbevia.teacher.response.vo.Question, ?>) rows.getAdapter()).getData().get(0);
        java.io.File take = new java.io.File(driver.app.getCacheDir(), "rain.wav");
        java.nio.file.Files.write(take.toPath(), com.zalbevia.student.DeviceMedia.wav(1500));
        sentence.localAudioPath = take.getPath();
        sentence.foreignText = "It is raining.";
        driver.click("header_righttextbtn");
        // Saving moves on to MixPublishActivity, whose class list request is awaited the same way
        // open does.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof MixPublishActivity, 5000);
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/hw/publish/class/list"), 5000);
        driver.pump(300);
        // the albums are listed under the classes
        chooseClass("Animal stories");
        // Choosing an album row shows te_publish_add_lesson; a class row is then chosen as well.
        assertTrue(driver.visibleText().contains(driver.app.getString(R.string.te_publish_add_lesson)));
        chooseClass(STARTERS_A);
        driver.click("mixpublish_publish");

        JSONObject hw = published("Rainy days").get(0);
        // The stored topic keeps the sentence's text and an audio URL in the file store, so the
        // recording was uploaded.
        JSONObject page = driver.server.topic(hw.getJSONArray("topicIds").getIntValue(0));
        assertEquals("It is raining.", page.getJSONArray("questions").getJSONObject(0).getString("foreignText"));
        assertTrue(page.toString(), page.getJSONArray("questions").getJSONObject(0).getString("audioUrl").contains("/files/cos/"));
        assertTrue(driver.server.homeworkOf("13800000001").contains("Rainy days"));
    }
}
