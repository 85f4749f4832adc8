/*
 * Mutable event form settings with defaults: type code 1, a daily step window, and picture sharing
 * turned on.
 */
package com.zalbevia.teacher.compose.data.event

import com.google.gson.annotations.SerializedName

data class FormConfig(var type: Int = 1,
                      var formDailyStepConfig: FormDailyStepConfig = FormDailyStepConfig(),
                      @SerializedName("isSharePictureEnabled") var isSharePictureEnabled: Boolean = true)
