/*
 * Single-method consumer of a value; andThen returns a consumer that runs this one and then a
 * second one on the same value.
 */
package com.zalbevia.student.listener.commom;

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
