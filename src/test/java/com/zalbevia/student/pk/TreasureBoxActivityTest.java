/*
 * Drives the student app through the arena's treasure box and bag as a user would, and checks both
 * what the screens show and what the server's student record holds afterwards. Each test starts
 * with openTreasureBox, which creates the driver that tearDown stops, so it must be the first step
 * of every test. Rows are found by their shown name through buttonOf, which polls until the list
 * has bound them. untilShows and until let the app run, so that server answers and animations have
 * landed before an assert reads the screen.
 */
package com.zalbevia.student.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.pk.treasurebag.MyBagActivity;
import com.zalbevia.student.pk.treasurebag.TreasureBoxActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The treasure box, where credits buy cards and headwear, and the bag, where cards are used
 * and headwear put on.
 */
@RunWith(AppTestRunner.class)
public class TreasureBoxActivityTest {

    /**
     * Created in openTreasureBox rather than in a setup method, so every test opens the box before
     * anything else.
     */
    private AppDriver driver;

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Logs in with these credentials, then taps Discover, Word arena and the treasure box button.
     * The waits give the app's clock 2.5 s for the arena to load and 1.5 s for the box to open.
     */
    private void openTreasureBox(String phone, String password) throws Exception {
        driver = new AppDriver();
        driver.loginStudent(phone, password);
        driver.clickText("Discover");
        driver.clickText("Word arena");
        driver.waitFor(2500);
        // the first visit's guide is closed with Back
        driver.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        driver.click("treasure_box_tv");
        driver.waitFor(1500);
        // The test stops here if the tap did not bring the box to the top, before any of its own
        // steps run.
        assertEquals(TreasureBoxActivity.class, driver.top().getClass());
        // the screen's window is shown, as Android shows it: the exchange's animations (which wait
        // for a shown window) play and end
        driver.top().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // This short wait lets the animations that the shown window started run to their end.
        driver.waitFor(100);
    }

    /** Lets the app's clock run until the screen shows this text in the view (at most a minute of it). */
    private void untilShows(int id, String text) {
        // Makes at most 300 rounds of 200 ms, which is 60 s of app time, and stops as soon as the
        // text matches. When it never matches, the assert below reports the last text that was
        // seen.
        for (int i = 0; i < 300 && !text.equals(text(id)); i++) {
            driver.waitFor(200);
        }
        assertEquals(text, text(id));
    }

    private String text(int id) {
        // The id must belong to a TextView on the top activity. Otherwise the cast or the lookup
        // throws instead of giving a text.
        return ((TextView) driver.top().findViewById(id)).getText().toString();
    }

    /**
     * Lets the app run until the condition holds (the server's answer has come and shows), at most
     * about five seconds of real time: a slow machine answers later than the app's clock moves.
     */
    private void until(java.util.function.BooleanSupplier condition) {
        // Each round first pumps pending work for 100 ms, then moves the app's clock on by 100 ms,
        // for at most 50 rounds. It returns quietly when time runs out, so callers make their own
        // assert afterwards.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            driver.pump(100);
            driver.waitFor(100);
        }
    }

    /** The button of the shown row (a good or an item) with this name, once the list shows it. */
    private View buttonOf(String name) {
        until(() -> shownText(driver.top().getWindow().getDecorView(), name) != null);
        View row = shownText(driver.top().getWindow().getDecorView(), name);
        assertTrue("no row " + name, row != null);
        // Climbs from the matched text up through its parents to the first one whose subtree holds
        // an ipc_exchangeBtn, which is the row. The button returned therefore belongs to the row
        // that shows this name.
        while (row.findViewById(R.id.ipc_exchangeBtn) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.ipc_exchangeBtn);
    }

    /**
     * Searches depth first and skips any subtree that is not shown. A name on a hidden tab's list,
     * such as the headwear fragment while the cards tab is showing, therefore does not match.
     * Gives the first TextView whose text equals the name exactly.
     */
    private static View shownText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks through the student's arena items on the server and gives the one with this itemId, or
     * null when none has it.
     */
    private JSONObject item(String phone, int itemId) {
        for (Object o : driver.server.student(phone).getJSONObject("_arena").getJSONArray("items")) {
            if (((JSONObject) o).getIntValue("itemId") == itemId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void aCardBoughtWithCreditsIsInTheBagAndUsingItGivesAnotherBattle() throws Exception {
        openTreasureBox("13800000001", "student123");
        // The account starts with 120 credits and 2 items in the bag. Buying the card costs 30, so
        // the credits should read 120 − 30 = 90 and the bag count 3.
        assertEquals("120", text(R.id.atb_integration));
        assertEquals("2", text(R.id.atb_bagItemCount));

        buttonOf("Battle chance card").performClick();
        driver.click("dec_confirm_tv");
        untilShows(R.id.atb_integration, "90");
        // The server's record must agree with the screen, so the charge was really made and not
        // only shown.
        assertEquals(90, driver.server.student("13800000001").getIntValue("credit"));
        untilShows(R.id.atb_bagItemCount, "3");
        driver.waitFor(1000);

        driver.click("atb_myBagBtn");
        driver.waitFor(1500);
        assertEquals(MyBagActivity.class, driver.top().getClass());
        buttonOf("Battle chance card").performClick();
        driver.click("confirm_tv");
        // Using the card answers with a toast that names the battles left, and item 2 must then be
        // gone from the server's items.
        until(() -> String.valueOf(AppDriver.lastToast()).contains("6 left"));
        assertTrue(AppDriver.lastToast(), AppDriver.lastToast().contains("6 left"));
        assertEquals(null, item("13800000001", 2));

        // the arena counts the extra battle
        driver.click("amb_backBtn");
        driver.backToShown();
        driver.click("atb_backBtn");
        driver.backToShown();
        // After the box and the bag are closed, the arena's chance count must match the 6 in the
        // toast.
        untilShows(R.id.player_chance_tv, "6");
    }

    @Test
    public void theBagOpensOnItsCardsWithTheHeadwearHidden() throws Exception {
        openTreasureBox("13800000001", "student123");
        driver.click("atb_myBagBtn");
        driver.waitFor(1500);
        MyBagActivity bag = (MyBagActivity) driver.top();
        // The bag holds both fragments from the start; only the cards fragment is showing.
        assertTrue(bag.getSupportFragmentManager().findFragmentByTag("TAG_HEADWEAR").isHidden());
        assertTrue(!bag.getSupportFragmentManager().findFragmentByTag("TAG_PROPCARD").isHidden());
    }

    @Test
    public void headwearIsPutOnAndWhatCostsMoreThanTheCreditsLeftIsRefused() throws Exception {
        // Han Meimei has 80 credits: the gold frame (60) leaves 20, too few for the star frame (50)
        openTreasureBox("13800000002", "student456");
        driver.click("atb_tab_headWear");
        driver.waitFor(1000);
        buttonOf("Gold frame").performClick();
        driver.click("dec_confirm_tv");
        // The gold frame costs 60, so 80 − 60 = 20 credits are left.
        untilShows(R.id.atb_integration, "20");
        driver.waitFor(1000);

        buttonOf("Star frame").performClick();
        // With 20 credits left, the 50-credit star frame brings up a message dialog whose text
        // must be st_string_id1316, instead of the purchase confirm.
        assertEquals(driver.app.getString(R.string.st_string_id1316), ((TextView) driver.find("message_tv")).getText().toString());
        driver.click("confirm_tv");
        // Closing that message leaves the server's credit at 20, so nothing was charged.
        assertEquals(20, driver.server.student("13800000002").getIntValue("credit"));

        driver.click("atb_myBagBtn");
        driver.waitFor(1500);
        driver.click("amb_tab_headWear");
        driver.waitFor(1000);
        buttonOf("Gold frame").performClick();
        driver.click("confirm_tv");
        // Putting the frame on changes its row's button text to st_string_id1310, and it sets item
        // 4's status on the server to 2.
        until(() -> driver.app.getString(R.string.st_string_id1310).equals(((TextView) buttonOf("Gold frame")).getText().toString()));
        assertEquals(2, item("13800000002", 4).getIntValue("status"));
        assertEquals(driver.app.getString(R.string.st_string_id1310), ((TextView) buttonOf("Gold frame")).getText().toString());
    }
}
