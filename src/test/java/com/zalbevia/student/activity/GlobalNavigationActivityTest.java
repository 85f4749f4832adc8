/*
 * Checks the deep-link router. route() builds an ACTION_VIEW intent with the app's own scheme,
 * starts GlobalNavigationActivity with it through Robolectric, and watches the application's
 * started-activity queue for the screen it opens. setUp logs a student in and empties that queue
 * first, so screens left over from the login are not taken for a routed screen. The tests assert
 * the class reached for each path, the int extras handed to the ranking screen, and that a bad
 * host, a missing parameter or a changed user role opens nothing.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.student.activity.book.BookListActivity;
import com.zalbevia.student.activity.evaluation.EvaluationHPActivity;
import com.zalbevia.student.activity.event.EventListActivity;
import com.zalbevia.student.activity.event.StepDetailActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.activity.hw.HwListActivity;
import com.zalbevia.student.activity.self_study.SelfStudyBookListActivity;
import com.zalbevia.student.activity.studystatistics.ReportListActivity;
import com.zalbevia.student.activity.studystatistics.StudyReportActivity;
import com.zalbevia.student.activity.vip.VIPPayActivity;
import com.zalbevia.student.live.common.LiveClassActivity;
import com.zalbevia.student.live.common.LiveHomeActivity;
import com.zalbevia.student.live.play.LivePlayerActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.LiveClassRoomListActivity;
import com.zalbevia.student.pk.PKHomeActivity;
import com.zalbevia.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The student deep-link router: each openpage/<path> lands on its screen. */
@RunWith(AppTestRunner.class)
public class GlobalNavigationActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent("13800000001", "student123");
        // The empty body is intended: each call pops one pending intent, and without this drain
        // the first route() would report a screen the login opened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens are already open
        }
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the link as the system does and gives the intent of the screen it starts (else null). */
    private Intent route(String link) {
        // The scheme comes from resources, so a link such as "openpage/about" becomes
        // "<scheme>://openpage/about" with whatever scheme the app declares.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(driver.app.getString(R.string.scheme) + "://" + link));
        // setup() runs the full create/start/resume cycle, so routing done in any of those
        // callbacks has run before polling starts.
        Activity router = Robolectric.buildActivity(GlobalNavigationActivity.class, view).setup().get();
        // Polls in 50 ms pumps for up to 1500 ms, about 30 rounds, and returns null if no screen
        // worth keeping appears in that time.
        long end = System.currentTimeMillis() + 1500;
        Intent target = null;
        while (target == null && System.currentTimeMillis() < end) {
            driver.pump(50);
            Intent next;
            // Drains every intent started in this round. Intents without a component and intents
            // for TabActivity are ignored, and the last other one wins: if the router starts
            // TabActivity and then BookListActivity, the target is BookListActivity.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                target = next.getComponent() == null || next.getComponent().getClassName().equals(TabActivity.class.getName())
                        ? target : next;
            }
        }
        // Whatever it opened, the router must finish itself; the link is the failure message.
        assertTrue(link, router.isFinishing());
        return target;
    }

    private void assertLands(String link, Class<? extends Activity> screen) {
        Intent target = route(link);
        // A null target is compared as null, so a link that opens nothing fails with the expected
        // class name instead of a NullPointerException.
        assertEquals(link, screen.getName(), target == null ? null : target.getComponent().getClassName());
    }

    @Test
    public void eachPathLandsOnItsScreen() {
        // the interactive class asks for the camera and the microphone, which the user allows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.BLUETOOTH);
        Object[][] routes = {
                {"openpage/book_section/detail?id=1", BookListActivity.class},
                {"openpage/class_book", BookListActivity.class},
                {"openpage/my_book/list", MyBookRackActivity.class},
                {"openpage/setting", ConfigActivity.class},
                {"openpage/hw/list", HwListActivity.class},
                {"openpage/announcement/list", NoticeListActivity.class},
                {"openpage/vip/home", VIPPayActivity.class},
                {"openpage/book/activate", ExchangeBookActivity.class},
                {"openpage/about", AboutActivity.class},
                {"openpage/checkin", CheckInActivity.class},
                {"openpage/creditmall/home", DuiBaCreditActivity.class},
                {"openpage/exercise/list", ExerciseListActivity.class},
                {"openpage/message", MessageListActivity.class},
                {"openpage/evaluation/home", EvaluationHPActivity.class},
                {"openpage/course/home", SelfStudyBookListActivity.class},
                {"openpage/add_class", SetMyClassActivity.class},
                {"openpage/interact/classroom/list", LiveClassRoomListActivity.class},
                {"openpage/event/list?joined=true", EventListActivity.class},
                {"openpage/webview?url=http%3A%2F%2F127.0.0.1%2Fweb%2Fpage&title=Page", LexueWebViewActivity.class},
                {"openpage/liveroom/class/detail?classId=3001&classInfo=Starters%20A", LiveClassActivity.class},
                {"openpage/liveroom/home", LiveHomeActivity.class},
                {"openpage/liveroom/detail?liveroomId=6001", LivePlayerActivity.class},
                {"openpage/interact/classroom/detail?classroomId=8001", TICClassMainLandScopeActivity.class},
                {"openpage/hw_show/list", OralShowActivity.class},
                {"openpage/student_hw/detail?studentHwId=70011001", HwJumpCoverActivity.class},
                {"openpage/vapp?url=http%3A%2F%2F127.0.0.1%2Fweb%2Fapp", VAPPWebViewActivity.class},
                {"openpage/event/step/detail?stepId=1", StepDetailActivity.class},
                {"openpage/medal/list", MyMedalActivity.class},
                {"openpage/credit/log", DuiBaCreditActivity.class},
                {"openpage/arena/home", PKHomeActivity.class},
                {"openpage/weekly_report?url=http%3A%2F%2F127.0.0.1%2Fweb%2Fweek", StudyReportActivity.class},
                {"openpage/profile", MyProfileActivity.class},
                {"openpage/study_report/home", ReportListActivity.class},
        };
        for (Object[] r : routes) {
            // Stops at the first link that lands wrong, and names that link in the failure.
            assertLands((String) r[0], (Class<? extends Activity>) r[1]);
        }
    }

    @Test
    public void rankingTakesItsScopeOrderAndPeriod() {
        Intent ranking = route("openpage/ranking?scope=1&order=4&period=2");
        assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
        // Extras are read with a default of 0, and the expected values 1, 4 and 2 are all
        // non-zero, so a missing extra fails rather than passing by chance.
        assertEquals(1, ranking.getIntExtra(RankingActivity.INTENT_PARAMZ_SCOPE, 0));
        assertEquals(4, ranking.getIntExtra(RankingActivity.INTENT_PARAMZ_ORDER, 0));
        assertEquals(2, ranking.getIntExtra(RankingActivity.INTENT_PARAMZ_PERIOD, 0));
    }

    @Test
    public void anUnknownHostOrAMissingParameterOrATeacherOpensNothing() {
        assertNull(route("elsewhere/hw/list"));
        // An unknown host also shows a toast, compared against the app's own string resource.
        assertEquals(driver.app.getString(R.string.st_string_id149), AppDriver.lastToast());
        // The same path that succeeds in the table with id=1 must open nothing when the id is left
        // out.
        assertNull(route("openpage/book_section/detail"));

        // The role is global state, and after it is set to 2 a path that routes for a student must
        // open nothing.
        UserUtil.setUserRole(2);
        assertNull(route("openpage/hw/list"));
    }
}
