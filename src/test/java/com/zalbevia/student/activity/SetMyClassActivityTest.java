/*
 * Drives the screen that joins a class by invitation code, which is reached from the me tab after
 * a password login, and checks both the server's record and what the home shows afterwards. setUp
 * logs in and opens the screen before each test, so every test starts on it, and tearDown stops
 * the driver. The join test finds the home among every screen opened so far, switches it to its
 * first tab and scans each shown text view for the class and its homework. The refusal test checks
 * the toast for each bad code and that the screen stays open.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Joining a class with its invitation code, from the me tab. */
@RunWith(AppTestRunner.class)
public class SetMyClassActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        driver.clickText("Me");
        // clickText returns the screen the tap opened, so setUp fails here if the entry does not
        // open the join screen, rather than later when typing into the me tab.
        assertEquals(SetMyClassActivity.class, driver.clickText("Join a class").getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void joiningAClassShowsItAndItsHomeworkOnTheClassTab() {
        driver.type("setmyclass_class_edit", "mov002");
        driver.click("setmyclass_btn");
        // The pump lets the join request and its answer run; without it the screen would not be
        // finishing yet.
        driver.pump(500);

        assertTrue(driver.top().isFinishing());
        // The server's student record holds the ids of its classes, and 3002 appears there only
        // after a successful join.
        assertTrue(driver.server.student("13800000001").getJSONArray("_classIds").contains(3002));
        // the class tab, refreshed by the join, lists the new class with the homework it gives
        android.app.Activity home = null;
        // This keeps the last TabActivity in driver.reached rather than the first, so a home
        // opened again later is the one inspected. If no home was ever opened, home stays null and
        // the next line throws.
        for (android.app.Activity a : driver.reached) {
            home = a instanceof TabActivity ? a : home;
        }
        ((android.view.ViewGroup) home.findViewById(R.id.tab_container_ll)).getChildAt(0).performClick();
        driver.pump(300);
        androidx.recyclerview.widget.RecyclerView classes = home.findViewById(R.id.course_info_rv);
        // RecyclerView only binds rows near the visible area, so scrolling to the last item is
        // what lets collect see the newest class.
        classes.scrollToPosition(classes.getAdapter().getItemCount() - 1);
        driver.pump(500);
        StringBuilder text = new StringBuilder();
        collect(home.getWindow().getDecorView(), text);
        // The collected text is also the assertion message, so a failure shows everything that was
        // on screen.
        assertTrue(text.toString(), text.toString().contains("Movers B") && text.toString().contains("Unit 3 Read aloud"));
    }

    @Test
    public void anEmptyWrongOrOwnCodeIsRefused() {
        // This toast is asserted without a pump, so the empty-code refusal must be shown during
        // the click itself.
        driver.click("setmyclass_btn");
        assertEquals(driver.app.getString(R.string.st_string_id216), AppDriver.lastToast());

        driver.type("setmyclass_class_edit", "NOPE99");
        driver.click("setmyclass_btn");
        driver.pump(500);
        assertEquals("No class has this invitation code", AppDriver.lastToast());

        // This is the code of a class the student already belongs to.
        driver.type("setmyclass_class_edit", "STA001");
        driver.click("setmyclass_btn");
        driver.pump(500);
        assertEquals("You are already in this class", AppDriver.lastToast());
        // After all three refusals the join screen is still on top and not finishing.
        assertEquals(SetMyClassActivity.class, driver.top().getClass());
        assertTrue(!driver.top().isFinishing());
    }

    /**
     * Appends the text of every shown TextView under v, depth first in child order, one per line.
     * Views for which isShown is false, including those under a hidden parent, are left out, so
     * only what the user could see is matched.
     */
    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView && v.isShown()) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
