package com.zalbevia.student.pk;

import android.app.Activity;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class DebugExchangeTest {
    static void p(String what, Activity a) {
        Object token = ReflectionHelpers.getField(a, "mToken");
        Object root = a.getWindow().getDecorView().getViewRootImpl();
        System.out.println("DBG " + what + " " + a.getClass().getSimpleName() + " wvis=" + a.getWindow().getDecorView().getWindowVisibility()
                + " token=" + System.identityHashCode(token) + " stopped=" + (root == null ? null : ReflectionHelpers.getField(root, "mStopped"))
                + " appVisible=" + (root == null ? null : ReflectionHelpers.getField(root, "mAppVisible")));
    }

    @Test
    public void debug() throws Exception {
        AppDriver driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        p("after login", driver.top());
        driver.clickText("Discover");
        driver.clickText("Word arena");
        p("arena", driver.top());
        driver.waitFor(1500);
        p("arena later", driver.top());
        for (Activity a : driver.reached) {
            p("reached", a);
        }
        driver.click("treasure_box_tv");
        p("treasure", driver.top());
        driver.waitFor(1500);
        p("treasure later", driver.top());
        driver.stop();
    }
}
