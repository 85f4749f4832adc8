/*
 * Hands the app's JPush receiver a homework notification directly, the way the push SDK would
 * deliver it, and follows where it leads. setUp logs a student in first, so both paths start from
 * the home tab. A notice that arrives while the app is open shows as a dialog on the home, and the
 * homework opens only after that dialog is confirmed. A notice that is tapped goes straight to the
 * homework cover screen.
 */
package com.zalbevia.student.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.activity.account.AccountSteps;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.jpush.android.api.NotificationMessage;

/** A pushed homework notice, shown on the open screen or tapped in the notification bar. */
@RunWith(AppTestRunner.class)
public class JPushReceiverTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** A notification as JPush delivers it: its text and the extras JSON with the homework's link. */
    private static NotificationMessage homeworkNotice() {
        // The extras are a JSON object whose linkUrl is the app's own deep link to the homework;
        // the receiver takes the destination from it.
        NotificationMessage message = new NotificationMessage();
        message.notificationContent = "Ms Wang published Unit 1 Listen and repeat";
        message.notificationExtras = "{\"linkUrl\":\"zalbevia://openpage/student_hw/detail?studentHwId=70011001\"}";
        return message;
    }

    @Test
    public void aNoticeArrivingOnTheHomeIsShownAndOpensTheHomework() {
        // Calling the callback directly skips the push SDK entirely; the pump lets the work it
        // posted show the dialog over the home.
        new JPushReceiver().onNotifyMessageArrived(driver.app, homeworkNotice());
        driver.pump(300);
        assertEquals(TabActivity.class, driver.top().getClass());
        assertTrue(driver.visibleText(), driver.visibleText().contains("Ms Wang published Unit 1 Listen and repeat"));

        // Confirming follows the link. follow picks up the activity this started, and the
        // homework's brief must then have been asked of the server.
        driver.click("dialog_confirmcancel_confirm");
        driver.pump(500);
        driver.follow();
        assertTrue(AccountSteps.reached(driver, HwJumpCoverActivity.class));
        assertTrue(driver.requested("student/hw/brief"));
    }

    @Test
    public void aTappedNotificationOpensTheHomeworkAtOnce() {
        // No dialog on this path: opening the notification goes to the homework with no confirm
        // step.
        new JPushReceiver().onNotifyMessageOpened(driver.app, homeworkNotice());
        driver.pump(500);
        driver.follow();
        assertTrue(AccountSteps.reached(driver, HwJumpCoverActivity.class));
    }
}
