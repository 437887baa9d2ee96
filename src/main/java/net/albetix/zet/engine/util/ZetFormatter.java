/*
 * Builds string keys and fixed-width hexadecimal text. The hex helpers pad by setting a high bit,
 * and the key helpers join a base key with 1-based stage numbers and suffixes.
 */
package net.albetix.zet.engine.util;

public class ZetFormatter {

    private static final String STATIC_UNIT = "";
    private static final String TARGET_UNIT = "";
    private static final String MOV_OVERRIDE = "";

    /**
     * Setting bit 12 forces at least four hex digits, and substring(1) drops the leading 1, giving
     * three upper-case digits for values below 0x1000. For example, 0xA becomes 0x100A, then
     * "100a", then "00A".
     */
    public static String hex03x(long value) {
        long padded = value | 0x1000l;
        return STATIC_UNIT + (Long.toHexString(padded).substring(1)).toUpperCase();
    }

    /**
     * Same padding with bit 24, giving six digits for values below 0x1000000.
     */
    public static String hex06x(long value) {
        long padded = value | 0x1000000l;
        return STATIC_UNIT + (Long.toHexString(padded).substring(1)).toUpperCase();
    }

    /**
     * Stage is 0-based and shown 1-based, while the message index is used as passed.
     */
    public static String messageKey(String global_key, int stage, int message_index) {
        return global_key + "_STAGE_" + (stage + 1) + "_MESSAGE_" + (message_index);
    }

    public static String scenarioNameKey(String scenario_key) {
        return scenario_key + "_NAME";
    }

    public static String skirmishModeNameKey(String mode_key) {
        return mode_key + "_MODE_NAME";
    }

    public static String stageNameKey(String scenario_key, int stage_index) {
        return scenario_key + "_STAGE_" + (stage_index + 1) + "_NAME";
    }

    /**
     * A negative stage index drops the stage part, and an objective index of 0 or less drops the
     * number. For example, ("S", 0, 2) gives S_STAGE_1_OBJECTIVE_2 and ("S", -1, 0) gives
     * S_OBJECTIVE.
     */
    public static String stageObjectiveKey(String scenario_key, int stage_index, int objective_index) {
        if (stage_index >= 0) {
            if (objective_index > 0) {
                return scenario_key + "_STAGE_" + (stage_index + 1) + "_OBJECTIVE_" + (objective_index);
            } else {
                return scenario_key + "_STAGE_" + (stage_index + 1) + "_OBJECTIVE";
            }
        } else {
            if (objective_index > 0) {
                return scenario_key + "_OBJECTIVE_" + (objective_index);
            } else {
                return scenario_key + "_OBJECTIVE";
            }
        }
    }

    public static String sysMovOverrideKey(String key, int index) {
        return MOV_OVERRIDE + key + index;
    }

    public static String sysUnitStaticKey(String key) {
        return STATIC_UNIT + key;
    }

    public static String sysUnitTargetKey(String key) {
        return TARGET_UNIT + key;
    }

}
