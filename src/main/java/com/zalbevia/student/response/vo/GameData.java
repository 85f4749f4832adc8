/*
 * Wraps the list of topics used by a game.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class GameData {
    public List<Topic> topics;
}
