/*
 * Checks the book search screen: typed searches sent with the keyboard's search action, recent and
 * popular searches while the box is empty, and the fallback when nothing matches. search types
 * into the box, fires IME_ACTION_SEARCH on it as the keyboard would, and pumps for the result.
 */
package com.zalbevia.student.activity.book.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Searching books from the books tab; recent and popular searches; nothing found (a teacher's own album is no student's book). */
@RunWith(AppTestRunner.class)
public class BookSearchActivityTest {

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

    private void search(String text) {
        driver.type("abs_search_editText", text);
        ((EditText) driver.find("abs_search_editText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Half a second for the search request and the result list to settle.
        driver.pump(500);
    }

    @Test
    public void aSearchFromTheBooksTabFindsTheBookAndIsRemembered() {
        driver.clickText("Books");
        assertEquals(BookSearchActivity.class, driver.clickText("Search for a book").getClass());
        // Before any search, the screen already offers a popular entry with Phonics in it.
        assertTrue(driver.visibleText(), driver.visibleText().contains("Phonics"));

        search("phonics");
        String text = driver.visibleText();
        assertTrue(text, text.contains("Phonics Fun") && !text.contains("Happy English 1"));

        // a popular tag searches for itself; the earlier search is now a recent one
        driver.type("abs_search_editText", "");
        // Clearing the box swaps the results back for the recent and popular lists, and the
        // earlier search now shows as recent.
        assertTrue(driver.visibleText().contains("Recent searches"));
        // Happy is a popular tag; tapping it runs a search for itself without the search action.
        driver.clickText("Happy");
        text = driver.visibleText();
        assertTrue(text, text.contains("Happy English 1") && !text.contains("Phonics Fun"));
    }

    @Test
    public void nothingFoundOffersOtherBooksAndAnEmptySearchAsksNothing() {
        driver.start(BookSearchActivity.class);
        search("   ");
        // A query of spaces only must send no search request at all.
        assertFalse(driver.requested("student/book/search"));

        search("materials");
        String text = driver.visibleText();
        // With no match, the screen shows the empty message together with other books to try.
        assertTrue(text, text.contains("No book has that name") && text.contains("Happy English 1"));
    }
}
