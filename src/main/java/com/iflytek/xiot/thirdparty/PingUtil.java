/*
 * Runs the system ping command and turns its output into a readable summary. ping forwards each
 * output line containing "bytes" to the listener as it arrives and collects all output. It then
 * hands the output to parsePingSummary, which reads loss and round-trip min/avg/max from the
 * statistics block. The summary goes to the listener's out unless it contains "Error", in which
 * case it goes to errorOut. An IOException also goes to errorOut. The raw output is returned in
 * every case.
 */
package com.iflytek.xiot.thirdparty;

import com.iflytek.xiot.client.PingListener;
import com.iflytek.xiot.client.util.XiotLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * ping工具类
 */
public class PingUtil {
    /**
     * 解析ping输出的统计信息
     * @param content ping的完整输出
     * @return 统计结果
     */
    private static String parsePingSummary(String content) {
        // Newlines are removed and the text is split on "---", keeping what follows the last
        // separator. For "4 packets transmitted, 4 received, 0% packet loss, time 3004msrtt
        // min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms", parts[2] is " 0% packet loss" and parts[3]
        // holds the rtt values.
        String[] lines = content.replace("\n", "").split("---");
        String summary = lines[lines.length - 1];

        String[] parts = summary.split(",");
        try {
            // With 100% loss an extra "+N errors" field can shift the loss to the fourth field;
            // the code reads whichever of parts[2] and parts[3] holds it on that path.
            if (!summary.contains("100%")) {
                // " 0% packet loss" loses its spaces and the "%packetloss" suffix, leaving "0".
                double packetLoss = Double.valueOf(parts[2].replace(" ", "").replace("%packetloss", ""));
                // In the example, the text after "=" is " 10.1/12.3/15.0/1.2 ms", giving min 10.1,
                // avg 12.3 and max 15.0.
                String values = parts[3].split("=")[1];
                String[] numbers = values.split("/");
                double avgDelay = Double.valueOf(numbers[1]);
                double maxDelay = Double.valueOf(numbers[2].trim());
                double minDelay = Double.valueOf(numbers[0].trim());
                String output = "";
                output += "平均延迟:" + ((int)avgDelay) + "ms\t\t";
                // Jitter is max minus min, truncated: 15.0 - 10.1 = 4.9 prints as 4.
                output += "抖动:" + ((int) (maxDelay - minDelay)) + "ms\t\t";
                output += "丢包率:" + ((int) packetLoss) + "%\t\t";
                output += "最大延迟:" + maxDelay + "ms\t\t";
                output += "最小延迟:" + minDelay + "ms\t\t";
                return output;
            } else {
                double packetLoss = Double.valueOf(parts[parts[2].contains("%") ? 2 : 3].replace(" ", "").replace("%packetloss", ""));
                return "平均延迟:-1\t\t抖动:-1\t\t丢包率:" + ((int) packetLoss) + "\t\t";
            }
        } catch (Exception e) {
            // Any parse failure returns text containing "Error". ping uses that word to route the
            // result to errorOut.
            return summary + "\nError: 请确认时候网络异常";
        }
    }

    /**
     * @param ipAddress 需要ping的ip或者域名
     * @param pingNum ping次数
     * @param listener 输出回调
     * @return ping的输出内容
     */
    public static String ping(String ipAddress, int pingNum, PingListener listener) {
        StringBuilder content = new StringBuilder();
        Process process = null;
        IOException error = null;
        /**
         * 使用ping -c执行ping命令
         * 这里的数字 -可以指定ping测试的次数
         */
        XiotLog.e("ping ", String.format("ping -c %d -n %s", pingNum, ipAddress));
        try {
            // The array form of exec passes ipAddress as a single argument with no shell. -c sets
            // the count and -n asks for numeric addresses.
            String[] command = {"ping", "-c", String.valueOf(pingNum), "-n", ipAddress};
            process = Runtime.getRuntime().exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line + "\n");
                // Only lines containing "bytes" are streamed live; the statistics lines arrive
                // only through the parsed summary.
                if (listener != null && line.contains("bytes")) {
                    listener.out(line);
                }
            }
            // summary
            String summary = "\n\n\n" + parsePingSummary(content.toString());
            if (listener != null) {
                // The word "Error" in the summary decides whether it is delivered as output or as
                // an exception.
                if (!summary.contains("Error")) {
                    listener.out(summary);
                } else {
                    listener.errorOut(new Exception(summary));
                }
            }
            br.close();
        } catch (IOException e) {
            error = e;
        }
        // An IOException is reported after the try. Whatever output was collected before it is
        // still returned.
        if (listener != null && error != null) {
            listener.errorOut(error);
        }
        return content.toString();
    }
}
