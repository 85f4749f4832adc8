/*
 * Inherits all its behavior from BaseWXEntryActivity and adds none of its own.
 */
package com.zalbevia.student.wxapi;

import com.zalbevia.student.activity.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity{
}
