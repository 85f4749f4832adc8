// Stand-in for the whiteboard resource cache's config (com.tencent.tiw.cache.TIWCacheConfig).
package com.tencent.tiw.cache;

public class TIWCacheConfig {
    public String userId;
    public int sdkAppId;
    public String courseCacheDir;
    public String cacheFileDir;
    public String resourceDir;
    public String configUrl;
    public String configPath;
    public String resourcePath;
}
