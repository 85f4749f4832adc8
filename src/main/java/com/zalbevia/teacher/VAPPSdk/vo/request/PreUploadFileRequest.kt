/*
 * Request body carrying a nullable list of local file paths.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request

data class PreUploadFileRequest(val localFilePaths: List<String>?) : BaseVappRequest()
