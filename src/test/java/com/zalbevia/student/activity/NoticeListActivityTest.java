/*
 * Opens the notices and the messages from the class tab and checks their content, their order, and
 * that viewing them clears the server's unread counts. unread() asks the test server directly over
 * HTTP with the student's token, so the counts reflect what the server recorded rather than what
 * the screen shows.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The organisation's announcements and the student's messages, from the class tab. */
@RunWith(AppTestRunner.class)
public class NoticeListActivityTest {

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

    @Test
    public void noticesListTheAnnouncementsAndOpenOne() {
        // clickText returns the screen the tap opened, which must be the notice list.
        assertEquals(NoticeListActivity.class, driver.clickText("Notices").getClass());
        driver.pump(500);
        String text = driver.visibleText();
        // the class's own announcement, newest first, and the organisation's to everyone
        assertTrue(text, text.indexOf("Bring your book") >= 0 && text.indexOf("Bring your book") < text.indexOf("Sports day"));
        // Zero right after the list loads means that opening the list itself marks the
        // announcements read.
        assertEquals(0, unread("student/notice/announcement/unread/count"));

        android.widget.ListView list = (android.widget.ListView) driver.find("pulllistview");
        // the list's rows: a divider header, then the announcements
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertEquals(AnnouncementDetailActivity.class, driver.follow().getClass());
        text = driver.visibleText();
        assertTrue(text, text.contains("Sports day is on Friday; please wear trainers.")
                && text.contains("Sunshine English School"));
    }

    @Test
    public void messagesListTheStudentsMessagesAndReadThem() {
        driver.click("message_rl");
        assertEquals(MessageListActivity.class, driver.top().getClass());
        driver.pump(500);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Your teacher published Phonics song.") && text.contains("Welcome to the student app."));
        assertEquals(0, unread("message-service/student/message/unread/count"));
    }

    /** What the server counts as unread for the student now. */
    private int unread(String countPath) {
        String token = driver.server.studentToken("13800000001");
        // The token travels as a query parameter; the body is decoded in the platform's default
        // charset.
        try (java.io.InputStream in = new java.net.URL(driver.server.baseUrl() + countPath + "?token=" + token).openStream()) {
            // The count is read from the data object of the JSON reply.
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes())).getJSONObject("data").getIntValue("count");
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so callers fail the test without declaring
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
