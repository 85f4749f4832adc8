/*
 * Declares functional interfaces whose operator invoke takes nothing or one Long, Int, Boolean or
 * generic value, so Kotlin lambdas can be passed and called directly.
 */
package com.zalbevia.teacher.listener

/**
 * 封装回调，用于Kotlin写法简化不必要调用
 */
object CommonLambda {
    fun interface Runnable {
        operator fun invoke()
    }

    fun interface RunnableWithLong {
        operator fun invoke(param: Long)
    }

    fun interface RunnableWithInt {
        operator fun invoke(param: Int)
    }

    fun interface RunnableWithBoolean {
        operator fun invoke(param: Boolean)
    }

    fun interface RunnableWithParam<T> {
        operator fun invoke(param: T)
    }
}
