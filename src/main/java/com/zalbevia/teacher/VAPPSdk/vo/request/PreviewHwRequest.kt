/*
 * Request parsed by previewHw: homework, entrance type and update flag.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request

import com.zalbevia.teacher.response.vo.Homework

data class PreviewHwRequest(val homework: Homework?, val hwEntranceType: Int?, val enableUpdate: Boolean?) : BaseVappRequest()
