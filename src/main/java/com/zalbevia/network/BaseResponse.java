package com.zalbevia.network;

/**
 * The older screens' base of responses; it is the student response base, so their answers carry
 * the unlocked medals as well.
 */
public class BaseResponse extends com.zalbevia.student.network.BaseResponse {
}
