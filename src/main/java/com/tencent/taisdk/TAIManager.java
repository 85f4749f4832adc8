/*
 * Holds process-wide SDK state in an eagerly created singleton: a session id that the HTTP retry
 * and timing code reads for every log record, and a logger configuration that initConfig builds
 * and hands to TAILogger. initConfig must run before any logging, because TAILogger writes through
 * a logger that only its init creates. It also builds a thread pool sized from the processor
 * count.
 */
package com.tencent.taisdk;

import android.content.Context;
import android.os.Environment;

import com.tencent.taisdkinner.log.TAILogger;
import com.tencent.tiw.logger.TIWLoggerConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TAIManager {


    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors the pool keeps 5 core threads and allows up to 9, and idle extra threads
     * end after KEEP_ALIVE seconds.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final long KEEP_ALIVE = 3;

    // 单例实例
    private static TAIManager instance = new TAIManager();

    private ExecutorService mThreadPool;
    private String sessionId;
    private TIWLoggerConfig loggerConfig;

    private TAIManager() {}

    /**
     * 获取单例实例
     */
    public static TAIManager getInstance() {
        return instance;
    }


    /**
     * 返回日志目录
     */
    public static String getTIWLogDir(Context context){
        // The path is the external storage root, then a fixed folder, then the app's package name,
        // so each app logs to its own subfolder.
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "examplecorp" +
                File.separator + context.getPackageName();
    }

    /**
     * 线程池生成
     */
    public ExecutorService executorService() {
        // Each call builds a new pool and stores it in mThreadPool, replacing any earlier
        // reference; pending tasks wait in an unbounded first-in, first-out queue.
        mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        return mThreadPool;
    }

    public TIWLoggerConfig getLoggerConfig() {
        return loggerConfig;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * 初始化基础配置
     *
     * @param userId  用户id
     * @param context 安卓上下文对象
     */
    public void initConfig(String userId, Context context) {

        loggerConfig = new TIWLoggerConfig();
        loggerConfig.nativeSdkVersion = getVersion();
        loggerConfig.business = "taisdk";
        loggerConfig.enterId = 0;
        loggerConfig.userId = userId;
        loggerConfig.fileDir = getTIWLogDir(context);
        TAILogger.init(context, loggerConfig);

    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public static String getVersion(){
        return "1.2.3.118";
    }
}
