/*
 * Homework data cached locally while publishing: its config, the paths of recorded audio and the
 * description text.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

/**
 *
 * 布置作业时本地缓存的数据对象
 */

public class PublishHwConfig {
    public HwConfig hwConfig;
    public List<String> audioPaths;

    public String hwDesc;
}
