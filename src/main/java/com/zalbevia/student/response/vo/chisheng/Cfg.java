package com.zalbevia.student.response.vo.chisheng;

public class Cfg {

    /**
     * appKey :
     * secretKey :
     * provision : null
     * cloud : {"server":"slite.cloud.chivox.com","serverTimeout":10000}
     * prof : {"enable":2,"output":"C:\\Download\\log.txt"}
     */

    public String appKey;
    public String secretKey;
    /**
     * The sample shows provision as null, so readers must allow a null value.
     */
    public String provision;
    public Cloud cloud;
    public Prof prof;


}
