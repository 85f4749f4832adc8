/*
 * Tests the record button of the custom listen-read publish screen when the microphone hears
 * nothing. Audio permissions are granted through Robolectric's application shadow before the
 * activity starts. The test then opens the audio panel, holds the button, and waits for the result
 * toast. The server requests show that recognition was authorized but nothing was sent for
 * translation.
 */
package com.zalbevia.teacher.activity.publishhw.customListen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.TeacherSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * A teacher's sentence of a custom listen-read page, spoken into the recognizer
 * (SpeechRecognizeUtil over Tencent ASR) to fill its text and translation.
 */
@RunWith(AppTestRunner.class)
public class SpeechRecognizeTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        TeacherSession.signIn(driver, "13900000001");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aSentenceHeldToTheRecognizerComesBackWithoutWordsWhenNoVoiceIsHeard() {
        // The permissions are granted before the screen starts, so recording can begin without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO);
        driver.start(PublishCustomListenReadActivity.class);
        driver.click("add_audio_ll");
        // The pump lets the audio panel inflate before the record button is looked up.
        driver.pump(300);
        View record = driver.find("recordView_recordBtn");
        // The button's text is the raw string te_string_id176, and touchText finds the button by
        // that same text.
        assertEquals("te_string_id176", ((android.widget.TextView) record).getText().toString());

        driver.touchText("te_string_id176", 1500);
        // the recognizer stops half a second after the button is let go
        driver.waitFor(700);
        // Any toast is taken as the end of recognition, and the wait is asserted so a silent
        // timeout fails.
        assertTrue(TeacherSession.waitFor(driver, () -> AppDriver.lastToast() != null, 10000));
        assertTrue(driver.requested("teacher/asr/sts_authority"));
        // the device's microphone heard silence: the recognizer gives no words, nothing is translated
        assertEquals("未识别到有效声音，请提高音量、延长录制时间重试", AppDriver.lastToast());
        // With no words recognized, the translate endpoint was never requested.
        assertTrue(!driver.requested("teacher/translate"));
    }
}
