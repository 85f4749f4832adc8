// Stand-in for Tencent ASR's client-side error (com.tencent.aai.exception.ClientException).
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
