/*
 * Covers creating a class from My classes and changing an existing class from its class zone, all
 * against the fake server. createForm fills the name and size, picks the first teacher in the
 * picker and returns the form. classNamed scans the server's class ids to find a class by name.
 * The create tests check either the stored class and the list under the form, or the server's
 * refusal of size 0. The other two tests open the Starters A class zone and rename the class, or
 * pick a school cover and hand the picker's result back by hand.
 */
package com.zalbevia.teacher.activity.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.view.InfoInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** Creating a class (My classes), renaming it and changing its cover (the class's settings). */
@RunWith(AppTestRunner.class)
public class ClazzCreateUpdateActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * The size is typed as text, so an out-of-range value such as 0 still reaches the server.
     */
    private Activity createForm(String name, String size) {
        driver.start(ClazzListActivity.class);
        driver.click("header_righttextbtn");
        assertEquals(ClazzCreateUpdateActivity.class, driver.top().getClass());
        ((InfoInputView) driver.find("accu_clazz_name")).getInfoValueEt().setText(name);
        ((InfoInputView) driver.find("accu_clazz_max_count")).getInfoValueEt().setText(size);
        driver.click("accu_teacher_name");
        // Returns the activity left on top after the confirm step, the form, so callers can check
        // whether it finished.
        return ClassSteps.confirmDialog(driver);   // the picker's first teacher
    }

    private JSONObject classNamed(String name) {
        // Searches ids from 3001 to 19999 and returns the first class whose info field equals the
        // name, or null when none does.
        for (int id = 3001; id < 20000; id++) {
            JSONObject c = driver.server.classInfo(id);
            if (c != null && name.equals(c.getString("info"))) {
                return c;
            }
        }
        return null;
    }

    /** Opens Starters A from the home's class list, and its class zone once that has loaded. */
    private void openClassZone() {
        driver.clickText("Starters A");
        driver.clickText("Class zone");
        // Waits up to five seconds for the zone's Class cover row, which shows the zone has
        // loaded.
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Class cover"), 5000);
    }

    @Test
    public void aNewClassIsSavedAndListed() {
        Activity form = createForm("Flyers C", "12");
        driver.click("accu_confirm");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/class/create");

        assertTrue(form.isFinishing());
        JSONObject created = classNamed("Flyers C");
        assertNotNull(created);
        // The picker's first teacher has id 2001, and the typed size 12 is stored as
        // expectedStudentCount.
        assertEquals(2001, created.getIntValue("teacherId"));
        assertEquals(12, created.getIntValue("expectedStudentCount"));
        driver.pump(500);
        // reached lists the activities reached in order, so the one before last is the class list
        // under the form, which must now show the new class.
        assertTrue(ClassSteps.text(driver, driver.reached.get(driver.reached.size() - 2)).contains("Flyers C"));
    }

    @Test
    public void aClassSizeOutsideOneToAHundredIsRefused() {
        Activity form = createForm("Flyers D", "0");
        driver.click("accu_confirm");
        // Size 0 still sends the request. The server's refusal comes back as the toast, and the
        // form stays open.
        ClassSteps.awaitRequest(driver, "courseplan/teacher/class/create");

        assertEquals("The class size must be from 1 to 100", AppDriver.lastToast());
        assertFalse(form.isFinishing());
        assertEquals(null, classNamed("Flyers D"));
    }

    @Test
    public void theClassIsRenamedFromItsSettings() {
        openClassZone();
        Activity settings = driver.top();
        driver.clickText(driver.app.getString(R.string.te_string_id307));
        assertEquals(UpdateClassInfoActivity.class, driver.top().getClass());

        driver.type("updateclassinfo_info", "Starters A+");
        driver.click("header_righttextbtn");
        ClassSteps.awaitRequest(driver, "teacher/class/info/update");
        assertEquals("Starters A+", driver.server.classInfo(3001).getString("info"));
        assertTrue(driver.top().isFinishing());
        driver.pump(500);
        // The settings screen underneath shows the new name once it has reloaded.
        assertTrue(ClassSteps.text(driver, settings).contains("Starters A+"));
    }

    @Test
    public void aSchoolCoverIsChosenForTheClass() {
        openClassZone();
        driver.clickText("Class cover");
        Activity cover = driver.top();
        assertEquals(ClassCoverActivity.class, cover.getClass());

        driver.click("acc_change_cover_btn");
        driver.clickText(driver.app.getString(R.string.te_string_system_cover));
        Activity covers = driver.awaitScreen(SystemClassCoverActivity.class);
        assertEquals(SystemClassCoverActivity.class, covers.getClass());
        // The system covers screen was started for a result by the cover screen, so the pending
        // request is taken from the cover screen to send the answer back later.
        ShadowActivity.IntentForResult pick = shadowOf(cover).getNextStartedActivityForResult();
        ClassSteps.layout(driver, covers);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) driver.find("ascc_recyclerview");
        // Position 2 in the list is the cover that the server later stores as cover-2.png.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        driver.click("header_righttextbtn");

        Intent chosen = shadowOf(covers).getResultIntent();
        // Robolectric does not pass results between activities by itself. The chosen cover is
        // handed to the cover screen with the original request intent and result code, which sends
        // the class update.
        shadowOf(cover).receiveResult(pick.intent, shadowOf(covers).getResultCode(), chosen);
        ClassSteps.awaitRequest(driver, "teacher/class/info/update");
        // The server stores the chosen cover as a URL under its own root.
        assertEquals(driver.server.rootUrl() + "files/img/cover-2.png", driver.server.classInfo(3001).getString("coverUrl"));
    }
}
