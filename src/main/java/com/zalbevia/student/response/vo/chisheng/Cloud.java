/*
 * Evaluation server host and its timeout, e.g. 10000 in the sample.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Cloud {


    /**
     * server : slite.cloud.chivox.com
     * serverTimeout : 10000
     */

    public String server;
    public int serverTimeout;


}
