/*
 * Holds a remark's title and content in Chinese and in English.
 */
package com.zalbevia.student.response.vo;

public class Remark {
    public String chineseTitle;
    public String chineseContent;
    public String englishTitle;
    public String englishContent;
}
