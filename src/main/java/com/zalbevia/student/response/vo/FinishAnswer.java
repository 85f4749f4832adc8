/*
 * One submitted answer to a question: media file names, chosen options, typed or filled text,
 * scores, lengths and a skip flag.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class FinishAnswer{
    public Integer questionId;
    public byte evalType;
    /**
     * Scores and lengths are boxed, so unset ones are null rather than 0.
     */
    public Integer suggestScore;
    public String audioName;
    public String imageName;
    public String coverName;
    public String videoName;
    public List<String> selectionIds;
    public Boolean trueOrFalseSelection;
    public List<String> textInputStrs;
    public List<String> fillStrs;
    public Double machineScore;
    public Double iflyScore;
    public Integer questionLength;
    public String wordScoresJson;
    public Integer length;
    public boolean isSkipped;
}
