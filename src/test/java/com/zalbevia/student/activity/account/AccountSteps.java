/*
 * Static steps that the account tests share over an AppDriver. They cover a fixed path from the
 * splash to the student login, typing into the app's wrapped text fields, and two queries over
 * driver.reached, the ordered list of every screen the run opened. reached answers whether a
 * screen ever opened, and shown answers which one the user sees now. Both only read the list.
 */
package com.zalbevia.student.activity.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.common.splash.SplashActivity;
import com.zalbevia.student.AppDriver;

/** The steps the account tests share: the way from the start to the login, and what a user sees. */
public final class AccountSteps {

    /**
     * The constructor is private because the class only holds static steps.
     */
    private AccountSteps() {
    }

    /** Splash, the privacy agreement and the role choice 'student', to the student's login screen. */
    public static void openStudentLogin(AppDriver driver) {
        // Each step asserts its screen, so a broken path fails here with the class that was on
        // top, not in some later step.
        driver.start(SplashActivity.class);
        driver.click("agree_rtv");
        assertEquals(SelectRoleActivity.class, driver.top().getClass());
        driver.click("select_role_student_btn");
        assertEquals(LoginPasswordActivity.class, driver.top().getClass());
    }

    /**
     * Types into the text field inside the view with this id (the app's phone, password and code
     * fields wrap one), then follows what the typing starts (a complete code is sent at once).
     */
    public static Activity typeInto(AppDriver driver, String idName, String text) {
        View outer = driver.find(idName);
        // The id may name a wrapper layout, and the first EditText found depth first inside it is
        // the one filled. When the id is not on screen or holds no EditText, an AssertionError
        // names the id and the top screen.
        EditText field = outer == null ? null : firstEditText(outer);
        if (field == null) {
            throw new AssertionError("no text field in " + idName + " on " + driver.top().getClass().getSimpleName());
        }
        // setText fires the field's text watchers, which is how a screen can act on a complete
        // code without any button.
        field.setText(text);
        // The pump lets whatever the watchers posted run before follow picks up the screen it
        // opened.
        driver.pump(300);
        return driver.follow();
    }

    /**
     * Searches depth first in child order and returns v itself when it is an EditText, or null
     * when nothing below it is.
     */
    private static EditText firstEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Whether the running app opened this screen at some point. */
    public static boolean reached(AppDriver driver, Class<? extends Activity> screen) {
        for (Activity a : driver.reached) {
            // The class is compared exactly, so a subclass of screen does not count.
            if (a.getClass() == screen) {
                return true;
            }
        }
        return false;
    }

    /** The screen the user sees: the last one opened that has not closed itself. */
    public static Activity shown(AppDriver driver) {
        // Walks from the newest screen back and skips any that finished or was destroyed, such as
        // a screen that closed after handing off. Returns null when every opened screen has
        // closed.
        for (int i = driver.reached.size() - 1; i >= 0; i--) {
            Activity a = driver.reached.get(i);
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }
}
