/*
 * Holds split text results, candidate strings and a list of integer positions for a
 * fill-in-the-blank item.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class FillBlankData {
    public List<SplitResult> splitResults;
    public List<String> candidates;
    public List<Integer> candidatesAtBlank;
}
