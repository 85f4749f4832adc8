/*
 * Request body carrying a single nullable local file path.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request

data class UploadFileRequest(val localFilePath: String?) : BaseVappRequest()
