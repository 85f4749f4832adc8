/*
 * Wraps a message in a new Exception and sends it to Sentry as an error event.
 */
package com.zalbevia.common.utils

import io.sentry.Sentry

/**
 * Reports errors that the app handles itself to Sentry; while Sentry is not set up the report is
 * dropped.
 */
object SentryUtils {

    @JvmStatic
    fun sendException(message: String) {
        Sentry.captureException(Exception(message))
    }
}
