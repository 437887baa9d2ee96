/*
 * Integer result codes: 0 for none, 100 for success, 200 for an update notice, and 99 plus 101 to
 * 150 for errors grouped by area. The values are not contiguous (103, 107, 109, 113, 114, 117 and
 * 119 are unused), so a new code must not clash with an existing one.
 */
package net.albetix.zet.shared.network;

public class NetworkCodes {

    public static final int NONE = 0;
    public static final int OK = 100;

    public static final int ERROR_UNKNOWN = 99;

    public static final int ERROR_EMAIL_EXISTING = 101;
    public static final int ERROR_USERNAME_EXISTING = 102;
    public static final int ERROR_INVALID_EMAIL_FORMAT = 104;
    public static final int ERROR_INVALID_USERNAME_FORMAT = 105;
    public static final int ERROR_INVALID_PASSWORD_FORMAT = 106;
    public static final int ERROR_PASSWORD_MISMATCH = 108;

    public static final int ERROR_UNAUTHORIZED = 110;
    public static final int ERROR_FORBIDDEN = 111;
    public static final int ERROR_UNVERIFIED = 112;

    public static final int INFO_UPDATED = 200;

    public static final int ERROR_BAD_REQUEST = 115;
    public static final int ERROR_MAP_UPLOAD_LIMIT_REACHED = 116;
    public static final int ERROR_INVALID_MAP_NAME = 118;

    public static final int ERROR_OPERATION_FAIL = 120;
    public static final int ERROR_OUTDATED = 121;
    public static final int ERROR_GAME_CLOSED = 122;
    public static final int ERROR_OUT_OF_SYNC = 123;

    public static final int ERROR_NOT_FOUND = 150;

}
