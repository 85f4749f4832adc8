package com.zalbevia.teacher.manager

/**
 * File-private, so it does not clash with other top-level TAG constants in this package.
 */
private const val TAG = "TeacherUploadFileManager"
