/*
 * Chooses a question-bank answer, leaves and reopens the screen to see it kept, answers the next
 * question, submits, then reads the server's judgement. To check that a choice is drawn as chosen,
 * the test walks the view tree. find locates the visible label by its text, depth first. selected
 * climbs from that label to the enclosing option row and reads the row's selected state.
 */
package com.zalbevia.student.activity.hw.qb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.hw.HwCoverActivity;
import com.zalbevia.student.activity.hw.HwSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A question-bank homework: a choice made, the screen left and opened again (the choice kept
 * in the local QBAnswer table), the next one made wrongly, then submitted and judged by the server.
 */
@RunWith(AppTestRunner.class)
public class QBHwCommonActivityTest {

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

    @Test
    public void answersAreKeptOnTheDeviceUntilSubmitted() {
        HwSteps.openByLink(driver, 7010, HwCoverActivity.class);
        driver.click("hwcover_start_btn");
        driver.awaitScreen(QBHwCommonActivity.class);
        // The pumps after opening and between steps give the question time to show before taps by
        // text look for it.
        driver.pump(600);
        driver.clickText("red");
        driver.back();
        // Backing out asks for confirmation. Once confirmed, driver.closed() is expected to be the
        // cover.
        driver.click("dialog_confirmcancel_confirm");
        assertEquals(HwCoverActivity.class, driver.closed().getClass());

        driver.click("hwcover_start_btn");
        driver.awaitScreen(QBHwCommonActivity.class);
        driver.pump(600);
        // The choice made before leaving is drawn as chosen again on the reopened screen.
        assertTrue(selected("red"));
        driver.click("qbCommon_next");
        driver.pump(600);
        driver.clickText("is");
        driver.pump(300);
        driver.click("header_righttextbtn");
        // The submit gets 1.5 seconds of pumping before the wait for the cover.
        driver.pump(1500);
        driver.awaitScreen(HwCoverActivity.class);

        JSONObject sh = driver.server.studentHomework(PHONE, 7010);
        assertEquals(2, sh.getIntValue("status"));
        assertEquals(100, sh.getJSONObject("answers").getJSONObject("90001").getIntValue("suggestScore"));
        // The server judges the two answers: 100 for the right first choice, 0 for the wrong
        // second one.
        assertEquals(0, sh.getJSONObject("answers").getJSONObject("90002").getIntValue("suggestScore"));
    }

    /** Whether the option row showing this text is drawn as chosen. */
    private boolean selected(String text) {
        // The search starts at the top screen's decor view, so any shown part of the window can
        // match.
        View v = find(driver.top().getWindow().getDecorView(), text);
        // Climbs through parents to the row with id selection_layout. If no label matches, v is
        // null and the result is false.
        while (v != null && v.getId() != com.zalbevia.student.R.id.selection_layout) {
            v = (View) v.getParent();
        }
        return v != null && v.isSelected();
    }

    private static View find(View v, String text) {
        // Only shown TextViews count, so hidden copies of the same text are skipped. contentEquals
        // compares the characters, whatever CharSequence getText returns.
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            // Depth first, in child order; the first match found is returned.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
