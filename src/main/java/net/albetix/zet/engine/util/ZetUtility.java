/*
 * Static helpers that read, write and search arrays without throwing on null or out-of-range
 * input. They also pack a tile index and team into one int and clamp a changed value to a range.
 */
package net.albetix.zet.engine.util;

import java.util.Objects;

public class ZetUtility {

    public static boolean arrayContains(int[] array, int element) {
        if (array == null) {
            return false;
        }
        for (int value : array) {
            if (value == element) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean arrayContains(T[] array, T element) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (Objects.equals(item, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array or an index outside 0 to length-1 gives defaultValue instead of an exception.
     */
    public static int arrayGet(int[] array, int index, int defaultValue) {
        if (array == null) {
            return defaultValue;
        } else {
            if (index >= 0 && index < array.length) {
                return array[index];
            } else {
                return defaultValue;
            }
        }
    }

    public static <T> T arrayGet(T[] array, int index, T defaultValue) {
        if (array == null) {
            return defaultValue;
        } else {
            if (index >= 0 && index < array.length) {
                return array[index];
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * -1 marks a null array, distinct from 0 for an empty one.
     */
    public static int arrayLength(int[] array) {
        return array == null ? -1 : array.length;
    }

    public static <T> int arrayLength(T[] array) {
        return array == null ? -1 : array.length;
    }

    /**
     * Writes to a null array or an out-of-range index are ignored.
     */
    public static void arraySet(int[] array, int index, int value) {
        if (array != null) {
            if (index >= 0 && index < array.length) {
                array[index] = value;
            }
        }
    }

    /**
     * Gives null when the ordinal is outside the enum's constants.
     */
    public <T extends Enum<T>> T enumGet(Class<T> enum_type, int ordinal) {
        return arrayGet(enum_type.getEnumConstants(), ordinal, null);
    }

    /**
     * Index goes above bit 12 and team fills the low 12 bits, so team must stay within 0 to 0xFFF
     * or it spills into the index. For example, (5, 3) gives 0x5003, which tileIndex and tileTeam
     * split back into 5 and 3.
     */
    public static int tileCreate(int index, int team) {
        return index << 12 | team;
    }

    public static int tileIndex(int tile) {
        return tile >> 12;
    }

    public static int tileTeam(int tile) {
        return tile & 0x000fff;
    }

    /**
     * Clamps to min first and then to max, so when min > max the result is max. For example, (8,
     * 5, 0, 10) gives 10.
     */
    public static int valueChange(int value, int change, int min, int max) {
        int new_value = value + change;
        if (new_value < min) {
            new_value = min;
        }
        if (new_value > max) {
            new_value = max;
        }
        return new_value;
    }

}
