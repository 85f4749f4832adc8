/*
 * Each test drives the real role screen through an AppDriver and checks two things: which login
 * screen ends up on top, and what role UserUtil reports afterwards.
 */
package com.zalbevia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.account.LoginPasswordActivity;
import com.zalbevia.teacher.activity.account.LoginSmsCodeActivity;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The role choice opens that side's login and stores the role that the next start goes by. */
@RunWith(AppTestRunner.class)
public class SelectRoleActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // A new driver per test resets the app's singletons, starts a fresh server and points the
        // app at it. tearDown must stop it, or the next test inherits its activities and server.
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void studentOpensTheStudentLogin() {
        // On a fresh start no role is stored yet, so the later check proves the tap stored it.
        assertNull(UserUtil.getUserRole());
        driver.start(SelectRoleActivity.class);
        driver.click("select_role_student_btn");
        // click follows the activity the tap started, so top() is already the login screen.
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
        assertEquals(Integer.valueOf(UserUtil.ROLE_STUDENT), UserUtil.getUserRole());
    }

    @Test
    public void teacherOpensTheTeacherLogin() {
        driver.start(SelectRoleActivity.class);
        driver.click("select_role_teacher_btn");
        // The teacher button leads to the SMS-code login of the teacher package rather than the
        // password login.
        assertEquals(LoginSmsCodeActivity.class, driver.top().getClass());
        assertEquals(Integer.valueOf(UserUtil.ROLE_TEACHER), UserUtil.getUserRole());
    }
}
