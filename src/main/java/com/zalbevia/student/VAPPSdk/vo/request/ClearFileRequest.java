/*
 * Request carrying only a list of file path strings.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import java.util.List;

public class ClearFileRequest extends BaseVappRequest{

    /**
     * 留在预料链表的路径：
     */
    public List<String> filePaths;

}
