/*
 * Top-level shape of one speech-evaluation response: the scores sit in result, while the other
 * fields echo the request's config, params, timing and client info. errId and sound_intensity are
 * boxed Integers, so one that is never set stays null rather than reading as 0. dtLastResponse and
 * the token and id values are kept as strings.
 */
package com.zalbevia.student.response.vo.chisheng;

public class ChiShengEvalResult {


    /**
     * result : {"res":"en_lconeword","version":"2.1","rank":100,"textmode":0,"useref":1,"usehookw":0,"en_prob":1,"is_en":100,"pron":94,"fluency":{"overall":94,"speed":90,"pause":100},"forceout":0,"wavetime":978,"pretime":486,"delaytime":0,"systime":252,"overall":95,"accuracy":91,"integrity":100,"details":[{"char":"[","score":0},{"char":"red","score":94,"dur":34,"start":892,"end":926,"beginindex":0,"endindex":0},{"char":"]","score":0},{"char":"sil","score":94,"dur":47,"start":926,"end":973,"indict":0,"pause_ref":0,"pause_score":94,"beginindex":0,"endindex":0}],"info":{"snr":14,"clip":0,"volume":0,"tipId":0,"trunc":0.0}}
     * errId : 0
     * error : null
     * sound_intensity : 0
     * eof : 1
     * dtLastResponse : 23
     * tokenId : YYRnppO8hOGMTEMMFIUOCKKFJCM$$$AB
     * recordId :
     * uuid :
     * applicationId :
     * cfg : {"appKey":"","secretKey":"","provision":null,"cloud":{"server":"slite.cloud.chivox.com","serverTimeout":10000},"prof":{"enable":2,"output":"C:\\Download\\log.txt"}}
     * params : {"request":{"coreType":"en.word.score","res":"en_lconeword","rank":100,"attachAudioUrl":1,"refText":"red","tokenId":"YYRnppO8hOGMTEMMFIUOCKKFJCM$$$AB","textMode":3},"app":{"userId":"","applicationId":"","timestamp":"1470220817","alg":"md5","sig":""},"audio":{"sampleBytes":2,"sampleRate":16000,"channel":1,"audioType":"MP3"},"coreProvideType":"local","soundIntensityEnable":0}
     * time : {"request":"1470222581877","connect":"33","callback":"236"}
     * sdk : {"timestamp":"1470222576700","source":"android","protocol":"socket","version":"1.0.03"}
     */

    public Result result;
    public Integer errId;
    public String error;
    public Integer sound_intensity;
    /**
     * eof is a primitive int, so if it is never set the field reads 0; the sample response sets it
     * to 1.
     */
    public int eof;
    public String dtLastResponse;
    public String tokenId;
    public String recordId;
    public String uuid;
    public String applicationId;
    public Cfg cfg;
    /**
     * params echoes what was sent: the request block with core type and reference text, the app
     * signing fields, and the audio format.
     */
    public Params params;
    public Time time;
    /**
     * sdk and time hold the client source, protocol and version and the per-phase timings, all as
     * strings as in the sample.
     */
    public Sdk sdk;


}
