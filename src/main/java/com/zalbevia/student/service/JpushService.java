/*
 * Extends JCommonService with no members; all behavior is inherited.
 */
package com.zalbevia.student.service;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {
}
