package com.zalbevia.student.response.vo.chisheng;

public class App {

    /**
     * userId :
     * applicationId :
     * timestamp : 1470222575
     * alg : md5
     * sig :
     */

    public String userId;
    public String applicationId;
    /**
     * The timestamp is kept as a string, as in the sample value 1470222575.
     */
    public String timestamp;
    public String alg;
    public String sig;

}
