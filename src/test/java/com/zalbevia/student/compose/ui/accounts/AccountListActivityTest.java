/*
 * Exercises the accounts list opened from the settings screen, where every account that logged in
 * on the device is kept so that it can be switched to or removed. Every test first runs
 * logInTwoAccounts, which leaves the second account current and both stored in
 * UserUtil.getLoginAccounts(). openAccountList must then be called again, because that login ended
 * on the home screen. Switching ends on the chosen student's home, removing logs the other account
 * out on the server, and an expired token sends the app back to the role choice with no one logged
 * in.
 */
package com.zalbevia.student.compose.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.activity.ConfigActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.manager.vo.Account;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The accounts list of the settings (pref LOGIN_ACCOUNTS): add, switch and remove accounts. */
@RunWith(AppTestRunner.class)
public class AccountListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void openAccountList() {
        // The settings screen is started directly, and its switch_account entry must open
        // AccountListActivity, which the assert checks before any test taps in the list.
        driver.start(ConfigActivity.class);
        driver.click("switch_account");
        assertEquals(AccountListActivity.class, driver.top().getClass());
    }

    /** Li Lei logs in, then adds Han Meimei from the accounts list, as a user does. */
    private void logInTwoAccounts() {
        driver.loginStudent("13800000001", "student123");
        openAccountList();
        // The list's labels are matched as the Chinese texts it shows: add new account here, and
        // later edit, delete and the current-account tag.
        driver.clickText("添加新账号");
        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        driver.click("select_role_student_btn");
        driver.type("mobile_et", "13800000002");
        driver.type("password_et", "student456");
        // The login screen is captured before the tap, so that awaitHomeFrom can wait for the
        // screen that replaces it.
        Activity login = driver.top();
        driver.click("login_tv");
        assertEquals(TabActivity.class, driver.awaitHomeFrom(login).getClass());
        // The second account is now the current one, so the list will tag it as the current
        // account.
        assertEquals("Han Meimei", StudentManager.GetInstance().getStudentInfoResponse().student.name);
    }

    @Test
    public void addedAccountIsListedAndSwitchingBackOpensTheFirstStudentsHome() {
        logInTwoAccounts();
        assertEquals(2, UserUtil.getLoginAccounts().size());

        openAccountList();
        String text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei") && text.contains("Han Meimei") && text.contains("当前账号"));

        Activity list = driver.top();
        driver.clickText("Li Lei");

        // Switching ends on a fresh home screen, and the class name shown on it proves that the
        // first student's data was loaded.
        assertEquals(TabActivity.class, driver.awaitHomeFrom(list).getClass());
        assertEquals("Li Lei", StudentManager.GetInstance().getStudentInfoResponse().student.name);
        assertTrue(driver.visibleText().contains("Starters A"));
    }

    @Test
    public void removingAnotherAccountKeepsTheCurrentLogin() {
        logInTwoAccounts();
        openAccountList();

        driver.clickText("编辑");
        // After edit, the single delete tapped here removes the first account, not the current
        // one.
        driver.clickText("删除");
        driver.pump(500);

        // Removing an account logs it out on the server but keeps the list open and leaves the
        // current login in place.
        assertTrue(driver.requested("student/logout"));
        assertEquals(AccountListActivity.class, driver.top().getClass());
        assertEquals(1, UserUtil.getLoginAccounts().size());
        Account left = UserUtil.getLoginAccounts().get(0);
        assertEquals("Han Meimei", left.getName());
        assertFalse(driver.visibleText().contains("Li Lei"));
        assertTrue(StudentManager.GetInstance().isLogin());
    }

    @Test
    public void switchingToAnAccountWhoseLoginExpiredQuitsToTheRoleChoice() {
        logInTwoAccounts();
        openAccountList();
        // Tokens are expired only after the list is open, so the switch itself is the step that
        // meets the rejected login.
        driver.server.expireTokens();

        driver.clickText("Li Lei");

        assertEquals(SelectRoleActivity.class, driver.awaitScreen(SelectRoleActivity.class).getClass());
        assertFalse(StudentManager.GetInstance().isLogin());
    }
}
