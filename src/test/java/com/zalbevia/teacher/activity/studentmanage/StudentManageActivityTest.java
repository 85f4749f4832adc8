/*
 * Drives the school's student-management screen end to end against the test server, signed in as
 * the organisation teacher 13900000001. The single test runs in a fixed order, and each step leans
 * on the state the one before left behind. A student is added, so that the "no class" filter has
 * someone to show. The filter is set back to all before searching. The search is cancelled so that
 * Li Lei's row is on screen again for the removal. Each UI step is followed by waiting for the
 * matching server request, then by a fresh layout, before the visible text is read.
 */
package com.zalbevia.teacher.activity.studentmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.OrgSteps;
import com.zalbevia.teacher.activity.clazz.StudentAddActivity;
import com.zalbevia.teacher.view.StudentInfoInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The school's students: one added without a class, found by the class filter and the search, one removed. */
@RunWith(AppTestRunner.class)
public class StudentManageActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The organisation steps sign in and route straight to the student manage page, so the
        // assertion below fails if the route lands anywhere else.
        OrgSteps.open(driver, "13900000001", "/student/manage/home");
        assertEquals(StudentManageActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private View menuEntry(int id) {
        // Reads the entry from the popup window Robolectric saw shown last, so it must be called
        // right after the click that opens that menu; an earlier popup would be searched
        // otherwise.
        return shadowOf((Application) driver.app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void aStudentIsAddedFilteredSearchedAndAnotherRemoved() {
        String text = driver.visibleText();
        // The list shows phone numbers masked in the middle, so the third student is matched by
        // that masked form rather than by a name.
        assertTrue(text, text.contains("Li Lei") && text.contains("Han Meimei") && text.contains("138****0002"));

        // The same id is used on both screens: here it opens the add screen, and on the add screen
        // it submits the form.
        driver.click("add_student_rtv");
        assertEquals(StudentAddActivity.class, driver.top().getClass());
        ((StudentInfoInputView) driver.find("student_mobile_siiv")).getInfoValueEt().setText("13800000088");
        ((StudentInfoInputView) driver.find("student_name_siiv")).getInfoValueEt().setText("Amy White");
        driver.click("add_student_rtv");
        // The add screen closes only after the server has answered, so the wait comes before
        // checking that it closed and before laying out the list again.
        ClassSteps.awaitRequest(driver, "teacher/org_student/add");
        driver.closed();
        ClassSteps.layout(driver, driver.top());
        assertTrue(driver.visibleText().contains("Amy White"));

        driver.click("status_container_ll");
        menuEntry(R.id.popup_three).performClick();   // in no class
        // Gives the filtered reload time to come back before the list is laid out and read.
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        // Amy White is shown under this filter because she was added without a class, while Li Lei
        // belongs to one.
        assertTrue(text, text.contains("Amy White") && !text.contains("Li Lei"));
        driver.click("status_container_ll");
        // Putting the filter back to all keeps the search and the removal below from running on a
        // narrowed list.
        menuEntry(R.id.popup_first).performClick();   // all

        driver.click("click_view");
        driver.type("search_et", "han");
        ((android.widget.EditText) driver.find("search_et")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());
        text = driver.visibleText();
        assertTrue(text, text.contains("Han Meimei") && !text.contains("Amy White"));
        // Cancelling brings back the full list, so Li Lei's row can be tapped below.
        driver.click("cancel_search_tv");
        driver.pump(500);
        ClassSteps.layout(driver, driver.top());

        OrgSteps.tapInRow(driver, "Li Lei", "item_more_iv");
        // The second entry of the row's more menu is the removal, which still needs the confirm
        // dialog below.
        menuEntry(R.id.popup_second).performClick();
        driver.click("dialog_confirmcancel_confirm");
        ClassSteps.awaitRequest(driver, "teacher/org_student/drop");
        // Dropping a student clears both the organisation link and the class 3001 membership in
        // the server's record, and the row leaves the list.
        assertFalse(driver.server.student("13800000001").containsKey("_orgId"));
        assertFalse(driver.server.student("13800000001").getJSONArray("_classIds").contains(3001));
        assertFalse(driver.visibleText().contains("Li Lei"));
    }
}
