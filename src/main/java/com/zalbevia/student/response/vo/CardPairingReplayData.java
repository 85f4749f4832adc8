/*
 * Holds the ordered list of actions that make up one card-pairing replay.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class CardPairingReplayData {
    public List<CardPairingReplayAction> actions;
}
