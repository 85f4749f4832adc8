/*
 * Holds a user agent string, either passed in or assigned after the empty constructor.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class UserAgentResponse extends BaseVappResponse {
    public UserAgentResponse() {
    }

    public String userAgent;

    public UserAgentResponse(String userAgent) {
        this.userAgent = userAgent;
    }
}
