// Stand-in for the Tencent COS (object storage) client settings (com.tencent.cos.xml.CosXmlServiceConfig).
package com.tencent.cos.xml;

/**
 * In this stub the socket and connection timeouts are ignored, unlike the COS SDK, which applies
 * them to its HTTP requests.
 */
public class CosXmlServiceConfig {
    private final String mRegion;
    private final String mHost;
    private final boolean mHttps;

    private CosXmlServiceConfig(Builder builder) {
        mRegion = builder.mRegion;
        mHost = builder.mHost;
        mHttps = builder.mHttps;
    }

    /** The object's address: https://<host or bucket.cos.region.myqcloud.com>/<key>. */
    String objectUrl(String bucket, String key) {
        String host = mHost != null ? mHost : bucket + ".cos." + mRegion + ".myqcloud.com";
        return (mHttps ? "https" : "http") + "://" + host + "/" + key;
    }

    public static class Builder {
        private String mRegion;
        private String mHost;
        private boolean mHttps = true;

        // timeouts only matter for a network this stand-in does not use
        public Builder setSocketTimeout(int timeoutMs) {
            return this;
        }

        public Builder setConnectionTimeout(int timeoutMs) {
            return this;
        }

        public Builder setRegion(String region) {
            mRegion = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            mHttps = https;
            return this;
        }

        public Builder setHost(String host) {
            mHost = host;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
