/*
 * Holds the server string used inside Cfg.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Cloud {

    public String server;
}
