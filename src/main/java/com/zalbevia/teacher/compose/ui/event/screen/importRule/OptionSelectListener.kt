/*
 * Turns the picker's selection into a call to onDone with the value at the first option index. The
 * second and third indices are ignored.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import android.view.View

import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionSelectListener(
    private val onDone: (Int) -> Unit,
    private val inputChoices: List<Int>
) : OnOptionsSelectListener {
    override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, v: View?) {
        // option1 must be a valid index into inputChoices, otherwise the lookup throws.
        onDone(inputChoices[option1])
    }
}
