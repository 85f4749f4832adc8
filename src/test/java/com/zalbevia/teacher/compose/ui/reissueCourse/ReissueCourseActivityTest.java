/*
 * Covers re-issuing a class's published lessons from the Compose reissue screen of Starters A. The
 * first test adds Han Meimei to class 3001 through the network manager after its lessons went out.
 * Only she is then listed; she is picked and confirmed, and the server must hold both lessons'
 * homework for her. The second test finds nobody to re-issue, and confirming still sends the
 * request, which ends in the "choose the students" toast. The picking helper goes through the
 * Compose semantics tree, because the check box has no view id to click.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Re-issuing a class's published lessons to the students who joined after they went out. */
@RunWith(AppTestRunner.class)
public class ReissueCourseActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The class home lists the classes, and tapping Starters A opens its class page, from
        // which the class zone is reached.
        ClassSteps.home(driver);
        driver.clickText("Starters A");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void openReissue() {
        driver.clickText("Class zone");
        driver.clickText("Reissue class");
        assertEquals(ReissueCourseActivity.class, driver.top().getClass());
        // The Compose content loads its student list asynchronously, so the screen is given time
        // before its text is read.
        driver.pump(800);
    }

    /** Taps the pick box in front of this student's name. */
    private void pick(String name) {
        // Walks the nodes in tree order and remembers the last unchecked box seen. It stops at the
        // first node whose config mentions the name, so the box chosen is the one just before that
        // name. An unchecked box must therefore come before the name in the tree.
        SemanticsNode box = null;
        for (SemanticsNode node : nodes(driver.top().getWindow().getDecorView())) {
            List<String> description = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
            if (description != null && description.contains("未选中")) {
                box = node;
            }
            // Matching on the config's whole text finds the name whichever semantics property
            // holds it.
            if (node.getConfig().toString().contains(name)) {
                break;
            }
        }
        // Runs the box's click action directly through semantics, since there is no view to click,
        // then gives the state change time to redraw.
        SemanticsConfigurationKt.getOrNull(box.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        driver.pump(300);
    }

    /**
     * Searches the view tree depth first and returns the nodes of the first Compose root it finds,
     * or null when there is none. Only that first root is read, so a screen with two Compose roots
     * shows just the first.
     */
    private static List<SemanticsNode> nodes(View v) {
        if (v instanceof ViewRootForTest) {
            return SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) v).getSemanticsOwner(), false, true);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            List<SemanticsNode> found = nodes(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLateJoinerGetsTheLessonsThatWentOut() {
        // Han Meimei joins Starters A after its first lessons' homework went out
        SignedInTeacher.Result<BaseResponse> joined = new SignedInTeacher.Result<>();
        // Joining the class after the lessons went out is what puts Han Meimei among the students
        // who still need them; the other arguments are left null.
        NetworkManager.getInstance().addClassStudent(3001, "13800000002", null, null, null, null, null, null, joined);
        joined.await(driver);

        openReissue();
        String text = driver.visibleText();
        assertTrue(text, text.contains("Han Meimei"));
        // Li Lei already received these lessons, so he is not offered again.
        assertFalse(text, text.contains("Li Lei"));
        pick("Han Meimei");
        driver.clickText("确定");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/lesson_module/republish");

        // The server's homework list for her phone shows whether both lessons were actually given
        // out, not just whether the toast appeared.
        List<String> given = driver.server.homeworkOf("13800000002");
        assertTrue(given.toString(), given.contains("Unit 1 Listen and repeat") && given.contains("Phonics song"));
        assertEquals("补发成功", AppDriver.lastToast());
    }

    @Test
    public void withEveryoneUpToDateNobodyIsListedAndNothingCanBeSent() {
        openReissue();
        assertTrue(driver.visibleText().contains("暂无需要补发的学生"));
        // With nobody listed, confirming still sends the request, and the app reports the server's
        // refusal as a toast.
        driver.clickText("确定");
        ClassSteps.awaitRequest(driver, "courseplan/teacher/lesson_module/republish");
        assertEquals("Please choose the students", AppDriver.lastToast());
    }
}
