/*
 * Opens a workbench entry the way a tapped app link does. It signs in, waits for the teacher home,
 * then sends a VIEW intent with the entry's path to GlobalNavigationActivity, which routes it. The
 * screen this leads to is laid out and returned. tapInRow then finds a RecyclerView row by a text
 * it shows and clicks a view inside that row.
 */
package com.zalbevia.teacher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;

/** What a school's administrator does: opens a workbench entry (its app link) and taps in its lists. */
public final class OrgSteps {

    private OrgSteps() {
    }

    /** Signs the teacher with this phone in, opens the home, then the workbench entry of this link path. */
    public static Activity open(AppDriver driver, String phone, String path) {
        SignedInTeacher.signIn(driver, phone);
        driver.start(com.zalbevia.teacher.activity.TabActivity.class);
        TeacherSession.waitForTabs(driver);
        // The path is joined straight after the host, so it must begin with a slash. setClass
        // sends the intent to the navigation activity directly instead of resolving the link.
        driver.open(new Intent(Intent.ACTION_VIEW, Uri.parse("zalbevia-teacher://openpage" + path))
                .setClass(driver.app, GlobalNavigationActivity.class));
        driver.pump(500);
        Activity top = driver.follow();
        ClassSteps.layout(driver, top);
        return top;
    }

    /** Taps the view with this id in the list row that shows this text. */
    public static void tapInRow(AppDriver driver, String text, String idName) {
        View row = row(driver.screen(), text);
        if (row == null) {
            throw new AssertionError("no row shows " + text);
        }
        // idName is resolved in the app's package. A row without that id throws here.
        row.findViewById(driver.app.getResources().getIdentifier(idName, "id", driver.app.getPackageName())).performClick();
        driver.follow();
    }

    private static boolean contains(View v, String text) {
        // Searches the whole subtree, shown or not, for a TextView whose text equals this one
        // exactly.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (contains(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static View row(View v, String text) {
        // A view whose parent is a RecyclerView counts as a row, and the search stops there: it
        // gives the row when the row holds the text, or null. Lists nested inside a row are never
        // searched on their own; the outer row is what gets matched. Outside rows, the search goes
        // down in tree order and gives the first row that matches.
        if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
            return contains(v, text) ? v : null;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View r = row(((android.view.ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
