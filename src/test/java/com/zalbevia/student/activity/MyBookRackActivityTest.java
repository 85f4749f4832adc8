/*
 * Opens two books from the home's Books tab, then checks that they appear on the bookshelf screen,
 * in an order that flips when the time control is tapped, and in the reading history reached from
 * the home. openBook goes through BookManager as the app does and waits for BookDetailActivity.
 * The TabActivity reference is kept so its history button can still be clicked after other screens
 * are stacked above it.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.book.BookDetailActivity;
import com.zalbevia.student.activity.book.BookHistoryActivity;
import com.zalbevia.student.manager.BookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The books opened are on the bookshelf (server) and in the reading history (local database). */
@RunWith(AppTestRunner.class)
public class MyBookRackActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void openBook(int id) {
        BaseActivity from = (BaseActivity) driver.top();
        BookManager.gotoBookDetail(from, from.getNetworkManager(), id, false);
        // Waits up to 10 s in 100 ms pumps, calling follow() each round, and stops as soon as the
        // top screen changes; if nothing opens, the assert below fails once time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (driver.top() == from && System.currentTimeMillis() < end) {
            driver.pump(100);
            driver.follow();
        }
        assertEquals(BookDetailActivity.class, driver.top().getClass());
    }

    @Test
    public void booksOpenedAreOnTheShelfInTheirOrderAndInTheHistory() {
        TabActivity home = (TabActivity) driver.top();
        driver.clickText("Books");
        openBook(5004);
        openBook(5002);

        // Reaches the bookshelf through the deep-link router, the same way a link inside the app
        // would.
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia://openpage/my_book/list");
        assertEquals(MyBookRackActivity.class, driver.awaitScreen(MyBookRackActivity.class).getClass());
        driver.pump(500);
        String text = driver.visibleText();
        // The >= 0 check is needed because indexOf gives -1 for a missing title, and -1 would
        // otherwise pass the < comparison.
        assertTrue(text, text.indexOf("Click and Read 1") >= 0 && text.indexOf("Click and Read 1") < text.indexOf("Phonics Fun"));
        driver.click("book_active_time_ll");
        driver.pump(500);
        text = driver.visibleText();
        // After the time control is tapped, the same two titles must appear in the opposite order,
        // again guarded against a missing title.
        assertTrue(text, text.indexOf("Phonics Fun") >= 0 && text.indexOf("Phonics Fun") < text.indexOf("Click and Read 1"));

        home.findViewById(R.id.learn_browsinghistory_iv).performClick();
        assertEquals(BookHistoryActivity.class, driver.awaitScreen(BookHistoryActivity.class).getClass());
        driver.pump(500);
        text = driver.visibleText();
        assertTrue(text, text.contains("Click and Read 1") && text.contains("Phonics Fun"));
    }
}
