/*
 * Holds two mutable values: each no-argument method reads one side, and each one-argument overload
 * replaces it.
 */
package net.albetix.zet.shared.util;

public class Pair<L, R> {

    private L left;
    private R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L left() {
        return left;
    }

    public R right() {
        return right;
    }

    public void left(L left) {
        this.left = left;
    }

    public void right(R right) {
        this.right = right;
    }

}
