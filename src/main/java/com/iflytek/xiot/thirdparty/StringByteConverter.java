/*
 * Null-safe conversions between strings and bytes; decoding defaults to UTF-8 while encoding and
 * bytesToStringAlt use ISO-8859-1, so only the ISO-8859-1 pair round-trips every byte value.
 */
package com.iflytek.xiot.thirdparty;

import java.nio.charset.Charset;

public class StringByteConverter {
    public static String bytesToString(byte[] bytes) {
        return bytesToString(bytes, CharsetConstants.UTF_8);
    }

    /**
     * A null input gives null back rather than throwing.
     */
    private static String bytesToString(byte[] bytes, Charset charset) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, charset);
    }

    public static byte[] stringToBytes(String str) {
        return stringToBytes(str, CharsetConstants.ISO_8859_1);
    }

    private static byte[] stringToBytes(String str, Charset charset) {
        return str == null ? null : str.getBytes(charset);
    }

    public static String bytesToStringAlt(byte[] bytes) {
        return bytesToString(bytes, CharsetConstants.ISO_8859_1);
    }
}
