/*
 * Checks two report screens by the URLs they load: the me tab's report list opens one week's
 * StudyReportActivity, and the discover tab's year report opens a LexueWebViewActivity. setUp logs
 * in and keeps the bottom tab container, so each test picks its tab by child index (3 for me, 2
 * for discover). Both tests read the page address through MiniApps.loadedUrl, so they check the
 * query parameters built from the logged-in student and its token, not the page content.
 */
package com.zalbevia.student.activity.studystatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.MiniApps;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.manager.StudentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The weekly reports from the me tab, and the year report from the discover tab. */
@RunWith(AppTestRunner.class)
public class ReportListActivityTest {

    private AppDriver driver;
    /**
     * Set in setUp from the home screen that is active after login, so that each test can click a
     * tab without looking the container up again.
     */
    private ViewGroup tabs;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        tabs = (ViewGroup) driver.find("tab_container_ll");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void weeklyReportOpensTheWeekOfTheStudent() {
        tabs.getChildAt(3).performClick();
        driver.pump(300);
        assertEquals(ReportListActivity.class, driver.clickText("My reports").getClass());
        RecyclerView list = (RecyclerView) driver.find("report_list_rv");
        // The served data for this account gives eight report rows.
        assertEquals(8, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // follow returns the activity that the click started, which is then checked to be the week
        // report.
        Activity report = driver.follow();
        assertEquals(StudyReportActivity.class, report.getClass());
        String url = MiniApps.loadedUrl(report);
        // The token must be the one StudentManager holds at this moment, so the URL is shown to be
        // built from the current session.
        assertTrue(url, url.contains("/web/teacher_stats_v2/index.vhtml?fromTime=") && url.contains("&studentId=1001")
                && url.contains("&token=" + StudentManager.GetInstance(driver.app).getToken()));
    }

    @Test
    public void yearReportOpensWithItsShareButton() {
        tabs.getChildAt(2).performClick();
        driver.pump(300);
        Activity page = driver.clickText("Year report");
        driver.pump(500);
        page = driver.follow();
        assertEquals(LexueWebViewActivity.class, page.getClass());
        // The share info must have been requested, and the header's right text button checked
        // below is the share button that the test name refers to.
        assertTrue(driver.requested("student/advertisement/share/info"));
        assertTrue(MiniApps.loadedUrl(page), MiniApps.loadedUrl(page).contains("/web/year_report?studentId=1001"));
        assertTrue(driver.find("header_righttextbtn").isShown());
    }
}
