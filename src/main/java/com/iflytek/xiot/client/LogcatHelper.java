/*
 * Copies this process's logcat output into a dated text file. A lazily created singleton picks a
 * directory once: external storage when it is mounted, otherwise the app's private files
 * directory. start launches a LogDumper thread that runs a logcat command, reads its output line
 * by line and appends lines containing the process id to the file. stop only clears a flag; the
 * thread then ends and releases the process, reader and file.
 */
package com.iflytek.xiot.client;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper {

    private static LogcatHelper INSTANCE = null;
    /**
     * Static and assigned by init, so the latest init call decides where every new dump file is
     * created.
     */
    private static String PATH_LOGCAT;
    private LogDumper mLogDumper = null;
    private int mPId;

    /**
     * 初始化目录
     * */
    public void init(Context context) {
        // With storage mounted, files go under the external storage root in XIot; otherwise they
        // go under the app files directory in XIot. mkdirs also creates any missing parent
        // folders.
        if (Environment.MEDIA_MOUNTED.equals(Environment
            .getExternalStorageState())) {// 优先保存到SD卡中
            PATH_LOGCAT = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "XIot";
        } else {// 如果SD卡不存在或无法使用，则保存到应用私有目录中
            PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator
                + "XIot";
        }
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private LogcatHelper(Context context) {
        init(context);
        mPId = android.os.Process.myPid();
    }

    /**
     * The first call builds the instance with its context. Later calls return that instance and
     * ignore their argument.
     */
    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    public void start() {
        // A dumper is built only when none exists. After stop sets it to null, the next start
        // makes a fresh thread and reopens the file.
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        }
        mLogDumper.start();
    }

    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                // The file is named XIot- plus today's yyyy-MM-dd date plus .txt, and it is opened
                // without append, so an earlier file from the same day is overwritten. If opening
                // fails, out stays null and run reads lines but writes nothing.
                File file = new File(dir, "XIot-" + MyDate.today() +".txt");
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
            // 只过滤本进程的日志
            cmds = "logcat *:e *:d | grep \"(" + mPID + ")\"";

        }

        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc
                    .getInputStream()), 1024);
                String line = null;
                // mRunning is checked only between reads, so stopLogs takes effect once the next
                // line arrives or the stream ends.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (out != null && line.contains(mPID)) { // 只写入包含本进程号的行
                        // Each kept line is prefixed with today's date and two spaces and ends
                        // with a newline.
                        out.write((MyDate.today() + "  " + line + "\n").getBytes());
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }

            }
        }
    }

    static class MyDate {
        static String today() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            return simpleDateFormat.format(curDate);
        }
    }

}
