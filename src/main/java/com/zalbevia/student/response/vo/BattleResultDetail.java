/*
 * Holds a battle's outcome code (win, lose, draw or quit). For both self and opponent it also
 * holds total points, combo and a list of point reasons.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class BattleResultDetail {

    public static final byte RESULT_WIN = 1;

    public static final byte RESULT_LOSE = 2;

    public static final byte RESULT_DRAW = 3;

    public static final byte RESULT_QUIT = 4;

    public static class PointDetailItem {
        public String reason;
        public int point;
    }

    /**
     * Each side's pointDetails list breaks its points down into entries of reason and amount.
     */
    public static class CompetitorResultDetail {
        public int point;
        public int combo;
        public List<PointDetailItem> pointDetails;
    }

    public byte result;

    public CompetitorResultDetail selfResultDetail;

    public CompetitorResultDetail opponentResultDetail;
}
