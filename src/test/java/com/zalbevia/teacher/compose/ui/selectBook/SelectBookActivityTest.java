/*
 * Opens the book picker for the hub's listen-and-read entrance by app link, and waits until the
 * first book has loaded. The first test checks that the list keeps only listen-and-read books with
 * their tag filters. It then opens a book, picks a unit's page and previews it in the homework
 * content screen. The second test picks a tag and expects a fresh list request that leaves out the
 * first book.
 */
package com.zalbevia.teacher.compose.ui.selectBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.activity.hw.HwContentActivity;
import com.zalbevia.teacher.activity.publishhw.BookDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Choosing a book for the hub's listen-and-read entrance: the books of its kinds with their tags,
 * a pinned book, the book's pages, the preview of the chosen ones.
 */
@RunWith(AppTestRunner.class)
public class SelectBookActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(com.zalbevia.teacher.activity.TabActivity.class);
        TeacherSession.waitForTabs(driver);
        // The entrance type is carried in the link's query, and the picker's book kinds follow
        // from it.
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia-teacher://openpage/hw/publish/select/book?hwEntranceType=7");
        driver.follow();
        // The first load waits longer, up to 15 seconds, because it covers both the routed screen
        // starting and its book list arriving.
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Listen and Read 1"), 15000);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void chosenPagesOfABookArePreviewed() {
        String shown = driver.visibleText();
        assertEquals(SelectBookActivity.class, driver.top().getClass());
        // listen-and-read books (types 1, 5, 6) only, with the tag filters
        assertTrue(shown, shown.contains("Starters") && shown.contains("Sunshine Press"));
        // Books of other entrances, here the click-read and dubbing ones, must be left out of this
        // list.
        assertTrue(shown, !shown.contains("Click and Read Starters") && !shown.contains("Dubbing Fun"));

        driver.clickText("Listen and Read 1");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 1 My family"), 5000);
        assertEquals(BookDetailActivity.class, driver.top().getClass());
        driver.clickText("Unit 1 My family");
        // The unit is opened first, so that its page is visible for choosing.
        driver.clickText("This is my mum");
        driver.click("bookdetail_preview_btn");
        // Follow is called inside the wait, so the driver's top moves to the preview screen as
        // soon as it starts.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof HwContentActivity, 5000);

        assertEquals(HwContentActivity.class, driver.top().getClass());
        assertTrue(driver.visibleText(), driver.visibleText().contains("This is my mum."));
        // "1/2" is the preview's page counter, showing the first of its pages.
        assertTrue(driver.visibleText(), driver.visibleText().contains("1/2"));
    }

    @Test
    public void aTagNarrowsTheBooks() {
        driver.clickText("Movers");
        TeacherSession.waitFor(driver, () -> !driver.visibleText().contains("Listen and Read 1"), 5000);
        // The list endpoint must have been hit at least twice: once on first load and again for
        // the tag.
        assertTrue(driver.server.requests().stream().filter(r -> r.endsWith("teacher/book/list/v3")).count() >= 2);
        assertTrue(!driver.visibleText().contains("Listen and Read 1"));
    }
}
