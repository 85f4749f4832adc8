/*
 * Covers the order and search of the homework tab's classes, starting from the home held in home.
 * The sort test reaches the drag helper of the ordering list by reflection, moves the first class
 * below the second, saves, and expects the home to show the saved order. The search test checks
 * that an empty search lists nothing, and that a name search finds one class and opens it.
 */
package com.zalbevia.teacher.activity.classcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.activity.SearchCourseActivity;
import com.zalbevia.teacher.activity.hw.course.CourseClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

/** The homework tab's classes: their order (dragged and saved) and the class search. */
@RunWith(AppTestRunner.class)
public class ClazzCourseActivityTest {

    private AppDriver driver;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        home = ClassSteps.home(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aDraggedOrderIsSavedAndTheHomeListFollowsIt() throws Exception {
        driver.click("sort_clickable_area");
        assertEquals(ClazzCourseActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        RecyclerView list = (RecyclerView) driver.find("course_list_rv");
        ItemTouchHelper.Callback drag = null;
        // ItemTouchHelper is attached to the list as an item decoration. The loop finds it among
        // the decorations and reads its private mCallback field so the drag can be called
        // directly.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                drag = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        // the user holds Starters A and drops it under Movers B, then saves
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // Saving sends the new order, and the screen finishes once the sort request has returned.
        driver.click("header_righttextbtn");
        ClassSteps.awaitRequest(driver, "teacher/class/sort");

        assertTrue(driver.top().isFinishing());
        driver.pump(500);
        String text = ClassSteps.text(driver, home);
        // Movers B must be present and appear before Starters A, so the home lists the classes in
        // the dragged order; the text is the failure message.
        assertTrue(text, text.indexOf("Movers B") >= 0 && text.indexOf("Movers B") < text.indexOf("Starters A"));
    }

    @Test
    public void theSearchFindsTheClassByNameAndOpensIt() {
        driver.click("btn_sousuo");
        assertEquals(SearchCourseActivity.class, driver.top().getClass());
        // nothing typed: no search is made
        ((EditText) driver.find("search_et")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty field fires the search action, but after a short pump nothing is listed.
        driver.pump(300);
        assertFalse(driver.visibleText().contains("Starters A"));

        // The lower-case "movers" must still find Movers B.
        driver.type("search_et", "movers");
        ((EditText) driver.find("search_et")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Laying out both before and after the pump makes sure the result rows are built once the
        // response has arrived.
        ClassSteps.layout(driver, driver.top());
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());
        String text = driver.visibleText();
        assertTrue(text, text.contains("Movers B"));
        assertFalse(text, text.contains("Starters A"));

        driver.clickText("Movers B");
        assertEquals(CourseClassActivity.class, driver.top().getClass());
    }
}
