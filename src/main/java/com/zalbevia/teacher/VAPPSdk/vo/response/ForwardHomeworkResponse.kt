/*
 * Mutable data response holding a single nullable classHwId Long value.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response

data class ForwardHomeworkResponse(var classHwId: Long?) : BaseVappResponse()
