/*
 * Drives the teacher's class screens end to end through an AppDriver that starts activities,
 * clicks views by id or text, and reads the driver's server records. Each test starts from the
 * class list that setUp opens after ClassSteps.home. It moves from screen to screen and checks
 * both the on-screen text and the stored students and teachers, after awaiting the matching
 * request path. The tests share nothing but the driver, which tearDown stops so each test starts
 * afresh.
 */
package com.zalbevia.teacher.activity.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.activity.StudentMedalActivity;
import com.zalbevia.teacher.activity.clazz.credit.CreditActivity;
import com.zalbevia.teacher.view.StudentInfoInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** My classes: a class's students and their medals, managing the members, giving credits. */
@RunWith(AppTestRunner.class)
public class ClazzListActivityTest {

    /**
     * Built anew for each test; every step and assertion goes through it.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
        driver.start(ClazzListActivity.class);   // the Me tab's "My classes"
        // Laying the list out before any click lets clickText find rows by their text.
        ClassSteps.layout(driver, driver.top());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Depth-first search for the first WebView, checking v itself and then each child in order;
     * returns null when none exists. The instanceof test in the loop condition ends the loop at
     * once for a leaf view, so the cast never fails.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void aStudentIsAddedByPhoneAndAnotherRemoved() {
        driver.clickText("Starters A");
        assertEquals(ClassInfoActivity.class, driver.top().getClass());
        Activity detail = driver.top();
        assertTrue(ClassSteps.text(driver, detail).contains("Li Lei"));
        // On the class detail, the header's right button opens member management.
        driver.click("header_righttextbtn");
        assertEquals(ClassManageActivity.class, driver.top().getClass());

        driver.click("classmanage_add_student");
        assertEquals(StudentAddActivity.class, driver.top().getClass());
        ((StudentInfoInputView) driver.find("student_mobile_siiv")).getInfoValueEt().setText("13800000077");
        ((StudentInfoInputView) driver.find("student_name_siiv")).getInfoValueEt().setText("Tom Green");
        driver.click("add_student_rtv");
        // Waiting for the add request ensures the server has stored the new pupil before the
        // record is read back.
        ClassSteps.awaitRequest(driver, "courseplan/teacher/class_student/add");
        assertTrue(driver.top().isFinishing());
        JSONObject tom = driver.server.student("13800000077");
        // The new record must list class 3001, the class opened above, in its _classIds.
        assertTrue(tom.getJSONArray("_classIds").contains(3001));
        assertEquals("Tom Green", tom.getString("name"));

        // the management list and the class detail show the new member
        Activity manage = driver.reached.get(driver.reached.size() - 2);
        // Gives the management list and the detail time to reload before their text is read.
        driver.pump(500);
        assertTrue(ClassSteps.text(driver, manage).contains("Tom Green"));
        assertTrue(ClassSteps.text(driver, detail).contains("Tom Green"));

        // Li Lei leaves the class
        ListView students = manage.findViewById(R.id.classmanage_list);
        // Index 1 is the second list child on screen; the final assertion expects that row to
        // belong to the pupil whose record is checked there.
        students.getChildAt(1).findViewById(R.id.item_managestu_del).performClick();
        driver.click("dialog_confirmcancel_confirm");
        ClassSteps.awaitRequest(driver, "teacher/class/student/delete");
        // Only that pupil's class membership is checked; the pupil's record itself stays on the
        // server.
        assertFalse(driver.server.student("13800000001").getJSONArray("_classIds").contains(3001));
    }

    @Test
    public void aPhoneNumberIsNeededToAddAStudent() {
        // The class list uses the same add_student_rtv id, so this first click opens the add form.
        driver.click("add_student_rtv");
        driver.click("add_student_rtv");   // the form's add button, nothing typed
        assertEquals(driver.app.getString(R.string.te_string_id59), AppDriver.lastToast());
        // The toast alone does not prove the add was blocked, so the test also checks that no add
        // request left the app.
        assertFalse(driver.requested("courseplan/teacher/class_student/add"));
    }

    @Test
    public void aTapOnAStudentOpensTheirMedals() {
        driver.clickText("Starters A");
        ClassSteps.layout(driver, driver.top());
        driver.clickText("Li Lei");
        assertEquals(StudentMedalActivity.class, driver.top().getClass());
        // Robolectric's shadow records the last URL the medal page's WebView loaded; webView digs
        // that view out of whatever holds it.
        String url = shadowOf(webView(driver.find("student_medal_web_view"))).getLastLoadedUrl();
        assertEquals(driver.server.rootUrl() + "web/student/profile/1001", url);
    }

    @Test
    public void platformCreditsAreGivenFromTheTeachersAllowance() {
        // The credit button opens the credit screen, which shows the teacher's allowance of 500
        // here.
        driver.click("give_integral_rtv");
        assertEquals(CreditActivity.class, driver.top().getClass());
        ClassSteps.layout(driver, driver.top());
        assertTrue(driver.visibleText().contains("500"));

        driver.click("item_credit_studentlist_donate");
        // The donate dialog starts at 50 credits.
        assertEquals("50", ((EditText) driver.find("dgc_editText")).getText().toString());
        driver.click("dgc_confirm_btn");
        ClassSteps.awaitRequest(driver, "teacher/student/credit/reward");
        driver.pump(500);

        // Worked numbers: the teacher's 500 minus the 50 given leaves 450, and the pupil's credit
        // rises by 50 to 170, so it was 120 before.
        assertEquals(170, driver.server.student("13800000001").getIntValue("credit"));
        assertEquals(450, driver.server.teacher("13900000001").getIntValue("_credit"));
        // The assertion message is the screen text, so a failure shows what was on screen.
        assertTrue(driver.visibleText(), driver.visibleText().contains("450"));
    }

    @Test
    public void customCreditsMustBeAPositiveNumber() {
        driver.click("give_integral_rtv");
        ClassSteps.layout(driver, driver.top());
        driver.click("item_credit_studentlist_donate");
        android.widget.RadioGroup kinds = (android.widget.RadioGroup) driver.find("dgc_radioGroup");
        // Index 1 of the radio group is the custom kind; checking it by its child's id stands in
        // for a tap.
        kinds.check(kinds.getChildAt(1).getId());   // custom credits
        driver.type("dgc_editText", "0");
        driver.click("dgc_confirm_btn");
        // Zero is refused with the te_1_string_id4 toast; the same field then gets 30, which is
        // sent.
        assertEquals(driver.app.getString(R.string.te_1_string_id4), AppDriver.lastToast());
        driver.type("dgc_editText", "30");
        driver.click("dgc_confirm_btn");
        ClassSteps.awaitRequest(driver, "teacher/student/credit/reward");
        // 120 plus 30 gives 150, and the missing _credit key on the teacher shows that custom
        // credits leave the allowance untouched.
        assertEquals(150, driver.server.student("13800000001").getIntValue("credit"));
        assertFalse(driver.server.teacher("13900000001").containsKey("_credit"));
    }
}
