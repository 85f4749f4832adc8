/*
 * Request value object holding an optional list of local file path strings.
 */
package com.zalbevia.student.VAPPSdk.vo.request

data class PreUploadFileRequest(
    val localFilePaths : List<String>?
) : BaseVappRequest()
