/*
 * Holds the steps the homework tests share, all static. speak sets up the microphone and must run
 * before a screen records. open and openByLink reach a homework's screen. record taps the record
 * button twice around timed waits, wait moves the app's clock (unlike AppDriver's pump), and text
 * reads a label.
 */
package com.zalbevia.student.activity.hw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.activity.GlobalNavigationActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

/** The steps the homework tests share: a user who speaks into the microphone, opening a homework. */
public final class HwSteps {

    /**
     * Only static helpers, so there are no instances.
     */
    private HwSteps() {
    }

    /**
     * The user allows recording (and the device's audio, which Android 13 grants apart) and speaks
     * (a steady tone) whenever the microphone listens.
     */
    public static void speak() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the wave runs on unbroken from one buffer into the
            // next.
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit samples two bytes at a time. The test i + 1 < size leaves a
                // trailing odd byte unwritten, yet the full size is always reported as read.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    // A 300 Hz sine at a 16000 Hz rate with a peak of 6000. At sample 13, about a
                    // quarter cycle in, v is 6000 × 0.999 ≈ 5995.
                    short v = (short) (6000 * Math.sin(2 * Math.PI * 300 * sample / 16000.0));
                    // Little-endian: the low byte goes first, then v >> 8, which keeps the sign
                    // for negative samples. 5995 is 0x176B, stored as 0x6B then 0x17.
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    /** Taps the homework with this title on the class home, then waits for the screen it opens. */
    public static Activity open(AppDriver driver, String title, Class<? extends Activity> screen) {
        driver.clickText(title);
        return driver.awaitScreen(screen);
    }

    /**
     * Opens a homework through its link (as a message or push hands it to the link router), for
     * one the class home lists below its first rows; then waits for the screen it opens.
     */
    public static Activity openByLink(AppDriver driver, int classHwId, Class<? extends Activity> screen) {
        // setClass sends the intent to GlobalNavigationActivity directly. The tests pass the same
        // classHwId to driver.server.studentHomework.
        driver.open(new Intent(Intent.ACTION_VIEW, Uri.parse("zalbevia://openpage/student_hw/detail?classHwId=" + classHwId))
                .setClass(driver.app, GlobalNavigationActivity.class));
        return driver.awaitScreen(screen);
    }

    /** Records the current question for about a second and waits for its score. */
    public static void record(AppDriver driver) {
        driver.click("hwcontent_record_btn");
        // the screen starts recording half a second after the tap
        wait(driver, 600);
        // Then 1.2 seconds of pumping keep the microphone open before the stop tap.
        driver.pump(1200);
        driver.click("hwcontent_record_btn");
        // A second of app time and 800 ms of pumping let the recording close and its score arrive
        // before the caller reads it.
        wait(driver, 1000);
        driver.pump(800);
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(AppDriver driver, String id) {
        return ((android.widget.TextView) driver.find(id)).getText().toString();
    }

    /** Lets this much of the app's time pass (its delayed work runs), as a user waits. */
    public static void wait(AppDriver driver, long ms) {
        // idleFor moves the main looper's clock by ms and runs every task that falls due within
        // it. A further 100 ms pump follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.pump(100);
    }
}
