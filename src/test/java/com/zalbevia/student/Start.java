/*
 * Runs the app from its launcher as one long JUnit test and drives it through the steps given in a
 * system property. Each step first waits for its target through awaitShown, then acts through
 * AppDriver, then lets the driver close finished screens. Landscape screens are relaid out turned
 * before they are drawn. Settings and server logins go through one JSON file: read before the app
 * starts so the launch sees them, and written only after a run completes.
 */
package com.zalbevia.student;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.zalbevia.common.splash.SplashActivity;
import com.zalbevia.student.activity.account.AccountSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start program (README): runs the app under Robolectric from its launcher with the stand-in
 * server, follows each activity the running code starts, prints them and the last screen's text, and
 * draws that screen to target/start.png. -Dstart.steps lists a user's taps and typing on the way
 * ("click:<view id>", "tap:<visible text>", "touch:<visible text>" (a finger pressed and lifted, for a view acting on the touch itself), "hold:<visible text>=<ms>" (pressed, held, lifted), "type:<view id, or a compose field's shown text>=<text>", "enter:<view id>" for the keyboard's action key,
 * "wait:<ms>", "shown" (back to the screen below one that closed itself),
 * "allow" (the permissions asked for), "speak" (the user lets the microphone listen and speaks whenever it does), "pick" (a picture or video from the gallery), "scroll:<view id>" (a list or page to its end; "scroll:<view id>=<n>" down by n pixels), "shot:<name>" (a picture to target/<name>.png), "back", "sms:<view id>=<phone>" for the code the server sent
 * to that phone, "qr:<text>" for a QR code shown to the scanning screen's camera, "item:<compose view id>=<n>"
 * for the n-th element taking taps (from 0) of a compose view, for pictures without a word,
 * comma separated; the default agrees to the first-run
 * privacy terms). The app's stored settings (a login, the chosen role) are kept in
 * target/start-state.json from one run to the next, as a device keeps them, with the server's logins.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The path is relative to the working directory, so runs share state only when started from
     * the same directory.
     */
    private static final File STATE = new File("target/start-state.json");
    /** The stand-in server's logins, kept beside the settings as a backend keeps them. */
    private static final String SESSIONS = "(server sessions)";

    @Test
    public void run() throws Exception {
        // The driver owns the application, the server and the list of reached activities; it is
        // stopped in the finally block even when a step throws.
        AppDriver driver = new AppDriver();
        try {
            // Stored settings are restored before the splash screen starts, so the app's first
            // read already sees the previous run's login and role.
            restoreSettings(driver);
            driver.installGallery();
            driver.start(SplashActivity.class);
            // Steps are split on commas, so typed text cannot contain one; step names that match
            // no branch are ignored. The default agrees to the privacy terms.
            for (String step : System.getProperty("start.steps", "click:agree_rtv").split(",")) {
                step = step.trim();
                awaitShown(driver, step);
                if (step.startsWith("click:")) {
                    // A missing view is skipped rather than failed; the note is printed only for
                    // explicitly given steps, so a default agree step on a run whose terms were
                    // already accepted passes silently.
                    if (driver.find(step.substring(6)) != null) {
                        driver.click(step.substring(6));
                    } else if (System.getProperty("start.steps") != null) {
                        System.out.println("(not on this screen: " + step + ")");
                    }
                } else if (step.startsWith("tap:")) {
                    // a tap on what shows this text, for a row or button without a view id, once it shows
                    for (int i = 0; i < 50 && !driver.visibleText().contains(step.substring(4)); i++) {
                        driver.pump(100);
                    }
                    // After up to 50 pumps of 100 ms (5 s of app time) the click is attempted
                    // whether or not the text appeared.
                    driver.clickText(step.substring(4));
                } else if (step.startsWith("touch:")) {
                    // a finger on what shows this text, for a view that acts on the touch itself (a tag)
                    driver.touchText(step.substring(6));
                } else if (step.startsWith("hold:")) {
                    // a finger held on what shows this text for so many ms (a press-and-hold record button)
                    String[] kv = step.substring(5).split("=", 2);
                    // A hold step needs "=<ms>"; without it kv[1] does not exist and the run
                    // fails. The limit of 2 in split lets the value itself contain '='.
                    driver.touchText(kv[0], Long.parseLong(kv[1]));
                } else if (step.startsWith("shot:")) {
                    // a picture of the screen on the way, target/<name>.png
                    driver.pump(1000);
                    driver.follow();
                    System.out.println(step + ": " + driver.top().getClass().getSimpleName() + "\n" + driver.visibleText());
                    picture(driver, new File("target/" + step.substring(5) + ".png"));
                } else if (step.startsWith("scroll:")) {
                    // the user scrolls a list or page down to its end, or down by so many pixels
                    String[] kv = step.substring(7).split("=", 2);
                    // A scroll target is expected to exist; a missing view id ends the run with a
                    // NullPointerException.
                    android.view.View v = driver.find(kv[0]);
                    // "=n" scrolls by n pixels whatever the view's kind; otherwise lists go to
                    // their last item and other views to a far offset.
                    if (kv.length > 1) {
                        v.scrollBy(0, Integer.parseInt(kv[1]));
                    } else if (v instanceof androidx.recyclerview.widget.RecyclerView) {
                        ((androidx.recyclerview.widget.RecyclerView) v).scrollToPosition(((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() - 1);
                    } else if (v instanceof android.widget.AbsListView) {
                        ((android.widget.AbsListView) v).setSelection(((android.widget.AbsListView) v).getCount() - 1);
                    } else {
                        // Any other view is scrolled to a very large offset, which the view clamps
                        // to its end where it supports that.
                        v.scrollTo(0, Integer.MAX_VALUE / 2);
                    }
                    // Gives the list time to lay out the rows scrolled into view before the next
                    // step.
                    driver.pump(300);
                } else if (step.equals("back")) {
                    driver.back();
                } else if (step.equals("slow")) {
                    // from here on the network answers a new screen only after its first frame, as a device's does
                    driver.answersAfterFirstFrame = true;
                } else if (step.equals("shown")) {
                    // the screen that closed itself gives way to the one below it
                    driver.backToShown();
                } else if (step.startsWith("wait:")) {
                    // the user waits so many milliseconds while the app's clock runs on
                    driver.waitFor(Long.parseLong(step.substring(5)));
                } else if (step.startsWith("enter:")) {
                    // the keyboard's action key (search, done) on a text field
                    ((android.widget.EditText) driver.find(step.substring(6))).onEditorAction(
                            ((android.widget.EditText) driver.find(step.substring(6))).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                    // The editor action may open another screen, so it is followed right away.
                    driver.follow();
                } else if (step.equals("pick")) {
                    // the user picks a picture (or a video) in the gallery the screen opened
                    driver.pickPicture(driver.top());
                } else if (step.equals("speak")) {
                    // from now on the user speaks whenever the microphone listens
                    com.zalbevia.student.activity.hw.HwSteps.speak();
                } else if (step.equals("allow")) {
                    // the user allows what the app asked for (microphone, camera...)
                    driver.allowAsked();
                } else if (step.startsWith("type:")) {
                    // The limit of 2 keeps any '=' inside the typed text.
                    String[] kv = step.substring(5).split("=", 2);
                    // A view id that does not resolve is taken as the shown text or hint of a
                    // compose field.
                    if (driver.find(kv[0]) == null) {
                        // a compose text field, by the words (or hint) it shows
                        driver.typeCompose(kv[0], kv[1]);
                    } else {
                        driver.type(kv[0], kv[1]);
                    }
                } else if (step.startsWith("item:")) {
                    String[] kv = step.substring(5).split("=", 2);
                    driver.clickComposeItem(kv[0], Integer.parseInt(kv[1]));
                } else if (step.startsWith("qr:")) {
                    // the camera of the scanning screen pointed at a QR code holding the text
                    driver.showToCamera(step.substring(3));
                } else if (step.startsWith("sms:")) {
                    // the code the stand-in server sent to the phone, typed as its user reads it
                    String[] kv = step.substring(4).split("=", 2);
                    driver.pump(1000);
                    driver.follow();
                    AccountSteps.typeInto(driver, kv[0], driver.server.lastSmsCode(kv[1]));
                }
                // After every step, screens that finished themselves are closed so driver.top() is
                // the one the user now sees.
                driver.closed();
            }
            // One last second of app time lets pending network answers and animations settle
            // before the final report.
            driver.pump(1000);
            driver.closed();
            List<String> names = new ArrayList<>();
            for (Activity a : driver.reached) {
                names.add(a.getClass().getSimpleName());
            }
            System.out.println("Activities: " + String.join(" -> ", names));
            System.out.println("Screen text:\n" + driver.visibleText());
            System.out.println("Picture: " + picture(driver, new File("target/start.png")).getPath());
            // Settings are saved only after a run completes; a failing step leaves the previous
            // state file as it was.
            saveSettings(driver);
        } finally {
            driver.stop();
        }
    }

    /**
     * Draws the screen to the file; a screen meant for landscape (by its manifest entry or its own
     * request) is laid out and drawn turned, as a device shows it (Robolectric's display stays upright).
     */
    private static File picture(AppDriver driver, File out) throws Exception {
        Activity top = driver.top();
        // The activity's own request wins; only when it has none is the manifest entry consulted.
        int wanted = top.getRequestedOrientation();
        if (wanted == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // Flag 0 asks the package manager for the plain activity info; screenOrientation holds
            // the manifest's value.
            wanted = top.getPackageManager().getActivityInfo(top.getComponentName(), 0).screenOrientation;
        }
        // Only the four fixed or user landscape values count; sensor-only or unspecified
        // orientations are drawn upright.
        boolean land = wanted == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || wanted == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || wanted == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || wanted == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        if (!land) {
            return driver.screenshot(out);
        }
        // the dialog shown over it too, where it fills the screen
        android.view.View screen = top.getWindow().getDecorView();
        // screen is the activity's window and decor the driver's topmost window, which may be a
        // dialog over it.
        android.view.View decor = driver.screen();
        android.view.ViewGroup.LayoutParams fill = decor.getLayoutParams();
        // A full-screen window (or one without layout params) takes the activity's size swapped:
        // 1080x1920 upright becomes 1920x1080. A window with a fixed size keeps its own.
        int width = fill == null || fill.width == android.view.ViewGroup.LayoutParams.MATCH_PARENT ? screen.getHeight() : decor.getWidth();
        int height = fill == null || fill.height == android.view.ViewGroup.LayoutParams.MATCH_PARENT ? screen.getWidth() : decor.getHeight();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        // Laying out at the turned size is what makes the picture landscape; Robolectric's display
        // itself stays upright.
        decor.layout(0, 0, width, height);
        driver.screenshot(out);
        // Asks for a fresh layout and pumps so the screen returns to its upright size before the
        // next step.
        decor.requestLayout();
        driver.pump(300);
        return out;
    }

    /** Waits, as a user does, up to 5 s for the view or words the step acts on to show (the network may be slow). */
    private static void awaitShown(AppDriver driver, String step) {
        // The target is what follows the first ':' up to any '='; "hold:Record=3000" gives
        // "Record".
        String what = step.substring(step.indexOf(':') + 1).split("=", 2)[0];
        // These three steps look for visible text; the rest look for a view id.
        boolean byText = step.startsWith("tap:") || step.startsWith("touch:") || step.startsWith("hold:");
        // The limit is wall-clock time, while each pump also advances the app's own clock.
        long end = System.currentTimeMillis() + 5000;
        // Steps without a target on screen (wait, back, shot and others) skip the loop entirely.
        while (System.currentTimeMillis() < end && step.matches("(click|tap|touch|hold|type|enter):.*")
                && (byText ? !driver.visibleText().contains(what) : driver.find(what) == null)) {
            driver.pump(100);
            driver.follow();
            // compose lays out what changed as a device draws its frames
            AppDriver.layOut(driver.screen());
        }
    }

    private static void restoreSettings(AppDriver driver) throws Exception {
        if (!STATE.exists()) {
            return;
        }
        // The file maps each preferences file name to {key: {"t": type, "v": value}}, plus one
        // entry for server sessions.
        JSONObject files = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8));
        JSONObject sessions = files.optJSONObject(SESSIONS);
        // The sessions entry is taken out so the loop below does not treat it as a preferences
        // file.
        files.remove(SESSIONS);
        if (sessions != null) {
            Map<String, String> kept = new java.util.HashMap<>();
            for (String token : iterable(sessions.keys())) {
                kept.put(token, sessions.getString(token));
            }
            // Logins are restored to the server so stored tokens stay valid in the new run.
            driver.server.restoreSessions(kept);
        }
        for (String file : iterable(files.keys())) {
            JSONObject values = files.getJSONObject(file);
            SharedPreferences.Editor editor = driver.app.getSharedPreferences(file, 0).edit();
            for (String key : iterable(values.keys())) {
                // BASE_URL is never restored, so each run keeps the value the app sets itself.
                if (key.equals("BASE_URL")) {
                    continue;
                }
                JSONObject v = values.getJSONObject(key);
                // The type names match what saveSettings writes with getSimpleName; String and any
                // unknown name are stored as text.
                switch (v.getString("t")) {
                    case "Boolean": editor.putBoolean(key, v.getBoolean("v")); break;
                    case "Integer": editor.putInt(key, v.getInt("v")); break;
                    case "Long": editor.putLong(key, v.getLong("v")); break;
                    case "Float": editor.putFloat(key, (float) v.getDouble("v")); break;
                    default: editor.putString(key, v.getString("v"));
                }
            }
            // commit writes synchronously, so the values are in place before the app starts.
            editor.commit();
        }
    }

    private static void saveSettings(AppDriver driver) throws Exception {
        File dir = new File(driver.app.getApplicationInfo().dataDir, "shared_prefs");
        JSONObject files = new JSONObject();
        // list() gives null when the app has not yet created its preferences directory, which
        // yields an empty settings object.
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            // The directory holds <name>.xml files, and stripping the suffix gives the name
            // getSharedPreferences takes.
            String file = name.replace(".xml", "");
            JSONObject values = new JSONObject();
            for (Map.Entry<String, ?> e : driver.app.getSharedPreferences(file, 0).getAll().entrySet()) {
                // Null values and string sets are left out, so string sets are not carried over to
                // the next run.
                if (e.getValue() != null && !(e.getValue() instanceof java.util.Set)) {
                    values.put(e.getKey(), new JSONObject().put("t", e.getValue().getClass().getSimpleName()).put("v", e.getValue()));
                }
            }
            files.put(file, values);
        }
        // Sessions go under their own key beside the preferences files, for restoreSettings to
        // split off again.
        files.put(SESSIONS, new JSONObject(driver.server.sessions()));
        // toString(1) indents by one space so the state file stays readable by hand.
        Files.write(STATE.toPath(), files.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> it) {
        // The Iterable hands out the same iterator every time, so it serves one for-each loop
        // only.
        return () -> it;
    }
}
