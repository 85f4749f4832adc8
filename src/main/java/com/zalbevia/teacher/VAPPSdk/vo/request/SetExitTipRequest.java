/*
 * Carries the text to show as a tip on exit.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

public class SetExitTipRequest extends BaseVappRequest {

    // 退出提示文案
    public String exitTip;
}
