package com.zalbevia.teacher.VAPPSdk.vo.response.record;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

import java.util.HashMap;

public class RecordEvent extends BaseVappResponse {
    public RecordEvent(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Float and Integer are boxed types, so the two three-argument forms differ by type: passing
     * 0.5f picks this one, while passing 3 picks the Integer one. A volume call leaves
     * recordLength null.
     */
    public RecordEvent(String filePath, String recordId, Float volumeRate) {
        super();
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.volumeRate = volumeRate;
    }

    public RecordEvent(String filePath, String recordId, Integer recordLength) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.recordLength = recordLength;
    }

    /**
     * Same as the length form, plus a map of extra values.
     */
    public RecordEvent(String filePath, String recordId, Integer recordLength, HashMap<String, Object> extraData) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.recordLength = recordLength;
        this.extraData = extraData;
    }

    public RecordEvent() {
    }

    /**
     * Path and id only; volumeRate and recordLength stay null.
     */
    public RecordEvent(String filePath, String recordId) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
    }

    public HashMap<String, Object> extraData;

    public String recordId;
    public String filePath;
    public Float volumeRate;
    public Integer recordLength;

}
