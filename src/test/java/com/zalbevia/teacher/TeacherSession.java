/*
 * Signs a teacher in quickly by storing the token that the server holds for the phone, with no
 * request made, and sets the teacher role. It also gives a polling wait on real time that keeps
 * the app's main looper and network running. waitForTabs uses that wait to hold on until the
 * home's tab bar has been filled.
 */
package com.zalbevia.teacher;

import com.zalbevia.student.AppDriver;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.util.UserUtil;

import java.util.function.BooleanSupplier;

/**
 * The host's part for the teacher tests: a login stored the way the SMS login stores it, and
 * waiting while the app works.
 */
public final class TeacherSession {

    private TeacherSession() {
    }

    /** Stores a teacher login (token from the stand-in server) and the teacher role; gives the token. */
    public static String signIn(AppDriver driver, String phone) {
        // Token and id come straight from the server's records, with no login request.
        String token = driver.server.teacherToken(phone);
        int id = driver.server.teacher(phone).getIntValue("id");
        TeacherManager.GetInstance(driver.app).setToken(id, token);
        UserUtil.setUserRole(UserUtil.ROLE_TEACHER);
        return token;
    }

    /** Runs the app (main looper and network) until the condition holds, at most ms milliseconds. */
    public static boolean waitFor(AppDriver driver, BooleanSupplier condition, long ms) {
        // The condition is checked before the deadline, so with ms of 0 it is still checked once,
        // and a condition that already holds returns true.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            driver.pump(50);
        }
        return true;
    }

    /** Waits until the teacher home has built its tab bar. */
    public static void waitForTabs(AppDriver driver) {
        // The wait goes on while the bar is missing or empty. After 15 s it carries on anyway and
        // drops the false.
        waitFor(driver, () -> {
            android.view.View bar = driver.find("tab_container_ll");
            return bar instanceof android.view.ViewGroup && ((android.view.ViewGroup) bar).getChildCount() > 0;
        }, 15000);
        driver.pump(300);
    }
}
