/*
 * Describes one media upload and the answer or answers it belongs to, with a storage bucket name
 * and a file name.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class FileUploadData {
    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_IMAGE = 2;
    public static final byte TYPE_VIDEO = 3;
    public static final byte TYPE_COVER = 4;
    public FinishAnswer finishAnswer;
    public byte uploadMediaType;
    public String mediaPath;
    public List<FinishAnswer> finishAnswerList;
    public String answerFieldName;
    public Integer duration;

    public FileUploadData() {
    }

    /**
     * Batch form: sets the answer list, path, field name and duration; uploadMediaType stays 0,
     * which matches no TYPE_* value.
     */
    public FileUploadData(List<FinishAnswer> finishAnswerList, String mediaPath, String answerFieldName, Integer duration) {
        this.finishAnswerList = finishAnswerList;
        this.mediaPath = mediaPath;
        this.answerFieldName = answerFieldName;
        this.duration = duration;
    }

    /**
     * Single form: sets one answer, its media kind and its path; the list, field name and duration
     * stay null.
     */
    public FileUploadData(FinishAnswer finishAnswer, byte uploadMediaType, String mediaPath) {
        this.finishAnswer = finishAnswer;
        this.uploadMediaType = uploadMediaType;
        this.mediaPath = mediaPath;
    }

    /**
     * Neither constructor sets these, so they stay null until assigned.
     */
    public String bucketName;
    public String fileName;
}
