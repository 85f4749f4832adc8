/*
 * Tests that the feedback link, handed to GlobalNavigationActivity as the system would hand it,
 * ends on the web feedback page with the login token. The router's starts are read from the
 * application's started-activity queue. The test requires both a TabActivity start and a
 * LexueWebViewActivity start, then opens the page intent itself and checks the URL the WebView
 * loaded.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.response.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The Me tab's feedback link (/feedback) opens the web feedback page of the stand-in server. */
@RunWith(AppTestRunner.class)
public class LexueWebViewActivityTest {

    private AppDriver driver;
    private LoginResponse login;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        login = SignedInTeacher.signIn(driver, "13900000001");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void theFeedbackLinkOpensTheFeedbackPageWithTheLogin() {
        // the Me tab's module link, as the system hands it to the link router
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalbevia-teacher://openpage/feedback"))
                .setClass(driver.app, GlobalNavigationActivity.class);
        Robolectric.buildActivity(GlobalNavigationActivity.class, link).setup();
        driver.pump(300);

        // the router puts the home under the page when it isn't open (not opened here: another job's)
        Application app = (Application) driver.app;
        Intent page = null;
        boolean home = false;
        // Walks every queued start in order, noting whether the home was among them and keeping
        // the last web page intent.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            home |= i.getComponent().getClassName().equals(TabActivity.class.getName());
            if (i.getComponent().getClassName().equals(LexueWebViewActivity.class.getName())) {
                page = i;
            }
        }
        assertTrue(home);
        assertNotNull(page);
        // The router only queued the page, so the driver opens it from the captured intent.
        driver.open(page);
        String url = shadowOf((WebView) driver.find("webview")).getLastLoadedUrl();
        // The query must begin with appVersion and end with the token, with platform=teacher
        // somewhere between.
        assertTrue(url, url.startsWith(driver.server.rootUrl() + "web/student/feedback.vhtml?appVersion=7.9.34&"));
        assertTrue(url, url.contains("platform=teacher"));
        assertTrue(url, url.endsWith("token=" + login.teacher.token));
    }
}
