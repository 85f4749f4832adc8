/*
 * A dialog described by its type, title and content, plus a list of buttons.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class AppDialog {
    public String type;
    public String title;
    public String content;
    public List<AppDialogButton> buttons;
}
