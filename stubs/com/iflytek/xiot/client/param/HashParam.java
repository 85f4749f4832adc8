// Stand-in for the iFlytek XIoT SDK's parameter set (com.iflytek.xiot.client.param.HashParam), which
// the XIoT sources in the tree use but which exists nowhere; they only create and pass it.
package com.iflytek.xiot.client.param;

public class HashParam {
}
