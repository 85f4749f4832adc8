/*
 * Tests the teacher's own question bank and the system bank that lessons are copied from. Setup
 * opens the bank from the Me tab and waits until the book list has rows. books() reads those rows
 * from the RecyclerView's BaseQuickAdapter, so assertions can check Book fields such as info,
 * qbQuestionCount and editable, not only visible text. The popup menu is reached by reflection on
 * mPopupWindow, because its entries live in a PopupWindow outside the activity's views. Reloads
 * are detected by counting request strings logged by the driver's server.
 */
package com.zalbevia.teacher.activity.questionBank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.questionBank.dispaly.MyQuestionListActivity;
import com.zalbevia.teacher.activity.questionBank.dispaly.UnitQuestionListActivity;
import com.zalbevia.teacher.activity.questionBank.system.AddLessonToBookActivity;
import com.zalbevia.teacher.activity.questionBank.system.SystemBookActivity;
import com.zalbevia.teacher.activity.questionBank.system.SystemQuestionBankActivity;
import com.zalbevia.teacher.response.vo.Book;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The teacher's question bank (Me tab's "Question bank", /question/bank) and the system's. */
@RunWith(AppTestRunner.class)
public class MyQuestionListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Me");
        driver.clickText("Question bank");
        TeacherSession.waitFor(driver, () -> books().size() > 0, 5000);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @SuppressWarnings("unchecked")
    private List<Book> books() {
        RecyclerView rows = (RecyclerView) driver.find("my_question_list");
        // The list is empty until the list view exists, so setUp can poll this before the screen
        // has inflated without a null dereference.
        return rows == null ? java.util.Collections.emptyList() : ((BaseQuickAdapter<Book, ?>) rows.getAdapter()).getData();
    }

    private String count(int questions) {
        // This builds the question-count label, for example count(4) for a lesson of four
        // questions. Tests compare it with both lesson and book labels.
        return driver.app.getString(R.string.te_string_id388, questions);
    }

    @Test
    public void lessonsOfASystemBookGoIntoMyBook() {
        assertEquals(MyQuestionListActivity.class, driver.top().getClass());
        // The first book is the one the teacher cannot change; the teacher's own books follow it.
        assertEquals("Starters Question Set", books().get(0).info);
        assertEquals("My unit tests", books().get(1).info);

        assertEquals(SystemQuestionBankActivity.class, driver.click("goto_tiku").getClass());
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Phonics Drills"), 5000);
        assertEquals(SystemBookActivity.class, driver.clickText("Movers Question Set").getClass());
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 2 Weather"), 5000);
        // Adding before any lesson is picked only shows the te_string_id707 toast and opens
        // nothing.
        driver.click("asb_addQuesSet_btn");
        assertTrue(AppDriver.showedToast(driver.app.getString(R.string.te_string_id707)));
        driver.clickText("Unit 2 Weather");
        assertEquals(count(4), ((TextView) driver.find("asb_questionCount_tv")).getText().toString());

        assertEquals(AddLessonToBookActivity.class, driver.click("asb_addQuesSet_btn").getClass());
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("My unit tests"), 5000);
        // Confirming with no book chosen is refused with the te_string_id700 toast.
        driver.click("aaltb_confirm_btn");
        assertTrue(AppDriver.showedToast(driver.app.getString(R.string.te_string_id700)));
        driver.clickText("My unit tests");
        driver.click("aaltb_confirm_btn");
        TeacherSession.waitFor(driver, () -> driver.top().isFinishing(), 5000);
        assertEquals(SystemBookActivity.class, driver.back().getClass());

        // my bank, refreshed: the book holds the added lesson's questions too
        driver.back();
        assertEquals(MyQuestionListActivity.class, driver.back().getClass());
        // 10 is the 6 questions "My unit tests" holds (its total when ticked alone in the delete
        // test) plus the 4 of "Unit 2 Weather" just added.
        TeacherSession.waitFor(driver, () -> books().size() == 2 && books().get(1).qbQuestionCount == 10, 5000);
        assertTrue(driver.visibleText().contains(count(10)));
        assertEquals(UnitQuestionListActivity.class, driver.clickText("My unit tests").getClass());
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 2 Weather"), 5000);
        assertTrue(driver.visibleText().contains("Unit 1 Greetings"));
    }

    /** An entry of the menu: popup_first "new book" (which asks for the name), popup_second "delete". */
    private void menu(int entry) throws Exception {
        driver.click("operation_set");
        // mPopupWindow is private to the activity, so it is read reflectively from the top
        // activity. The entry is then clicked inside the popup's content view.
        Field popup = MyQuestionListActivity.class.getDeclaredField("mPopupWindow");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(driver.top())).getContentView().findViewById(entry).performClick();
        // The pump lets the clicked entry's action, such as a dialog or delete mode, take effect
        // before the caller goes on.
        driver.pump(300);
    }

    private void newBook() throws Exception {
        menu(R.id.popup_first);
    }

    /** Books ticked in the menu's delete mode are deleted; the first, which the teacher cannot change, takes no tick. */
    @Test
    public void tickedBooksAreDeleted() throws Exception {
        menu(R.id.popup_second);
        assertTrue(driver.find("question_delete_container").isShown());
        RecyclerView rows = (RecyclerView) driver.find("my_question_list");
        // Both rows are ticked, but the first ignores the tick. The total is therefore count(6),
        // from the second book alone.
        for (int i = 0; i < 2; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.delete_mul).performClick();
        }
        assertEquals(count(6), ((TextView) driver.find("select_total_text")).getText().toString());
        driver.click("unit_delete_btn");
        driver.click("dialog_confirmcancel_confirm");
        TeacherSession.waitFor(driver, () -> books().size() == 1, 5000);
        assertEquals("Starters Question Set", books().get(0).info);
        // After deletion the list leaves delete mode: the delete bar hides and the system-bank
        // button shows again.
        assertTrue(!driver.find("question_delete_container").isShown() && driver.find("goto_tiku").isShown());
    }

    @Test
    public void aNewBookNeedsANameNotInTheBank() throws Exception {
        newBook();
        driver.click("dct_confirm_btn");
        // Confirming with an empty name leaves the dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        driver.type("dct_editText", "My unit tests");
        // A name already in the bank is refused with the te_string_id672 toast.
        driver.click("dct_confirm_btn");
        assertTrue(AppDriver.showedToast(driver.app.getString(R.string.te_string_id672)));

        newBook();
        driver.type("dct_editText", "Spelling quizzes");
        driver.click("dct_confirm_btn");
        // placed after the first book the teacher cannot change, here and on the server
        TeacherSession.waitFor(driver, () -> books().size() == 3, 5000);
        assertEquals("Spelling quizzes", books().get(1).info);
        // Searches are counted before the pull-to-refresh, so the wait ends only on a new fetch.
        // The new book keeping index 1 afterwards shows the server stored that position.
        int loads = java.util.Collections.frequency(driver.server.requests(), "GET teacher/book/question_bank");
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) driver.find("question_list_srl")).autoRefresh();
        TeacherSession.waitFor(driver, () -> java.util.Collections.frequency(driver.server.requests(),
                "GET teacher/book/question_bank") > loads, 5000);
        driver.pump(500);
        assertEquals("Spelling quizzes", books().get(1).info);
        assertTrue(books().get(1).editable);
    }

    /** A teacher whose bank is still empty makes a book while adding lessons and picks it. */
    @Test
    public void aBookMadeWhileAddingLessonsCanTakeThem() {
        // Signing in again on the same driver switches to a second account, whose bank has no
        // books.
        SignedInTeacher.signIn(driver, "13900000002");
        driver.start(SystemQuestionBankActivity.class);
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Movers Question Set"), 5000);
        driver.clickText("Movers Question Set");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 2 Weather"), 5000);
        driver.clickText("Unit 2 Weather");
        assertEquals(AddLessonToBookActivity.class, driver.click("asb_addQuesSet_btn").getClass());
        driver.pump(500);
        // On the add-lesson screen the header's right button opens the new-book name dialog.
        driver.click("header_righttextbtn");
        driver.type("dct_editText", "Weather words");
        driver.click("dct_confirm_btn");
        assertTrue(TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Weather words"), 5000));
        driver.clickText("Weather words");
        driver.click("aaltb_confirm_btn");
        // Success is judged by the lesson-add request reaching the server, not by a screen change.
        assertTrue(TeacherSession.waitFor(driver, () -> driver.server.requests().contains("POST teacher/book/lesson/add"), 5000));
    }
}
