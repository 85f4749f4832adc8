/*
 * Maps a response Topic onto the event Topic by copying id, type and foreign title and turning
 * each response question into an event Question. A null question list becomes an empty list.
 */
package com.zalbevia.teacher.compose.data.conveter

import com.zalbevia.teacher.response.vo.Topic

fun topicVoToTopic(vo : Topic) : com.zalbevia.teacher.compose.data.event.Topic{
    return com.zalbevia.teacher.compose.data.event.Topic(
            id = vo.id,
            type = vo.type ,
            foreignTitle = vo.foreignTitle,
            questions = vo.questions?.map { qVo ->
                com.zalbevia.teacher.compose.data.event.Question(
                        id = qVo.id,
                        foreignText = qVo.foreignText,
                        nativeText = qVo.nativeText,
                        imgUrl = vo.imgUrl,
                )
            }?:listOf()
    )
}
