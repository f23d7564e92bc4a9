/*
 * Groups two tuple classes whose public final fields are set once in the constructor. Each class
 * compares and hashes by all its items and treats null items as equal to null. An exact class
 * check means a subclass never equals its base class. Both classes are Serializable, but writing
 * one succeeds only if its items are serializable too.
 */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * 元组：公开只读字段 item1..item3，按值比较。
 */
public final class Tuples {

    private Tuples() {
    }

    /**
     * Two-item tuple. It works as a hash key as long as its items' own equals and hashCode stay
     * stable.
     */
    public static class Tuple2<T1, T2> implements Serializable {
        private static final long serialVersionUID = 1L;

        public final T1 item1;
        public final T2 item2;

        public Tuple2(T1 item1, T2 item2) {
            this.item1 = item1;
            this.item2 = item2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // An exact class match is required, so instances of different subclasses are never
            // equal.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Tuple2<?, ?> other = (Tuple2<?, ?>) o;
            return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
        }

        @Override
        public int hashCode() {
            // Equal tuples give equal hashes, as the equals and hashCode contract requires.
            return Objects.hash(item1, item2);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ")";
        }
    }

    /**
     * Same contract as Tuple2, with a third item that also takes part in equals, hashCode and
     * toString.
     */
    public static class Tuple3<T1, T2, T3> implements Serializable {
        private static final long serialVersionUID = 1L;

        public final T1 item1;
        public final T2 item2;
        public final T3 item3;

        public Tuple3(T1 item1, T2 item2, T3 item3) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Tuple3<?, ?, ?> other = (Tuple3<?, ?, ?>) o;
            return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2)
                    && Objects.equals(item3, other.item3);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2, item3);
        }

        @Override
        public String toString() {
            // Prints as (a, b, c), and null items print as null.
            return "(" + item1 + ", " + item2 + ", " + item3 + ")";
        }
    }
}
