/*
 * Carries a user agent string; the no-argument form leaves it null.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class UserAgentResponse extends BaseVappResponse {
    public UserAgentResponse() {
        super();
    }

    public UserAgentResponse(String  userAgent) {
        super();
        this.userAgent = userAgent;
    }

    public String userAgent;
}
