/*
 * A no-argument click handler: invoking it passes the stored item to the uncheck callback when
 * checked, otherwise to the check callback.
 */
package com.zalbevia.teacher.activity.event.publish

class PictureCacheItemClick constructor(
    private val isChecked:Boolean,
    private val onClickUnCheck:(Any)->Unit,
    private val uri:Any,
    private val onClickCheck:(Any)->Unit,
) :()->Unit{

    override fun invoke() {
        if(isChecked){
            onClickUnCheck(uri)
        }else if(!isChecked){
            onClickCheck(uri)
        }
    }
}
