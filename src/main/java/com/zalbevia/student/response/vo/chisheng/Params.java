/*
 * Echo of the request parameters inside a result: the request block, app signing fields, audio
 * format, and the core provide type, e.g. "local".
 */
package com.zalbevia.student.response.vo.chisheng;

public class Params {

    /**
     * request : {"coreType":"en.word.score","res":"en_lconeword","rank":100,"attachAudioUrl":1,"refText":"red","tokenId":"YYRnppO8hOGMTEMMFIUOCKKFJCM$$$AB","textMode":3}
     * app : {"userId":"","applicationId":"","timestamp":"1470220817","alg":"md5","sig":""}
     * audio : {"sampleBytes":2,"sampleRate":16000,"channel":1,"audioType":"MP3"}
     * coreProvideType : local
     * soundIntensityEnable : 0
     */

    public Request request;
    public App app;
    public Audio audio;
    public String coreProvideType;
    /**
     * soundIntensityEnable is a byte flag; the sample sends 0.
     */
    public byte soundIntensityEnable;

}
