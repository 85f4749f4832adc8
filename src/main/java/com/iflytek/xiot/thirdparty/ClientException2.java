/*
 * Checked exception carrying no message or cause.
 */
package com.iflytek.xiot.thirdparty;

public class ClientException2 extends Exception {

    public ClientException2() {
    }

}
