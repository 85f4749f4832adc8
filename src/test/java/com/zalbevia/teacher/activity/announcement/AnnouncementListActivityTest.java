/*
 * Covers the workbench's announcements against the fake server, which keeps them as JSON objects.
 * setUp opens the home and then the list with a page title, and holds on to the list activity so
 * it can still be read after other screens open over it. titled finds a stored announcement by
 * title, and listReloadsShowing polls the list until its text has or lacks given words. The tests
 * create an announcement for all classes, check the refusals before and after sending, and edit
 * then delete the seeded "Open day" entry through the detail screen's menu.
 */
package com.zalbevia.teacher.activity.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Announcements (the workbench's /announcement/list): writing one to classes, editing, deleting. */
@RunWith(AppTestRunner.class)
public class AnnouncementListActivityTest {

    private AppDriver driver;
    /**
     * The list stays underneath the edit and detail screens, so it is drawn and read through
     * ClassSteps rather than as the top activity.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
        list = driver.open(new Intent(driver.app, AnnouncementListActivity.class)
                .putExtra(BaseActivity.INTENT_PARAMS_PAGE_TITLE, "Announcements"));
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Returns the first stored announcement whose title matches, or null when none does; the
     * delete test relies on that null.
     */
    private JSONObject titled(String title) {
        for (JSONObject a : driver.server.announcements()) {
            if (title.equals(a.getString("title"))) {
                return a;
            }
        }
        return null;
    }

    /** Draws the list, as the screen does when the user is back on it, until it reloads with or without these words. */
    private boolean listReloadsShowing(String words, boolean shown) {
        // Each poll draws the list first, so a reload that happened while the list was covered
        // becomes visible. It gives up after ten seconds and returns false.
        return TeacherSession.waitFor(driver, () -> {
            ClassSteps.draw(driver, list);
            return ClassSteps.text(driver, list).contains(words) == shown;
        }, 10000);
    }

    @Test
    public void aNewAnnouncementGoesToTheChosenClassesAndIsListed() {
        assertTrue(ClassSteps.text(driver, list).contains("Open day"));
        driver.click("header_righttextbtn");
        assertEquals(AnnouncementEditActivity.class, driver.top().getClass());
        driver.pump(500);
        driver.type("notice_update_title", "Holiday");
        driver.type("notice_update_content", "No lessons next Monday.");
        // Tapping the all-classes row selects every class, which the server stores as two class
        // ids.
        driver.click("notice_update_allclass_container");
        driver.click("notice_update_confirm_btn");
        ClassSteps.awaitRequest(driver, "teacher/announcement/create");

        JSONObject sent = titled("Holiday");
        assertEquals("No lessons next Monday.", sent.getString("message"));
        assertEquals(2, sent.getJSONArray("classIds").size());
        // The assertion message is the list's current text, shown if the reload never brings in
        // the new title.
        assertTrue(ClassSteps.text(driver, list), listReloadsShowing("Holiday", true));
    }

    @Test
    public void anAnnouncementNeedsClassesAndWords() {
        int before = driver.server.announcements().size();
        driver.click("header_righttextbtn");
        driver.pump(500);
        // With nothing chosen, the screen refuses locally with its own resource string.
        driver.click("notice_update_confirm_btn");
        assertEquals(driver.app.getString(R.string.te_string_id292), AppDriver.lastToast());

        driver.click("notice_update_allclass_container");
        driver.click("notice_update_confirm_btn");
        // With classes chosen but no title or message, the request does go out. The server's
        // refusal becomes the toast, and its store keeps the same size.
        ClassSteps.awaitRequest(driver, "teacher/announcement/create");
        assertEquals("Please enter a title and a message", AppDriver.lastToast());
        assertEquals(before, driver.server.announcements().size());
    }

    @Test
    public void anAnnouncementIsEditedThenDeleted() throws Exception {
        // Lays out the list so its rows exist and clickText can find the announcement.
        ClassSteps.layout(driver, list);
        driver.clickText("Open day");
        Activity detail = driver.top();
        assertEquals(AnnouncementDetailActivity.class, detail.getClass());
        driver.pump(500);
        assertTrue(ClassSteps.text(driver, detail).contains("Parents are welcome"));

        driver.click("header_rightbtn");
        // The menu is a popup held in the detail activity's mPopupWindow field; popup_first opens
        // the editor.
        ClassSteps.tapInPopup(driver, detail, "mPopupWindow", "popup_first");
        assertEquals(AnnouncementEditActivity.class, driver.top().getClass());
        driver.type("notice_update_title", "Open day on Saturday");
        driver.click("notice_update_confirm_btn");
        ClassSteps.awaitRequest(driver, "teacher/announcement/update");
        driver.pump(500);
        assertTrue(ClassSteps.text(driver, detail).contains("Open day on Saturday"));
        // the list reloads too (and settles) before the next change
        assertTrue(ClassSteps.text(driver, list), listReloadsShowing("Open day on Saturday", true));
        // Drawing once more after the reload lets the list settle before the delete.
        ClassSteps.draw(driver, list);

        // The click goes to the header button found on the detail activity itself.
        detail.findViewById(R.id.header_rightbtn).performClick();
        // popup_second is the delete entry, and the confirm dialog must be accepted before the
        // delete request goes out.
        ClassSteps.tapInPopup(driver, detail, "mPopupWindow", "popup_second");
        driver.click("dialog_confirmcancel_confirm");
        ClassSteps.awaitRequest(driver, "teacher/announcement/delete");
        // Deleting finishes the detail screen and removes the renamed announcement from the
        // server. The list then loses "Open day" entirely, since the only title containing it was
        // the renamed one.
        assertTrue(detail.isFinishing());
        assertEquals(null, titled("Open day on Saturday"));
        assertTrue(ClassSteps.text(driver, list), listReloadsShowing("Open day", false));
    }
}
