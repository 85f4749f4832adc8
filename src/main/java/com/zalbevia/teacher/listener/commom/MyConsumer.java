/*
 * Single-method consumer of a value; andThen chains a second consumer that runs after this one
 * with the same argument.
 */
package com.zalbevia.teacher.listener.commom;

import java.util.Objects;

@FunctionalInterface
public interface MyConsumer<T> {
    void accept(T t);

    default MyConsumer<T> andThen(MyConsumer<? super T> after) {
        Objects.requireNonNull(after);
        return (T t) -> {
            accept(t);
            after.accept(t);
        };
    }
}
