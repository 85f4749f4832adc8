package com.zalbevia.teacher.activity.event.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.teacher.ClassSteps;
import com.zalbevia.teacher.SignedInTeacher;
import com.zalbevia.teacher.TeacherSession;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.event.EventTemplateListActivity;
import com.zalbevia.teacher.compose.ui.event.EventActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A competition published from one of the organisation's templates, for one class: the
 * template's form filled in, its tasks, the confirmation; it then shows in the teacher's list
 * and on the class home of a pupil of that class.
 */
@Config(qualifiers = "h1000dp")
@RunWith(AppTestRunner.class)
public class EventPublishActivityTest {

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
    public void aCompetitionFromATemplateReachesThePupilsOfTheChosenClass() throws Exception {
        driver.clickText("Events");
        driver.until(() -> driver.visibleText().contains("发布活动"));
        driver.clickText("发布活动");
        driver.until(() -> driver.visibleText().contains("从活动模版中创建"));
        driver.clickText("从活动模版中创建");
        driver.until(() -> driver.visibleText().contains("Film dubbing contest"));
        assertEquals(EventTemplateListActivity.class, driver.top().getClass());
        // the Speaking tag chosen: the reading template is filtered out
        driver.touchText("Speaking");
        driver.until(() -> !driver.visibleText().contains("Seven days of reading"));
        String templates = driver.visibleText();
        assertTrue(templates, !templates.contains("Seven days of reading") && templates.contains("Film dubbing contest"));

        driver.clickText("Film dubbing contest");
        driver.until(() -> driver.find("fcee_title") != null);
        assertEquals(EventPublishActivity.class, driver.top().getClass());
        driver.type("info_value_et", "May film contest");
        String confirm = driver.app.getString(R.string.te_string_id72);
        driver.click("fcee_start_date");
        driver.clickText(confirm);
        driver.click("fcee_judge_dead_time");
        driver.clickText(driver.app.getString(android.R.string.ok));
        driver.click("fcee_members");
        driver.until(() -> driver.visibleText().contains("Starters A"));
        driver.clickText("Starters A");
        driver.click("confirm_btn");
        assertTrue(driver.visibleText(), driver.visibleText().contains(
                String.format(driver.app.getString(R.string.te_total_class_count), 1)));

        // the form, the template's tasks, then the form locked: publishing
        driver.click("fcee_next_step_btn");
        driver.until(() -> driver.visibleText().contains("The lion and the mouse"));
        driver.click("next_step_btn");
        driver.click("fcee_next_step_btn");
        driver.until(() -> driver.top() instanceof EventActivity && driver.visibleText().contains("May film contest"));
        assertTrue(driver.requested("teacher/event/fast_publish"));
        assertEquals(EventActivity.class, driver.top().getClass());

        // a pupil of Starters A finds it running on the class home
        driver.loginStudent("13800000001", "student123");
        driver.until(() -> driver.visibleText().contains("May film contest"));
        assertTrue(driver.visibleText(), driver.visibleText().contains("May film contest"));
    }

    /**
     * Composed: a new daily event of one day without a share picture filled in and saved as a
     * draft, its day's content imported from a book's page, then published; it then shows in the
     * teacher's list.
     */
    @Test
    public void aComposedDailyEventGetsItsDayFromABookAndIsPublished() {
        driver.clickText("Events");
        driver.until(() -> driver.visibleText().contains("发布活动"));
        driver.clickText("发布活动");
        driver.until(() -> driver.visibleText().contains("新建打卡活动"));
        driver.clickText("新建打卡活动");
        driver.until(() -> driver.visibleText().contains("最多40个字符"));
        // no share picture (the picker's second), and it stays off as the other fields are filled
        driver.clickText("开启日签图");
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((AlertDialog) ShadowDialog.getLatestDialog())
                .findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1);
        ClassSteps.confirmDialog(driver);
        driver.typeCompose("最多40个字符", "One day of words");
        driver.typeCompose("活动介绍最多200个字符", "Read the words of the day.");
        // one day (the picker's first), marked one day after it, for Starters A
        driver.clickText("10");
        driver.clickText("确定");
        driver.clickText("选择教师批改截止日期");
        driver.clickText("确定");
        driver.clickText("请选择参与班级");
        driver.until(() -> driver.visibleText().contains("Starters A"));
        driver.clickText("Starters A");
        driver.click("confirm_btn");
        driver.until(() -> driver.visibleText().contains("共1班"));
        assertTrue(driver.visibleText(), driver.visibleText().contains("关闭日签图"));
        driver.clickText("下一步");
        driver.until(() -> driver.visibleText().contains("从书本快速导入"));
        assertTrue(driver.requested("teacher/event/create"));

        // the day's content: a page of Happy English 1, imported by the rule
        driver.clickText("从书本快速导入");
        String reading = driver.app.getString(R.string.te_string_id592);
        driver.until(() -> driver.visibleText().contains(reading));
        driver.clickText(reading);
        driver.until(() -> driver.visibleText().contains("Happy English 1"));
        driver.clickText("Happy English 1");
        driver.closed();
        // its second lesson opened, its page chosen as the first and the last of the range
        driver.until(() -> driver.visibleText().contains("Unit 2 Colours"));
        driver.clickText("Unit 2 Colours");
        driver.until(() -> driver.visibleText().contains("Red and blue"));
        // the count and the buttons are laid out over the foot of the list, with room to show
        assertTrue(shownHeight(driver.screen(), "共0页内容, 0道题") > 0 && shownHeight(driver.screen(), "确认选择") > 0);
        driver.clickText("Red and blue");
        driver.clickText("Red and blue");
        driver.clickText("确认选择");
        driver.until(() -> driver.visibleText().contains("确定导入"));
        driver.clickText("确定导入");
        driver.until(() -> driver.visibleText().contains("Red and blue") && driver.visibleText().contains("Day1"));
        assertTrue(driver.visibleText(), driver.visibleText().contains("Red and blue"));

        // the form once more to confirm, then out to the class: the flow closes, the list shows it
        driver.clickText("下一步");
        driver.until(() -> driver.visibleText().contains("确认发布"));
        driver.clickText("确认发布");
        driver.until(() -> driver.closed() instanceof TabActivity);
        assertTrue(driver.requested("teacher/event/publish"));
        driver.clickText("Events");
        driver.until(() -> driver.visibleText().contains("One day of words"));
        assertTrue(driver.visibleText(), driver.visibleText().contains("One day of words"));
    }

    /** The height the compose screen lays out for these words: none when no room is left for them. */
    private static float shownHeight(View v, String text) {
        if (v instanceof ViewRootForTest) {
            for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) v).getSemanticsOwner(), false, true)) {
                List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
                if (texts != null && texts.get(0).getText().equals(text)) {
                    return node.getBoundsInRoot().getHeight();
                }
            }
        }
        float height = 0;
        for (int i = 0; height == 0 && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            height = shownHeight(((ViewGroup) v).getChildAt(i), text);
        }
        return height;
    }
}
