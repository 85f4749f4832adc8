/*
 * Opens a click-read book's page preview through two link routes and checks the word areas, the
 * header count and the word shown after a tap. Before each test, setUp signs one teacher in and
 * waits for the tab home, and tearDown stops the driver. Each test routes a link from the top
 * screen and waits for NewClickReadActivity. It then waits for the page layout to hold four
 * children and taps them by index.
 */
package com.zalbevia.teacher.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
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

/** The preview of a click-read book's page, from the hub's click-read entrance. */
@RunWith(AppTestRunner.class)
public class NewClickReadActivityTest {

    /**
     * A new driver is made in setUp and stopped in tearDown, so no screen or server state carries
     * from one test to the next.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        // Waiting for the tabs means the screen each test routes its link from is the loaded home.
        TeacherSession.waitForTabs(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aPageShowsItsWordsAndATapReadsOne() {
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia-teacher://openpage/hw/publish/select/book?hwEntranceType=1");
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Click and Read Starters"), 5000);
        driver.clickText("Click and Read Starters");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 1 My school"), 5000);
        driver.clickText("Unit 1 My school");
        driver.clickText("In the classroom");
        driver.click("bookdetail_preview_btn");
        // The condition calls follow() on each poll and passes once the screen it returns is a
        // NewClickReadActivity; the next line then checks that this screen is also the top.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof NewClickReadActivity, 5000);
        assertEquals(NewClickReadActivity.class, driver.top().getClass());

        // the picture and an area for each of its three words
        ViewGroup page = (ViewGroup) driver.find("item_clickread_ratiolayout");
        // Four children are the picture plus three word areas, so indices 1 to 3 are words; the
        // page fills in after the screen opens, which is why the count is awaited before any tap
        // by index.
        TeacherSession.waitFor(driver, () -> page.getChildCount() == 4, 5000);
        // The header reads chosen over total, so all three words start in the homework and one tap
        // makes it 2/3.
        assertEquals("3/3", title());
        // a tap leaves the word out of the homework, the next one takes it in again and reads it
        page.getChildAt(2).performClick();
        // The pump lets the click's effects reach the header and the view's selected state before
        // they are read.
        driver.pump(300);
        assertEquals("2/3", title());
        assertFalse(page.getChildAt(2).isSelected());
        page.getChildAt(2).performClick();
        driver.pump(300);
        assertEquals("3/3", title());
        // Child 2, the second word area, is the word chair on this page.
        assertEquals("chair", ((TextView) driver.find("clickread_text")).getText().toString());
    }

    @Test
    public void aLessonsQuestionsLinkedFromAPageArePreviewed() {
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia-teacher://openpage/question/preview?bookId=5101&lessonId=6301");
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof NewClickReadActivity, 5000);
        ViewGroup page = (ViewGroup) driver.find("item_clickread_ratiolayout");
        TeacherSession.waitFor(driver, () -> page.getChildCount() == 4, 5000);
        // From a lesson's link the header starts at 1/5, and tapping child 3, the third word area,
        // turns it to 3/5 and shows board.
        assertEquals("1/5", title());
        page.getChildAt(3).performClick();
        driver.pump(300);
        assertEquals("3/5", title());
        assertEquals("board", ((TextView) driver.find("clickread_text")).getText().toString());
    }

    /**
     * Reads the header afresh on every call, so each assertion sees the state after the last pump.
     */
    private String title() {
        return ((TextView) driver.find("header_title")).getText().toString();
    }
}
