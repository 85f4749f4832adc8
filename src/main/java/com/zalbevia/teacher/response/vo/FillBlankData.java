/*
 * Fill-blank data: split results, candidate strings, and Integer entries held per blank.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class FillBlankData {
    public List<SplitResult> splitResults;
    public List<Integer> candidatesAtBlank;
    public List<String> candidates;
}
