/*
 * Tests the link router: each openpage path given to GlobalNavigationActivity must start its
 * matching screen, while a path missing its id or a link to another host starts nothing. route
 * drains earlier starts, launches the router with the link and pumps. It then collects the started
 * activities other than TabActivity, which the router may place underneath. setUp brings the app
 * to its home through ClassSteps before any link is opened.
 */
package com.zalbevia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.teacher.activity.announcement.AnnouncementDetailActivity;
import com.zalbevia.teacher.activity.announcement.AnnouncementListActivity;
import com.zalbevia.teacher.activity.bookmanage.OrgBookActivity;
import com.zalbevia.teacher.activity.clazz.ClassInfoActivity;
import com.zalbevia.teacher.activity.clazz.ClazzListActivity;
import com.zalbevia.teacher.activity.coursemanage.CourseManageActivity;
import com.zalbevia.teacher.activity.customcourse.MyCourseActivity;
import com.zalbevia.teacher.activity.event.TaskDetailActivity;
import com.zalbevia.teacher.activity.hw.StudentHwListActivity;
import com.zalbevia.teacher.activity.hw.course.CourseClassActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.activity.publishhw.customListen.MyAlbumListActivity;
import com.zalbevia.teacher.activity.publishhw.customListen.PublishCustomListenReadActivity;
import com.zalbevia.teacher.activity.qr_code.QRCodeResultActivity;
import com.zalbevia.teacher.activity.questionBank.dispaly.MyQuestionListActivity;
import com.zalbevia.teacher.activity.questionBank.hw.QBSelectBookActivity;
import com.zalbevia.teacher.activity.studentmanage.StudentManageActivity;
import com.zalbevia.teacher.activity.studystatistics.StatisticsUnfinishedHomeworkActivity;
import com.zalbevia.teacher.activity.teachermanage.TeacherManageActivity;
import com.zalbevia.teacher.compose.ui.event.EventActivity;
import com.zalbevia.teacher.compose.ui.myCollectHwList.MyCollectHwListActivity;
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwActivity;
import com.zalbevia.teacher.compose.ui.selectBook.SelectBookActivity;
import com.zalbevia.teacher.live.play.LiveActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.LiveClassRoomListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The teacher's app links (scheme://openpage/<path>): each path opens its screen. */
@RunWith(AppTestRunner.class)
public class GlobalNavigationActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        ClassSteps.home(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The screens a link starts, the home left out. */
    private List<String> route(String path) {
        Application app = (Application) driver.app;
        // The loop has no body because getNextStartedActivity both reads and removes an entry, so
        // this only empties the queue and the list below holds just this link's starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home started before
        }
        // The intent targets the router class explicitly, as the system would after matching the
        // scheme, and the path is appended after the openpage host.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalbevia-teacher://openpage" + path))
                .setClass(driver.app, GlobalNavigationActivity.class);
        // setup takes the router through create, start and resume, where it reads the link; the
        // 600 ms of pumping lets delayed starts happen.
        Robolectric.buildActivity(GlobalNavigationActivity.class, link).setup();
        driver.pump(600);
        List<String> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // TabActivity is skipped because the router may start the home below the page; keeping
            // it would make started.get(0) the home instead of the target.
            if (!i.getComponent().getClassName().equals(TabActivity.class.getName())) {
                started.add(i.getComponent().getClassName());
            }
        }
        return started;
    }

    @Test
    public void eachPathOpensItsScreen() {
        // Each row pairs a path, with any query parameters it needs, with the class that must open
        // first. Several paths share a target, and publishType selects the publish screen: 2 and
        // the implement path give MixPublishActivity, 6 gives PublishCustomListenReadActivity and
        // 7 gives QBSelectBookActivity. The announcement row takes its id from the server's first
        // announcement.
        Object[][] links = {
                {"/message", MessageListActivity.class},
                {"/hw_exercise/list", StudentHwListActivity.class},
                {"/class_hw/list?classId=3001", CourseClassActivity.class},
                {"/event/list", EventActivity.class},
                {"/announcement/list", AnnouncementListActivity.class},
                {"/live/list", LiveActivity.class},
                {"/hw/publish/select/book", SelectBookActivity.class},
                {"/teacher/exercise_collect", MyCollectHwListActivity.class},
                {"/event/task/detail?taskId=1", TaskDetailActivity.class},
                {"/class/detail?classId=3001", ClassInfoActivity.class},
                {"/profile", PersonalProfileActivity.class},
                {"/material/book", MyAlbumListActivity.class},
                {"/course/manager/home", CourseManageActivity.class},
                {"/book/manage/home", OrgBookActivity.class},
                {"/question/bank", MyQuestionListActivity.class},
                {"/native/hw/publish?publishType=2", MixPublishActivity.class},
                {"/native/hw/publish?publishType=6", PublishCustomListenReadActivity.class},
                {"/native/hw/publish?publishType=7", QBSelectBookActivity.class},
                {"/about", AboutActivity.class},
                {"/setting", SettingActivity.class},
                {"/feedback", LexueWebViewActivity.class},
                {"/hw/publish/home", PublishHwActivity.class},
                {"/hw/publish/implement?publishType=1", MixPublishActivity.class},
                {"/class/list", ClazzListActivity.class},
                {"/interact/classroom/list", LiveClassRoomListActivity.class},
                {"/vapp?url=https%3A%2F%2Fexample.org%2F", VAPPWebViewActivity.class},
                {"/ranking_list", RankingActivity.class},
                {"/qr_code_scan", QRCodeResultActivity.class},
                {"/stat/unfinished/hw/list?classId=3001&fromTime=1&toTime=2", StatisticsUnfinishedHomeworkActivity.class},
                {"/global_course/list", MyCourseActivity.class},
                {"/webview?url=https%3A%2F%2Fexample.org%2F&title=Help", LexueWebViewActivity.class},
                {"/student/manage/home", StudentManageActivity.class},
                {"/teacher/manager/home", TeacherManageActivity.class},
                {"/announcement/detail?announcementId=" + driver.server.announcements().get(0).getIntValue("id"),
                        AnnouncementDetailActivity.class},
        };
        // All links run in one test, so the first mismatch stops the rest; the message names the
        // failing path, and an empty result is compared as null.
        for (Object[] link : links) {
            List<String> started = route((String) link[0]);
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), started.isEmpty() ? null : started.get(0));
        }
    }

    @Test
    public void aLinkWithoutItsIdOrOfAnotherHostOpensNothing() {
        // Class detail without classId starts no screen at all.
        assertEquals(new ArrayList<String>(), route("/class/detail"));
        // A host other than openpage is ignored. route already drained the queue, so a null next
        // start means not even the home was started.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("zalbevia-teacher://elsewhere/class/list"))
                .setClass(driver.app, GlobalNavigationActivity.class);
        Robolectric.buildActivity(GlobalNavigationActivity.class, other).setup();
        driver.pump(300);
        assertEquals(null, shadowOf((Application) driver.app).getNextStartedActivity());
    }
}
