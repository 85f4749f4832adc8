/*
 * Plain holder of settings for an image recognition model: label and model locations as paths and
 * URLs, per-label data, and the input and output tensor parameters.
 */
package com.zalbevia.student.VAPPSdk.vo;

import java.util.List;

public class CvModel {

    public String tfLabelPath;
    public String tfModelPath;
    public String tfLabelUrl;
    public String tfModelUrl;
    public String cmModelUrl;

    public List<LabelData> labelDataList;

    /**
     * tflite Model 必填
     */
    public int inputSize;
    public int imageMean;
    public int imageStd;
    public String inputName;
    public String outputName;
}
