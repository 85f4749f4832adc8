/*
 * Runs a background loop that moves batches queued by EventReporter into the local log file and
 * sends the gathered records once they grow large. Every 3 seconds it takes the oldest queued
 * batch, appends its records to the array stored in the file, and either rewrites the file with
 * the merged array or, once the merged text reaches 600 KB, wraps it with the common device
 * fields, passes it to LogUploader.uploadLog and empties the file. A batch leaves the queue only
 * after this step completes, so one whose step throws stays at the head and is tried again on the
 * next pass.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class LogUploader2 implements Runnable {
    private Vector<String> pendingLogs = new Vector<>();
    private String pendingJson = "";
    private Context context;
    private Object uploadLock = new Object();
    private Object flushLock = new Object();

    /**
     * Vector's methods are synchronized, so EventReporter threads can add batches while the loop
     * reads and removes index 0.
     */
    public void addLog(String log) {
        this.pendingLogs.add(log);
    }

    /**
     * With an executor the loop occupies its worker thread for good; without one a dedicated
     * thread is started.
     */
    public void start2(ExecutorService executor, Context context) {
        this.context = context;

        if (executor != null) {
            System.out.println("sla 服务已初始化");
            executor.submit(this);
        } else {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Sleeps before each check, so a new batch waits up to about 3 seconds and at most
                // one batch is handled per pass.
                TimeUnit.SECONDS.sleep(3); // check every 3s

                synchronized (uploadLock) {
                    // Assigns the head batch to pendingJson as part of the check; with no batch
                    // the pass ends here.
                    if (pendingLogs.size() == 0 || TextUtils.isEmpty(pendingJson = pendingLogs.get(0))) {
                        continue;
                    }

                    // 读取本地日志文件的末尾增加内容
                    String localLogContent = LocalLogWriter.readLogFile(context);
                    JSONArray content = new JSONArray();
                    if (!TextUtils.isEmpty(localLogContent)) {
                        // The file text must parse as a JSON array, which is the form this loop
                        // writes back.
                        content = JSONArray.parseArray(localLogContent);
                    }
                    if (!TextUtils.isEmpty(this.pendingJson)) {
                        JSONArray addtionLogContent = JSONArray.parseArray(this.pendingJson);
                        for (int i = 0; i < addtionLogContent.size(); i++) {
                            content.add(addtionLogContent.get(i));
                        }
                    }

                    String totalContent = content.toJSONString();

                    // The threshold is 614400 characters of merged text, e.g. a 614000-character
                    // file plus a 1000-character batch triggers an upload.
                    if (totalContent.length() >= 1024 * 600) {
                        try {
                            JSONObject commonParams = EventReporter.getInstance().getCommonParams();
                            Log.e("uploadlog", "array_list:" + content.size());
                            // The records go into EventReporter's shared commonParams object,
                            // giving a payload of the form {"logs":{pKey, dName, ...,
                            // records:[...]}}.
                            commonParams.put("records", content);
                            JSONObject logs = new JSONObject();
                            logs.put("logs", commonParams);
                            LogUploader.uploadLog(context, logs.toJSONString());
                        } catch (Exception e) {
                            Log.e("uploadlog", "send error");
                        }

                        // The file is emptied whether or not the upload call threw.
                        LocalLogWriter.writeLogFile(this.context, "");
                    } else {
                        // 保存当前日志
                        LocalLogWriter.writeLogFile(this.context, totalContent);
                    }

                    this.pendingJson = null;
                    this.pendingLogs.remove(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
