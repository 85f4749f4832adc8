/*
 * Request carrying an ordered list of file path strings.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import java.util.List;

public class AudioConcatRequest extends BaseVappRequest {
    public List<String> filePaths;
}
