/*
 * Supplies the content of one lazy list row as a Function4 object rather than a lambda: invoke
 * looks up the question at the given index, puts a gap above every row but the first, and gives a
 * swipe container a delete background and a question foreground.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalbevia.teacher.compose.data.event.Question
import com.zalbevia.teacher.compose.ui.components.SwipeDirection
import com.zalbevia.teacher.compose.ui.components.SwipeToOperation
import com.zalbevia.teacher.compose.utils.ratio

// Row of the task list: a question that can be swiped from end to start to reveal the delete action.
class TaskContentAreaItemContent(private val items: List<Question>,private val viewModel: EventTaskViewModel,private val onClickDeleteTopic: (Question) -> Unit,private val dirty: Int,private val context:Context): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(lazyItemScope: LazyItemScope, index: Int, composer: Composer, p3: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        if(index != 0){
            Spacer(modifier = Modifier.size((8 * ratio).dp))
        }
        // Swipe state is fetched from the view model by question id, and p3 is passed unchanged to
        // both the background and the foreground.
        SwipeToOperation(
            state = viewModel.getUniqueSwipeState(item.id),
            directions = SwipeDirection.EndToStart,
            threshold = (66 * ratio).dp,
            background = DeleteTopicSwipeBackground(onClickDeleteTopic,item,dirty,p3),
            foreground = TopicSwipeForeground(item,p3,viewModel, context)
        )
    }
}
