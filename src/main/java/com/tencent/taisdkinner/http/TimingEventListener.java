/*
 * Measures the phases of each HTTP call and writes one log record per phase event. FACTORY gives
 * every call its own listener, with a sequential callId and the request's seqId header. Start
 * callbacks record a timestamp and log the time since the call began, except callStart, which logs
 * the time since the listener was created. End and failure callbacks log the time since their
 * matching start. The timestamps are plain fields, so each one is only meaningful after the start
 * callback that sets it has run for the same call.
 */
package com.tencent.taisdkinner.http;

import com.tencent.taisdk.TAIManager;
import com.tencent.taisdkinner.log.TAILogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingEventListener extends EventListener {
    public static final Factory FACTORY = new Factory() {
        // AtomicLong keeps ids unique when calls are created on different threads; the first call
        // gets 1.
        final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement();
            String seqId = call.request().header("seqId");
            return new TimingEventListener(seqId, callId, call.request().url());
        }
    };

    private final String seqId;
    private final long callId;
    /**
     * Set in the constructor, so callStart's cost is the gap between creating the listener and
     * starting the call.
     */
    private final long createTime;
    private long callStartTime;
    private long dnsStartTime;
    private long connectStartTime;
    private long secureConnectStartTime;
    private long connectionAcquiredTime;

    public TimingEventListener(String seqId, long callId, HttpUrl url) {
        this.callId = callId;
        this.seqId = seqId;

        // 记录创建时间
        createTime = System.currentTimeMillis();
        url.toString();
    }


    /**
     * Cost is wall-clock milliseconds from startTime to now. A null sessionId or a missing seqId
     * is left out of the JSON, because org.json removes a key that is put with a null value. The
     * callId goes in the subAction slot, and apiName is empty.
     */
    private void logEvent(String event,long startTime) {
        long costTime = System.currentTimeMillis() - startTime;
        String sessionId = TAIManager.getInstance().getSessionId();

        // 创建JSON对象
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("seqId", seqId);
            jsonObject.put("costTime", costTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TAILogger.log("TAISDK",
                event,
                "",
                "callId: " + callId,
                jsonObject.toString());

    }

    // 实现各个回调方法并记录时间

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // callEnd and callFailed both measure from callStartTime, so either one gives the total
        // duration of the call.
        logEvent("callEnd",callStartTime);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        logEvent("callFailed",callStartTime);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStartTime = System.currentTimeMillis();
        logEvent("callStart",createTime);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logEvent("connectEnd",connectStartTime);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        logEvent("connectFailed",connectStartTime);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStartTime = System.currentTimeMillis();
        // Example: callStart at 1000 ms and connectStart at 1040 ms log a costTime of 40;
        // connectEnd at 1100 then logs 60, measured from connectStartTime.
        logEvent("connectStart",callStartTime);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        connectionAcquiredTime = System.currentTimeMillis();
        logEvent("connectionAcquired",callStartTime);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        // Measured from connectionAcquired, which gives how long the call held its connection.
        logEvent("connectionReleased",connectionAcquiredTime);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        logEvent("dnsEnd",dnsStartTime);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        dnsStartTime = System.currentTimeMillis();
        // Like connectStart, dnsStart and secureConnectStart set their own timer first, then log
        // the time since the call started.
        logEvent("dnsStart",callStartTime);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        logEvent("secureConnectEnd",secureConnectStartTime);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        secureConnectStartTime = System.currentTimeMillis();
        logEvent("secureConnectStart",callStartTime);
    }

}
