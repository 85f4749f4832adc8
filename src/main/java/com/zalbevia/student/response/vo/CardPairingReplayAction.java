/*
 * One recorded step of a card-pairing replay: its time, its kind, and its card or item-use data.
 */
package com.zalbevia.student.response.vo;

public class CardPairingReplayAction {
    public static final byte TYPE_CLICK_CARD = 1;
    public static final byte TYPE_USE_ITEM = 2;

    /**
     * The TYPE_* constants are the values for type.
     */
    public long actionTime;
    public byte type;
    public String cardId;
    public CardPairingUseItemData useItemData;
}
