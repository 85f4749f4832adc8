/*
 * Sentence-reading evaluation result. Its toString builds a multi-line report from string
 * resources and inherited Result fields, and uses the language field to choose Chinese or English
 * detail formatting.
 */
package com.zalbevia.teacher.response.vo.result;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.result.util.ResultFormatUtil;

public class ReadSentenceResult extends Result {

	
	public ReadSentenceResult()
	{
		super();
		// Only the category is fixed here; language keeps whatever the Result constructor or a
		// later assignment gives it.
		this.category="read_sentence";
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();

		// Calling equals on the literal keeps a null language from throwing. Null, and any value
		// other than "cn", takes the else branch.
		if ("cn".equals(this.language)) {
			// Only the Chinese layout includes the time_len line.
			buf.append(Utils.getApp().getString(R.string.te_string_id1459)).append(Utils.getApp().getString(R.string.te_string_id1460) + this.content + "\n").append(Utils.getApp().getString(R.string.te_string_id1461) + this.time_len + "\n").append(Utils.getApp().getString(R.string.te_string_id1462) + this.total_score + "\n\n");
			buf.append(Utils.getApp().getString(R.string.te_string_id1463)).append(ResultFormatUtil.formatDetails_CN(this.sentences));

		} else {
			// The rejection line with except_info is added only in the non-Chinese branch, ahead
			// of the usual header.
			if (this.is_rejected) {
				buf.append(Utils.getApp().getString(R.string.te_string_id1464)).append("except_info:" + this.except_info + "\n\n");
				
			}
			buf.append(Utils.getApp().getString(R.string.te_string_id1459)).append(Utils.getApp().getString(R.string.te_string_id1460) + this.content + "\n").append(Utils.getApp().getString(R.string.te_string_id1462) + this.total_score + "\n\n");
			buf.append(Utils.getApp().getString(R.string.te_string_id1463)).append(ResultFormatUtil.formatDetails_EN(this.sentences));

		}
		


		return buf.toString();
	}
}
