/*
 * Base for two-value pairs. Subclasses supply the values through getLeft and getRight, and
 * equality, hash and text are derived from those two methods.
 */
package kd.wtc.wtbs.common.util.third.tuple;

import java.io.Serializable;
import java.util.Objects;

/**
 * 左右二元组（commons-lang 风格），按值比较。
 */
public abstract class Pair<L, R> implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract L getLeft();

    public abstract R getRight();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets pairs of different subclasses equal each other when their values match.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(getLeft(), other.getLeft()) && Objects.equals(getRight(), other.getRight());
    }

    @Override
    public int hashCode() {
        // The hash is the XOR of the two value hashes, with 0 for null, which keeps it consistent
        // with equals.
        return Objects.hashCode(getLeft()) ^ Objects.hashCode(getRight());
    }

    @Override
    public String toString() {
        // Prints as (a,b) with no space, unlike the tuple classes.
        return "(" + getLeft() + "," + getRight() + ")";
    }
}
