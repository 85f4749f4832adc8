/*
 * Tests the homework cover and judging screens from a signed-in teacher's tabs. openCover fetches
 * a class homework through NetworkManager and starts the cover with it, as the class's homework
 * list would. submitJudgement drives the judging page's submit and confirm, then waits for the
 * judge request. The tests check the server's student homework records, its request log, and the
 * WeChat share request kept by WXStandIn. tearDown resets WXStandIn so a request left by one test
 * cannot satisfy another test's wait.
 */
package com.zalbevia.teacher.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.StudentListActivity;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.response.ClassHwInfoResponse;
import com.zalbevia.teacher.view.VideoView;
import com.zalbevia.teacher.network.BaseResponse;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tracking a class's homework and judging a pupil's: the cover lists each pupil's copy, a handed-in
 * one opens with its answers (an event work with its video), and the judgement is kept where the
 * pupil's report reads it; a pupil who has not finished is reminded, one who joined later is given it.
 */
@RunWith(AppTestRunner.class)
public class HwCoverActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(com.zalbevia.teacher.activity.TabActivity.class);
        TeacherSession.waitForTabs(driver);
    }

    /** The class homework's page, opened as the class's homework list opens it. */
    private void openCover(int classHwId) {
        // Result collects the callback's response, and await blocks through the driver until it
        // arrives, so Start gets a filled classHomework.
        SignedInTeacher.Result<ClassHwInfoResponse> info = new SignedInTeacher.Result<>();
        NetworkManager.getInstance().getClassHomeworkInfo(classHwId, info);
        HwCoverActivity.Start((BaseActivity) driver.top(), info.await(driver).classHomework);
        // follow moves the driver onto the cover just started.
        driver.follow();
    }

    /** The judging page's submit, confirmed, until the judgement is posted. */
    private void submitJudgement() {
        driver.click("studenthwcover_submit");
        // The confirm dialog is Robolectric's latest dialog; its confirm button is clicked
        // directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmcancel_confirm).performClick();
        // Waits up to 5000 ms for the judge request, logged as method and path, to appear.
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("POST teacher/student/hw/judge/v3"), 5000);
        // The pause lets the page react to the response before the caller reads the server or the
        // screen.
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
        WXStandIn.reset();
    }

    @Test
    public void handedInHomeworkIsJudgedForThePupilsReport() {
        openCover(7008);
        // The cover requests the class homework again when it opens; waiting for that request
        // ensures the data is back before the list is read.
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/class/hw/info"), 5000);
        driver.pump(300);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Li Lei"));

        android.widget.ListView pupils = (android.widget.ListView) driver.find("hwcover_student_lv");
        // Header rows come first in the ListView, so the header count is the position of the first
        // pupil row; performItemClick passes that position and an id of 0.
        int row = pupils.getHeaderViewsCount();
        pupils.performItemClick(pupils.getChildAt(row), row, 0);
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/student/hw/info"), 5000);
        driver.pump(500);
        assertTrue(driver.top() instanceof StudentHwCoverActivity);
        submitJudgement();

        JSONObject judged = driver.server.studentHomework("13800000001", 7008);
        // After judging, the record reads status 3 with score 92.
        assertEquals(3, judged.getIntValue("status"));
        assertEquals(92, judged.getIntValue("score"));

        // the judged copy opens again, with the way on to Lucy's, to be shared with the parents on WeChat
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof StudentHwCoverActivityMultiTask
                && driver.find("studenthwcover_share_wechat") != null && driver.find("studenthwcover_share_wechat").isShown(), 5000);
        driver.click("studenthwcover_share_wechat");
        // Allows up to 5000 ms for the share to reach WXStandIn.
        TeacherSession.waitFor(driver, () -> WXStandIn.lastRequest() != null, 5000);
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXStandIn.lastRequest();
        // The shared title joins the pupil's name and the homework title.
        assertEquals("Li Lei: Numbers review", shared.message.title);
    }

    @Test
    public void aPupilWhoHasNotFinishedIsReminded() {
        openCover(7010);
        // te_string_id839 and te_string_id840 appear on screen as resource names, so the test
        // matches them as shown.
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("te_string_id839"), 5000);
        driver.clickText("te_string_id839");
        // the row turns to reminded once the page reloads
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("te_string_id840"), 5000);
        assertTrue(driver.visibleText(), driver.visibleText().contains("te_string_id840"));
        // lastRemindTime on the server record shows the reminder was stored, not just shown.
        assertTrue(driver.server.studentHomework("13800000001", 7010).containsKey("lastRemindTime"));
    }

    @Test
    public void aPupilWhoJoinedLaterIsGivenTheHomeworkAndFindsIt() {
        // Han Meimei joins Starters A after its word quiz went out
        SignedInTeacher.Result<BaseResponse> joined = new SignedInTeacher.Result<>();
        // Adds the pupil to class 3001 by phone with every optional field null; await holds until
        // this completes, so the cover counts the new member.
        NetworkManager.getInstance().addClassStudent(3001, "13800000002", null, null, null, null, null, null, joined);
        joined.await(driver);
        openCover(7010);
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Li Lei"), 5000);
        // hwcover_new_student_tv opens the pupil list used to give the homework to late joiners.
        driver.click("hwcover_new_student_tv");
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof StudentListActivity, 5000);
        driver.clickText("Han Meimei");
        // The header's right button confirms the chosen pupil.
        driver.click("header_righttextbtn");
        TeacherSession.waitFor(driver, () -> driver.server.homeworkOf("13800000002").contains("Unit 1 Word quiz"), 5000);

        // The same driver signs in as the new pupil, whose home then lists the quiz.
        driver.loginStudent("13800000002", "student456");
        assertTrue(driver.visibleText(), driver.visibleText().contains("Unit 1 Word quiz"));
    }

    @Test
    public void anEventWorkOpensForJudgingWithItsVideo() {
        // The pupils' homework list is started directly from the tab screen.
        StudentHwListActivity.Start((BaseActivity) driver.top());
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("The lion and the mouse"), 5000);
        driver.clickText("te_string_id524：The lion and the mouse");
        // The wait holds until the judging page is on top and its video is playing.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof StudentHwCoverActivity
                && ((VideoView) driver.find("hw_cover_videoView")).isPlaying(), 5000);
        assertFalse(driver.top().isFinishing());
        // the teacher drags the score ruler a little to the left, past the 90 it starts at
        android.view.View ruler = driver.find("hw_cover_judge_rulerView");
        // All three events share t as their down time, and event times one second apart make the
        // move a slow drag.
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x=200, move to x=150, up at x=150: a 50-pixel drag to the left in the ruler's
        // own coordinates.
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, 150, 10, 0));
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 150, 10, 0));
        submitJudgement();
        JSONObject judged = driver.server.studentHomework("13800000002", 7111);
        assertEquals(3, judged.getIntValue("status"));
        // Only a score above 90 is required, not an exact value.
        assertTrue(judged.toString(), judged.getIntValue("score") > 90);
    }
}
