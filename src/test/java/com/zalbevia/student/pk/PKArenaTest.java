/*
 * Plays each PK arena game from end to end against opponents the server matches. It checks that
 * the result screen, the battle stored on the server and the ranking agree with the scores the
 * game computed. openArena reaches PKHomeActivity and closes the first-visit guide with Back,
 * matchThenPlay waits out the match screen, and until runs the app's clock in 200 ms steps until a
 * condition holds. answer finds an option by walking the view tree and comparing the tag each
 * option carries with the question, so a test can tap a right or wrong answer without knowing the
 * layout. Server state is read back through arena().
 */
package com.zalbevia.student.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.PkWebViewActivity;
import com.zalbevia.student.pk.ranklist.PKRankListActivity;
import com.zalbevia.student.pk.speedclear.CardPairingManager;
import com.zalbevia.student.pk.speedclear.PKSpeedClearActivity;
import com.zalbevia.student.pk.wordking.GroupWordKingActivity;
import com.zalbevia.student.pk.wordking.GroupWordKingManager;
import com.zalbevia.student.pk.wordking.GroupWordKingSelectView;
import com.zalbevia.student.pk.wordking.PKWordKingActivity;
import com.zalbevia.student.pk.wordking.WordKingManager;
import com.zalbevia.student.pk.wordking.WordKingSelectView;
import com.zalbevia.student.response.vo.Card;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The PK arena, reached from the discover tab: the three games against the players the server
 * matches, each scored from the answers given, with the result, the record and the ranking.
 */
@RunWith(AppTestRunner.class)
public class PKArenaTest {

    /**
     * One student is used throughout, so arena() reads the same server record that the game wrote
     * to.
     */
    private static final String PHONE = "13800000001";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The arena from the discover tab; the first visit's guide is closed with Back. */
    private void openArena() {
        driver.clickText("Discover");
        driver.clickText("Word arena");
        driver.waitFor(2500);
        assertEquals(PKHomeActivity.class, driver.top().getClass());
        // Back is sent as a key event to the activity, which closes the first-visit guide covering
        // the arena; the guide test further down taps the guide instead.
        driver.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private String text(int id) {
        // Reads from the activity on top at that moment, so the id must belong to the screen
        // currently shown.
        return ((TextView) driver.top().findViewById(id)).getText().toString();
    }

    /** Lets the app's clock run until the condition holds (at most two minutes of it). */
    private void until(BooleanSupplier condition) {
        // 600 steps of 200 ms give the two minutes; the loop stops as soon as the condition holds,
        // and the final assert fails the test if it never did.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            driver.waitFor(200);
        }
        assertTrue("the app never got there", condition.getAsBoolean());
    }

    private JSONObject arena() {
        // The student's _arena object on the server holds the rankPoint, battles and tutorialDone
        // values that the tests check.
        return driver.server.student(PHONE).getJSONObject("_arena");
    }

    /** The match screen opens over the game, finds the opponent and closes: the game shows. */
    private Activity matchThenPlay() {
        // Six seconds of app time cover the match screen, and backToShown then returns the
        // activity shown once it has closed.
        driver.waitFor(6000);
        return driver.backToShown();
    }

    /** Taps the right (or a wrong) answer of the question on the screen. */
    private void answer(Question question, boolean right) {
        View option = findOption(driver.top().getWindow().getDecorView(), question, right);
        // A null option means that no tagged option on screen matched the question; the failure
        // message lists what was visible.
        assertTrue("no answer to tap for " + question.foreignText + " among " + driver.visibleText(), option != null);
        option.performClick();
    }

    private static View findOption(View v, Question question, boolean right) {
        Object tag = v.getTag();
        // Only a shown iws_layout with a tag counts as an option; a tag that is not a single-game
        // SelectItem is read as the group game's SelectItem.
        if (v.getId() == R.id.iws_layout && v.isShown() && tag != null) {
            int id;
            QuestionSelection selection;
            Boolean tf;
            if (tag instanceof WordKingSelectView.SelectItem) {
                WordKingSelectView.SelectItem item = (WordKingSelectView.SelectItem) tag;
                id = item.questionId;
                selection = item.questionSelection;
                tf = item.tfSelection;
            } else {
                GroupWordKingSelectView.SelectItem item = (GroupWordKingSelectView.SelectItem) tag;
                id = item.questionId;
                selection = item.questionSelection;
                tf = item.tfSelection;
            }
            // A choice option is right when its selection is the answer, and a true/false option
            // is right when its tf equals the correct selection; for example, with right false, tf
            // TRUE and correct FALSE, equals gives false, false == false, and the view matches.
            if (id == question.id && (selection != null ? selection.isAnswer
                    : question.trueOrFalseData.correctSelection.equals(tf)) == right) {
                return v;
            }
        }
        // The search is depth-first in child order, so the first matching option in layout order
        // is returned.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findOption(((ViewGroup) v).getChildAt(i), question, right);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rank points a battle moves: won 20, drawn 5, lost none (never below 0). */
    private static int rankPointsOf(int mine, int theirs) {
        // For example, 70 against 50 gives 20, 60 against 60 gives 5, and 40 against 60 gives 0.
        return mine > theirs ? 20 : mine == theirs ? 5 : 0;
    }

    @Test
    public void wordKingAgainstTheMatchedStudentIsScoredFromTheAnswersAndRecorded() {
        openArena();
        driver.click("word_king_iv");
        PKWordKingActivity game = (PKWordKingActivity) matchThenPlay();
        assertEquals("Han Meimei", text(R.id.pk_wordKing_heName));

        WordKingManager manager = WordKingManager.getInstance();
        ViewPager pager = game.findViewById(R.id.pk_wordKing_viewPager);
        List<Question> questions = manager.getAllQuestions();
        for (int i = 0; i < questions.size(); i++) {
            final int index = i;
            // A question is answered only once the pager shows it and its countdown runs, and the
            // extra 800 ms lets the options settle before the tap.
            until(() -> pager.getCurrentItem() == index && manager.isCountingDown());
            driver.waitFor(800);
            // right, right, wrong, right, right: a combo, broken, begun again
            answer(questions.get(i), i != 2);
        }
        until(() -> driver.top() instanceof PKResultActivity);
        // The game's totals are read as soon as the result screen appears, and the wait that
        // follows lets the server's result fill the screen.
        int mine = manager.getMe().getTotalPoint();
        int theirs = manager.getEnemy().getTotalPoint();
        driver.waitFor(3000);

        // the server scored the same answers as the game did
        assertEquals(String.valueOf(mine), text(R.id.pk_result_score_left));
        assertEquals(String.valueOf(theirs), text(R.id.pk_result_score_right));
        assertEquals("Han Meimei", text(R.id.pk_result_name_right));
        // The server's rank points must equal what rankPointsOf derives from the game's own
        // totals.
        assertEquals(rankPointsOf(mine, theirs), arena().getIntValue("rankPoint"));

        // back home: one battle less today; the record shows the battle
        driver.click("pk_result_btn_continuePK");
        driver.backToShown();
        driver.waitFor(1500);
        // The count of battles left reads 4 after this one battle.
        assertEquals("4", text(R.id.player_chance_tv));
        driver.click("my_record_tv");
        driver.waitFor(1500);
        assertEquals(MyBattlesActivity.class, driver.top().getClass());
        assertEquals(String.valueOf(mine), text(R.id.item_my_battles_num_left));
        assertEquals(String.valueOf(theirs), text(R.id.item_my_battles_num_right));

        // the season ranking places the student by the rank points won
        driver.click("my_battle_back");
        driver.backToShown();
        driver.click("season_armory_ll");
        driver.waitFor(1500);
        assertEquals(PKRankListActivity.class, driver.top().getClass());
        assertEquals(String.valueOf(rankPointsOf(mine, theirs)), text(R.id.apr_pk_point));
        String ranking = driver.visibleText();
        // The ranking also lists a student with 420 points from the served data.
        assertTrue(ranking, ranking.contains("Emma") && ranking.contains("420"));
    }

    @Test
    public void speedClearPairsAreScoredByTheServerAsTheGameCountedThem() {
        openArena();
        driver.click("speed_clear_iv");
        matchThenPlay();
        assertEquals(PKSpeedClearActivity.class, driver.top().getClass());
        // the 3-2-1 count and the cards turning over; then the cards take taps
        until(() -> driver.top().findViewById(R.id.forbit_click_view).getVisibility() == View.GONE);

        // the player pairs the cards, one pair after another
        GridLayout board = driver.top().findViewById(R.id.player_card_gl);
        // The test relies on the manager's card order matching the board grid's child order, so
        // index i taps the i-th card.
        List<Card> cards = CardPairingManager.getInstance().getSelfGameData().cards;
        // Every two cards with equal pairIds are tapped, first i and then j, with 300 ms between
        // taps; the board's eight pairs give the clearCount of 8 checked below.
        for (int i = 0; i < cards.size(); i++) {
            for (int j = i + 1; j < cards.size(); j++) {
                if (cards.get(i).pairId.equals(cards.get(j).pairId)) {
                    board.getChildAt(i).performClick();
                    driver.waitFor(300);
                    board.getChildAt(j).performClick();
                    driver.waitFor(300);
                }
            }
        }
        until(() -> driver.top() instanceof PKResultActivity);
        int mine = CardPairingManager.getInstance().getSelfGameData().totalPoint;
        driver.waitFor(3000);
        assertEquals(8, CardPairingManager.getInstance().getSelfGameData().clearCount);
        assertEquals(String.valueOf(mine), text(R.id.pk_result_score_left));
        JSONArray battles = arena().getJSONArray("battles");
        // The first stored battle must record gameMode 2 for this game.
        assertEquals(2, battles.getJSONObject(0).getIntValue("gameMode"));
    }

    @Test
    public void aCardTappedAgainIsPutDownSoItsPairOnlyPicksItself() {
        openArena();
        driver.click("speed_clear_iv");
        matchThenPlay();
        until(() -> driver.top().findViewById(R.id.forbit_click_view).getVisibility() == View.GONE);
        GridLayout board = driver.top().findViewById(R.id.player_card_gl);
        List<Card> cards = CardPairingManager.getInstance().getSelfGameData().cards;
        int pair = 1;
        // Searches from index 1 for the card that shares card 0's pairId.
        while (!cards.get(pair).pairId.equals(cards.get(0).pairId)) {
            pair++;
        }
        board.getChildAt(0).performClick();
        driver.waitFor(300);
        // The second tap on the same card puts it down again, so the partner tapped next is only a
        // first pick and nothing is cleared.
        board.getChildAt(0).performClick();
        driver.waitFor(300);
        board.getChildAt(pair).performClick();
        driver.waitFor(300);
        assertEquals(0, CardPairingManager.getInstance().getSelfGameData().clearCount);
    }

    @Test
    public void groupWordKingTeamsAreMatchedAndBothTeamsScored() {
        openArena();
        driver.click("group_word_king_iv");
        matchThenPlay();
        assertEquals(GroupWordKingActivity.class, driver.top().getClass());
        GroupWordKingManager manager = GroupWordKingManager.getInstance();
        // Each side must be a team of three players.
        assertEquals(3, manager.getTeamMates().size());
        assertEquals(3, manager.getOpponents().size());

        List<Question> questions = manager.getAllQuestions();
        for (int i = 0; i < questions.size(); i++) {
            final int index = i;
            // The group game is followed by its round index instead of by a pager.
            until(() -> manager.getCurRoundIndex() == index && manager.isCountingDown());
            driver.waitFor(800);
            answer(questions.get(i), true);
        }
        until(() -> driver.top() instanceof PKGroupWordKingResultActivity);
        driver.waitFor(3000);
        // each teammate is scored against the opponent in the same place; the student's five right
        // answers give 50 of the points
        JSONArray groups = arena().getJSONArray("battles").getJSONObject(0).getJSONArray("battleGroupList");
        // Team totals are summed from the server's competitor points; group 0 is the student's
        // team, with the student first in its competitorList.
        int ours = groupPoints(groups.getJSONObject(0));
        int theirs = groupPoints(groups.getJSONObject(1));
        JSONObject mine = groups.getJSONObject(0).getJSONArray("competitorList").getJSONObject(0).getJSONObject("resultDetail");
        assertEquals(50, mine.getJSONArray("pointDetails").getJSONObject(0).getIntValue("point"));
        assertEquals(String.valueOf(ours), text(R.id.pk_groupwordking_total_result_orange));
        assertEquals(String.valueOf(theirs), text(R.id.pk_groupwordking_total_result_blue));
        // Rank points for the group game follow the same rule, applied to the two team totals.
        assertEquals(rankPointsOf(ours, theirs), arena().getIntValue("rankPoint"));
    }

    private static int groupPoints(JSONObject group) {
        int points = 0;
        // Adds up every competitor's point, so an empty competitorList gives 0.
        for (Object c : group.getJSONArray("competitorList")) {
            points += ((JSONObject) c).getJSONObject("resultDetail").getIntValue("point");
        }
        return points;
    }

    @Test
    public void theFirstVisitsGuideTakesItsTapToTheGuideBattle() {
        driver.clickText("Discover");
        driver.clickText("Word arena");
        // the guide's animations play, then it takes the tap
        driver.waitFor(2500);
        // Tapping the guide's welcome area instead of pressing Back must start the guide battle
        // and send the tutorial start request.
        driver.click("guide_welcome_rl");
        matchThenPlay();
        assertEquals(PKWordKingActivity.class, driver.top().getClass());
        assertTrue(driver.requested("student/arena/tutorial/start"));
    }

    @Test
    public void aBattleGivenUpCountsAsQuitAndTheGuideBattleGivesItsCreditOnce() {
        openArena();
        driver.click("word_king_iv");
        matchThenPlay();
        // Back in a battle asks for confirmation, and confirm_tv gives the battle up.
        driver.top().onBackPressed();
        driver.click("confirm_tv");
        driver.waitFor(1000);
        JSONObject battle = arena().getJSONArray("battles").getJSONObject(0);
        // The stored battle takes status 3 and result 4, and no rank points are granted for it.
        assertEquals(3, battle.getIntValue("status"));
        assertEquals(4, battle.getIntValue("battleResult"));
        assertEquals(0, arena().getIntValue("rankPoint"));

        // the more menu: the rules page, then the guide battle (a robot, three questions, 10
        // credits the first time)
        driver.backToShown();
        driver.waitFor(1500);
        driver.click("ruledetail_ll");
        driver.click("regular_instruction_tv");
        assertEquals(PkWebViewActivity.class, driver.top().getClass());
        // The rules page is closed and the home screen shown again before the menu is opened a
        // second time.
        driver.top().finish();
        driver.backToShown();
        driver.click("ruledetail_ll");
        driver.click("new_guide_tv");
        matchThenPlay();
        WordKingManager manager = WordKingManager.getInstance();
        assertEquals(3, manager.getAllQuestions().size());
        ViewPager pager = driver.top().findViewById(R.id.pk_wordKing_viewPager);
        // The guide battle's three questions are answered right with no extra pause before each
        // tap.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            until(() -> pager.getCurrentItem() == index && manager.isCountingDown());
            answer(manager.getAllQuestions().get(i), true);
        }
        until(() -> driver.top() instanceof FinishGuideActivity);
        assertTrue(text(R.id.finish_guide_credit_text).startsWith("10"));
        // The student's credit on the server must read 130 once the guide's 10 credits are added.
        assertEquals(130, driver.server.student(PHONE).getIntValue("credit"));
        assertTrue(arena().getBooleanValue("tutorialDone"));
    }
}
