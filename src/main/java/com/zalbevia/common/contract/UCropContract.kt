/*
 * Adapts uCrop to the Activity Result API: createIntent turns InputArgs into uCrop's crop intent,
 * and parseResult reads the output uri back.
 */
package com.zalbevia.common.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.yalantis.ucrop.UCrop

/**
 * Crops an image with uCrop at a fixed aspect ratio; the result is the uri of the cropped image,
 * or null when the crop was cancelled or failed.
 */
class UCropContract : ActivityResultContract<InputArgs, Uri?>() {

    override fun createIntent(context: Context, input: InputArgs): Intent {
        return UCrop.of(input.source, input.dest)
            .withAspectRatio(input.aspectX, input.aspectY)
            .getIntent(context)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // A cancel, an error result or a missing intent all give null, so callers only need to
        // check for null.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null
        }
        return UCrop.getOutput(intent)
    }
}
