/*
 * Carries the judgement of one student answer: score, comment, audio name and length, an
 * audio-delete flag and mark types.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class JudgeAnswer {
	public Long studentAnswerId;
	public Integer score;
	public String comment;
	public String audioName;
    public Integer length;
    public Boolean deleteAudio;
    public final static byte TYPE_MARK = 1;
    public List<Byte> markTypes;

    /**
     * Copies every field into a new instance, but markTypes is the same list object, so changing
     * the list through one copy shows up in the other.
     */
    public JudgeAnswer cloneSelf(){
    	JudgeAnswer judgeAnswer = new JudgeAnswer();
    	judgeAnswer.score = this.score;
    	judgeAnswer.studentAnswerId = this.studentAnswerId;
    	judgeAnswer.comment = this.comment;
    	judgeAnswer.audioName = this.audioName;
    	judgeAnswer.length = this.length;
    	judgeAnswer.deleteAudio = this.deleteAudio;
    	judgeAnswer.markTypes = this.markTypes;
    	return judgeAnswer;
    }
}
