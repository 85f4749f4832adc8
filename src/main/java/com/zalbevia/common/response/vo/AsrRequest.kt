/*
 * Groups request settings as non-null integer, float and string fields, so a caller must supply
 * every value when constructing it.
 */
package com.zalbevia.common.response.vo

data class AsrRequest(
    val type: Int,
    val engineModelType: String,
    val needVad: Int,
    val filterDirty: Int,
    val filterModal: Int,
    val filterPunc: Int,
    val filterEmptyResult: Int,
    val convertNumMode: Int,
    val wordInfo: Int,
    val vadSilenceTime: Int,
    val maxSpeakTime: Int,
    val noiseThreshold: Float,
    val hotWordList: String
){
    companion object {
        /**
         * Compile-time constant, inlined at each place that references it.
         */
        const val TENCENT_ASR_STREAM = 1     // 流式识别
    }
}
