/*
 * Request block sent to the evaluation engine; the string constants are the coreType values
 * defined here, naming word, sentence, exam and child scoring.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Request {

    public static final String WORD_TYPE = "en.word.score";

    public static final String SENT_TYPE = "en.sent.score";

    public static final String EXAM_TYPE = "en.pred.exam";

    public static final String CHILD_TYPE = "en.sent.child";


    /**
     * 0:0字符outputFaChar;1:1字符outputRefChar;2:2字符outputNuChar;3:3字符outputPnChar
     */
    public static final int TEXT_MODE_Phonetic = 3;


    /**
     * coreType : en.word.score
     * res : en_lconeword
     * rank : 100
     * attachAudioUrl : 1
     * refText : red
     * tokenId : YYRnppO8hOGMTEMMFIUOCKKFJCM$$$AB
     * textMode : 3
     */

    /**
     * API.Request->en.sent.score
     * API.Result->overall,integrity,fluency,pron,details->score,类型
     */

    public String coreType;
    public String res;
    /**
     * refText is typed Object, so any JSON shape parses into it, e.g. the plain string "red" in
     * the sample.
     */
    public Object refText;
    public Integer attachAudioUrl;
    public String tokenId;
    /**
     * textMode is boxed, so null leaves it unset; TEXT_MODE_Phonetic is 3, the value the sample
     * uses.
     */
    public Integer textMode;
    public int rank;

}
