/*
 * Reference data for scoring a spoken answer: the text the recording is evaluated against, and a
 * table of score thresholds.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.TreeMap;

public class AudioEvalSolution extends BaseStructure {
    private String evalText;// 评估用的文本
    /**
     * A TreeMap keeps its Byte keys sorted in ascending order, so iterating it visits the
     * thresholds in key order.
     */
    private TreeMap<Byte, Double> thresholdMap;// 评分阈值表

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
