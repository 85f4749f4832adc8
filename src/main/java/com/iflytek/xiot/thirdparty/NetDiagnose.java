/*
 * Probes a URL through a native curl binding and returns the connection phase timings as a
 * fastjson object. The singleton's probe creates a fresh CurlProbe on each call. CurlProbe opens a
 * curl handle, sets options and data callbacks, and performs the transfer. It then reads timing,
 * address and response info, logs any cookies and frees the handle. Errors from the native layer,
 * including a library that cannot be linked, reach the caller unchanged.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.xiot.client.netDisgnose.Curl;
import com.iflytek.xiot.client.util.XiotLog;

public class NetDiagnose {
    private static NetDiagnose instance;

    /**
     * Creates the shared instance lazily on first use, rechecking null inside the class lock.
     */
    public static NetDiagnose getInstance() {
        if (instance == null) {
            synchronized (NetDiagnose.class) {
                if (instance == null) {
                    instance = new NetDiagnose();
                }
            }
        }
        return instance;
    }

    /**
     * Each Throwable is rethrown as it is. This includes UnsatisfiedLinkError and
     * ExceptionInInitializerError, which arise when the native code cannot be linked or
     * initialized.
     */
    public JSONObject probe(String url) throws Throwable {
        try {
            CurlProbe probe = new CurlProbe();
            final JSONObject ret = probe.perform(url);
            return ret;
        } catch (UnsatisfiedLinkError e) {
            throw e;
        } catch (ExceptionInInitializerError e) {
            throw e;
        } catch (Throwable e) {
            throw e;
        }
    }

    class CurlProbe extends Curl {
        /**
         * Collects header bytes, body bytes and timing text during one transfer. A new CurlProbe
         * is made for each probe, so it starts empty every time.
         */
        private String output = "";

        private CurlProbe() {
        }

        public JSONObject perform(String url) throws Throwable {
            JSONObject neboObject = new JSONObject();
            int h = curl_init();
            // A zero handle means initialization failed. The method returns an object with no keys
            // at all, unlike a failed transfer, which sets the timing keys to -1.
            if (h == 0) {
                XiotLog.e("CurlImpl", "curl_init failed");
                return neboObject;
            }

            // CURLOPT_URL
            curl_setopt(h, 10002, url);
            // CURLOPT_VERBOSE
            curl_setopt(h, 41, 1L);
            // CURLOPT_HEADERFUNCTION
            curl_setopt(h, 20079, new CurlDataOption() {
                @Override
                public void onData(int h, byte[] bytes) {
                    // new String(bytes) decodes each chunk with the platform default charset.
                    output += new String(bytes);
                }
            });
            // CURLOPT_WRITEFUNCTION
            curl_setopt(h, 20011, new CurlDataOption() {
                @Override
                public void onData(int h, byte[] bytes) {
                    output += new String(bytes);
                }
            });
            // CURLOPT_DEBUGFUNCTION
            curl_setopt(h, 20094, new CurlCallbackOption() {
                @Override
                public void onCallback(int h, int action, String message) {
                    XiotLog.e("curl_debug", "" + action + "|" + message);
                }
            });
            // CURLOPT_NOPROGRESS
            curl_setopt(h, 43, 0L);
            // CURLOPT_PROGRESSFUNCTION
            curl_setopt(h, 20056, new CurlProgressOption() {
            });
            // CURLOPT_FOLLOWLOCATION
            curl_setopt(h, 52, 1L);
            // CURLOPT_IPRESOLVE
            curl_setopt(h, 113, 1L);
            // CURLOPT_SSL_VERIFYPEER
            curl_setopt(h, 64, 1L);
            // CURLOPT_COOKIELIST
            curl_setopt(h, 10135, "");
            curl_setopt(h, 172, 1L);

            boolean ret = curl_perform(h);
            // A failed transfer puts -1 in all four timing keys and leaves addr and result absent.
            // Consumers can therefore test any timing key for -1.
            if (!ret) {
                neboObject.put("lookup", -1);
                neboObject.put("connect", -1);
                neboObject.put("start", -1);
                neboObject.put("ssl", -1);
            } else {
                // 3145731..3145747: CURLINFO_*_TIME, 1048608: CURLINFO_PRIMARY_IP, 2097154: CURLINFO_RESPONSE_CODE
                output += "=====getinfo=====\n";
                output += "total_time: " + curl_getinfo_string(h, 3145731)
                        + "\n";
                output += "namelookup_time: "
                        + curl_getinfo_string(h, 3145732) + "\n";
                output += "connect_time: "
                        + curl_getinfo_string(h, 3145733) + "\n";
                output += "starttransfer_time: "
                        + curl_getinfo_string(h, 3145745) + "\n";
                output += "pretransfer_time: "
                        + curl_getinfo_string(h, 3145734) + "\n";
                output += "redirect_time: "
                        + curl_getinfo_string(h, 3145747) + "\n";

                // Curl reports these times as seconds. Multiplying by 1000 and casting to int
                // truncates to whole milliseconds, for example 0.0345 becomes 34. The ssl entry
                // takes the pretransfer time.
                neboObject.put("lookup", (int) (Double.valueOf(curl_getinfo_string(h, 3145732)) * 1000));
                neboObject.put("connect", (int) (Double.valueOf(curl_getinfo_string(h, 3145733)) * 1000));
                neboObject.put("start", (int) (Double.valueOf(curl_getinfo_string(h, 3145745)) * 1000));
                neboObject.put("ssl", (int) (Double.valueOf(curl_getinfo_string(h, 3145734)) * 1000));
                neboObject.put("addr", curl_getinfo_string(h, 1048608));
                // result carries the response code as the string curl returns.
                neboObject.put("result", curl_getinfo_string(h, 2097154));
            }
            // CURLINFO_COOKIELIST
            Object[] cookies = curl_getinfo_list(h, 4194332);
            if (cookies != null) {
                for (Object cookie : cookies) {
                    XiotLog.d("CURL-J-COOKIE", cookie.toString());
                }
            }

            // The handle is freed only after the cookie list has been read from it.
            curl_cleanup(h);
            return neboObject;
        }
    }
}
