/*
 * Opens a pupil's report through StudentStatActivity.Start with the pupil id 1001 and shares it.
 * The header's right button opens a share dialog, and its WeChat-friends image is clicked through
 * ShadowDialog. The app first posts to the server for the share info, then sends a SendMessageToWX
 * request that WXStandIn records. tearDown resets WXStandIn so a recorded request does not carry
 * into the next test.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXStandIn;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * A pupil's study report page, shared with the parents on WeChat from its share dialog.
 */
@RunWith(AppTestRunner.class)
public class StudentStatActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
        WXStandIn.reset();
    }

    @Test
    public void thePupilsReportIsSharedOnWeChat() {
        StudentStatActivity.Start(driver.top(), 1001);
        assertTrue(driver.follow() instanceof StudentStatActivity);

        driver.click("header_righttextbtn");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_wxfriends_img).performClick();
        // The request to WeChat is sent only after the server replies, so the test polls for it
        // instead of asserting at once.
        TeacherSession.waitFor(driver, () -> WXStandIn.lastRequest() != null, 5000);

        assertTrue(driver.server.requests().contains("POST teacher/student/stat/share/info"));
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXStandIn.lastRequest();
        assertEquals("Li Lei", shared.message.title);
        // WXSceneSession is the WeChat scene for sending to a chat, so the report goes to a
        // conversation with the parents.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
    }
}
