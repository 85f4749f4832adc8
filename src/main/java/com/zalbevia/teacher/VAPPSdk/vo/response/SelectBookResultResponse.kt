/*
 * Data response carrying three nullable, mutable fields: a Homework, a BriefInfo and
 * hwEntranceType.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response

import com.zalbevia.teacher.response.vo.BriefInfo
import com.zalbevia.teacher.response.vo.Homework

data class SelectBookResultResponse(var homework: Homework?, var briefInfo: BriefInfo?, var hwEntranceType: Int?) : BaseVappResponse()
