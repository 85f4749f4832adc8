/*
 * Describes one homework item: book, title, cover, type and mode codes, question and topic ids,
 * playback and scoring settings, a deep link, and question bank ids.
 */
package com.zalbevia.teacher.response.vo.publish_event;

import java.util.List;
import java.util.Map;

public class HwData {

    public Integer bookId;
    public String title;
    public String coverUrl;
    public Byte type;
    public Byte mode;
    public List<Integer> questionIds;
    public List<Integer> topicIds;
    public String hwDesc;
    public Integer translateConfig;
    public Integer showOtherConfig;
    public Integer playConfig;
    public Integer listenRepeatTimes;
    public Integer fullScore;
    public Long listenLength;

    public String deepLinkUrl;

    public Map<Long, List<Long>> lessonQBQuestionMap;
    public List<Long> qbQuestionIds;
}
