/*
 * Tests the teacher's message list. It shows the server's messages and reports them read. An
 * expired token sends the app back to the role choice with the stored token removed. An account
 * with no messages sees the empty hint and sends no read report. unread asks the server for the
 * unread count through NetworkManager and waits on the result, and shownText lays the screen out
 * so visibleText can read the rows.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.response.MessageCountResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Messages: the list from message-service, the newest reported read, an ended login. */
@RunWith(AppTestRunner.class)
public class MessageListActivityTest {

    private static final String PHONE = "13900000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, PHONE);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private int unread() {
        // Result receives the callback's answer, and await with the driver waits until that answer
        // has arrived.
        SignedInTeacher.Result<MessageCountResponse> count = new SignedInTeacher.Result<>();
        NetworkManager.getInstance().getMessageUnreadCount(false, count);
        return count.await(driver).count;
    }

    private String shownText() {
        RecyclerView list = (RecyclerView) driver.find("aml_recycler_view");
        View root = driver.top().getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the RecyclerView a real size; without a
        // layout pass it has no child rows for visibleText to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildCount() > 0);
        return driver.visibleText();
    }

    @Test
    public void theListShowsTheMessagesAndReadsThem() {
        driver.server.addMessage(PHONE, "Movers B has a new member.");
        // The count is four: the message just added plus three the server already holds for this
        // account.
        assertEquals(4, unread());

        // as the Exercise tab's bell opens it, with the module's title
        driver.open(new Intent(driver.app, MessageListActivity.class)
                .putExtra(BaseActivity.INTENT_PARAMS_PAGE_TITLE, "Messages"));
        driver.pump(500);

        assertEquals(MessageListActivity.class, driver.top().getClass());
        String text = shownText();
        assertTrue(text, text.contains("Messages"));
        assertTrue(text, text.contains("Movers B has a new member."));
        assertTrue(text, text.contains("Welcome to the teacher app."));
        assertTrue(driver.server.requests().contains("POST message-service/teacher/message/read"));
        // After the read report the count drops to zero, so opening the list marked every message
        // read.
        assertEquals(0, unread());
    }

    @Test
    public void anEndedLoginReturnsToTheRoleChoice() {
        // Every token the server has issued is now rejected, so the list's first request meets an
        // ended login.
        driver.server.expireTokens();
        driver.start(MessageListActivity.class);
        driver.pump(500);
        // follow moves the driver onto the screen that the sign-out started.
        driver.follow();

        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        assertNull(DataUtils.GetPreference(driver.app, "com_tiantian_teacher", "TEACHER_TOKEN"));
    }

    @Test
    public void noMessagesShowsTheEmptyHint() {
        // Signing in as an account with no messages replaces the login from setUp.
        SignedInTeacher.signIn(driver, "13900000055");
        driver.start(MessageListActivity.class);
        driver.pump(500);

        assertEquals(View.VISIBLE, driver.find("hintview").getVisibility());
        // With nothing listed, no read report is sent.
        assertFalse(driver.server.requests().contains("POST message-service/teacher/message/read"));
    }
}
