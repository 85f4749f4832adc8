package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** T31: the teacher holds the class in progress: its members, the answer board put to the class, leaving it. */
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
        driver.pump(500);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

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
        assertFalse(driver.find("diws_confirm_btn").isEnabled());
        GridView options = (GridView) driver.find("choose_list");
        options.performItemClick(options.getChildAt(1), 1, 1);
        driver.click("diws_confirm_btn");
        driver.pump(500);
        assertTrue(driver.requested("interact_class_service/teacher/quiz/create"));
        assertTrue(driver.requested("interact_class_service/teacher/quiz/detail"));
        text = driver.visibleText();
        assertTrue(text, text.contains("B"));
        driver.click("diws_confirm_btn");

        // a question: Li Lei puts his hand up and is chosen to answer
        driver.click("header_interaction_btn");
        popup("psi_putQuestion_btn").performClick();
        driver.pump(300);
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
        driver.pump(1000);
        assertTrue(driver.requested("interact_class_service/teacher/classroom/close"));
        text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei"));
    }
}
