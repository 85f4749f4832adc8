// Stand-in for the iFlytek XIoT SDK's charset names (com.iflytek.xiot.thirdparty.CharsetConstants),
// which StringByteConverter in the tree uses but which exists nowhere.
package com.iflytek.xiot.thirdparty;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetConstants {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset ISO_8859_1 = StandardCharsets.ISO_8859_1;
}
