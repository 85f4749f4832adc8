/*
 * Opens a class's study statistics screen straight from a hand-built class record and checks that
 * a pupil's row comes back from the server. Only the class id and name are set on the record. The
 * date range passed along runs from thirty days ago to now.
 */
package com.zalbevia.teacher.activity.studystatistics;

import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.response.vo.ClassStat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Date;

/**
 * A class's study statistics: each pupil's finish rate, average score and study time over the
 * chosen dates, counted by the server from the pupils' copies of the class's homework.
 */
@RunWith(AppTestRunner.class)
public class StatisticsClazzPreviewActivityTest {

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
    public void eachPupilOfTheClassShowsWhatTheyFinished() {
        ClassStat stat = new ClassStat();
        stat.classId = 3001L;
        stat.className = "Starters A";
        long now = System.currentTimeMillis();
        // The range is built in milliseconds with a long factor: 30 × 24 × 3600 × 1000 =
        // 2,592,000,000, which is above the int maximum of 2,147,483,647 and would overflow
        // without the L suffix.
        StatisticsClazzPreviewActivity.Start(driver.top(), stat,
                Arrays.asList(new Date(now - 30L * 24 * 3600 * 1000), new Date(now)));
        // The started screen is not yet the driver's top, so it is followed before anything is
        // waited on.
        driver.follow();
        // The wait is first for the per-student request and only then for the name, so a timeout
        // shows whether the request was never made or its result was never drawn.
        TeacherSession.waitFor(driver, () -> driver.server.requests().contains("GET stat2/class/student/stat/list"), 5000);
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Li Lei"), 5000);

        String text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei"));
    }
}
