/*
 * Request value object holding one optional local file path string.
 */
package com.zalbevia.student.VAPPSdk.vo.request

data class UploadFileRequest(val localFilePath: String?) : BaseVappRequest()
