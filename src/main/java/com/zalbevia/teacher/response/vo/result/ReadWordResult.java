/*
 * Word-reading evaluation result that reports in the same way as the sentence result and differs
 * only in its category. toString uses the language field to choose between the Chinese layout and
 * the English layout.
 */
package com.zalbevia.teacher.response.vo.result;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.result.util.ResultFormatUtil;

public class ReadWordResult extends Result {


	public ReadWordResult() {
		super();
		this.category = "read_word";
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();

		// A null or non-"cn" language falls to the else branch, because equals is called on the
		// literal.
		if ("cn".equals(this.language)) {
			buf.append(Utils.getApp().getString(R.string.te_string_id1459)).append(Utils.getApp().getString(R.string.te_string_id1460) + this.content + "\n").append(Utils.getApp().getString(R.string.te_string_id1461) + this.time_len + "\n").append(Utils.getApp().getString(R.string.te_string_id1462) + this.total_score + "\n\n");
			buf.append(Utils.getApp().getString(R.string.te_string_id1463)).append(ResultFormatUtil.formatDetails_CN(this.sentences));

		} else {
			// The rejection line is written only when is_rejected is true, and it is placed before
			// the header.
			if (this.is_rejected) {
				buf.append(Utils.getApp().getString(R.string.te_string_id1464)).append("except_info:" + this.except_info + "\n\n");
				
			}
			// Unlike the Chinese branch, this layout leaves out the time_len line.
			buf.append(Utils.getApp().getString(R.string.te_string_id1459))
					.append(Utils.getApp().getString(R.string.te_string_id1460) + this.content + "\n")
					.append(Utils.getApp().getString(R.string.te_string_id1462) + this.total_score + "\n\n");

			buf.append(Utils.getApp().getString(R.string.te_string_id1463)).append(ResultFormatUtil.formatDetails_EN(this.sentences));

		}

		return buf.toString();
	}
}
