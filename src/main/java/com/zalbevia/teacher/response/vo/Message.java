/*
 * A message with a long id and its Content.
 */
package com.zalbevia.teacher.response.vo;

public class Message {
    public long id;
    public Content content;
}
