/*
 * Carries app and user identifiers plus a signature, with its timestamp and algorithm as strings.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class App {

    public String applicationId;
    public String userId;
    public String sig;
    public String timestamp;
    public String alg;
}
