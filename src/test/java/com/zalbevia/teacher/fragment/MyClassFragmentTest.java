/*
 * Checks the class tab's Groups page, which lists one chat group per class. Opening a group loads
 * its members from the server into the teacher manager's user info cache. The members are then
 * looked up there by their ids, one pupil and one teacher.
 */
package com.zalbevia.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.manager.TeacherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The class tab (220000): each class's chat group; opening one loads who is in it. */
@RunWith(AppTestRunner.class)
public class MyClassFragmentTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void theGroupsTabListsTheClassesAndOpensAGroupsMembers() {
        driver.clickText("Groups");
        // The group list is laid out before reading, so that its rows are measured and their text
        // shows.
        ClassSteps.layout(driver, driver.top());
        String text = driver.visibleText();
        assertTrue(text, text.contains("Grade 1 - Starters A") && text.contains("Grade 3 - Movers B"));

        driver.clickText("Grade 1 - Starters A");
        // Opening a group sends the member info request, and the cache below is only filled once
        // it has come back.
        ClassSteps.awaitRequest(driver, "teacher/rcim/group/user/info");
        assertEquals("Li Lei", TeacherManager.GetInstance().getRCUserInfo("s1001").name);
        assertEquals("Wang Fang", TeacherManager.GetInstance().getRCUserInfo("t2001").name);
    }
}
