/*
 * Holds the game data and the replay data of both self and opponent in a card-pairing race.
 */
package com.zalbevia.student.response.vo;

public class CardPairingRaceData {
    public CardPairingGameData selfGameData;
    public CardPairingGameData opponentGameData;
    public CardPairingReplayData selfReplayData;
    public CardPairingReplayData opponentReplayData;
}
