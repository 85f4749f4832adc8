/*
 * Keeps the event log that has not yet been uploaded as one text file, which is read whole and
 * rewritten whole. Both methods use the same path, on external storage when it is mounted and in
 * the app's private files directory otherwise. LogUploader2 reads the file, appends new records to
 * it and writes the result back.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

public class LocalLogWriter {

    /**
     * Creates the file and its directories when they are missing, so a first read yields an empty
     * string rather than an error. If an exception occurs before the text is collected, the stack
     * trace is printed and null is returned.
     */
    public static synchronized String readLogFile(Context context) {
        String content = null;
        try {
            File logFile = new File(LocalLogWriter.getLogFilePath(context));
            if (!logFile.exists()) {
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }

            InputStream in = new FileInputStream(logFile);
            try {
                Reader reader = new InputStreamReader(in);
                // Reads 1024-character chunks until read returns -1; decoding uses the platform
                // default charset because none is given.
                char[] buffer = new char[1024];
                StringWriter sw = new StringWriter();
                for (; ; ) {
                    int readByte = reader.read(buffer);
                    if (-1 == readByte) {
                        break;
                    }
                    sw.write(buffer, 0, readByte);
                }
                content = sw.toString();
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;

    }

    /**
     * Replaces the whole file instead of appending. Errors are printed and then rethrown to
     * callers.
     */
    public static void writeLogFile(Context context, String logContent) throws Exception {
        FileWriter fw = null;
        try {
            // The directory is not created here; an earlier readLogFile call does that.
            File logFile = new File(getLogFilePath(context));
            // append=false truncates the file, so writing "" empties it, which is how LogUploader2
            // clears the file after an upload.
            fw = new FileWriter(logFile.getAbsolutePath(), false);
            fw.write(logContent);

            fw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the storage state on every call, so the path can move between external storage and
     * the app's files directory if that state changes; either way a fixed two-level subpath is
     * added to the chosen root.
     */
    private static String getLogFilePath(Context context) {
        String filePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            filePath = context.getFilesDir().getAbsolutePath();
        }

        return filePath + File.separator + "XIot" + File.separator + "xiot_sla_log";
    }
}
