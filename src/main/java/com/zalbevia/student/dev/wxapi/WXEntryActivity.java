/*
 * Empty subclass that takes all its behaviour from BaseWXEntryActivity, placed in this wxapi
 * package.
 */
package com.zalbevia.student.dev.wxapi;

import com.zalbevia.student.activity.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
