/*
 * Tests the teacher inside a class that is in progress, on TICClassMainLandScopeActivity.
 * enterTheClass goes from the class list through the mobile-data prompt and then ends or resumes
 * the running dialogue. Messages from pupils and from the server are not sent over IM; they go
 * straight to onTICRecvGroupCustomMessage as JSON bytes. pupilSays sends a pupil's answer to the
 * fake server over HTTP, and classMessage then tells the room about it, which is the order the
 * room needs before it fetches the answer. Mini-app web pages are driven through MiniApps.callJs,
 * and the test reads the script the room sends back.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.tencent.teduboard.TEduBoardController;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.MiniApps;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The teacher holds the class in progress: its members, the answer board put to the class, leaving it. */
@RunWith(AppTestRunner.class)
public class TICClassMainLandScopeActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        TeacherSession.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        driver.clickText("Workbench");
        driver.clickText("Interactive class");
        driver.awaitScreen(LiveClassRoomListActivity.class);
        // The pump lets the class list load, so that clicking Speaking class finds its row.
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Popup contents are looked up by id name through getIdentifier in the app's package, and the
     * helper first asserts that the latest popup is showing.
     */
    private View popup(String idName) {
        PopupWindow menu = shadowOf((Application) driver.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(driver.app.getResources().getIdentifier(idName, "id", driver.app.getPackageName()));
    }

    @Test
    public void theClassInProgressIsHeldAndLeft() {
        driver.clickText("Speaking class");
        driver.allowAsked();
        assertEquals(TICClassMainLandScopeActivity.class, driver.top().getClass());
        // the test device is on mobile data, so the class waits for the user's consent
        driver.click("dialog_live4g_confirm");
        driver.pump(1500);
        // the dialogue left running is ended rather than resumed
        driver.click("dialog_confirmcancel_cancel");
        assertTrue(driver.requested("interact_class_service/teacher/quiz/finish"));
        String text = driver.visibleText();
        assertTrue(text, text.contains("Wang Fang") && text.contains("Li Lei") && text.contains("Han Meimei"));
        assertEquals(View.VISIBLE, driver.find("board_control_layer").getVisibility());

        // the answer board: nothing right chosen yet, nothing to publish
        driver.click("header_interaction_btn");
        popup("psi_answer_btn").performClick();
        driver.pump(300);
        // With no correct option chosen yet, the publish button is disabled.
        assertFalse(driver.find("diws_confirm_btn").isEnabled());
        GridView options = (GridView) driver.find("choose_list");
        // Position 1 is the second option, which the result screen then shows as B.
        options.performItemClick(options.getChildAt(1), 1, 1);
        driver.click("diws_confirm_btn");
        driver.pump(500);
        assertTrue(driver.requested("interact_class_service/teacher/quiz/create"));
        assertTrue(driver.requested("interact_class_service/teacher/quiz/detail"));
        text = driver.visibleText();
        assertTrue(text, text.contains("B"));
        // The same button id closes the result once the quiz has been published.
        driver.click("diws_confirm_btn");

        // a question: Li Lei puts his hand up and is chosen to answer
        driver.click("header_interaction_btn");
        popup("psi_putQuestion_btn").performClick();
        driver.pump(300);
        // actionType 19 from interact_student_1001, with fromRoleType 2, is the hand-up that the
        // question dialog counts, which gives 1/2 below.
        String hand = "{\"type\":0,\"actionType\":19,\"fromUserId\":\"interact_student_1001\",\"fromRoleType\":2}";
        ((TICClassMainLandScopeActivity) driver.top()).onTICRecvGroupCustomMessage("interact_student_1001", hand.getBytes());
        assertTrue(driver.visibleText().contains("1/2"));
        driver.click("diiq_finish_btn");
        driver.pump(300);
        driver.clickText("Li Lei");
        driver.click("diss_confirm_btn");
        // then the answer is over
        driver.pump(1100);
        driver.click("diss_confirm_btn");

        // leaving ends the class and shows its statistics
        driver.click("header_finish_btn");
        driver.click("dialog_confirmcancel_confirm");
        // Closing the class is asynchronous, so the test pumps before it checks the close request
        // and the statistics.
        driver.pump(1000);
        assertTrue(driver.requested("interact_class_service/teacher/classroom/close"));
        text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei"));
    }

    /** On a landscape phone the hands put up are listed under the close button, each with its stage state. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void aHandPutUpIsListedForTheTeacher() {
        // The Config qualifiers run this test on a 640×360 dp landscape screen.
        TICClassMainLandScopeActivity room = enterTheClass(false);
        // actionType 16 is used here, and it produces the entry in the raise-hand list.
        String hand = "{\"type\":0,\"actionType\":16,\"fromUserId\":\"interact_student_1001\",\"fromRoleType\":2}";
        room.onTICRecvGroupCustomMessage("interact_student_1001", hand.getBytes());
        driver.click("raisehand_container");
        driver.pump(300);
        View invite = driver.find("iru_invite_btn");
        assertTrue(invite != null && invite.isShown() && driver.visibleText().contains("Li Lei"));
        driver.click("dru_close_btn");
        // ShadowDialog gives the last dialog created, which is the raise-hand list, and it has to
        // be dismissed by its close button.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The board's slides: the school's courseware or her own; only a file ready for the board is put on it. */
    @Test
    public void aSchoolsSlidesArePutOnTheBoard() {
        driver.clickText("Speaking class");
        driver.allowAsked();
        // the test device is on mobile data, so the class waits for the user's consent
        driver.click("dialog_live4g_confirm");
        driver.pump(1500);
        driver.click("dialog_confirmcancel_cancel");
        driver.click("board_tool_box");
        popup("pbtb_addPPT_btn").performClick();
        // The file list loads asynchronously, so shows polls until the name appears.
        shows("Phonics chart.pdf");
        String text = driver.visibleText();
        assertTrue(text, text.contains("Sunshine English School") && text.contains("Starters") && text.contains("Phonics chart.pdf"));

        driver.clickText("Starters");
        shows("Unit 2 Colours.pdf");
        // The folder path is matched literally, exactly as the screen renders it.
        assertTrue(driver.visibleText().contains("te_string_id2130>Starters"));
        // still being converted: it stays off the board
        driver.clickText("Unit 2 Colours.pdf");
        // A file that is still converting only produces this toast and is not added to the board.
        assertEquals("te_1_string_id181", AppDriver.lastToast());
        // her own files: one failed to convert
        driver.click("my_file_tv");
        shows("My speaking class.pptx");
        driver.clickText("Song words.doc");
        assertEquals("te_1_string_id182", AppDriver.lastToast());
        driver.click("school_file_tv");
        shows("Phonics chart.pdf");
        // The search runs only when search_tv is pressed, and its results replace the school list,
        // so Phonics chart disappears.
        driver.type("search_et", "hello");
        driver.click("search_tv");
        shows("Unit 1 Hello.pptx");
        text = driver.visibleText();
        assertTrue(text, text.contains("Unit 1 Hello.pptx") && !text.contains("Phonics chart.pdf"));
        driver.clickText("Unit 1 Hello.pptx");
        driver.pump(300);

        // The board comes from the TICManager singleton, and the newest file is the last entry of
        // getFileInfoList.
        TEduBoardController board = TICManager.getInstance().getBoard();
        TEduBoardController.TEduBoardFileInfo shown = board.getFileInfoList().get(board.getFileInfoList().size() - 1);
        assertEquals("Unit 1 Hello.pptx", shown.title);
        // The download address ends in the courseware id 9103, which shows the file was put on the
        // board from the search result.
        assertTrue(shown.downloadUrl.endsWith("/web/courseware/9103"));
        assertFalse(driver.visibleText().contains("Phonics chart.pdf"));
    }

    /**
     * The check waits up to 5000 ms, and on failure it prints the current visible text as the
     * message.
     */
    private void shows(String text) {
        assertTrue(driver.visibleText(), TeacherSession.waitFor(driver, () -> driver.visibleText().contains(text), 5000));
    }

    /**
     * resumeTheDialogue picks the confirm button, which resumes the running dialogue, or the
     * cancel button, which ends it; the room is then returned from top.
     */
    private TICClassMainLandScopeActivity enterTheClass(boolean resumeTheDialogue) {
        driver.clickText("Speaking class");
        driver.allowAsked();
        // the test device is on mobile data, so the class waits for the user's consent
        driver.click("dialog_live4g_confirm");
        driver.pump(1500);
        driver.click(resumeTheDialogue ? "dialog_confirmcancel_confirm" : "dialog_confirmcancel_cancel");
        driver.pump(500);
        return (TICClassMainLandScopeActivity) driver.top();
    }

    /** What the class's server says to everyone in it, as IM brings it. */
    private static void classMessage(TICClassMainLandScopeActivity room, int actionType, int quizId, int quizType) {
        // The inner JSON is sent as an escaped string. For example, 102, 9001 and 3 give
        // {"type":0,"actionType":102,"fromUserId":"admin","message":"{\"data\":{\"id\":9001,\"type\":3}}"}.
        String msg = "{\"type\":0,\"actionType\":" + actionType + ",\"fromUserId\":\"admin\",\"message\":"
                + "\"{\\\"data\\\":{\\\"id\\\":" + quizId + ",\\\"type\\\":" + quizType + "}}\"}";
        room.onTICRecvGroupCustomMessage("admin", msg.getBytes());
    }

    /** A pupil's take on a sentence of the quiz, as the pupil's app hands it in. */
    private void pupilSays(String phone, int quizId, long sentenceId, int score, String field) throws Exception {
        // The answer goes to the fake server directly with the pupil's token and does not pass
        // through the app; field gives the parameter name for the kind of quiz.
        String solution = "{\"questionId\":" + sentenceId + ",\"score\":" + score + ",\"createTime\":1,\"wordScores\":[]}";
        String url = driver.server.baseUrl() + "interact_class_service/student/quiz/part/submit?token=" + driver.server.studentToken(phone)
                + "&id=" + quizId + "&" + field + "=" + java.net.URLEncoder.encode(solution, "UTF-8");
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Any reply without "code":0 fails the test, so a rejected submission is caught at
            // this point.
            assertTrue(new String(in.readAllBytes()).contains("\"code\":0"));
        }
    }

    /** The battle, read-aloud and dialogue are set up in web pages over the class, with the class's own ids. */
    @Test
    public void theClassesWebPagesGetTheClassAndItsMessages() throws Exception {
        TICClassMainLandScopeActivity room = enterTheClass(false);
        driver.click("header_interaction_btn");
        popup("psi_pk_btn").performClick();
        driver.pump(500);
        assertTrue(driver.requested("teacher/vapp/config"));
        // The battle page is vapp 16, and the URL is only checked after the teacher/vapp/config
        // request.
        assertTrue(MiniApps.loadedUrl(room), MiniApps.loadedUrl(room).endsWith("/web/vapp/16"));
        // Each call carries a __signature, and the room's reply script echoes it; the reply to
        // getOpenParams has to hold classroomId 8001.
        MiniApps.callJs(room, "ttlx_app_entity", "getOpenParams", "{\"__signature\":\"p1\"}");
        driver.pump(200);
        assertTrue(MiniApps.lastScript(room), MiniApps.lastScript(room).contains("\"classroomId\":8001"));
        // the page talks to the class through IM, and hears what the class says
        MiniApps.callJs(room, "ttlx_global_common", "sendIMMsg", "{\"msg\":\"{\\\"battle\\\":1}\",\"__signature\":\"p2\"}");
        driver.pump(200);
        assertTrue(MiniApps.lastScript(room).contains("\"p2\""));
        // A student's custom message that is not a class action is passed on to the open page as
        // ttlx::imMsgReceive.
        room.onTICRecvGroupCustomMessage("interact_student_1001", "{\"battle\":1,\"ready\":true}".getBytes());
        driver.pump(200);
        assertTrue(MiniApps.lastScript(room), MiniApps.lastScript(room).contains("ttlx::imMsgReceive") && MiniApps.lastScript(room).contains("ready"));
        MiniApps.callJs(room, "ttlx_app_entity", "close", "{\"__signature\":\"p3\"}");
        driver.pump(300);
        // Calling close removes the page, so MiniApps.webView then returns null.
        assertEquals(null, MiniApps.webView(room));

        driver.click("header_interaction_btn");
        popup("psi_read_btn").performClick();
        driver.pump(500);
        assertTrue(MiniApps.loadedUrl(room), MiniApps.loadedUrl(room).endsWith("/web/vapp/17"));
        // close works without a signature, so the read-aloud page closes before the dialogue page
        // is opened.
        MiniApps.callJs(room, "ttlx_app_entity", "close", "{}");
        driver.pump(300);
        // the dialogue is for the pupils on stage (all are, when they join)
        driver.click("header_interaction_btn");
        popup("psi_interact_dialogue_btn").performClick();
        driver.pump(500);
        assertTrue(MiniApps.loadedUrl(room), MiniApps.loadedUrl(room).endsWith("/web/vapp/22"));
    }

    /** Once the page has put a read-aloud to the class, the pupils' takes come in here, sentence by sentence. */
    @Test
    public void theReadAloudAndTheDialogueShowThePupilsTakes() throws Exception {
        // the dialogue left running is taken up again
        TICClassMainLandScopeActivity room = enterTheClass(true);
        shows("Hello! What's your name?");
        String text = driver.visibleText();
        // The resumed dialogue starts on its first line of four.
        assertTrue(text, text.contains("Hello! What's your name?") && text.contains("1/4"));
        // the robot says the first line, Li Lei the second
        pupilSays("13800000001", 9001, 90012, 90, "communicationSolution");
        classMessage(room, 102, 9001, 3);
        driver.pump(1500);
        driver.click("next_btn");
        text = driver.visibleText();
        assertTrue(text, text.contains("My name is Leo.") && text.contains("2/4") && text.contains("Li Lei") && text.contains("90"));
        driver.click("dih_close_btn");
        driver.click("dialog_confirmcancel_confirm");
        driver.pump(500);
        assertTrue(driver.requested("interact_class_service/teacher/quiz/finish"));

        // the page has set up the read-aloud and put it to the class
        classMessage(room, 104, 9003, 2);
        shows("I like red apples.");
        text = driver.visibleText();
        // The count of pupils who have answered is shown in front of its label, so 0 becomes 1
        // after the submission below.
        assertTrue(text, text.contains("I like red apples.") && text.contains("1/2") && text.contains("0te_string_id1366"));
        driver.click("read_btn");
        // Clicking read_btn changes its label, and the test compares that label with this exact
        // text.
        assertEquals("te_string_id1367", ((android.widget.TextView) driver.find("read_btn")).getText().toString());
        pupilSays("13800000002", 9003, 90031, 60, "textReadSolution");
        classMessage(room, 102, 9003, 2);
        shows("1te_string_id1366");
        text = driver.visibleText();
        assertTrue(text, text.contains("1te_string_id1366") && text.contains("60"));
        driver.pump(1000);
        driver.click("next_btn");
        driver.pump(200);
        text = driver.visibleText();
        assertTrue(text, text.contains("The cat is on the mat.") && text.contains("2/2") && text.contains("0te_string_id1366"));
        // On the last sentence the button shows yet another label.
        assertEquals("te_string_id1368", ((android.widget.TextView) driver.find("read_btn")).getText().toString());
        driver.click("dih_close_btn");
        driver.pump(500);
        // Closing the read-aloud removes its sentences from the screen.
        assertFalse(driver.visibleText().contains("The cat is on the mat."));
    }
}
