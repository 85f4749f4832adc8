/*
 * Classifies a payment result map into one of three byte codes and declares the listener that
 * delivers such a map. WXPay and AliPay start no payment; each only shows a short toast, and WXPay
 * returns false.
 */
package com.zalbevia.student.utils;

import android.content.Context;

import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.response.AliPayPrecreateResponse;
import com.zalbevia.student.response.WxPayPreCreateResponse;

import java.util.Map;

public class PayUtils {

    public static final byte TYPE_PAY_CANCEL = 0;
    public static final byte TYPE_PAY_SUCCESS = 1;
    public static final byte TYPE_PAY_FAIL = 2;

    public static boolean WXPay(BaseActivity mActivity, WxPayPreCreateResponse wxPayPreCreateResponse) {
        ToastUtils.showShort("暂不支持支付功能");
        return false;
    }


    public static void AliPay(AliPayPrecreateResponse aliPayPrecreateResponse, BaseActivity mActivity, AlipayResultListener AlipayResultListener) {
        ToastUtils.showShort("暂不支持支付功能");
    }

    /**
     * Reads "resultStatus": "9000" gives TYPE_PAY_SUCCESS, "6001" gives TYPE_PAY_CANCEL, and any
     * other string, for example "4000", gives TYPE_PAY_FAIL. The key must be present, because
     * equals is called on its value.
     */
    public static byte handlePayResult(Map<String, String> result, Context mContext) {

        final String resultStatus = result.get("resultStatus");
        final String outTradeNo = result.get("result");
        final String memo = result.get("memo");

        if (resultStatus.equals("9000")) {
            return TYPE_PAY_SUCCESS;
        }

        if (resultStatus.equals("6001")) {
            return TYPE_PAY_CANCEL;
        }

        return TYPE_PAY_FAIL;

    }

    /**
     * Receives the raw result map, which can then be passed to handlePayResult.
     */
    public interface AlipayResultListener {

        void onPayResult(Map<String, String> mapResult);
    }
}
