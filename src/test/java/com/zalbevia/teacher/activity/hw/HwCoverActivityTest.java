package com.zalbevia.teacher.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.response.ClassHwInfoResponse;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tracking a class's homework and judging a pupil's: the cover lists each pupil's copy, a handed-in
 * one opens with its answers, and the judgement is kept where the pupil's report reads it; a pupil
 * who has not finished is reminded.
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

    @After
    public void tearDown() {
        driver.stop();
        WXStandIn.reset();
    }

    @Test
    public void handedInHomeworkIsJudgedForThePupilsReport() {
        SignedInTeacher.Result<ClassHwInfoResponse> info = new SignedInTeacher.Result<>();
        NetworkManager.getInstance().getClassHomeworkInfo(7008, info);
        HwCoverActivity.Start((BaseActivity) driver.top(), info.await(driver).classHomework);
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/class/hw/info"), 5000);
        driver.pump(300);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Li Lei"));

        android.widget.ListView pupils = (android.widget.ListView) driver.find("hwcover_student_lv");
        int row = pupils.getHeaderViewsCount();
        pupils.performItemClick(pupils.getChildAt(row), row, 0);
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET teacher/student/hw/info"), 5000);
        driver.pump(500);
        assertTrue(driver.top() instanceof StudentHwCoverActivity);
        driver.click("studenthwcover_submit");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmcancel_confirm).performClick();
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("POST teacher/student/hw/judge/v3"), 5000);
        driver.pump(500);

        JSONObject judged = driver.server.studentHomework("13800000001", 7008);
        assertEquals(3, judged.getIntValue("status"));
        assertEquals(92, judged.getIntValue("score"));

        // the judged copy opens again, with the way on to Lucy's, to be shared with the parents on WeChat
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof StudentHwCoverActivityMultiTask
                && driver.find("studenthwcover_share_wechat") != null && driver.find("studenthwcover_share_wechat").isShown(), 5000);
        driver.click("studenthwcover_share_wechat");
        TeacherSession.waitFor(driver, () -> WXStandIn.lastRequest() != null, 5000);
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXStandIn.lastRequest();
        assertEquals("Li Lei: Numbers review", shared.message.title);
    }

    @Test
    public void aPupilWhoHasNotFinishedIsReminded() {
        SignedInTeacher.Result<ClassHwInfoResponse> info = new SignedInTeacher.Result<>();
        NetworkManager.getInstance().getClassHomeworkInfo(7010, info);
        HwCoverActivity.Start((BaseActivity) driver.top(), info.await(driver).classHomework);
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("te_string_id839"), 5000);
        driver.clickText("te_string_id839");
        // the row turns to reminded once the page reloads
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("te_string_id840"), 5000);
        assertTrue(driver.visibleText(), driver.visibleText().contains("te_string_id840"));
        assertTrue(driver.server.studentHomework("13800000001", 7010).containsKey("lastRemindTime"));
    }
}
