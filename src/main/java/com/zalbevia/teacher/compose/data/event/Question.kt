/*
 * Immutable question record whose texts and image URL may all be null.
 */
package com.zalbevia.teacher.compose.data.event

data class Question(val id: Int,
                    val foreignText: String?,
                    val nativeText: String?,
                    val imgUrl: String?)
