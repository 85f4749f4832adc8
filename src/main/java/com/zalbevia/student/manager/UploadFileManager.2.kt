package com.zalbevia.student.manager

/**
 * File-private, so this tag is visible only inside UploadFileManager.kt.
 */
private const val TAG = "UploadFileManager"
