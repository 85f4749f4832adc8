/*
 * Runs the app under Robolectric as a device would. The constructor clears static state from
 * earlier runs, starts the server and points both sides' preferences at it. start and open build
 * activities, and follow turns every activity the app starts into the next open, so one call can
 * walk through several screens. The controllers list is the back stack and current is its top;
 * back, closed, backToShown and bringToFront keep the two in step. pump runs the main looper and
 * started services with real sleeps, because server answers arrive on other threads. The finders
 * locate classic views by id name or text and compose elements through their semantics. stop must
 * end every run.
 */
package com.zalbevia.student;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.zalbevia.student.utils.DataUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Mp4;
import server.StubServer;

/**
 * The host's part, as Android would do it, for the start program and the tests: the stand-in server
 * with both sides' BASE_URL setting pointing at it, activities started the way the running code starts
 * them, the main looper run while the network answers, and a user's taps and typing.
 */
public class AppDriver {

    /**
     * Started in the constructor and stopped in stop.
     */
    public final StubServer server;
    public final Context app;
    /** Every activity reached, in order. */
    public final List<Activity> reached = new ArrayList<>();
    /**
     * Whether a new screen gets the server's answers only after its first frame (a screen whose
     * parts register for them as they are first drawn); a test sets it.
     */
    public boolean answersAfterFirstFrame;
    /**
     * Controller of the top activity. It is null until the first start or open, so top() and the
     * finders need one of those first.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Every activity built, in build order; entries are never removed. Searches from the end treat
     * it as the back stack and skip finishing or destroyed entries.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Intents started together wait here, and follow opens one per pass. Later ones stay queued
     * for the next follow.
     */
    private final java.util.ArrayDeque<Intent> pending = new java.util.ArrayDeque<>();
    /** The app's services that run, one of each, as Android keeps them. */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    /**
     * Start id handed to onStartCommand, counted across all services and starting at 1.
     */
    private int serviceStarts;

    public AppDriver() throws Exception {
        // This must run before anything creates a manager, so the run begins without singletons
        // left from an earlier test.
        freshProcess();
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The URLs are written before any activity starts, so the app's first request already goes
        // to this server.
        DataUtils.SetPreference(app, "com_tiantian_student_perpetual", "BASE_URL", server.baseUrl());
        DataUtils.SetPreference(app, "com_tiantian_teacher_setting", "BASE_URL", server.baseUrl());
        // the cloud store that uploads reach is the server's file store; the media player takes any
        // audio: a recording lasts as long as its WAV header says, a video as its MP4 header says
        // (DeviceMedia; the device's codecs are not here)
        System.setProperty("cos.store", server.rootUrl() + "files/cos/");
        // a user taps the screen, so its windows are in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Every MediaPlayer the app creates gets its duration from mediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(AppDriver::mediaInfo);
    }

    /**
     * Returns a duration in ms. A source the video probe recognises takes its first value;
     * otherwise the bytes are read as a WAV file. Anything unreadable falls into the catch.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            int[] video = DeviceMedia.video(DeviceMedia.path(source));
            if (video != null) {
                return new ShadowMediaPlayer.MediaInfo(video[0], 0);
            }
            // Reads the private field holding the source string through reflection, because the
            // provider is given only the DataSource object.
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String name = String.valueOf(f.get(source));
            byte[] wav;
            // a file, or a file a content provider of the app hands out
            try (java.io.InputStream in = name.startsWith("content:")
                    ? RuntimeEnvironment.getApplication().getContentResolver().openInputStream(android.net.Uri.parse(name))
                    : new java.io.FileInputStream(name.replaceFirst("^file://", ""))) {
                wav = in.readAllBytes();
            }
            // Anything shorter than a 44-byte WAV header, or not starting with RIFF, is treated as
            // one second.
            if (wav.length < 44 || !new String(wav, 0, 4, "US-ASCII").equals("RIFF")) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // Bytes 28 to 31 of a WAV header hold the byte rate, read little-endian. For example,
            // 32044 bytes at 32000 bytes per second gives 32000 * 1000 / 32000 = 1000 ms. Math.max
            // guards against a zero rate.
            return new ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / Math.max(1, b.getInt(28))), 0);
        } catch (Exception e) {
            // not a file (a web address): a second of sound
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        }
    }

    /** Ends the run as Android ends a process: every activity is destroyed, the server stops. */
    public void stop() {
        // Services are destroyed before activities.
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values()) {
            c.destroy();
        }
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                // Only activities not yet destroyed go through pause, stop and destroy. An
                // activity already finishing but still alive is closed here too.
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity that fails while closing does not hold up the next run
            }
        }
        // Robolectric drops what is left queued; compose's UI dispatcher, one per JVM, would then
        // wait for its dropped callback and recompose nothing in the next runs: let it run now
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's singletons (the managers that
     * cache a login, the event bus) would outlive a test; a new process starts without them.
     */
    private static void freshProcess() throws Exception {
        // The paths are relative to the working directory and point at the compiled classes. Run
        // from elsewhere, listFiles returns null and those directories are skipped.
        List<File> dirs = new ArrayList<>();
        for (String side : new String[] {"student", "teacher", "common"}) {
            dirs.add(new File("target/classes/com/zalbevia/" + side + "/manager"));
        }
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName();
                // Inner and anonymous classes, whose names contain $, are left out.
                if (!name.endsWith(".class") || name.contains("$")) {
                    continue;
                }
                String pkg = dir.getPath().substring("target/classes/".length()).replace('/', '.');
                // The second argument, false, loads each class without running its static
                // initialiser, so the scan itself creates no singleton.
                clearSingletons(Class.forName(pkg + "." + name.replace(".class", ""), false, AppDriver.class.getClassLoader()));
            }
        }
        // Among the static fields of EventBus and CountDownManager, those of their own type are
        // nulled, like the manager classes.
        clearSingletons(org.greenrobot.eventbus.EventBus.class);
        clearSingletons(com.zalbevia.student.activity.account.CountDownManager.class);
        clearLazySingletons(com.zalbevia.common.log.LogUpload.class);
        // These StudentApp statics are not of their class's own type, so clearSingletons would
        // miss them; they are reset by hand.
        StudentApp.hasInitThirdSDK = false;
        StudentApp.hasNewVersion = false;
        StudentApp.checkResponse = null;
    }

    /** The first initializer of each Kotlin `by lazy` singleton, kept to make it anew in the next run. */
    private static final java.util.Map<Object, Object> LAZY_MAKERS = new java.util.HashMap<>();

    /**
     * This depends on the Lazy object having fields named initializer and _value; otherwise
     * getDeclaredField throws. While a Lazy is not yet initialised, its initializer is recorded.
     * Once it has run and its initializer is null, the recorded one is put back and the value
     * reset, so the next access builds a new instance. A Lazy already initialised before its first
     * scan has nothing recorded and is left as it is.
     */
    private static void clearLazySingletons(Class<?> c) throws Exception {
        for (java.lang.reflect.Field f : c.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType() != kotlin.Lazy.class) {
                continue;
            }
            f.setAccessible(true);
            Object lazy = f.get(null);
            java.lang.reflect.Field maker = lazy.getClass().getDeclaredField("initializer");
            java.lang.reflect.Field value = lazy.getClass().getDeclaredField("_value");
            maker.setAccessible(true);
            value.setAccessible(true);
            if (maker.get(lazy) != null) {
                LAZY_MAKERS.put(lazy, maker.get(lazy));
            } else if (LAZY_MAKERS.containsKey(lazy)) {
                maker.set(lazy, LAZY_MAKERS.get(lazy));
                value.set(lazy, kotlin.UNINITIALIZED_VALUE.INSTANCE);
            }
        }
    }

    /**
     * Nulls each static, non-final field whose type is exactly the class itself, which is the
     * usual holder of a singleton instance. Final fields and fields of any other type keep their
     * values.
     */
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

    /**
     * Matches Android's order: the previous screen pauses before the new one is built, and stops
     * only after the new one is resumed and focused.
     */
    public Activity open(Intent intent) {
        ActivityController<? extends Activity> previous = current;
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        // for a test that asks, the server's answers come after the new screen's first frame, as over a slow network
        server.holdAnswers(answersAfterFirstFrame);
        try {
            // setup() takes the new activity through create, start, postCreate and resume, and
            // makes it visible.
            current = Robolectric.buildActivity(activityClass(intent), intent).setup();
            if (answersAfterFirstFrame) {
                // Moving the clock 20 ms lets the first frame's posted work run while the server
                // still holds its answers.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
        } finally {
            server.holdAnswers(false);
        }
        // the shown window gets the focus, as on a device
        current.windowFocusChanged(true);
        DeviceMedia.surfacesShown(current.get().getWindow().getDecorView());
        // The new activity is recorded both in the back stack and in reached.
        controllers.add(current);
        reached.add(current.get());
        if (previous != null && !previous.get().isDestroyed()) {
            previous.stop();
        }
        return follow();
    }

    /** Runs the app until it is idle, opening each activity it starts; returns the top one. */
    public Activity follow() {
        // At most 40 passes of 300 ms each, about 12 s of pumping. The loop ends as soon as no
        // intent is pending. Opening an intent calls follow again through open, so chains of
        // screens are followed.
        for (int i = 0; i < 40; i++) {
            pump(300);
            // Robolectric hands out the newest start first; Android opens them in the order started
            List<Intent> started = new ArrayList<>();
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Each intent is inserted at the head, which reverses the order the shadow
                // returns.
                started.add(0, s);
            }
            pending.addAll(started);
            Intent next = pending.poll();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                // an implicit intent (an app link): the system opens the app's own activity that takes it
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                // An intent that resolves to nothing, or to another package, is dropped and the
                // loop moves on to the next one.
                if (target == null || target.activityInfo == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    continue;
                }
                next = new Intent(next).setClassName(app, target.activityInfo.name);
            }
            // A single-task screen already in the stack is reused instead of being built again.
            return singleTask(next) ? bringToFront(next) : open(next);
        }
        // Returns the top activity, or null when nothing has been started yet.
        return current == null ? null : current.get();
    }

    /**
     * A single-task screen already open that the app starts again (not as a new task) comes back to
     * the front and the screens above it close, as on Android; returns the top screen then.
     */
    private Activity bringToFront(Intent intent) {
        // Searches from the oldest entry. Every live screen above the match is finished and
        // destroyed; only the current one is paused and stopped first, since the others are
        // already stopped.
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get().getClass() == activityClass(intent) && !c.get().isFinishing() && !c.get().isDestroyed()) {
                for (int i = controllers.size() - 1; controllers.get(i) != c; i--) {
                    ActivityController<? extends Activity> above = controllers.get(i);
                    if (!above.get().isDestroyed()) {
                        above.get().finish();
                        if (above == current) {
                            above.pause().stop();
                        }
                        above.destroy();
                    }
                }
                // The existing instance gets the intent through onNewIntent, then restarts and
                // resumes, as Android does for a single-task screen.
                current = c.newIntent(intent).restart().resume();
                current.windowFocusChanged(true);
                reached.add(current.get());
                return follow();
            }
        }
        // With no live instance, the screen is opened as a new one.
        return open(intent);
    }

    /**
     * Logs a student in through the screens, as a user does after the first run: the role choice,
     * then phone and password on LoginPasswordActivity; returns the screen that the login reaches.
     */
    public Activity loginStudent(String phone, String password) {
        DataUtils.SetPreference(app, "com_tiantian_student_perpetual", "USER_PRIVACY_AGREE", true);
        start(com.zalbevia.common.SelectRoleActivity.class);
        click("select_role_student_btn");
        type("mobile_et", phone);
        type("password_et", password);
        // The login screen is captured before the tap, so awaitHomeFrom knows which screen to wait
        // to leave.
        Activity login = top();
        click("login_tv");
        return awaitHomeFrom(login);
    }

    /**
     * Runs the app until it has left this screen and, where that led to the student's home, until
     * the home has loaded (at most 10 s in all: the network may be slow); returns the top screen.
     */
    public Activity awaitHomeFrom(Activity screen) {
        // Both loops share one 10 s wall-clock deadline. The first waits until the top screen
        // changes or starts finishing; the second waits until TabActivity has filled its tab
        // container.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && top() == screen && !screen.isFinishing()) {
            pump(100);
            follow();
        }
        // the home has loaded once its tabs are built
        while (System.currentTimeMillis() < end && top() instanceof com.zalbevia.student.activity.TabActivity
                && ((ViewGroup) find("tab_container_ll")).getChildCount() == 0) {
            pump(100);
        }
        // A last 300 ms lets work started by the loaded home settle before the final follow.
        pump(300);
        return follow();
    }

    /** Runs the app until the screen it opens is this one (the network may be slow), at most 10 s. */
    public Activity awaitScreen(Class<? extends Activity> screen) {
        long end = System.currentTimeMillis() + 10000;
        // The check is for the exact class, not a subclass. On timeout, whatever is on top is
        // returned.
        while (System.currentTimeMillis() < end && (current == null || current.get().getClass() != screen)) {
            pump(100);
            follow();
        }
        return top();
    }

    /** Runs each service the app has started: created once, then given each start's command. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        // Services are keyed by component class name, so a second start of the same service reuses
        // its controller and only delivers another command.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
            if (c == null) {
                try {
                    // An unknown class name fails the test as an AssertionError.
                    c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, ++serviceStarts);
        }
        // a service that stopped itself is destroyed, as Android does (a later start creates it anew)
        services.values().removeIf(c -> {
            if (!shadowOf(c.get()).isStoppedBySelf()) {
                return false;
            }
            c.destroy();
            return true;
        });
    }

    /** Whether the app has called this endpoint of the server (a path below /api/). */
    public boolean requested(String apiPath) {
        for (String r : server.requests()) {
            // The leading space requires the whole last word of an entry to match, so a path that
            // is only the tail of a longer one does not count.
            if (r.endsWith(" " + apiPath)) {
                return true;
            }
        }
        return false;
    }

    /** The user's back key: the top screen handles it; when it closes, the one below comes back. */
    public Activity back() {
        // The back press is delivered straight to the activity and followed by 300 ms of pumping.
        // Whether the screen closed is then settled by closed.
        top().onBackPressed();
        pump(300);
        return closed();
    }

    /** Once the top screen has finished, resumes the one below it (as Android does); a finished one below goes. */
    public Activity closed() {
        // Nothing happens unless the top screen is finishing. In that case the nearest live screen
        // below it is restarted, resumed and focused, and the closed one is taken through pause,
        // stop and destroy.
        if (top().isFinishing()) {
            ActivityController<? extends Activity> closed = current;
            for (int i = controllers.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = controllers.get(i);
                if (c != closed && !c.get().isFinishing() && !c.get().isDestroyed()) {
                    closed.pause().stop().destroy();
                    current = c.restart().resume();
                    current.windowFocusChanged(true);
                    break;
                }
            }
        }
        // a screen that closed itself below the top one (as it started the next) is gone, as on Android
        for (ActivityController<? extends Activity> c : controllers) {
            // A lower screen that finished itself while still alive is destroyed here; the current
            // one is skipped.
            if (c != current && c.get().isFinishing() && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
        return follow();
    }

    public Activity top() {
        // Throws a NullPointerException if nothing has been started yet, because current is null
        // until the first open.
        return current.get();
    }

    /**
     * Android's return to the screen below once the top one has closed itself: the closed one is
     * destroyed, the last open one comes back to the front (restarted, resumed, focused).
     */
    public Activity backToShown() {
        // Only a finishing screen that is still alive is torn down; a screen already destroyed is
        // left as it is.
        if (current.get().isFinishing() && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                // If the top screen is still live it stays current, and no restart is sent.
                if (c != current) {
                    current = c;
                    c.restart().resume();
                    c.windowFocusChanged(true);
                }
                break;
            }
        }
        return follow();
    }

    /**
     * The time a user waits while the app runs (its delayed steps, animations and timers): the app's
     * clock moves on by ms, in steps that let the server's answers arrive; then follows what opened.
     */
    public Activity waitFor(long ms) {
        // Moves the looper clock in 100 ms steps, rounding up: ms = 250 takes three steps, 300 ms
        // in all. Each step also pumps 10 ms of real time for server answers.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            pump(10);
        }
        return follow();
    }

    /**
     * Runs the app until the screen shows what the condition asks (at most 5 s), laying out its
     * compose views as a device's drawn frames do (compose lays out what changed when it draws).
     */
    public void until(java.util.function.BooleanSupplier condition) {
        // The condition is checked after each 200 ms wait and layout pass, up to 25 times, about 5
        // s of app time. If it never holds, the method returns quietly, so the caller must still
        // assert.
        for (int i = 0; i < 25; i++) {
            waitFor(200);
            layOut(screen());
            if (condition.getAsBoolean()) {
                return;
            }
        }
    }

    /**
     * Only compose roots are forced through layout. They are measured at their current exact size,
     * so they lay out again without changing size; other views are left to their normal layout.
     */
    static void layOut(View v) {
        if (v instanceof ViewRootForTest) {
            v.forceLayout();
            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                layOut(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs the main looper for about ms milliseconds, so answers from the server arrive. */
    public void pump(long ms) {
        // Runs on real time, not the looper clock. The loop runs at least once even for ms = 0,
        // and the idle after it handles anything that arrived during the last 15 ms sleep.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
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
        // Only the most recent dialog is considered, and only while it is showing; otherwise the
        // activity window is used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    public View find(String idName) {
        // getIdentifier returns 0 for an unknown name, and find then returns null. A known id is
        // looked for on the screen (dialog or activity), then in the activity window behind a
        // dialog, then in the latest showing popup.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = id == 0 ? null : screen().findViewById(id);
        if (v == null && id != 0) {
            v = top().getWindow().getDecorView().findViewById(id);
        }
        // a menu popped up over the screen
        android.widget.PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
        if (v == null && id != 0 && popup != null && popup.isShowing()) {
            v = popup.getContentView().findViewById(id);
        }
        return v;
    }

    /** A user's tap on the view with this id; then follows what it starts. */
    public Activity click(String idName) {
        View v = find(idName);
        if (v == null) {
            // The assertion names the top activity, to show which screen lacked the view.
            throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName());
        }
        // performClick runs the click listener directly, without any touch events.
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

    /**
     * A user's tap on what shows this text (a shown TextView, or a compose element: compose
     * screens have no view ids): the nearest clickable element around it; then follows what it
     * starts.
     */
    public Activity clickText(String text) {
        // Classic views are searched first. Compose semantics are tried only when no shown
        // TextView has exactly this text.
        View view = shownText(screen(), text);
        if (view != null) {
            // a row of a list view takes the tap as its list's item click
            while (view != null && !view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view == null) {
                throw new AssertionError("\"" + text + "\" is not clickable on " + top().getClass().getSimpleName());
            }
            // A non-clickable view here has an AdapterView parent, so it counts as a list row. Its
            // position comes from the list itself.
            if (!view.isClickable()) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            return follow();
        }
        SemanticsNode node = composeNode(screen(), text);
        if (node == null) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + top().getClass().getSimpleName());
        }
        // Climbs the semantics tree until a node carries an OnClick action, like the view climb
        // above.
        while (node != null && SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) == null) {
            node = node.getParent();
        }
        if (node == null) {
            throw new AssertionError("\"" + text + "\" is not clickable on " + top().getClass().getSimpleName());
        }
        SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        return follow();
    }

    /**
     * A finger pressed and lifted on the view showing this text, for a view that acts on the touch
     * itself rather than on its click (a tag that toggles as the finger lifts); then follows what it starts.
     */
    public Activity touchText(String text) {
        // A hold of 0 means the finger is pressed and lifted with no time between.
        return touchText(text, 0);
    }

    /** The same finger held down for so many ms while the app runs (a press-and-hold record button). */
    public Activity touchText(String text, long holdMs) {
        View view = shownText(screen(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + top().getClass().getSimpleName());
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Both events use the same timestamp and the centre of the view in its own coordinates.
        // With holdMs above 0, the app runs between DOWN and UP for that long.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            if (action == android.view.MotionEvent.ACTION_DOWN && holdMs > 0) {
                pump(holdMs);
            }
        }
        pump(100);
        return follow();
    }

    /**
     * A user's tap on the n-th element that takes taps (in the order the screen lays them out) of the
     * compose view with this id, for pictures that carry no text; then follows what it starts.
     */
    public Activity clickComposeItem(String idName, int n) {
        // n counts from 0 over clickable nodes in the order the semantics owner lists them. An n
        // past the end fails with the count found.
        List<SemanticsNode> clickable = new ArrayList<>();
        ViewRootForTest root = composeRoot(find(idName));
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), false, true)) {
            if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) != null) {
                clickable.add(node);
            }
        }
        if (n >= clickable.size()) {
            throw new AssertionError(idName + " has " + clickable.size() + " elements to tap on " + top().getClass().getSimpleName());
        }
        SemanticsConfigurationKt.getOrNull(clickable.get(n).getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        return follow();
    }

    /** The compose view at or under this view (a screen's content view holds the one its setContent made). */
    private static ViewRootForTest composeRoot(View v) {
        // Depth first; returns the first compose root found, or null when none sits under the
        // view.
        if (v instanceof ViewRootForTest) {
            return (ViewRootForTest) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewRootForTest root = composeRoot(((ViewGroup) v).getChildAt(i));
            if (root != null) {
                return root;
            }
        }
        return null;
    }

    /** A user's typing into the compose text field that shows this text (its words, or its hint while empty). */
    public void typeCompose(String shown, String text) {
        SemanticsNode node = composeNode(screen(), shown);
        // Climbs from the node showing the text to the nearest one that accepts SetText. A hint
        // shown by a child node still reaches its field this way.
        while (node != null && SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText()) == null) {
            node = node.getParent();
        }
        if (node == null) {
            throw new AssertionError("no text field shows \"" + shown + "\" on " + top().getClass().getSimpleName());
        }
        SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText()).getAction()
                .invoke(new AnnotatedString(text, java.util.Collections.emptyList(), java.util.Collections.emptyList()));
        pump(50);
    }

    /**
     * Depth first in child order. Hidden subtrees are skipped, and only a TextView whose whole
     * text equals the string matches.
     */
    private static View shownText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shownText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks a compose root's own semantics nodes before descending into child views. A match
     * needs one of a node's texts to equal the string exactly.
     */
    private static SemanticsNode composeNode(View v, String text) {
        if (v instanceof ViewRootForTest) {
            for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) v).getSemanticsOwner(), false, true)) {
                List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
                if (texts != null) {
                    for (AnnotatedString t : texts) {
                        if (t.getText().equals(text)) {
                            return node;
                        }
                    }
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                SemanticsNode n = composeNode(g.getChildAt(i), text);
                if (n != null) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * A device with a camera and a picture gallery, whose user grants the app the camera and
     * storage permissions.
     */
    public void allowPictures() {
        // Grants both the older storage permissions and the newer per-media-type ones, so screens
        // asking for either kind see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        backCamera();
        installGallery();
    }

    /** The device's gallery and camera apps, which a screen asks for a picture or video. */
    public void installGallery() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.PickActivity");
        pm.addActivityIfNotPresent(gallery);
        // Resolves GET_CONTENT intents for image or video types to the gallery activity, so a
        // screen's check that some app can pick finds one.
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("image/*");
            pick.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(gallery, pick);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        pm.addActivityIfNotPresent(camera);
        // A camera activity registered for image capture, so a screen's check that some app can
        // take a picture finds one.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
    }

    /** The device's back camera, as its screens open it. */
    private static void backCamera() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera id 0, the id the scanner screens open by default.
        back.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    /** The user allows the permissions the top activity last asked for; then follows what it starts. */
    public Activity allowAsked() {
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        // the app may ask only once its requests are answered
        for (long end = System.currentTimeMillis() + 10000; asked == null && System.currentTimeMillis() < end; ) {
            pump(100);
            asked = shadowOf(top()).getLastRequestedPermission();
        }
        if (asked == null) {
            throw new AssertionError("no permission asked for by " + top().getClass().getSimpleName());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A granted camera permission also registers the back camera, so the screen's next camera
        // open finds one.
        if (java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA)) {
            backCamera();
        }
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return follow();
    }

    /**
     * The gallery's answer to the picture the activity asked for: a small picture the user picked;
     * to a video asked for, a six-second video file of the gallery's.
     */
    public void pickPicture(Activity activity) {
        // Takes the next result request the activity made. The intent's type decides between the
        // video and picture answers.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("no picture asked for by " + activity.getClass().getSimpleName());
        }
        if (String.valueOf(request.intent.getType()).startsWith("video/")) {
            // nanoTime keeps each picked file's name unique within a run.
            File video = new File(app.getExternalCacheDir(), "gallery-" + System.nanoTime() + ".mp4");
            try {
                java.nio.file.Files.write(video.toPath(), Mp4.video(6000, 960, 540, 0));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            pump(500);
            return;
        }
        // A 64 by 64 single-colour PNG, served from a content URI made unique by nanoTime.
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3CAFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        pump(500);
    }

    /**
     * The device's camera pointed at a QR code holding this text, while the top screen scans: its
     * camera view gets its surface as a shown window gives it (again at each new size), and each preview frame the scanner
     * asks for is a picture of the code (the scanner's own ZXing decodes it). When the scanning
     * screen closes, its result goes back to the screen that asked for it; follows what starts.
     */
    public Activity showToCamera(String text) throws Exception {
        // Loops until the scanning screen finishes or 10 s pass. CameraInstance keeps its manager
        // private, so it is reached through reflection.
        Activity scanner = top();
        com.journeyapps.barcodescanner.BarcodeView view = ((com.journeyapps.barcodescanner.DecoratedBarcodeView)
                find("zxing_barcode_scanner")).getBarcodeView();
        java.lang.reflect.Method manager = com.journeyapps.barcodescanner.camera.CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        java.util.Map<android.view.SurfaceView, String> sizes = new java.util.HashMap<>();
        long end = System.currentTimeMillis() + 10000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < end) {
            for (android.view.SurfaceView surface : views(view, android.view.SurfaceView.class)) {
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
                String size = surface.getWidth() + "x" + surface.getHeight();
                // Each surface gets surfaceCreated once, the first time it is seen. It gets
                // surfaceChanged again whenever its width and height change, tracked per surface
                // as a "WxH" string.
                if (!sizes.containsKey(surface)) {
                    for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                    }
                }
                if (!size.equals(sizes.get(surface))) {
                    sizes.put(surface, size);
                    holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
                }
            }
            com.journeyapps.barcodescanner.camera.CameraManager camera = view.getCameraInstance() == null ? null
                    : (com.journeyapps.barcodescanner.camera.CameraManager) manager.invoke(view.getCameraInstance());
            // Frames are sent only while the camera previews and has a preview size. Before that,
            // the loop just keeps running the app.
            if (camera != null && camera.getCamera() != null && camera.getPreviewSize() != null
                    && shadowOf(camera.getCamera()).isPreviewing()) {
                // a frame as the camera gives it: its own preview size, before the screen's rotation
                android.hardware.Camera.Size size = camera.getCamera().getParameters().getPreviewSize();
                shadowOf(camera.getCamera()).invokePreviewCallback(qrFrame(text, size.width, size.height));
            }
            // time passes: the screen lays itself out again, the scanner asks for the next frame
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            pump(20);
        }
        ShadowActivity shadow = shadowOf(scanner);
        // the screen that asked for the scan: the last one below it still open (a permission screen between has closed)
        Activity asker = reached.get(reached.size() - 2);
        for (int i = reached.indexOf(scanner) - 1; i >= 0 && asker.isFinishing(); i--) {
            asker = reached.get(i);
        }
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        if (request != null) {
            // The scanner's own result code and data go back to the screen that asked, as the
            // answer to its pending request.
            shadowOf(asker).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        pump(300);
        return follow();
    }

    /** A camera preview frame (NV21) of a QR code holding the text, on white, in the middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // For a 640 by 480 preview, side = 288, the frame has 460800 bytes, and the code sits at
        // left 176, top 96.
        int side = Math.min(width, height) * 3 / 5;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // NV21 holds width * height luma bytes followed by half as many interleaved chroma bytes.
        // Luma 0xff is white.
        java.util.Arrays.fill(frame, (byte) 0xff);
        // Chroma 128 is neutral, so the frame has no colour cast.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // A dark module becomes luma 0, black on the white field.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * Depth first. The starting view itself is included when it matches.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The text of the last toast shown (plain toasts, and the styled ones that carry a view). */
    public static String lastToast() {
        // Returns null when no toast was shown. A toast with a custom view yields the texts of the
        // TextViews in that view.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return toastText(toast.getView());
    }

    /** Whether a toast with this text was shown, among all the toasts of the test (plain and styled). */
    public static boolean showedToast(String text) {
        // Plain toasts are checked through the shadow first. Then each view toast's joined text
        // must equal the string exactly.
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && text.equals(toastText(toast.getView()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Child texts are joined with no separator, so two TextViews reading "a" and "b" give "ab".
     */
    private static String toastText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(toastText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The text a user sees on the screen. */
    public String visibleText() {
        // One line per text, in tree order, with leading and trailing blank space trimmed.
        StringBuilder sb = new StringBuilder();
        collect(screen(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        // A compose root adds all its semantics texts before its child views are visited.
        if (v instanceof ViewRootForTest) {
            for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) v).getSemanticsOwner(), false, true)) {
                List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
                if (texts != null) {
                    for (AnnotatedString t : texts) {
                        sb.append(t.getText()).append('\n');
                    }
                }
            }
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
        // Each side is at least 1 px, because createBitmap fails on a zero size from a view not
        // yet laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    private boolean singleTask(Intent intent) {
        try {
            // Returns false when CLEAR_TASK is set, when the launch mode is anything other than
            // single task, or when the component is not found.
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0
                    && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Requires an explicit component. A class missing from the classpath fails as an
            // AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
