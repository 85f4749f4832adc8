/*
 * Recognition request that bundles a CvModel with a titled list of SelectionItem choices.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.student.VAPPSdk.vo.CvModel;
import com.zalbevia.student.VAPPSdk.vo.SelectionItem;

import java.util.List;

public class ArRecogRequest extends BaseVappRequest {
    public CvModel cvModel;
    public List<SelectionItem> selectionItemList;
    public String title;
}
