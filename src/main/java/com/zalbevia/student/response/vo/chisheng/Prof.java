/*
 * Logging setup from the config echo: an enable level and an output path.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Prof {

    /**
     * enable : 2
     * output : C:\Download\log.txt
     */

    public int enable;
    public String output;

}
