package com.zalbevia.student.response.vo;

public class CourseStatData {
    public int coin;//总学币
    public int wordCount;//单词数
    public int listenValue;//听音数值
    public float finishRate;//完成率
    public float weekFinishRate;//周完成率
    /**
     * The name says count, but the comment says it holds total recording length.
     */
    public int audioRecordCount;//录音总时长
    public long totalStudyLength;//朗读音频总时长
    public float avgTotalStudyLength;//均朗读总时长
    public float avgAudioRecordCount;//均录音时长

    /**
     * These comments speak of recordings while the names speak of books, so check the meaning at
     * the source.
     */
    public int bookTotalCount;//总录音数
    public int bookFinishedCount;//完成录音数
    public int bookLastFinishedIdx;//最后完成录音章节
}
