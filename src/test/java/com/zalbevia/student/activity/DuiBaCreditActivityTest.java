/*
 * Tests the credit mall opened from the Discover tab and the credit log its header button opens.
 * The web view does not render pages here. Instead, loadedUrl reads the last URL the view was
 * asked to load, and page fetches that URL straight from the fake server so its HTML can be
 * checked.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The credit mall from the discover tab, and the student's credit log from it. */
@RunWith(AppTestRunner.class)
public class DuiBaCreditActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void creditMallOpensItsPageAndTheCreditLog() throws Exception {
        driver.clickText("Discover");
        driver.clickText("Credit mall");
        // awaitScreen waits until the mall screen is on top, because the tap may open it after a
        // delay.
        assertEquals(DuiBaCreditActivity.class, driver.awaitScreen(DuiBaCreditActivity.class).getClass());
        String mall = loadedUrl();
        assertTrue(mall, mall.startsWith(driver.server.rootUrl() + "web/creditmall"));
        // Fetching the mall URL from the server must show the student's 120 credits.
        assertTrue(page(mall).contains("<b>120</b>"));

        // the header button opens the credit log in the same style
        assertEquals(driver.app.getString(R.string.credit_log), ((android.widget.TextView) driver.find("header_righttextbtn")).getText().toString());
        driver.click("header_righttextbtn");
        String log = loadedUrl();
        // The credit log URL carries the student's token as a query parameter.
        assertTrue(log, log.contains("/web/student/my_points.html?token="));
        String html = page(log);
        assertTrue(html, html.contains("Welcome gift +100") && html.contains("Homework finished: Unit 1 +20"));
    }

    private String loadedUrl() {
        // The screen's view is the SDK's WebView wrapper; getView gives the platform WebView,
        // whose Robolectric shadow records the last loaded URL.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) driver.find("duiba_webview")).getView();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole response body is read as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
