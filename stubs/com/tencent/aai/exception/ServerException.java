// Stand-in for Tencent ASR's server-side error (com.tencent.aai.exception.ServerException).
package com.tencent.aai.exception;

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
