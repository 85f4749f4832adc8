/*
 * Covers the school's textbook management, opened from the workbench route for a signed-in
 * teacher. The first half goes from the list to the add screen, a series and book info, adds one
 * book from a series the school lacked, then backs out three screens and expects the new series on
 * the list. The second half opens an existing series, selects one book in multiple choice and
 * deletes it after confirming. schoolBooks reads the fake server's book ids after each request.
 */
package com.zalbevia.teacher.activity.bookmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.OrgSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The school's textbooks: a book of another series added from its page, another series' book removed. */
@RunWith(AppTestRunner.class)
public class OrgBookActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        OrgSteps.open(driver, "13900000001", "/book/manage/home");
        assertEquals(OrgBookActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Returns the fake server's book ids for orgBooks(1) as a JSONArray, so contains compares the
     * ids as integers.
     */
    private JSONArray schoolBooks() {
        return driver.server.orgBooks(1);
    }

    @Test
    public void aBookIsAddedFromAnotherSeriesAndOneRemoved() {
        String text = driver.visibleText();
        assertTrue(text, text.contains("Sunshine Starters") && !text.contains("Open Books Readers"));

        driver.click("header_righttextbtn");
        assertEquals(OrgBookAddActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        driver.clickText("Open Books Readers");
        assertEquals(SerialBookAddActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        assertTrue(text, text.contains("Listen and Read 1") && text.contains("Dubbing Fun"));
        driver.clickText("Dubbing Fun");
        assertEquals(BookInfoActivity.class, driver.top().getClass());
        // The action button adds the book. Once the batch-add request is answered, the id 5103 is
        // on the server and the button shows the added text.
        driver.click("abi_action_tv");
        ClassSteps.awaitRequest(driver, "teacher/company/book/add/batch");
        assertTrue(schoolBooks().contains(5103));
        assertEquals(driver.app.getString(R.string.te_book_added), ((android.widget.TextView) driver.find("abi_action_tv")).getText().toString());
        // Three backs leave book info, the series' add list and the add screen, returning to the
        // school's list.
        driver.back();
        driver.back();
        driver.back();
        assertEquals(OrgBookActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        assertTrue(driver.visibleText().contains("Open Books Readers"));

        driver.clickText("Sunshine Starters");
        assertEquals(SerialBookActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        driver.click("header_righttextbtn");   // choose several
        driver.clickText("Phonics Fun");
        driver.click("delete_book_rtv");
        driver.click("dialog_confirmcancel_confirm");
        ClassSteps.awaitRequest(driver, "teacher/company/book/delete/batch");
        // Only the selected book is removed: 5002 is gone while 5001 stays.
        assertFalse(schoolBooks().contains(5002));
        assertTrue(schoolBooks().contains(5001));
        ClassSteps.layout(driver, driver.top());
        assertFalse(driver.visibleText().contains("Phonics Fun"));
    }
}
