package com.zalbevia.student.VAPPSdk.vo.response.record;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;

import java.util.HashMap;

public class RecordEvent extends BaseVappResponse {

    public String recordId;

    public String filePath;

    /**
     * 录音音量大小
     */
    public Float volumeRate;

    /**
     * 录音时长
     */
    public Integer recordLength ;

    /**
     * 额外信息
     */
    public HashMap<String, Object> extraData;

    /**
     * Only this constructor and the no-arg one leave filePath null instead of prefixing it.
     */
    public RecordEvent(String recordId) {
        this.recordId = recordId;
    }

    /**
     * These overloads differ only by Float versus Integer, so a float argument such as 0.5f lands
     * here and an int such as 12 goes to the recordLength variant.
     */
    public RecordEvent(String filePath, String recordId, Float volumeRate) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.volumeRate = volumeRate;
    }

    public RecordEvent(String filePath, String recordId, Integer recordLength) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.recordLength = recordLength;
    }

    public RecordEvent(String filePath,String recordId,Integer recordLength,HashMap<String,Object> extraData){
        this.filePath="file://" +filePath;
        this.recordId=recordId;
        this.recordLength=recordLength;
        this.extraData=extraData;
    }
    
    public RecordEvent() {

    }

    public RecordEvent(String filePath, String recordId){
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
    }
}
