package com.zalbevia.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbevia.student.utils.DataUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The host's part, as Android would do it, for the start program and the tests: the stand-in server
 * with both sides' BASE_URL setting pointing at it, activities started the way the running code starts
 * them, the main looper run while the network answers, and a user's taps and typing.
 */
public class AppDriver {

    public final StubServer server;
    public final Context app;
    /** Every activity reached, in order. */
    public final List<Activity> reached = new ArrayList<>();
    private ActivityController<? extends Activity> current;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppDriver() throws Exception {
        freshProcess();
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        DataUtils.SetPreference(app, "com_tiantian_student_perpetual", "BASE_URL", server.baseUrl());
        DataUtils.SetPreference(app, "com_tiantian_teacher_setting", "BASE_URL", server.baseUrl());
    }

    /** Ends the run as Android ends a process: every activity is destroyed, the server stops. */
    public void stop() {
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity that fails while closing does not hold up the next run
            }
        }
        server.stop();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's singletons (the managers that
     * cache a login, the event bus) would outlive a test; a new process starts without them.
     */
    private static void freshProcess() throws Exception {
        List<File> dirs = new ArrayList<>();
        for (String side : new String[] {"student", "teacher", "common"}) {
            dirs.add(new File("target/classes/com/zalbevia/" + side + "/manager"));
        }
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName();
                if (!name.endsWith(".class") || name.contains("$")) {
                    continue;
                }
                String pkg = dir.getPath().substring("target/classes/".length()).replace('/', '.');
                clearSingletons(Class.forName(pkg + "." + name.replace(".class", ""), false, AppDriver.class.getClassLoader()));
            }
        }
        clearSingletons(org.greenrobot.eventbus.EventBus.class);
        StudentApp.hasInitThirdSDK = false;
        StudentApp.hasNewVersion = false;
        StudentApp.checkResponse = null;
    }

    private static void clearSingletons(Class<?> c) throws Exception {
        for (java.lang.reflect.Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && f.getType() == c) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Launches a screen, then follows each activity the running code starts. */
    public Activity start(Class<? extends Activity> screen) {
        return open(new Intent(app, screen));
    }

    public Activity open(Intent intent) {
        ActivityController<? extends Activity> previous = current;
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        current = Robolectric.buildActivity(activityClass(intent), intent).setup();
        controllers.add(current);
        reached.add(current.get());
        if (previous != null && !previous.get().isDestroyed()) {
            previous.stop();
        }
        return follow();
    }

    /** Runs the app until it is idle, opening each activity it starts; returns the top one. */
    public Activity follow() {
        for (int i = 0; i < 40; i++) {
            pump(300);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                continue;
            }
            return open(next);
        }
        return current == null ? null : current.get();
    }

    public Activity top() {
        return current.get();
    }

    /** Runs the main looper for about ms milliseconds, so answers from the server arrive. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog's root view, else the top activity's. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = id == 0 ? null : screen().findViewById(id);
        if (v == null && id != 0) {
            v = top().getWindow().getDecorView().findViewById(id);
        }
        return v;
    }

    /** A user's tap on the view with this id; then follows what it starts. */
    public Activity click(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName());
        }
        v.performClick();
        return follow();
    }

    public void type(String idName, String text) {
        View v = find(idName);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no text field " + idName + " on " + top().getClass().getSimpleName());
        }
        ((EditText) v).setText(text);
        pump(50);
    }

    /** The text a user sees on the screen. */
    public String visibleText() {
        StringBuilder sb = new StringBuilder();
        collect(screen(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen to a PNG (native graphics mode). */
    public File screenshot(File out) throws Exception {
        View decor = screen();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
