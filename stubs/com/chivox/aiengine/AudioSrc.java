// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine): where an evaluation takes its audio.
package com.chivox.aiengine;

import java.io.File;

public abstract class AudioSrc {

    /** The device microphone, read by the engine through AudioRecord. */
    public static class InnerRecorder extends AudioSrc {
        public final RecordParam recordParam = new RecordParam();

        public static class RecordParam {
            public int sampleBytes = 2;
            public int sampleRate = 16000;
            /** Where the take is saved as WAV; null keeps no file. */
            public File saveFile;
        }
    }
}
