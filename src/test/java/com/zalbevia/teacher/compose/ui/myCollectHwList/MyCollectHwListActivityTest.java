/*
 * Opens the teacher's collected homework list through its app link and checks that it holds the
 * one collected homework. The test then removes that homework from the collection through the
 * network manager, the same call the cover page makes. A pull-to-refresh afterwards must leave the
 * list empty, with its hint view shown.
 */
package com.zalbevia.teacher.compose.ui.myCollectHwList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The teacher's collected homework (Me tab's link /teacher/exercise_collect). */
@RunWith(AppTestRunner.class)
public class MyCollectHwListActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        SignedInTeacher.signIn(driver, "13900000001");
        driver.start(com.zalbevia.teacher.activity.TabActivity.class);
        TeacherSession.waitForTabs(driver);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private RecyclerView rows() {
        // Looked up again on every call, because the list view does not exist until the routed
        // screen has drawn.
        return (RecyclerView) driver.find("clazz_hwlist_rv");
    }

    @Test
    public void collectedHomeworkIsListedAndLeavesWhenUncollected() {
        // Routing by the link URL, with follow taking up the started screen, reaches the screen
        // the same way the Me tab's entry does.
        GlobalNavigationActivity.routeByLinkUrl(driver.top(), "zalbevia-teacher://openpage/teacher/exercise_collect");
        driver.follow();
        // The first page of rows arrives asynchronously, so the checks wait until the adapter has
        // at least one item.
        TeacherSession.waitFor(driver, () -> rows() != null && rows().getAdapter().getItemCount() > 0, 5000);

        assertEquals(MyCollectHwListActivity.class, driver.top().getClass());
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("Unit 1 Listen and repeat",
                ((com.zalbevia.teacher.adapter.classhw.ClazzHwAdapter) rows().getAdapter()).getData().get(0).title);

        // the homework's cover page takes it out of the collection (HwCoverActivity's call)
        SignedInTeacher.Result<BaseResponse> done = new SignedInTeacher.Result<>();
        // Passing false takes homework 7001 out of the collection; the await blocks until the
        // server answers.
        NetworkManager.getInstance().collectHw(7001, false, done);
        done.await(driver);
        // pulled to refresh
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) driver.find("clazz_hwlist_srl")).autoRefresh();
        // The list does not refresh by itself, so a refresh is forced, and the empty state is
        // known once the hint view is shown.
        TeacherSession.waitFor(driver, () -> driver.find("hintview") != null && driver.find("hintview").isShown(), 5000);
        assertEquals(0, rows().getAdapter().getItemCount());
    }
}
