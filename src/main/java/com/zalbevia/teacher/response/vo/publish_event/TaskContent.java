/*
 * An event's task content: the list of homework items it holds.
 */
package com.zalbevia.teacher.response.vo.publish_event;

import java.util.List;

public class TaskContent {
    public List<HwData> hwDataList;
}
