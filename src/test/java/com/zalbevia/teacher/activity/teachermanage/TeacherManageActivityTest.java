/*
 * Covers the master-only teacher management screen. The first test adds a teacher by phone, edits
 * the new teacher's authority and remark, and removes that teacher, checking the server's org-1
 * record after each step. The steps must run in this order because each one finds the teacher by
 * the masked phone the step before created. The second test signs in as a teacher who is not a
 * master of any school. It calls the teacher-list request directly and expects the server to
 * refuse it.
 */
package com.zalbevia.teacher.activity.teachermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.OrgSteps;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.response.ORGTeacherListResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The school's teachers: one added by phone, edited, removed; only a master gets here. */
@RunWith(AppTestRunner.class)
public class TeacherManageActivityTest {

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
    public void aTeacherIsAddedEditedAndRemoved() {
        OrgSteps.open(driver, "13900000001", "/teacher/manager/home");
        assertEquals(TeacherManageActivity.class, driver.top().getClass());
        String text = driver.visibleText();
        assertTrue(text, text.contains("Wang Fang") && text.contains("Zhang Wei") && text.contains("139****0002"));

        // On the list screen this button opens the add form; on the form, the same id submits it.
        driver.click("confirm_rtv");
        assertEquals(TeacherInfoEditActivity.class, driver.top().getClass());
        driver.type("remark_et", "Phonics");
        driver.click("confirm_rtv");
        // With the remark filled in but no phone, submitting keeps the form open and sends
        // nothing.
        assertTrue(driver.top() instanceof TeacherInfoEditActivity);   // no phone: it stays
        driver.type("phone_et", "13900000066");
        driver.click("confirm_rtv");
        ClassSteps.awaitRequest(driver, "teacher/org_teacher/add");
        driver.closed();
        // The remark typed on the form is stored on the server as the teacher's duty.
        assertEquals("Phonics", driver.server.orgTeacher(1, "13900000066").getString("duty"));
        assertTrue(driver.visibleText().contains("139****0066"));

        // New rows show only the masked phone, so the row is tapped by that text.
        driver.clickText("139****0066");
        driver.click("authority_tv");
        ClassSteps.confirmDialog(driver);   // the first authority: teacher
        driver.type("remark_et", "Songs");
        driver.click("confirm_rtv");
        ClassSteps.awaitRequest(driver, "teacher/org_teacher/update");
        driver.closed();
        // Choosing the first authority stores role 1, and the new remark replaces the old duty in
        // the same update.
        assertEquals(1, driver.server.orgTeacher(1, "13900000066").getIntValue("role"));
        assertEquals("Songs", driver.server.orgTeacher(1, "13900000066").getString("duty"));

        OrgSteps.tapInRow(driver, "139****0066", "item_delete_iv");
        driver.click("dialog_confirmcancel_confirm");
        ClassSteps.awaitRequest(driver, "teacher/org_teacher/delete");
        // After deletion the server holds no record for that phone in org 1, and the masked row is
        // gone from the list.
        assertNull(driver.server.orgTeacher(1, "13900000066"));
        assertTrue(!driver.visibleText().contains("139****0066"));
    }

    @Test
    public void aTeacherWhoIsNoMasterIsKeptOut() {
        OrgSteps.open(driver, "13900000002", "/message");
        // A teacher who is not a master has no master organisations, so no entry leads to the
        // manage screen.
        assertTrue(TeacherOrganizationManager.getInstance().getMasterOrgList().isEmpty());
        SignedInTeacher.Result<ORGTeacherListResponse> list = new SignedInTeacher.Result<>();
        // The request is made straight through the network manager, without the screen, to show
        // that the server itself refuses it.
        NetworkManager.getInstance().getOrgTeacherList(1, 15, 0, list);
        assertEquals("Only the school's administrator may do this", list.awaitError(driver).message);
    }
}
