/*
 * Public-field holder filled from one media store row; isSelected is the only field changed
 * afterwards, by taps in the chooser's multiple-pick mode.
 */
package com.zalbevia.student.txvideosdk.utils;

import android.net.Uri;

/**
 * One local video found by TCVideoEditerMgr.getAllVideo, shown as a cell of the video chooser.
 */
public class TCVideoFileInfo {

    public long fileId;
    public String filePath;
    public String fileName;
    public Uri fileUri;
    // Duration in milliseconds
    public long duration;
    public long size;
    public long dateAdded;
    public boolean isSelected;
}
