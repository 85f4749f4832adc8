/*
 * Static helpers that compute MD5 and SHA-256 digests of byte arrays, strings and streams through
 * the standard MessageDigest API, with an option to hex-encode the result.
 */
package com.iflytek.xiot.thirdparty;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHelper {
    public static MessageDigest getMd5Digest() {
        return getDigest("MD5");
    }

    /**
     * An unsupported algorithm name surfaces as an unchecked IllegalArgumentException wrapping the
     * original exception.
     */
    public static MessageDigest getDigest(String algorithmName) {
        try {
            return MessageDigest.getInstance(algorithmName);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] md5OfStream(InputStream stream) throws IOException {
        MessageDigest digest = getMd5Digest();
        return digestStream(digest, stream);
    }

    public static byte[] digestStream(MessageDigest digest, InputStream stream) throws IOException {
        return updateDigest(digest, stream).digest();
    }

    public static byte[] sha256OfBytes(byte[] data) {
        return getSha256Digest().digest(data);
    }

    public static MessageDigest getSha256Digest() {
        return getDigest("SHA-256");
    }

    public static String sha256HexOfStream(InputStream stream) throws IOException {
        byte[] digest = digestStream(getSha256Digest(), stream);
        return HexEncoder.encode(digest);
    }

    public static MessageDigest updateDigest(MessageDigest digest, InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            // Reads 1024-byte chunks until read reports end of stream; the stream is left open for
            // the caller.
            int read = stream.read(buffer, 0, buffer.length);
            if (read <= -1) {
                return digest;
            }
            digest.update(buffer, 0, read);
        }
    }

    public static byte[] sha256OfString(String str) {
        // The bytes come from ISO-8859-1 encoding, so characters outside that charset are replaced
        // before hashing instead of contributing their UTF-8 bytes.
        return sha256OfBytes(StringByteConverter.stringToBytes(str));
    }
}
