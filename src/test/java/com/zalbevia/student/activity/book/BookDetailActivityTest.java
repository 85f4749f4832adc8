/*
 * Checks that a signed-in student gets from a book's detail screen to the right reading screen for
 * a lesson, and that HomeworkManager accepts a lesson whose topic has no question list. setUp logs
 * the student in and requires the tab screen on top. The UI tests then either click through the
 * Books tab, the cover and the mode picker, or jump straight to a book with readFirstLesson. The
 * last two tests skip the UI and hand HomeworkManager's shared instance a parsed Homework, so what
 * they check is that singleton's state.
 */
package com.zalbevia.student.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Homework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** A book's detail, a lesson's reading modes, and reading the lesson. */
@RunWith(AppTestRunner.class)
public class BookDetailActivityTest {

    /**
     * A new driver is made in setUp for each test and stopped in tearDown.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        // readFirstLesson casts the top screen to BaseActivity, so every test relies on this check
        // that login ended on the tab screen.
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aLessonOfABookFromTheBooksTabIsReadPageByPage() {
        driver.clickText("Books");
        // Gives the Books tab 300 ms to load its list, so that the cover view exists before it is
        // clicked.
        driver.pump(300);
        driver.click("icb_book_cover");
        // awaitScreen returns the activity that came up; comparing its class reports the wrong
        // screen by name rather than failing later on a missing view.
        assertEquals(BookDetailActivity.class, driver.awaitScreen(BookDetailActivity.class).getClass());
        String text = driver.visibleText();
        // The visible text is passed as the message, so a failure prints everything that was on
        // screen.
        assertTrue(text, text.contains("Happy English 1") && text.contains("Unit 1 Hello") && text.contains("Unit 2 Colours"));

        driver.click("item_book_cover");
        driver.pump(300);
        // Requires the mode list to have been fetched from the server before the picker is used.
        assertTrue(driver.requested("student/book/lesson/hw/type_and_mode/list"));
        // the picker: the dimmed ground, then "Picture book · listen", "Picture book · read aloud", ...
        driver.clickComposeItem("compose_hw_type_mode_select", 1);
        assertEquals(HorizontalReadActivity.class, driver.awaitScreen(HorizontalReadActivity.class).getClass());
        // 800 ms lets the reading screen load its first page before the text is read.
        driver.waitFor(800);
        text = driver.visibleText();
        // "1/4" is the page counter: the first of the lesson's four pages.
        assertTrue(text, text.contains("Unit 1 Hello") && text.contains("Hello! I'm Tom.") && text.contains("1/4"));
        // The mode picked at index 1 leaves the shared homework with type 1.
        assertEquals(1, HomeworkManager.GetInstance().getHomework().type);
    }

    @Test
    public void autoPlayTurnsThePagesAndOneBackLeavesTheReading() {
        // Book 5001 is expected to read horizontally.
        readFirstLesson(5001, HorizontalReadActivity.class);
        driver.click("header_preview_autoplay_img");
        // Polls every 200 ms for up to 10 s, so the test goes on as soon as auto play turns to
        // page 2 and fails only after the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !driver.visibleText().contains("2/4")) {
            driver.waitFor(200);
        }
        // Checked again after the loop, so a timeout fails with the screen's text as the message.
        assertTrue(driver.visibleText(), driver.visibleText().contains("2/4"));
        // the stopped auto play opens no reading screen again over the book
        assertEquals(BookDetailActivity.class, driver.back().getClass());
    }

    /** Opens the book, its first lesson (or topic) and that one's first reading mode: listening. */
    private String readFirstLesson(int bookId, Class<? extends android.app.Activity> screen) {
        // Each call starts from whatever screen is on top, so in
        // eachKindOfBookOpensItsReadingScreen the second and third books open over the previous
        // reading screen.
        com.zalbevia.student.activity.BaseActivity from = (com.zalbevia.student.activity.BaseActivity) driver.top();
        com.zalbevia.student.manager.BookManager.gotoBookDetail(from, from.getNetworkManager(), bookId, false);
        driver.awaitScreen(BookDetailActivity.class);
        driver.click("item_book_cover");
        driver.pump(300);
        // As in the first test, index 0 is the dimmed ground, so index 1 is the first mode,
        // listening.
        driver.clickComposeItem("compose_hw_type_mode_select", 1);
        assertEquals(screen, driver.awaitScreen(screen).getClass());
        driver.waitFor(800);
        // The screen's text is returned for the caller's own checks.
        return driver.visibleText();
    }

    @Test
    public void eachKindOfBookOpensItsReadingScreen() {
        String text = readFirstLesson(5005, TextReadActivity.class);
        // "1/1" means book 5005's first lesson has a single page.
        assertTrue(text, text.contains("We go to the park. We play on the swings. It is fun.") && text.contains("1/1"));
        text = readFirstLesson(5003, VerticalReadActivity.class);
        assertTrue(text, text.contains("This is a little cat."));
        readFirstLesson(5004, ClickReadPreviewActivity.class);
        // Here the returned text is not used; instead the current topic in the shared
        // HomeworkManager must hold 3 questions.
        assertEquals(3, HomeworkManager.GetInstance().getCurrentTopic().questions.size());
    }

    @Test
    public void aLessonWithATopicOfNoQuestionsFinishesItsDownload() {
        HomeworkManager manager = HomeworkManager.GetInstance();
        // the server leaves out the question list of a topic that has none
        manager.setHomework(JSON.parseObject("{\"type\":1,\"topics\":[{\"id\":1}]}", Homework.class));
        // A one-element array, because the anonymous listener can't assign a local variable; it
        // stays false unless onFinish reports success.
        boolean[] done = new boolean[1];
        manager.downloadHwFiles(((BaseActivity) driver.top()).getNetworkManager(), false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFinish(boolean success, List<BaseException> errors) {
                done[0] = success;
            }
        });
        // Gives the download one second to call back; if onFinish never runs, done[0] stays false
        // and the assert fails.
        driver.pump(1000);
        assertTrue(done[0]);
    }

    @Test
    public void aLessonWithATopicOfNoQuestionsIsCompatible() {
        HomeworkManager manager = HomeworkManager.GetInstance();
        // the server leaves out the question list of a topic that has none
        manager.setHomework(JSON.parseObject("{\"type\":1,\"topics\":[{\"id\":1,\"type\":1}]}", Homework.class));
        // A topic with type 1 and no question list must still count as compatible.
        assertTrue(manager.checkCompatibility());
    }
}
