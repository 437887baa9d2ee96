/*
 * Holds one process-wide eight-byte key. set copies the first eight bytes of its argument into it,
 * get returns a copy, and both lock on the array.
 */
package net.albetix.zet.shared;

public class EncKey {

    private static final byte[] key = {'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'};

    public static void set(byte[] keData) {
        synchronized (key) {
            System.arraycopy(keData, 0, key, 0, key.length);
        }
    }

    public static byte[] get() {
        synchronized (key) {
            return key.clone();
        }
    }

}
