/*
 * Describes one evaluation request: core type, reference text, rank and optional text mode.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Request {

    public static final String WORD_TYPE = "en.word.score";
    public static final String SENT_TYPE = "en.sent.score";
    public static final String CHILD_TYPE = "en.sent.child";// 少儿句子评测
    public static final String EXAM_TYPE = "en.pred.exam";// 考试类型评测

    /**
     * A value for textMode, which is boxed so it stays null when unset.
     */
    public static final int TEXT_MODE_Phonetic = 3;


    public int rank;
    /**
     * Typed as Object, so it can hold a plain string or a structure such as RefText.
     */
    public Object refText;
    public String coreType;
    public String res;
    public Integer attachAudioUrl;

    public Integer textMode;

    public String tokenId;


}
