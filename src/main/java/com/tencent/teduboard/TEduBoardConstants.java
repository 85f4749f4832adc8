/*
 * Fixed settings for the board's web page and resource cache; the config URL and the two asset
 * paths feed the cache configuration built in TEduBoardResourceController.setConfig.
 */
package com.tencent.teduboard;

public class TEduBoardConstants {

    public static final boolean IS_TEST_H5 = true;
    public static final boolean IS_TEST_SERVER = false;

    // 白板版本号
    public static final String WEB_VERSION = "2.8.2";

    // 通过配置获取资源配置
    public static final String CACHE_CONFIG_URL = "https://res.board-cdn.example/board/cache/test/test_278/tiw-cache.json";

    // 利用包里面的配置和资源包来更新
    public static final String CACHE_CONFIG_PATH = "file:///android_asset/tiwcache_2.8.2.json";
    public static final String CACHE_RESOURCE_PATH = "file:///android_asset/tiwresource_2.8.2.zip";

    // 业务加载的白板资源地址
    public static final String BOARD_URL = "https://res.board-cdn.example/board/env_test/2.8.2/TEduBoard_Android.html";

    // 业务加载的白板备份资源地址
    public static final String BOARD_BACKUP_URL = "https://board-backup.example/board/2.8.2/TEduBoard_Android.html";


}
