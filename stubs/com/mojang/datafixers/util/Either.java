// Stand-in for DataFixerUpper's Either: holds exactly one of a left or a right value (never null).
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;

public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(Objects.requireNonNull(value, "left value"), null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, Objects.requireNonNull(value, "right value"));
    }

    public Optional<R> right() {
        return Optional.ofNullable(right);
    }

    @Override
    public String toString() {
        return left != null ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
