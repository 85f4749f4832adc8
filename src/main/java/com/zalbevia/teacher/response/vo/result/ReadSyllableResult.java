/*
 * Syllable-reading result that is always Chinese. The constructor fixes both language and
 * category, and toString always writes the Chinese layout, which includes time length and
 * CN-formatted details.
 */
package com.zalbevia.teacher.response.vo.result;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.result.util.ResultFormatUtil;

public class ReadSyllableResult extends Result{

	public ReadSyllableResult()
	{
		super();
		// Set after super(), so it replaces any language value the Result constructor assigned.
		this.language="cn";
		this.category="read_syllable";
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(Utils.getApp().getString(R.string.te_string_id1459)).append(Utils.getApp().getString(R.string.te_string_id1460) + this.content + "\n").append(Utils.getApp().getString(R.string.te_string_id1461) + this.time_len + "\n").append(Utils.getApp().getString(R.string.te_string_id1462) + this.total_score + "\n\n");
		
		// Details always go through formatDetails_CN, whatever language holds later.
		buf.append(Utils.getApp().getString(R.string.te_string_id1463)).append(ResultFormatUtil.formatDetails_CN(this.sentences));
		
		return buf.toString();
	}
}
