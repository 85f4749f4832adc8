/*
 * Shared steps for teacher tests that run on the student driver. They sign in and open the home,
 * lay out and draw an activity so its lists bind and its animations advance, read every shown
 * text, and answer dialogs and popups. Reading and drawing both call layout first, so that list
 * rows exist before they are looked at.
 */
package com.zalbevia.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.teacher.activity.TabActivity;

import org.robolectric.shadows.ShadowDialog;

/** What a teacher does on the class screens: opens the home, reads a screen, answers a dialog. */
public final class ClassSteps {

    private ClassSteps() {
    }

    /** Signs the head teacher (13900000001) in and opens the home, as the launcher does after a login. */
    public static Activity home(AppDriver driver) {
        // Uses the full sign-in, which stores the token, profile, module tree and badges, before
        // TabActivity is started. It then waits until the tab bar has children.
        SignedInTeacher.signIn(driver, "13900000001");
        Activity home = driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
        return home;
    }

    /** Lays the activity out on a phone-sized screen, so its lists bind their rows. */
    public static void layout(AppDriver driver, Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY makes the root take 1080 × 1920 whatever its own layout parameters ask for. The
        // pump afterwards lets the row binding that was posted during layout run.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        driver.pump(100);
    }

    /**
     * Draws the activity as the screen does when the user is back on it, which runs its running
     * animations (a pull list's refresh starts from one).
     */
    public static void draw(AppDriver driver, Activity activity) {
        // Makes three passes of layout, drawing into an offscreen bitmap and 400 ms of looper
        // time. Each pass moves running animations on a step and lets whatever they start, such as
        // a refresh, get going.
        for (int i = 0; i < 3; i++) {
            layout(driver, activity);
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(
                    android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
            // the animation's clock is the looper's, which runs on only when time is let pass
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            driver.pump(300);
        }
    }

    /** The words shown on an activity (not only the top one), one a line. */
    public static String text(AppDriver driver, Activity activity) {
        // Lays out first so that lists have bound their rows.
        layout(driver, activity);
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Goes in view-tree order, skips subtrees that are not shown, and leaves out TextViews with
     * empty text.
     */
    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps the positive button of the showing picker or alert dialog. */
    public static Activity confirmDialog(AppDriver driver) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the activity that follow returns after the click, which may be one the button
        // started.
        return driver.follow();
    }

    /** Taps the view with this id in the drop-down the activity holds in this field. */
    public static void tapInPopup(AppDriver driver, Activity activity, String field, String idName) throws Exception {
        // getDeclaredField looks only at the activity's own class and never its superclasses, so
        // field must be declared there. idName is resolved as an id in the app's package.
        java.lang.reflect.Field f = activity.getClass().getDeclaredField(field);
        f.setAccessible(true);
        View content = ((android.widget.PopupWindow) f.get(activity)).getContentView();
        content.findViewById(driver.app.getResources().getIdentifier(idName, "id", driver.app.getPackageName())).performClick();
        driver.follow();
    }

    /** Waits while the app works until the stand-in server has answered this request. */
    public static void awaitRequest(AppDriver driver, String apiPath) {
        // Polls for up to 5 s of real time, then gives the handling of the answer 300 ms more. It
        // does not fail by itself when the request never comes; the caller's next check is what
        // fails.
        TeacherSession.waitFor(driver, () -> driver.requested(apiPath), 5000);
        driver.pump(300);
    }
}
