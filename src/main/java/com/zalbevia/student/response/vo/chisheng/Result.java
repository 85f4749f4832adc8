package com.zalbevia.student.response.vo.chisheng;

import java.util.List;

public class Result {

    /**
     * res : en_lconeword
     * version : 2.1
     * rank : 100
     * textmode : 0
     * useref : 1
     * usehookw : 0
     * en_prob : 1
     * is_en : 100
     * pron : 94
     * fluency : {"overall":94,"speed":90,"pause":100}
     * forceout : 0
     * wavetime : 978
     * pretime : 486
     * delaytime : 0
     * systime : 252
     * overall : 95
     * accuracy : 91
     * integrity : 100
     * details : [{"char":"[","score":0},{"char":"red","score":94,"dur":34,"start":892,"end":926,"beginindex":0,"endindex":0},{"char":"]","score":0},{"char":"sil","score":94,"dur":47,"start":926,"end":973,"indict":0,"pause_ref":0,"pause_score":94,"beginindex":0,"endindex":0}]
     * info : {"snr":14,"clip":0,"volume":0,"tipId":0,"trunc":0.0}
     */

    public String res;//引擎类型
    public String version;//引擎版本
    public int rank;
    public int textmode;
    public int useref;
    public int usehookw;
    public int en_prob;
    public int is_en;
    public int pron;//发音评分
    public Fluency fluency;//流利度对象
    public int forceout;
    /**
     * In the sample, wavetime is 978 and every detail start and end falls inside that range.
     */
    public int wavetime;//时长
    public int pretime;
    public int delaytime;
    public int systime;
    public int overall;//总分值
    public int accuracy;// 准确度, en.sent.score 返回这个值,因为en.word.score返回的是pron,所以代表内容都是基本相同
    public int integrity;//完成度

    /**
     * Entries include bracket markers scoring 0 and sil pause entries, not only words, so
     * consumers must filter them.
     */
    public List<Details> details;//详情对象集合

    /**
     * The sample gives snr 14 with clip, volume and trunc all 0.
     */
    public Info info;


}
