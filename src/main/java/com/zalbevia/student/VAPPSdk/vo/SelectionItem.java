/*
 * One selectable entry: an id string with its display text.
 */
package com.zalbevia.student.VAPPSdk.vo;

public class SelectionItem {
    public String id;
    public String text;
}
