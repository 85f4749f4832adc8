// Stand-in for TAISDK's recorder frame (com.tencent.taisdkinner.AudioFrame), the type that
// TAIRecorderListener.onOutputAudio hands on; nothing in the app reads one.
package com.tencent.taisdkinner;

public class AudioFrame {
}
