package com.zalbevia.student.response.vo;

import java.util.List;

/**
 * Wraps the candidate strings shown for a question; the list is null until assigned.
 */
public class QAData {

    public List<String> candidates;// 展示的问题选项
}
