/*
 * Drives the interactive class list and the landscape classroom, TICClassMainLandScopeActivity.
 * setUp opens the list. enterTheSpeakingClass enters the running class, grants the permissions
 * asked for and confirms the mobile data dialog, then returns the classroom for direct calls.
 * teacherSends plays the teacher by handing the classroom's group-message handler the JSON bytes
 * of a command, so the tests need no connection to a teacher. shownText reads only what is visible
 * on the classroom window, walking its view tree, while driver.visibleText reads the screen as a
 * whole.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The interactive classes from the class tab; entering the running one as the one pupil in
 * the room, the dialogue the teacher started, and the teacher's choice question.
 */
@RunWith(AppTestRunner.class)
public class LiveClassRoomListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
        driver.clickText("Live classes");
        assertEquals(LiveClassRoomListActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private TICClassMainLandScopeActivity enterTheSpeakingClass() {
        driver.clickText("Speaking class");
        // allowAsked grants the permissions the classroom asks for on entry, before the test
        // checks that the classroom is on top.
        driver.allowAsked();
        assertEquals(TICClassMainLandScopeActivity.class, driver.top().getClass());
        // the test device is on mobile data, so the class waits for the user's consent
        driver.click("dialog_live4g_confirm");
        return (TICClassMainLandScopeActivity) driver.top();
    }

    /** The texts shown on the classroom itself, under any dialog. */
    private static String shownText(View v) {
        // isShown is false when the view or any of its parents is hidden, so a hidden subtree adds
        // nothing at all.
        if (!v.isShown()) {
            return "";
        }
        if (v instanceof TextView) {
            // Each text ends in a newline, which is what lets the test match the status label and
            // the pupil's name as two lines next to each other.
            return ((TextView) v).getText() + "\n";
        }
        // Any other view gathers its children's texts depth-first in child order, and a leaf that
        // is not a TextView gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(shownText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A command of the teacher's to the class group, as IM hands it to the classroom. */
    private void teacherSends(TICClassMainLandScopeActivity room, int action, String data) {
        // The data is wrapped in {"data": ...} and then put into the entity's message field as a
        // JSON string, so it is escaped twice; for example {"id":9002} becomes the message
        // "{\"data\":{\"id\":9002}}".
        String message = "{\"data\":" + data + "}";
        String entity = "{\"type\":0,\"actionType\":" + action + ",\"fromUserId\":\"interact_teacher_2001\",\"fromRoleType\":1,"
                + "\"message\":" + com.alibaba.fastjson.JSON.toJSONString(message) + "}";
        room.onTICRecvGroupCustomMessage("8001", entity.getBytes());
        // The pump lets the classroom's handler update its views before the test reads them.
        driver.pump(500);
    }

    @Test
    public void theRunningClassIsEnteredAndItsDialogueReachesThePupilsLine() {
        String text = driver.visibleText();
        // The running class must be listed above the later one and be marked In class.
        assertTrue(text, text.indexOf("Speaking class") < text.indexOf("Story time class") && text.contains("In class"));

        TICClassMainLandScopeActivity room = enterTheSpeakingClass();
        assertTrue(driver.requested("interact_class_service/student/classroom/join"));
        text = shownText(room.getWindow().getDecorView());
        // the teacher and the two pupils of the classes on stage; the pupil here is online
        assertTrue(text, text.contains("Wang Fang") && text.contains("Online\nLi Lei") && text.contains("Han Meimei"));

        // the dialogue running in class is offered; the robot says the first line, then it is the pupil's
        driver.click("dialog_confirmcancel_confirm");
        // The robot's line plays first, so a longer pump is given before the pupil's line and its
        // progress of 2/4 are read.
        driver.pump(1500);
        text = driver.visibleText();
        assertTrue(text, text.contains("My name is Leo.") && text.contains("2/4"));
        assertEquals(View.VISIBLE, driver.find("record_btn").getVisibility());
        assertTrue(driver.requested("interact_class_service/student/quiz/communication/room/question/next"));
    }

    @Test
    public void theTeachersChoiceQuestionIsAnsweredAndThenShownWithTheRightAnswer() {
        TICClassMainLandScopeActivity room = enterTheSpeakingClass();
        driver.click("dialog_confirmcancel_cancel");

        // Action 101 carries question 9002 with four options and B as its solution; the pupil then
        // picks C, a wrong answer, so that the end shows both of them.
        teacherSends(room, 101, "{\"id\":9002,\"options\":[\"A\",\"B\",\"C\",\"D\"],\"solutions\":[\"B\"]}");
        // nothing is chosen yet: the board does not submit
        assertTrue(!driver.find("diws_confirm_btn").isEnabled());
        driver.clickText("C");
        driver.click("diws_confirm_btn");
        assertTrue(driver.requested("interact_class_service/student/quiz/submit"));
        // Once the answer is submitted, the button's text must change to the st_string_id1060
        // resource.
        assertEquals(driver.app.getString(R.string.st_string_id1060), ((TextView) driver.find("diws_confirm_btn")).getText().toString());

        // the teacher ends the question: the board gives way to the right answer and the pupil's
        teacherSends(room, 103, "{\"id\":9002,\"type\":1}");
        assertTrue(driver.find("quiz_answer") != null);
        String text = driver.visibleText();
        assertTrue(text, text.contains("B") && text.contains("C"));
    }
}
