/*
 * Holds one player's card-pairing game: the time limit and cards, plus combo, selection, clear
 * count and points. The counts start at zero, the chosen id at null and the chosen index at -1.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class CardPairingGameData {

    public int timeLimitInSecond;

    public List<Card> cards;

    public int currentCombo = 0;

    public int maxCombo = 0;

    public String currentChooseId = null;

    public int currentChooseIndex = -1;

    public int clearCount = 0;

    public int refreshCursor;

    public int totalPoint = 0;

}
