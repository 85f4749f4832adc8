/*
 * Question-and-answer data that holds the reference answers as a list of strings.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class QAData {
    public List<String> candidates; // 参考答案
}
