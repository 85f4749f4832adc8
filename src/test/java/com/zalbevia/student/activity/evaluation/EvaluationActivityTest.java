/*
 * Runs the oral test from the discover tab against the test server. setUp opens the discover tab,
 * the test's home and its first question page, so each test starts on EvaluationActivity. Answers
 * are given by tapping text and buttons on one scrolling list, and the header's right button moves
 * on. The later screens (result, certificate web page, home and history) are then read for the
 * level the server returned.
 */
package com.zalbevia.student.activity.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.MiniApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The oral test from the discover tab: answering it, its result, certificate and history. */
@RunWith(AppTestRunner.class)
public class EvaluationActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        ((ViewGroup) driver.find("tab_container_ll")).getChildAt(2).performClick();
        // The third child of the tab bar is the discover tab; the pump lets its entries show
        // before Oral test is tapped.
        driver.pump(300);
        assertEquals(EvaluationHPActivity.class, driver.clickText("Oral test").getClass());
        driver.click("evaluation_hp_startEval");
        driver.awaitScreen(EvaluationActivity.class);
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void answersGiveTheLevelItsRemarksAndCertificate() {
        driver.clickText("a dog");
        ((RecyclerView) driver.find("mix_scroll_recyclerView")).scrollBy(0, 250);
        // The scroll brings the true-or-false question into view so its button can be tapped.
        driver.pump(200);
        driver.click("false_btn");
        driver.pump(300);
        // With both questions answered, next submits and leads to the result screen.
        driver.click("header_right_layout_btn");
        driver.awaitScreen(EvaluationResultActivity.class);
        driver.pump(300);

        String text = driver.visibleText();
        assertTrue(text, text.contains("LV3") && text.contains("Flyer") && text.contains("听力"));
        // The switch button changes the labels' language, so the English Listening label only
        // appears after it.
        driver.click("evalResult_switchLNGBtn");
        assertTrue(driver.visibleText(), driver.visibleText().contains("Listening"));

        driver.click("evalResult_certificateBtn");
        assertEquals(EvalCertificateActivity.class, driver.top().getClass());
        // The certificate is a web page, so the check is on its loaded URL, which must carry the
        // certificate path with an id.
        assertTrue(MiniApps.loadedUrl(driver.top()), MiniApps.loadedUrl(driver.top()).contains("/web/eval/certificate?id="));

        // the test's home shows the result, and it heads the student's results
        driver.start(EvaluationHPActivity.class);
        assertTrue(driver.visibleText(), driver.visibleText().contains("LV3"));
        driver.click("evaluation_hp_historyMore");
        assertEquals(EvalHistoryActivity.class, driver.top().getClass());
        assertTrue(driver.visibleText(), driver.visibleText().contains("Flyer"));
    }

    @Test
    public void nextWaitsUntilEachQuestionIsAnswered() {
        driver.clickText("a dog");
        driver.click("header_right_layout_btn");
        driver.pump(300);
        assertEquals(EvaluationActivity.class, driver.top().getClass());
        // Only one of the two questions is answered, so next stays on the page and the
        // next-question request is never sent.
        assertTrue(!driver.requested("student/eval/next/v2"));
        // leaving, as a user does, stops the countdown, whose ticks would otherwise move on into later tests
        driver.back();
        driver.click("dialog_confirmcancel_confirm");
        // Back alone only asks; the dialog's confirm is what closes the test screen and leaves the
        // test's home on top.
        assertEquals(EvaluationHPActivity.class, driver.closed().getClass());
    }
}
