/*
 * Result with a return code and total score; toString joins two string resources with them.
 */
package com.zalbevia.teacher.response.vo.result;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

public class FinalResult extends Result {
	public int ret;
	public float total_score;

	public String toString() {
		return Utils.getApp().getString(R.string.te_string_id1457) + ret + Utils.getApp().getString(R.string.te_string_id1458) + total_score;
	}

}
