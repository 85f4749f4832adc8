package com.zalbevia.student.response.vo.interact_class;

/**
 * 答案
 */
public class CommunicationSolution extends TextReadSolution {


    /**
     * 回合号
     */
    public int roundIdx;


}
