/*
 * Gzips a byte array and then XORs every output byte with 0x5, returning null for null input or
 * when compression fails.
 */
package com.iflytek.xiot.thirdparty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 应用有效载荷的压缩方式
 */
public class LogCompressor {

    /**
     * 采用gzip压缩
     */
    public static byte[] gzipCompress(byte[] content) {
        if (content == null) return null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        byte[] data = null;
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(content);
            // finish() writes the gzip trailer into bos before toByteArray copies it; without it
            // the copied bytes would be incomplete.
            gos.finish();

            data = bos.toByteArray();

            // 与0x5异或
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ 0x5);
            }
        } catch (IOException e) {
            // An IOException can only come before data is assigned, so in that case null is
            // returned.
            e.printStackTrace();
        } finally {
            try {
                if (gos != null) {
                    gos.close();
                }
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
