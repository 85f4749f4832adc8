// Stand-in for TAISDK's HTTP retry settings (com.tencent.taisdkinner.http.RetryConfig) that
// RetryInterceptor reads: how many retries, and the base delay in ms that grows with each retry.
package com.tencent.taisdkinner.http;

public class RetryConfig {
    public static int maxRetries = 3;
    public static int retryDelay = 1000;
}
