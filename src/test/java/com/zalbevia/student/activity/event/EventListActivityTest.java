/*
 * Drives the event screens as a user would, from the class home and the discover tab, against the
 * test server's seeded events. Titles may carry more after their text, and a list may not have
 * bound the item yet. tapStartingWith therefore finds a shown TextView by prefix through shown. If
 * there is none, it scrolls the tallest shown RecyclerView, picked by list, one position at a time
 * until the text appears. It then climbs to the nearest clickable ancestor, clicks it and lets the
 * driver follow to the screen that opens. Expected texts are read from the app's string resources,
 * so they match whatever the resources say.
 */
package com.zalbevia.student.activity.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The events a student is invited to, from the class home and the discover tab: a daily event
 * joined through its introduction and its map of steps, a running competition and its works, an
 * ended one's ranking, and the student's own works.
 */
@RunWith(AppTestRunner.class)
public class EventListActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * A user's tap on the shown text that begins so (titles may carry an icon after them), the
     * list scrolled to it as a user scrolls.
     */
    private void tapStartingWith(String text) {
        // A direct search comes first; the list is only looked up when the text is not already on
        // screen.
        View v = shown(driver.screen(), text);
        RecyclerView list = v == null ? list(driver.screen()) : null;
        // Scrolls one position at a time, waiting 100 ms for each to bind. It stops once the text
        // shows or the adapter's items run out. With no list at all, the loop never runs and the
        // assert fails.
        for (int i = 0; v == null && list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            driver.waitFor(100);
            v = shown(driver.screen(), text);
        }
        // The message carries the whole visible text, so a failure shows what was on screen.
        assertTrue("nothing shows " + text + " in " + driver.visibleText(), v != null);
        // The matched TextView is often not itself clickable, so its parents are walked until one
        // is; the click then lands on the row, as a finger's tap would.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // follow lets the driver pick up whatever screen the click started.
        driver.follow();
    }

    /** The screen's main list: the tallest one shown. */
    private static RecyclerView list(View v) {
        // A RecyclerView only counts while shown, so a hidden list is never picked, even a tall
        // one.
        RecyclerView best = v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i));
                // Among nested lists the tallest wins. For example, a 1200 px page list beats a
                // 300 px strip inside it, so the scrolling happens on the page's list.
                if (found != null && (best == null || found.getHeight() > best.getHeight())) {
                    best = found;
                }
            }
        }
        return best;
    }

    private static View shown(View v, String text) {
        // Hidden subtrees are skipped whole, so text in a gone view or an unshown page never
        // matches.
        if (!v.isShown()) {
            return null;
        }
        // startsWith rather than equals, so a title shown as Winter word contest followed by more
        // characters still matches Winter word contest.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first in child order: the first match wins, even if a later view also
                // matches.
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDailyEventIsJoinedFromItsIntroductionAndTodaysStepOpens() {
        // the class home shows the running events of the student's class
        tapStartingWith("Five days of reading");
        // The tap on the event opens its introduction, which is where joining happens.
        driver.waitFor(500);
        assertEquals(EventIntroductionActivity.class, driver.top().getClass());
        // Joining sends the join request and moves on to the event's detail screen.
        driver.click("joined_rtv");
        driver.waitFor(1000);
        assertTrue(driver.requested("student/event/join"));
        assertEquals(EventDetailActivity.class, driver.top().getClass());

        // the first visit shows the rules, then the missed day that may be made up
        String rules = driver.visibleText();
        assertTrue(rules, rules.contains("Five days of reading") && rules.contains("Finish the task of each day"));
        driver.click("i_know_tv");
        // The expected notice is built the way the resource is formatted, with 2, so a wording
        // change in the resources does not break the test.
        assertTrue(driver.visibleText().contains(String.format(driver.app.getString(R.string.st_string_id363), 2)));
        driver.click("close_iv");

        // a step not open yet says so; today's step (the third) opens its task
        driver.clickText("4");
        // lastToast reads the most recent toast; tapping a step not open yet must show this
        // resource string.
        assertEquals(driver.app.getString(R.string.st_string_id364), AppDriver.lastToast());
        driver.clickText("3");
        // Opening today's step needs a network round trip, hence the longer wait before checking
        // the screen.
        driver.waitFor(1500);
        assertEquals(StepDetailActivity.class, driver.top().getClass());
        String step = driver.visibleText();
        assertTrue(step, step.contains("Day 3 reading") && step.contains(driver.app.getString(R.string.event_do_task)));
        // doing the task opens its homework with the questions of its content
        driver.click("atd_doTask_btn");
        driver.waitFor(1500);
        // The homework screen counts as opened only when its content's first text has loaded.
        assertTrue(driver.visibleText(), driver.top() instanceof HwContentActivity && driver.visibleText().contains("Hello, I am Leo."));
    }

    @Test
    public void aCompetitionShowsItsRankedWorksAndItsTasksOnceJoined() {
        tapStartingWith("Spring speaking contest");
        driver.waitFor(1500);
        assertEquals(EventCompetitionDetailActivity.class, driver.top().getClass());
        String page = driver.visibleText();
        // The running competition's page lists its ranked works, checked by the seeded author's
        // name and the number 12.
        assertTrue(page, page.contains("Han Meimei") && page.contains("12"));
        // Before joining, the bottom button reads the join text; after the join tap, the same
        // button shows another label, and a second tap takes part.
        assertEquals(driver.app.getString(R.string.st_join_event), ((TextView) driver.find("bottom_btn")).getText().toString());

        driver.click("bottom_btn");
        driver.waitFor(1000);
        assertEquals(driver.app.getString(R.string.st_string_id351), ((TextView) driver.find("bottom_btn")).getText().toString());

        // taking part: the task of the step to choose
        driver.click("bottom_btn");
        driver.waitFor(1000);
        // Taking part asks for confirmation before the task choice opens.
        driver.click("dialog_confirmcancel_confirm");
        driver.waitFor(1000);
        assertEquals(TaskSelectActivity.class, driver.top().getClass());
        String tasks = driver.visibleText();
        assertTrue(tasks, tasks.contains("The lion and the mouse") && tasks.contains("The hungry caterpillar"));
        // a task chosen asks for its video: recorded or chosen
        driver.clickText("The lion and the mouse");
        driver.waitFor(1000);
        // Choosing a task shows the prompt to supply its video, checked by its resource string.
        assertTrue(driver.visibleText(), driver.visibleText().contains(driver.app.getString(R.string.st_string_id489)));
    }

    @Test
    public void anEndedCompetitionShowsItsRankingAndTheStudentsWorkCanBeDeleted() {
        // The ended competition is reached from Discover's events list, not from the class home,
        // which shows the running ones.
        driver.clickText("Discover");
        driver.clickText("Events");
        driver.waitFor(1000);
        assertEquals(EventListActivity.class, driver.top().getClass());
        tapStartingWith("Winter word contest");
        driver.waitFor(1500);
        assertEquals(EventCompetitionDetailActivity.class, driver.top().getClass());

        // For an ended competition, the bottom button opens the ranking rather than joining.
        driver.click("bottom_btn");
        driver.waitFor(1000);
        assertEquals(EventRankingActivity.class, driver.top().getClass());
        String ranking = driver.visibleText();
        // The order is checked by position in the screen text: Han Meimei must come before Li Lei.
        assertTrue(ranking, ranking.indexOf("Han Meimei") < ranking.indexOf("Li Lei") && ranking.contains("15"));

        // The ranking is closed directly, and backToShown returns to the competition screen, where
        // the student's works are opened.
        driver.top().finish();
        driver.backToShown();
        driver.click("my_works_tv");
        driver.waitFor(1000);
        assertEquals(MyWorksDisplayActivity.class, driver.top().getClass());
        // The header text, the first row, delete and the dialog's confirm are tapped in that
        // order. After them, the batch delete request is expected and the list shows its empty
        // message.
        driver.click("header_righttextbtn");
        ((ViewGroup) driver.find("my_works_rv")).getChildAt(0).performClick();
        driver.click("my_works_delete_tv");
        driver.click("dialog_confirmcancel_confirm");
        driver.waitFor(1000);
        assertEquals(driver.app.getString(R.string.my_works_empty), ((TextView) driver.find("my_works_empty_tv")).getText().toString());
        assertTrue(driver.requested("student/event/work/delete/batch"));
    }
}
