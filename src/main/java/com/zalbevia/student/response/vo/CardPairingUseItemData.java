/*
 * Data for an item-use action: an identity string plus the ids of hint cards.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class CardPairingUseItemData {
    public String identity;
    public List<String> hintCardIds;
}
