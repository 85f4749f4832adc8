/*
 * Holds the evaluation text for an audio question and a Byte-keyed map of Double thresholds.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import java.util.TreeMap;

public class AudioEvalSolution extends BaseStructure {

    private String evalText;

    /**
     * A TreeMap keeps keys in ascending Byte order, so iteration visits thresholds from the lowest
     * key upward, with negative bytes first.
     */
    private TreeMap<Byte, Double> thresholdMap;

    public String getEvalText() {
        return evalText;
    }

    public void setEvalText(String evalText) {
        this.evalText = evalText;
    }

    public TreeMap<Byte, Double> getThresholdMap() {
        return thresholdMap;
    }

    public void setThresholdMap(TreeMap<Byte, Double> thresholdMap) {
        this.thresholdMap = thresholdMap;
    }

}
