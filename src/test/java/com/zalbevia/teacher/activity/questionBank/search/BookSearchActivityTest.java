/*
 * Tests keyword search over the system question bank's books and the saved keyword history. Setup
 * goes from the Me tab through the teacher's bank to the system bank. search() types a keyword,
 * fires the field's search action, and waits until the server has logged one more book search than
 * before. The test checks the no-result view, case in keywords, opening a hit, and the history
 * shown once the field is cleared.
 */
package com.zalbevia.teacher.activity.questionBank.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.questionBank.system.SystemBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Searching the system question bank's books (the search button of the system question bank). */
@RunWith(AppTestRunner.class)
public class BookSearchActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Me");
        driver.clickText("Question bank");
        // The bank screen fills asynchronously, so its system-bank button is awaited before the
        // click.
        TeacherSession.waitFor(driver, () -> driver.find("goto_tiku") != null, 5000);
        driver.click("goto_tiku");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Phonics Drills"), 5000);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void search(String keyword) {
        // Searches are counted before typing. Otherwise an earlier search would satisfy the wait
        // at once and the results could be stale.
        int asked = java.util.Collections.frequency(driver.server.requests(), "GET teacher/book/search");
        driver.type("aqs_search_et", keyword);
        ((android.widget.EditText) driver.find("aqs_search_et")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        TeacherSession.waitFor(driver, () -> java.util.Collections.frequency(driver.server.requests(), "GET teacher/book/search") > asked, 5000);
        driver.pump(500);
    }

    @Test
    public void aKeywordFindsItsBooksAndIsRemembered() {
        assertEquals(BookSearchActivity.class, driver.click("asqb_search_btn").getClass());
        search("zebra");
        assertTrue(driver.find("aqs_no_result_tv").isShown());

        // The upper-case "MOVERS" still finds "Movers Question Set", and the other books drop out
        // of the results.
        search("MOVERS");
        assertFalse(driver.find("aqs_no_result_tv").isShown());
        assertTrue(driver.visibleText(), driver.visibleText().contains("Movers Question Set"));
        assertFalse(driver.visibleText().contains("Phonics Drills"));
        assertEquals(SystemBookActivity.class, driver.clickText("Movers Question Set").getClass());
        driver.back();

        // an emptied field shows the recent keywords, newest first, until they are cleared
        driver.click("aqs_clear_btn");
        String shown = driver.visibleText();
        // "MOVERS" was searched after "zebra", so appearing before it shows newest-first order.
        assertTrue(shown, shown.indexOf("MOVERS") >= 0 && shown.indexOf("MOVERS") < shown.indexOf("zebra"));
        driver.click("aqs_history_clear_iv");
        // Clearing the history hides its whole container.
        assertFalse(driver.find("aqs_history_container").isShown());
    }
}
