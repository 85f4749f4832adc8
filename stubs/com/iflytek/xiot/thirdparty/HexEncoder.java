// Stand-in for the iFlytek XIoT SDK's hex helper (com.iflytek.xiot.thirdparty.HexEncoder), which
// DigestHelper in the tree uses but which exists nowhere: bytes to lower-case hex.
package com.iflytek.xiot.thirdparty;

public class HexEncoder {

    public static String encode(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
