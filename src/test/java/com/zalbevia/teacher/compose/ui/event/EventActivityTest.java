package com.zalbevia.teacher.compose.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXStandIn;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.event.EventCompetitionDetailActivity;
import com.zalbevia.teacher.activity.event.EventDetailActivity;
import com.zalbevia.teacher.activity.event.EventRankingActivity;
import com.zalbevia.teacher.activity.event.TaskDetailActivity;
import com.zalbevia.teacher.activity.event.TaskStudentListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The organisation's events from the teacher home: a daily event's days, a task's classes
 * and each pupil's state with a reminder to those who have not done it; a competition's works,
 * shared on WeChat, and, once over, its ranking.
 */
// a tall screen, so that the lists show every row without scrolling
@Config(qualifiers = "h1000dp")
@RunWith(AppTestRunner.class)
public class EventActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Events");
        // The list arrives from the server after the tab opens, so the wait must finish before the
        // screen class is checked or any card is tapped.
        driver.until(() -> driver.visibleText().contains("Five days of reading"));
        assertEquals(EventActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
        WXStandIn.reset();
    }

    @Test
    public void aDailyEventsTaskShowsItsClassesAndPupilsWhoAreReminded() {
        String list = driver.visibleText();
        assertTrue(list, list.contains("Spring speaking contest") && list.contains("Winter word contest"));

        driver.clickText("Five days of reading");
        driver.until(() -> driver.visibleText().contains("Day 3 reading"));
        assertEquals(EventDetailActivity.class, driver.top().getClass());

        // today's task (the third day) opens with the classes taking part
        driver.clickText("Day 3");
        driver.until(() -> driver.visibleText().contains("Movers B"));
        assertEquals(TaskDetailActivity.class, driver.top().getClass());
        String task = driver.visibleText();
        // "0/1" is the class's done count for the task, with none of its one pupil done yet.
        assertTrue(task, task.contains("Day 3 reading") && task.contains("Starters A") && task.contains("0/1"));

        driver.clickText("Starters A");
        driver.until(() -> driver.visibleText().contains("Li Lei"));
        assertEquals(TaskStudentListActivity.class, driver.top().getClass());
        driver.click("task_push_tv");
        // The reminder's request goes out asynchronously, so a fixed wait comes before checking
        // that it was made.
        driver.waitFor(1000);
        assertTrue(driver.requested("teacher/event/task/class/remind"));
    }

    @Test
    public void anEndedCompetitionShowsItsRankedWorks() {
        driver.clickText("Spring speaking contest");
        driver.until(() -> driver.visibleText().contains("Han Meimei"));
        assertEquals(EventCompetitionDetailActivity.class, driver.top().getClass());
        // The works count appears only as a number, so the check is that "12" appears somewhere in
        // the detail text.
        assertTrue(driver.visibleText(), driver.visibleText().contains("12"));
        // shared to her WeChat friends from its share sheet
        driver.click("header_rightbtn");
        driver.clickText("WeChat friends");
        TeacherSession.waitFor(driver, () -> WXStandIn.lastRequest() != null, 5000);
        assertEquals("Spring speaking contest", ((SendMessageToWX.Req) WXStandIn.lastRequest()).message.title);
        // Returning from the share, the detail screen is closed by hand, and the second step back
        // shows the event list again.
        driver.backToShown();
        driver.top().finish();
        driver.backToShown();

        driver.clickText("Winter word contest");
        // The bottom bar is waited for until it is actually shown, not just present, because the
        // ranking button inside it cannot be clicked before that.
        driver.until(() -> driver.find("bottom_ll") != null && driver.find("bottom_ll").isShown());
        driver.click("bottom_btn");
        driver.until(() -> driver.visibleText().contains("Li Lei"));
        assertEquals(EventRankingActivity.class, driver.top().getClass());
        String ranking = driver.visibleText();
        // The ranking's order is checked by text position: Han Meimei must come before Li Lei, and
        // the score 15 must appear.
        assertTrue(ranking, ranking.indexOf("Han Meimei") < ranking.indexOf("Li Lei") && ranking.contains("15"));
    }

    /** Her own running event is terminated only once the phrase is typed exactly, then deleted. */
    @Test
    public void herRunningEventIsTerminatedByThePhraseThenDeleted() {
        // the more button of Five days of reading, the second card
        driver.clickComposeItem("android:content", 4);
        // The menu entries are plain text in the Compose card menu, so they are found by their
        // label.
        driver.clickText("终止活动");
        // nothing typed yet: the dialog stays
        driver.clickText("确定");
        // With the field still empty, confirming sends no close request.
        assertFalse(driver.requested("teacher/event/close"));
        // Puts the exact phrase into the dialog's field; only then does confirming send the close.
        driver.typeCompose("确定终止", "确定终止");
        driver.clickText("确定");
        // The card's state changes to terminated only once the close request has come back.
        driver.until(() -> driver.visibleText().contains("已终止"));
        assertTrue(driver.requested("teacher/event/close"));

        // The same card is opened again after termination, now to choose deletion.
        driver.clickComposeItem("android:content", 4);
        driver.clickText("删除活动");
        driver.clickText("确定");
        // Deletion is confirmed when the event's title leaves the list.
        driver.until(() -> !driver.visibleText().contains("Five days of reading"));
        assertFalse(driver.visibleText(), driver.visibleText().contains("Five days of reading"));
    }
}
