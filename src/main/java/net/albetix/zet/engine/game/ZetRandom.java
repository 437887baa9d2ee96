/*
 * Linear congruential generator whose seed is its whole state. nextInt(n) returns the remainder by
 * n + 1; e.g. from seed 0 the next seed is 12345, and nextInt(32) gives 12345 % 33 = 3.
 */
package net.albetix.zet.engine.game;

public class ZetRandom {

    private long seed;

    public ZetRandom() {
        this(System.nanoTime());
    }

    public ZetRandom(long seed) {
        this.seed = seed;
    }

    public int nextInt() {
        return nextInt(32);
    }

    public int nextInt(int n) {
        long a = 1103515245L;
        long c = 12345L;
        seed = Math.abs(a * seed + c);
        return (int) (seed % (n + 1));
    }

    long getSeed() {
        return seed;
    }

}
