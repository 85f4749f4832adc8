/*
 * Pairs the split pieces of a text with a map of blank positions keyed and valued by integers.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;
import java.util.Map;

public class TextInputData {
    public List<SplitResult> splitResults;
    public Map<Integer, Integer> blankPositionMap;
}
