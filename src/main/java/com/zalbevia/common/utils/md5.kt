/*
 * Hex-encodes the MD5 of the string, masking each byte to 0..255 so it prints as exactly two
 * digits.
 */
package com.zalbevia.common.utils

import java.security.MessageDigest

/**
 * The MD5 of the string's UTF-8 bytes, as 32 lowercase hex digits.
 */
fun String.md5(): String {
    val digest = MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
