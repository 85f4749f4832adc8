/*
 * Public-field holder that XmlResultParser fills. The category element gives category and
 * language, the paper element gives content, the positions, time_len, total_score, is_rejected and
 * except_info, and each sentence element adds one Sentence. Fields the XML lacks stay at 0, false
 * or null, and language is left untouched when the lan attribute is absent.
 */
package com.zalbevia.student.response.vo.kdxf.result;

import com.zalbevia.teacher.response.vo.result.entity.Sentence;

import java.util.ArrayList;

/**
 * The parsed result of one iFlytek speech evaluation: the paper's overall score and its sentences
 * with their words. Unlike the teacher-side result, the overall score is a double, as the student
 * evaluation scores are.
 */
public class Result {

    /**
     * Evaluation type as the result names it: read_syllable, read_word, read_sentence or
     * read_chapter.
     */
    public String category;
    /** "en" or "cn". */
    public String language;
    public String content;
    public int beg_pos;
    public int end_pos;
    public int time_len;
    public double total_score;
    public boolean is_rejected;
    /**
     * Error code of a rejected evaluation, as a string; null when the result carries none.
     */
    public String except_info;
    public ArrayList<Sentence> sentences;
}
