/*
 * Pair whose two values can be replaced after construction.
 */
package kd.wtc.wtbs.common.util.third.tuple;

/**
 * 可修改的左右二元组。
 */
public class MutablePair<L, R> extends Pair<L, R> {
    private static final long serialVersionUID = 1L;

    private L left;
    private R right;

    public MutablePair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public L getLeft() {
        return left;
    }

    @Override
    public R getRight() {
        return right;
    }

    /**
     * Changing a value also changes equals and hashCode, so a pair must not be changed while it is
     * stored in a hash set or used as a map key.
     */
    public void setLeft(L left) {
        this.left = left;
    }

    public void setRight(R right) {
        this.right = right;
    }
}
