/*
 * Holds the state for choosing a topic: the selected book, expanded indexes and loading progress.
 * deepCopy writes the state to JSON and reads it back, so the copy gets new list and book objects.
 */
package com.zalbevia.teacher.compose.data.event

import com.zalbevia.teacher.response.vo.Book
import com.zalbevia.student.utils.DataUtils

data class ChooseTopicState(
  var book : Book? = null,
  var extendIndexes : ArrayList<Int> = arrayListOf(),


  var isLoading : Boolean = false,
  var loadingProgress : Float? = null,
  var loadingTitle : String? = null,
) {
  fun deepCopy() : ChooseTopicState = DataUtils.JsonStr2Obj(DataUtils.Obj2JsonStr(this), ChooseTopicState::class.java)
}
