/*
 * Holds the full Topic list, which per its note includes answer state and comments.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Topic;

import java.util.List;

public class EvalNextResponse extends BaseResponse {

    public List<Topic> topics;   //所有题目（纯数据，包含答题状态，答案和评语等属性显示）

}
