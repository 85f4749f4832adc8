package com.zalbevia.student.response.vo;

/**
 * Collects fixed string keys for specific items as constants, so callers can compare against these
 * instead of repeating literals; the class holds no state.
 */
public class ItemIdentities {
    public static final String GAME_HINT_CARD = "game_hint_card";
    public static final String BATTLE_CHANCE_CARD = "battle_chance_card";
    public static final String PROTECT_CARD = "protect_card";
    public static final String SHOW_MEDAL_CARD = "show_medal_card";
    public static final String HISTORY_BATTLE_CHANCE_CARD = "history_battle_chance_card";
}
