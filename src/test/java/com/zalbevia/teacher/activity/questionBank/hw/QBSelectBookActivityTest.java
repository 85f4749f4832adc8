/*
 * Follows question-bank homework publishing, which is entered through the app link with
 * publishType=7 routed from the tab screen. The tests pick a book and lesson, and the first one
 * checks the publish screen's class list. It then reads the homework back from the driver's server
 * by title, checking its stored fields and that a student account received it. The second test
 * opens the preview pager instead.
 */
package com.zalbevia.teacher.activity.questionBank.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Publishing a question-bank exercise (publish type 7): lessons of my bank to a class. */
@RunWith(AppTestRunner.class)
public class QBSelectBookActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(TabActivity.class);
        TeacherSession.waitForTabs(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void chosenLessonsQuestionsGoToTheClass() {
        // The link is routed from the current top activity, and follow() moves the driver onto the
        // screen it started.
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia-teacher://openpage/native/hw/publish?publishType=7");
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("My unit tests"), 5000);
        assertEquals(QBSelectBookActivity.class, driver.top().getClass());
        assertEquals(QBSelectLessonActivity.class, driver.clickText("My unit tests").getClass());
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 1 Greetings"), 5000);

        driver.click("aqsl_publish_btn");
        // Publishing with no lesson chosen is refused with the te_string_id659 toast.
        assertEquals(driver.app.getString(R.string.te_string_id659), AppDriver.lastToast());
        driver.clickText("Unit 1 Greetings");
        // The selection label is formatted with 1 lesson and its 6 questions.
        assertEquals(driver.app.getString(R.string.te_qb_select_lesson_count, 1, 6),
                ((TextView) driver.find("aqsl_select_count_tv")).getText().toString());
        driver.click("aqsl_publish_btn");
        // Both conditions are awaited, because the class rows come from the class-list request,
        // not from the screen opening.
        TeacherSession.waitFor(driver, () -> driver.top() instanceof MixPublishActivity
                && driver.server.requests().contains("GET teacher/hw/publish/class/list"), 5000);
        driver.pump(300);
        // The homework is expected under the te_string_id611 text, a colon and the lesson name,
        // and that string finds it on the server later.
        String title = driver.app.getString(R.string.te_string_id611) + ":Unit 1 Greetings";
        assertTrue(driver.visibleText().contains("My unit tests"));

        RecyclerView classes = (RecyclerView) driver.find("mixpublish_classrecyclerview");
        // RecyclerView only lays out rows near the visible ones, so the list scrolls to its last
        // row before that row's text is clicked.
        classes.scrollToPosition(classes.getAdapter().getItemCount() - 1);
        driver.pump(300);
        driver.clickText("Grade 1Starters Ate_string_id299 1");
        driver.click("mixpublish_publish");

        TeacherSession.waitFor(driver, () -> !driver.server.homework(title).isEmpty(), 5000);
        JSONObject hw = driver.server.homework(title).get(0);
        assertEquals(16, hw.getIntValue("type"));
        assertEquals(3001, hw.getIntValue("classId"));
        // The stored question ids number 6, the same count the selection label showed for the
        // lesson.
        assertEquals(6, hw.getJSONArray("qbQuestionIds").size());
        // The title appearing in a student account's homework shows that the class's students
        // received it.
        assertTrue(driver.server.homeworkOf("13800000001").contains(title));
    }

    @Test
    public void previewShowsTheLessonsQuestionsOneAPage() {
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia-teacher://openpage/native/hw/publish?publishType=7");
        driver.follow();
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Starters Question Set"), 5000);
        driver.clickText("Starters Question Set");
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Unit 2 Colours"), 5000);
        driver.clickText("Unit 2 Colours");
        driver.click("aqsl_preview_btn");
        // The preview opens asynchronously, so follow() is polled until the top screen is
        // QBHwCommonActivity.
        TeacherSession.waitFor(driver, () -> driver.follow() instanceof QBHwCommonActivity, 5000);
        driver.pump(500);

        String shown = driver.visibleText();
        // The first page shows the numbered question, both spellings as options, and the
        // five-question count of "Unit 2 Colours".
        assertTrue(shown, shown.contains("1. Unit 2 Colours: which word is spelt right?"));
        assertTrue(shown, shown.contains("friend") && shown.contains("freind"));
        assertTrue(shown, shown.contains(driver.app.getString(R.string.te_string_id388, 5)));
        driver.click("qbCommon_next");
        // The next button moves the pager from its first item to item 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) driver.find("qb_viewPager")).getCurrentItem());
    }
}
