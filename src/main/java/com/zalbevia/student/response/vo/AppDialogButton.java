/*
 * Describes one dialog button by its action type, style type and label text. The string constants
 * list the known action and style values.
 */
package com.zalbevia.student.response.vo;

public class AppDialogButton {
    public final static String ACTION_TYPE_EXIT_ARENA = "exit_arena";
    public final static String ACTION_TYPE_CANCEL = "cancel";
    public final static String ACTION_TYPE_GOTO_INVENTORY = "goto_inventory";
    public final static String ACTION_TYPE_GOTO_CREDITMALL = "goto_creditmall";

    public final static String STYLE_TYPE_RED = "red";
    public final static String STYLE_TYPE_YELLOW = "yellow";

    public String actionType;
    public String styleType;
    public String text;
}
