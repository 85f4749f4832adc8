/*
 * Request value object with one optional title, compared by value as a data class.
 */
package com.zalbevia.student.VAPPSdk.vo.request

data class ReadyVAppRequest(val title: String?) : BaseVappRequest()
