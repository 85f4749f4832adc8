/*
 * Checks the publish hub reached from the home tab. The hub's first page shows only the entrances
 * the server lists there, and picture homework stays hidden behind More. Once the first-visit hint
 * is dismissed, More reveals the remaining entrances. Picture homework among them opens the mixed
 * publish screen.
 */
package com.zalbevia.teacher.compose.ui.publishHw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The publish hub reached from the teacher home: the server's entrances and where they lead. */
@RunWith(AppTestRunner.class)
public class PublishHwActivityTest {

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
    public void hubShowsTheServerEntrancesAndOpensThem() {
        driver.clickText("Publish homework");
        // The entrances come from the server, so the wait is for the first of them to appear.
        TeacherSession.waitFor(driver, () -> driver.visibleText().contains("Click-read"), 5000);

        assertEquals(PublishHwActivity.class, driver.top().getClass());
        String home = driver.visibleText();
        for (String entrance : new String[]{"Click-read", "Listen and read", "Dubbing", "Textbook exercises", "More"}) {
            assertTrue(home, home.contains(entrance));
        }
        // Picture homework is not among the first page's entrances, which is why it is looked for
        // under More.
        assertTrue(home, !home.contains("Picture homework"));

        // the first visit's hint is closed for good, then the other entrances are under More
        driver.clickText("我知道了");
        driver.clickText("More");
        // Expanding More animates, so the check waits half a second before reading the text.
        driver.pump(500);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Picture homework"));

        driver.clickText("Picture homework");
        assertEquals(MixPublishActivity.class, driver.top().getClass());
    }
}
