/*
 * Runs the student app through its practice list. The first test reaches the list from the Me tab,
 * opens a practice's cover, goes back, then chooses the practice and deletes it. The second test
 * makes a practice from a book's lesson by recording each page and finds it in the list. Checks
 * are made both on the screen text and on the test server's records, such as the homework's
 * _deleted flag and the create request.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.book.BookDetailActivity;
import com.zalbevia.student.activity.hw.HwContentActivity;
import com.zalbevia.student.activity.hw.HwCoverActivity;
import com.zalbevia.student.activity.hw.HwPreviewActivity;
import com.zalbevia.student.activity.hw.HwSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The student's own practice, listed by kind from the Me tab, opened, then chosen and deleted;
 * practice made from a lesson of a book is listed there.
 */
@RunWith(AppTestRunner.class)
public class ExerciseListActivityTest {

    private AppDriver driver;

    /**
     * Each test logs in afresh and leaves through tearDown's stop, so neither test relies on
     * screens the other opened.
     */
    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void openAPracticeThenDeleteIt() {
        driver.clickText("Me");
        driver.clickText("Practice");
        // awaitScreen waits until the list is on top; the pump then gives its rows time to load
        // before the text is read.
        driver.awaitScreen(ExerciseListActivity.class);
        driver.pump(500);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Unit 1 Hello"));
        driver.clickText("Unit 1 Hello");
        driver.awaitScreen(HwCoverActivity.class);
        assertTrue(driver.visibleText(), driver.visibleText().contains("80"));
        driver.back();
        driver.awaitScreen(ExerciseListActivity.class);

        // nothing is deleted until a practice is chosen
        driver.click("header_righttextbtn");
        // a new row the list draws for a practice already shown also has its checkbox
        ListView list = (ListView) driver.find("pullistview");
        // getView with a null convertView at the first row past the headers makes the adapter
        // build a fresh row, which must still show the checkbox once edit mode is on.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_myworks_check_container).getVisibility());
        // Delete with no practice chosen leaves the button unselected.
        driver.click("exercise_delete_btn");
        assertFalse(driver.find("exercise_delete_btn").isSelected());
        driver.click("item_myworks_check_img");
        assertTrue(driver.find("item_myworks_check_img").isSelected());
        // Only after a row's checkbox is selected does delete lead to the confirm dialog accepted
        // here.
        driver.click("exercise_delete_btn");
        driver.click("dialog_confirmcancel_confirm");
        driver.pump(800);
        // The deletion is checked three ways: the server's homework record carries _deleted, the
        // toast st_string_id145 was shown, and the row is gone from the list.
        assertTrue(driver.server.studentHomework("13800000001", 7009).getBooleanValue("_deleted"));
        assertTrue(AppDriver.showedToast("st_string_id145"));
        assertFalse(driver.visibleText(), driver.visibleText().contains("Unit 1 Hello"));
    }
    @Test
    public void practiseALessonOfABookThenFindItInTheList() {
        HwSteps.speak();
        // Waits up to 100 pumps of 100 ms for the Books text before clicking it.
        for (int i = 0; i < 100 && !driver.visibleText().contains("Books"); i++) {
            driver.pump(100);
        }
        driver.clickText("Books");
        driver.pump(300);
        driver.click("icb_book_cover");
        driver.awaitScreen(BookDetailActivity.class);
        driver.click("item_book_cover");
        driver.pump(300);
        // the picker: the dimmed ground, "Picture book · listen", "Picture book · read aloud"
        driver.clickComposeItem("compose_hw_type_mode_select", 2);
        driver.awaitScreen(HwContentActivity.class);
        // Four pages are recorded, and next is tapped after each page but the last; a lesson with
        // a different page count would need this loop changed.
        for (int i = 0; i < 4; i++) {
            HwSteps.record(driver);
            if (i < 3) {
                driver.click("hwcontent_next_btn");
            }
        }
        // The first tap goes to the preview and the second submits from it; the longer pump gives
        // the upload time before the create request is checked.
        driver.click("header_righttextbtn");
        driver.awaitScreen(HwPreviewActivity.class);
        driver.click("header_righttextbtn");
        driver.pump(1500);
        assertTrue(driver.requested("student/hw/exercise/create"));

        // the practice is the student's own, named after the lesson's last part, and finished
        driver.start(ExerciseListActivity.class);
        driver.pump(500);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Goodbye!"));
        driver.clickText("Goodbye!");
        driver.awaitScreen(HwCoverActivity.class);
        assertTrue(driver.visibleText(), driver.visibleText().contains("99"));
    }
}
