package net.albetix.zet.shared;

import java.util.regex.Pattern;

public class SharedGlobalConst {

    /**
     * A map name as typed: 1 to 20 letters, digits, spaces or underscores, safe in a file name.
     */
    public static final Pattern PATTERN_MAP_NAME_RAW = Pattern.compile("^[\\p{L}\\p{N}_ ]{1,20}$");

}
