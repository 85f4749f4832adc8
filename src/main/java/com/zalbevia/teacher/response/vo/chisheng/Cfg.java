/*
 * Holds provisioning and key strings together with a Cloud server setting.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Cfg {

    public String provision;
    public String secretKey;
    public String appKey;
    public Cloud cloud;
}
