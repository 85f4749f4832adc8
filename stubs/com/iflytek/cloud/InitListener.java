// Stand-in for iFlytek MSC (com.iflytek.cloud): the init callback type that createEvaluator takes.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
