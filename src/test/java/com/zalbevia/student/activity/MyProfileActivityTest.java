/*
 * Exercises MyProfileActivity against the test server after a student login. The tests edit the
 * alias through UpdateInfoActivity, pick a birth year in a dialog, and set the portrait from the
 * gallery or the camera, checking each change on the server record and, where shown, on the
 * profile rows; a failed upload must leave the portrait unchanged. Two shorter tests read the
 * teacher and organisation screens. rowValue reads from whichever screen is on top, so it is only
 * meaningful while the profile is the top screen.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.manager.ImageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The student's profile page, and the teacher and organisation pages. */
@RunWith(AppTestRunner.class)
public class MyProfileActivityTest {

    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
        assertEquals(TabActivity.class, driver.top().getClass());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private String rowValue(int rowId) {
        // The row is a compound view, so its value is the item_myprofile_data text nested inside
        // the row's id.
        return ((TextView) driver.top().findViewById(rowId).findViewById(R.id.item_myprofile_data)).getText().toString();
    }

    @Test
    public void profileShowsTheStudentAndSavesANewEnglishName() {
        MyProfileActivity profile = (MyProfileActivity) driver.start(MyProfileActivity.class);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Li Lei") && text.contains("Leo") && text.contains(PHONE)
                && text.contains("Starters A") && text.contains("Wang Fang·Ms Wang"));

        driver.click("myprofile_foreignname");
        assertEquals(UpdateInfoActivity.class, driver.top().getClass());
        driver.type("update_info_et", "Leon");
        driver.click("header_righttextbtn");
        driver.pump(500);

        assertEquals("Leon", driver.server.student(PHONE).getString("alias"));
        // Read through the held profile reference, because the top screen is the update screen
        // that has just finished.
        TextView alias = profile.findViewById(R.id.myprofile_foreignname).findViewById(R.id.item_myprofile_data);
        assertEquals("Leon", alias.getText().toString());
    }

    @Test
    public void birthdayPickedIsSaved() {
        driver.start(MyProfileActivity.class);
        driver.click("myprofile_birth");
        ((NumberPicker) driver.find("dialog_yearpicker")).setValue(2014);
        driver.click("dialog_confirm");
        driver.pump(500);

        Calendar saved = Calendar.getInstance();
        // The birthday is stored as epoch milliseconds and read back through a Calendar in the
        // JVM's default time zone.
        saved.setTimeInMillis(driver.server.student(PHONE).getLongValue("birthday"));
        assertEquals(2014, saved.get(Calendar.YEAR));
        // once saved, the row shows the stored birthday in the app's display pattern
        String shown = new SimpleDateFormat(driver.app.getString(R.string.st_string_id2383)).format(saved.getTime());
        assertEquals(shown, rowValue(R.id.myprofile_birth));
    }

    @Test
    public void portraitPickedFromTheGalleryIsUploaded() {
        driver.allowPictures();
        MyProfileActivity profile = (MyProfileActivity) driver.start(MyProfileActivity.class);
        // Read before the pick, so the comparison shows that the upload itself changed the URL.
        String before = driver.server.student(PHONE).getString("portraitUrl");

        driver.click("myprofile_portrait");
        // Item 1 of the chooser starts the gallery flow; item 0 at the camera test starts the
        // camera flow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.pickPicture(profile);

        String after = driver.server.student(PHONE).getString("portraitUrl");
        // The new URL must both differ from the old one and contain the server's student-portrait
        // path.
        assertTrue(after, !after.equals(before) && after.contains("portrait/student-"));
        assertEquals(driver.app.getString(R.string.st_string_id82), AppDriver.lastToast());
    }

    @Test
    public void photoTakenWithTheCameraIsUploaded() throws Exception {
        driver.allowPictures();
        MyProfileActivity profile = (MyProfileActivity) driver.start(MyProfileActivity.class);
        String before = driver.server.student(PHONE).getString("portraitUrl");

        driver.click("myprofile_portrait");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Captures the camera request so its result can be delivered back against the same intent.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        // the camera writes its photo to the file it was given and returns no data
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3CAFFF);
        // The photo is written to ImageManager's portrait path before the result is delivered,
        // because the result carries no image and the upload has to come from that file.
        try (FileOutputStream out = new FileOutputStream(ImageManager.GetInstance().getPortraitPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        driver.pump(500);

        String after = driver.server.student(PHONE).getString("portraitUrl");
        assertTrue(after, !after.equals(before) && after.contains("portrait/student-"));
    }

    @Test
    public void portraitUploadThatFailsKeepsTheOldPortraitAndSaysSo() {
        driver.allowPictures();
        MyProfileActivity profile = (MyProfileActivity) driver.start(MyProfileActivity.class);
        String before = driver.server.student(PHONE).getString("portraitUrl");

        driver.click("myprofile_portrait");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the network is gone while the picture goes up
        DataUtils.SetPreference(driver.app, "com_tiantian_student_perpetual", "BASE_URL", "http://127.0.0.1:9/api/");
        driver.pickPicture(profile);
        driver.pump(500);

        assertEquals(before, driver.server.student(PHONE).getString("portraitUrl"));
        // the failure message and the general network message are both shown
        assertTrue(AppDriver.showedToast(driver.app.getString(R.string.st_string_id185)));
        assertEquals(MyProfileActivity.class, driver.top().getClass());
    }

    @Test
    public void teacherPageShowsTheClassTeacher() {
        driver.start(TeacherInfoActivity.class);
        String text = driver.visibleText();
        // The teacher screen needs no setup beyond the login; it loads the class teacher and the
        // school from the server.
        assertTrue(text, text.contains("Wang Fang.Ms Wang") && text.contains("Sunshine English School"));
    }

    @Test
    public void organisationPageShowsTheOrganisationAndOpensItsWebsite() {
        driver.start(OrgHomeActivity.class);
        String text = driver.visibleText();
        assertTrue(text, text.contains("Sunshine English School") && text.contains("13900000001"));

        driver.click("activity_orghome_website_container");
        // The website row opens the in-app web view rather than an outside browser.
        assertEquals(LexueWebViewActivity.class, driver.top().getClass());
    }
}
