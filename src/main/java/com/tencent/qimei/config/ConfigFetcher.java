/*
 * Fetches the configuration for one app key from a server and keeps it in an in-memory cache and
 * an encrypted store. run() marks the fetch as running, builds a JSON request and posts it with a
 * ResponseCallback that carries the key k. handleResponse decrypts a status "0" body with the key
 * it is given, caches and persists the result, and notifies the listener. Every path through
 * handleResponse ends in finishAndReschedule. That method queues this same runnable again a day
 * later, fires the callback and clears running.
 */
package com.tencent.qimei.config;

import com.tencent.qimei.core.TaskCallback;
import com.tencent.qimei.scheduler.TaskScheduler;
import com.tencent.qimei.device.AppInfo;
import com.tencent.qimei.device.OsInfo;
import com.tencent.qimei.storage.StorageUtils;
import com.tencent.qimei.crypto.CryptoUtils;
import com.tencent.qimei.keys.KeyProvider;
import com.tencent.qimei.report.ErrorReporter;
import com.tencent.qimei.sdk.AuditInfo;
import com.tencent.qimei.sdk.SdkInfo;
import com.tencent.qimei.net.response.ResponseCodeParser;
import com.tencent.qimei.net.response.ResponseBodyParser;
import com.tencent.qimei.store.ConfigStore;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher implements Runnable {
    public final FetchListener listener;
    public final String appKey;
    public volatile AtomicBoolean running = new AtomicBoolean(false);
    public FetchCallback callback = null;

    public ConfigFetcher(FetchListener listener, String appKey) {
        this.listener = listener;
        this.appKey = appKey;
    }

    public static void handleResponseStatic(ConfigFetcher configFetcher, String str, String str2) {
        configFetcher.handleResponse(str, str2);
    }

    public static void rescheduleStatic(ConfigFetcher configFetcher, String str, int i, String str2) {
        configFetcher.finishAndReschedule();
    }

    public final void finishAndReschedule() {
        // One day in milliseconds, 86,400,000, is the fixed delay before the next fetch.
        long tmpTime = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
        TaskScheduler.getInstance().schedule(tmpTime, this);
        Long.valueOf(tmpTime);
        // The callback is cast to TaskCallback, so any object assigned to it must also implement
        // that interface, or the cast throws.
        if (callback != null) {
            ((TaskCallback) callback).onComplete();
        }
        // running is cleared only after the next run is scheduled and the callback has fired.
        this.running.set(false);
    }

    @Override
    public void run() {
        String str = "";
        // Stays true until finishAndReschedule clears it.
        this.running.set(true);
        String k = KeyProvider.getKey();
        String url = AppConfigManager.getInstance(this.appKey).getConfig().serverUrl;
        // When serverUrl is empty, the request goes to StorageUtils.getDir() with "/config"
        // appended.
        if (!url.isEmpty()) {
            url = url + "/config";
        } else {
            url = StorageUtils.getDir() + "/config";
        }
        String appKey = this.appKey;
        SdkInfo si = SdkInfo.getInstance();
        OsInfo oi = OsInfo.getInstance();
        try {
            JSONObject requestBody = new JSONObject();
            // The key is sent in encoded form, salted with StorageUtils.getSalt(), while the raw k
            // is handed to ResponseCallback in the post below.
            requestBody.put("key", CryptoUtils.encode(k, StorageUtils.getSalt()));
            oi.refresh();
            requestBody.put("platformId", 1);
            requestBody.put("osVersion", oi.getOsVersion());
            requestBody.put("appVersion", AppInfo.getAppVersion());
            requestBody.put("sdkVersion", si.getSdkVersion());
            AuditInfo auditInfo = si.getAuditInfo();
            // auditVersion is sent as an empty string when SdkInfo has no AuditInfo.
            Object ai = "";
            if (auditInfo != null) {
                ai = auditInfo.getAuditVersion();
            }
            requestBody.put("auditVersion", ai);
            requestBody.put("appKey", appKey);
            requestBody.put("configVersion", AppConfigManager.getInstance(appKey).getConfig().getVersion());
            requestBody.put("packageName", AppInfo.getPackageName());
            requestBody.toString();
            str = requestBody.toString();
        } catch (JSONException e) {
            // If building the JSON fails, str keeps its initial "" and that empty body is still
            // posted.
            e.printStackTrace();
        }
        CryptoUtils.post(url, str, new ResponseCallback(this, k));
    }

    /**
     * Always updates the in-memory cache. Only when z is true does it also write the encrypted
     * text under "s_d" and the current time under "s_s_t". If encryption throws, str is stored
     * unchanged.
     */
    public void cacheConfig(String str, boolean z) {
        try {
            ConfigCache.cache.put(this.appKey, str);
            if (z) {
                ConfigStore instance = ConfigStore.getInstance(this.appKey);
                try {
                    str = CryptoUtils.encrypt(str, CryptoUtils.getKey("s_d"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance.put("s_d", str);
                ConfigStore.getInstance(this.appKey).put("s_s_t", System.currentTimeMillis());
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        }
    }

    /**
     * Restores the stored "s_d" value into the in-memory cache only, passing false, so nothing is
     * written back and "s_s_t" is left as it was.
     */
    public void loadCachedConfig() {
        try {
            String string = ConfigStore.getInstance(this.appKey).getString("s_d");
            // An empty stored value skips decryption and is cached as "". If decryption throws,
            // the stored text is cached as it is.
            if (!string.equals("")) {
                try {
                    string = CryptoUtils.decrypt(string, CryptoUtils.getKey("s_d"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (string != null) {
                cacheConfig(string, false);
            }
        } catch (Exception e2) {
            ErrorReporter.report(e2);
        }
    }

    /**
     * str is the raw response and str2 is the key used to decrypt its body. The finally block
     * still reschedules after the early return on status "0".
     */
    public final void handleResponse(String str, String str2) {
        try {
            String status = ResponseCodeParser.getStatus(str);
            if (status.equals("0")) {
                String responseBody = ResponseBodyParser.getBody(str);
                try {
                    str = CryptoUtils.decrypt(responseBody, str2);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed decrypt caches and persists "" and still notifies the listener.
                    str = "";
                }
                cacheConfig(str, true);
                this.listener.onConfigUpdated(true);
                return;
            }
            // "304" only refreshes the save time. Any other status just reschedules, and an
            // exception is reported and still reschedules.
            if (status.equals("304")) {
                ConfigStore.getInstance(this.appKey).put("s_s_t", System.currentTimeMillis());
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        } finally {
            finishAndReschedule();
        }
    }
}
