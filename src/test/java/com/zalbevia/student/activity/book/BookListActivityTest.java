/*
 * Checks the books tab, a section's list with its menu filter, and the class-book lists reached
 * through app links, all against the test server's catalogue. setUp turns on
 * answersAfterFirstFrame before logging in, so the class-book fragments have registered before
 * answers arrive. Compose-hosted screens lay out their fragment views only when drawn. awaitText
 * therefore keeps drawing the screen into an off-screen bitmap through drawnText and reads its
 * text. It stops when a predicate holds or five seconds pass.
 */
package com.zalbevia.student.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.compose.ui.classbook.ClassBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The books tab, a section's books by menu, and the books of the student's classes. */
@RunWith(AppTestRunner.class)
public class BookListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // the class books' fragments register for the answer as the screen first draws them
        driver.answersAfterFirstFrame = true;
        driver.loginStudent("13800000001", "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void booksTabShowsTheSectionsAndMoreListsASectionByMenu() {
        ((ViewGroup) driver.find("tab_container_ll")).getChildAt(1).performClick();
        // The second child of the tab bar is the books tab; the pump lets its sections load before
        // the text is read.
        driver.pump(500);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Textbooks") && text.contains("Happy English 1") && text.contains("Phonics Fun"));

        // clickText returns the screen it lands on, so More must open BookListActivity.
        assertEquals(BookListActivity.class, driver.clickText("More").getClass());
        driver.pump(300);
        text = driver.visibleText();
        assertTrue(text, text.contains("Starters") && text.contains("Movers") && text.contains("Click and Read 1"));
        // Story Time Plus belongs to another menu entry, so it must not show before Movers is
        // chosen.
        assertFalse(text, text.contains("Story Time Plus"));

        driver.clickText("Movers");
        text = driver.visibleText();
        // Choosing Movers both adds its book and removes the earlier entry's book, so the list is
        // replaced, not appended to.
        assertTrue(text, text.contains("Story Time Plus") && !text.contains("Click and Read 1"));
    }

    @Test
    public void classBooksAreTheBooksOfTheClassHomework() {
        // Without a classId the link opens the list of all the student's class books.
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia://openpage/class_book");
        assertEquals(BookListActivity.class, driver.awaitScreen(BookListActivity.class).getClass());
        driver.pump(300);
        String text = driver.visibleText();
        // Reading Corner is absent from the class homework, so its absence shows the list is
        // limited to class books.
        assertTrue(text, text.contains("Happy English 1") && text.contains("Phonics Fun") && !text.contains("Reading Corner"));
        assertTrue(driver.requested("student/class/book/list"));
    }

    @Test
    public void oneClassesBooksAndItsExplanationBooks() {
        // With a classId the same link opens the compose class-book screen for that one class.
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia://openpage/class_book?classId=3001");
        assertEquals(ClassBookActivity.class, driver.awaitScreen(ClassBookActivity.class).getClass());
        // Waits for Phonics Fun, since the list fills only once the network answer comes and the
        // screen has drawn.
        String text = awaitText(t -> t.contains("Phonics Fun"));
        assertTrue(text, text.contains("Happy English 1") && text.contains("Phonics Fun"));

        driver.clickText("讲解课件");
        // The wait ends only when the first book shows and the second is gone, that is, once the
        // explanation tab has replaced the list.
        text = awaitText(t -> t.contains("Happy English 1") && !t.contains("Phonics Fun"));
        assertTrue(text, text.contains("讲解") && text.contains("Happy English 1") && !text.contains("Phonics Fun"));
        assertTrue(driver.requested("student/class/explanation/book/list"));
    }

    /** The screen's text once it shows what is expected (answers come over the network), or after five seconds. */
    private String awaitText(java.util.function.Predicate<String> expected) {
        // Wall-clock deadline; after it, the last text is returned even if the predicate fails,
        // and the caller's assert then reports it.
        long end = System.currentTimeMillis() + 5000;
        String text = drawnText();
        // The predicate is tested before the deadline, so text that already matches returns with
        // no wait.
        while (!expected.test(text) && System.currentTimeMillis() < end) {
            driver.waitFor(100);
            text = drawnText();
        }
        return text;
    }

    /** The text of the screen as a device shows it, once drawn: compose lays out its fragments' views as it draws. */
    private String drawnText() {
        android.view.View screen = driver.screen();
        // The bitmap takes the screen's size, so the screen must already be laid out; createBitmap
        // rejects a zero width or height.
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        return driver.visibleText();
    }
}
