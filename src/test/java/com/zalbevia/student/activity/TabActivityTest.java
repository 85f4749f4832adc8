/*
 * Checks the student home that a password login opens: its tab bar, the content of the class,
 * books and me tabs, the screens the me-tab entries open, and the exit on an expired login. Tabs
 * are switched with performClick on the children of tab_container_ll by index, then pumped so the
 * tab can finish loading before its text is read. clickOnHome and findText find an entry by its
 * exact shown text anywhere in the home's window and tap the nearest clickable ancestor.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The student home after a password login: one tab per tab node of the server's module tree. */
@RunWith(AppTestRunner.class)
public class TabActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void passwordLoginOpensTheHomeWithItsFourTabs() {
        driver.loginStudent("13800000001", "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
        ViewGroup tabs = (ViewGroup) driver.find("tab_container_ll");
        // Four children in the bar means four tabs; below, index 1 is taken as books and index 3
        // as me.
        assertEquals(4, tabs.getChildCount());

        // the class tab: the organisation and the student's class with its unfinished homework
        String text = driver.visibleText();
        // The tab labels are part of the visible text, so this checks the four titles together
        // with the first tab's content.
        assertTrue(text, text.contains("Class") && text.contains("Books") && text.contains("Discover") && text.contains("Me"));
        assertTrue(text, text.contains("Starters A"));
        assertTrue(text, text.contains("Unit 1 Listen and repeat"));

        // the books tab loads the book home
        tabs.getChildAt(1).performClick();
        driver.pump(500);
        text = driver.visibleText();
        assertTrue(text, text.contains("Textbooks"));
        // requested reports whether the app asked the server for a path, which ties the book
        // home's text to its own request.
        assertTrue(driver.requested("student/book/home/v4"));

        // the me tab shows the student and the entries of the jobs
        tabs.getChildAt(3).performClick();
        driver.pump(300);
        text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei") && text.contains("Personal data")
                && text.contains("Settings") && text.contains("About"));
    }

    @Test
    public void meTabEntriesOpenProfileSettingsAndAbout() {
        driver.loginStudent("13800000001", "student123");
        ViewGroup tabs = (ViewGroup) driver.find("tab_container_ll");
        tabs.getChildAt(3).performClick();
        driver.pump(300);

        // Later entries go through clickOnHome, which searches from the home's own views rather
        // than the top screen, because the screens it opened stay above it.
        assertEquals(MyProfileActivity.class, driver.clickText("Personal data").getClass());
        tabs.getChildAt(3).performClick();
        assertEquals(ConfigActivity.class, clickOnHome(tabs, "Settings").getClass());
        assertEquals(AboutActivity.class, clickOnHome(tabs, "About").getClass());
    }

    /** Taps an entry of the home, which stays open under the screens it started. */
    private android.app.Activity clickOnHome(ViewGroup anyHomeView, String text) {
        // getRootView reaches the window root from any view of the home. If no shown TextView has
        // exactly this text, entry is null and the loop throws.
        android.view.View entry = findText(anyHomeView.getRootView(), text);
        // The label is often not clickable itself, so this walks up the parents to the row that
        // holds the listener. The cast fails if the root is passed without finding one.
        while (!entry.isClickable()) {
            entry = (android.view.View) entry.getParent();
        }
        entry.performClick();
        // follow gives the screen that the tap started.
        return driver.follow();
    }

    private static android.view.View findText(android.view.View v, String text) {
        // contentEquals compares the whole CharSequence, so styled text still matches, but a
        // substring does not.
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.view.View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing under v matches. Otherwise the first match in depth-first
        // child order wins.
        return null;
    }

    @Test
    public void anExpiredLoginOnTheHomeQuitsToTheRoleChoice() {
        driver.loginStudent("13800000001", "student123");
        // After this the app still holds a token that the server now refuses.
        driver.server.expireTokens();

        // Starting the home again makes it send its requests with the expired token, and the test
        // expects it to give way to the role choice.
        driver.start(TabActivity.class);

        assertEquals(SelectRoleActivity.class, driver.top().getClass());
    }
}
