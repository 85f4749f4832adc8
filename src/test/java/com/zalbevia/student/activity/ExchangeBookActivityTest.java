/*
 * Tests book activation codes: a code typed on ExchangeBookActivity, a code read from a QR code by
 * the capture screen, and a code asked for when a locked book is tapped in the Readers list. Each
 * test starts from a logged-in student. The second test keeps the exchange screen so it can read
 * the field that the scan fills in.
 */
package com.zalbevia.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.book.BookDetailActivity;
import com.zalbevia.student.activity.qr_code.QRCodeCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Activating a book with the code on its card, typed or scanned, or when it is opened. */
@RunWith(AppTestRunner.class)
public class ExchangeBookActivityTest {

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

    @Test
    public void aTypedCodeActivatesItsBookAndAWrongOneIsRefused() {
        driver.clickText("Books");
        assertEquals(ExchangeBookActivity.class, driver.clickText("Activate a book").getClass());

        driver.click("aeb_activate_btn");
        // An empty code only shows a toast, and the fast_auth check proves no request is sent.
        assertEquals(driver.app.getString(R.string.st_string_id134), AppDriver.lastToast());
        assertFalse(driver.requested("student/book/consumecode/fast_auth"));

        driver.type("aeb_activationCode_editText", "OXF-1234");
        driver.click("aeb_activate_btn");
        driver.pump(500);
        // A code the server does not know is refused with the server's message, and the screen
        // stays open for another try.
        assertEquals("This activation code is not valid", AppDriver.lastToast());
        assertEquals(ExchangeBookActivity.class, driver.top().getClass());

        // A lowercase code is accepted, and the screen moves to the list of activated books.
        driver.type("aeb_activationCode_editText", "oxf-2024-0001");
        driver.click("aeb_activate_btn");
        assertEquals(ActiveBookListActivity.class, driver.awaitScreen(ActiveBookListActivity.class).getClass());
        driver.pump(300);
        String text = driver.visibleText();
        assertTrue(text, text.contains("oxf-2024-0001") && text.contains("Oxford Starter"));
        // The server's rack for the student must now mark the book as activated.
        assertTrue(driver.server.student(PHONE).getJSONArray("_rack").toString().contains("\"activated\":true"));
    }

    @Test
    public void theCameraReadsTheCodeOffTheCardsQrCode() throws Exception {
        // Pictures must be allowed before the scan button opens the capture screen.
        driver.allowPictures();
        ExchangeBookActivity exchange = (ExchangeBookActivity) driver.start(ExchangeBookActivity.class);
        driver.click("scan_iv");
        assertEquals(QRCodeCaptureActivity.class, driver.top().getClass());

        driver.showToCamera("OXF-2024-0002");
        // The scanned text ends up in the exchange screen's field unchanged, in upper case as
        // shown to the camera.
        assertEquals("OXF-2024-0002", ((EditText) exchange.findViewById(R.id.aeb_activationCode_editText)).getText().toString());
    }

    @Test
    public void aLockedBookAsksForItsCodeAndThenOpens() {
        driver.clickText("Books");
        driver.clickText("Readers");
        driver.pump(300);
        // the book's card: a tap on its cover
        android.view.ViewGroup books = (android.view.ViewGroup) driver.find("book_list_rv");
        // Only the visible cards are searched; if none is named "Oxford Starter", nothing is
        // tapped and the asserts below fail.
        for (int i = 0; i < books.getChildCount(); i++) {
            android.view.View card = books.getChildAt(i);
            if (((android.widget.TextView) card.findViewById(R.id.icb_book_name)).getText().toString().equals("Oxford Starter")) {
                card.findViewById(R.id.icb_book_cover).performClick();
            }
        }
        driver.pump(500);
        // Tapping a locked book fetches its info and then shows the activation dialog.
        assertTrue(driver.requested("student/book/info"));
        driver.type("dialog_activate_edittext", "OXF-2024-0002");
        driver.click("dialog_activate_confirm");
        assertEquals(BookDetailActivity.class, driver.awaitScreen(BookDetailActivity.class).getClass());
        assertTrue(driver.visibleText().contains("Starter unit"));
    }
}
