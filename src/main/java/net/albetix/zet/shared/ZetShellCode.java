/*
 * Numeric codes attached to ZetSharedException; toString renders each number through
 * ZetFormatter.hex03x.
 */
package net.albetix.zet.shared;

import net.albetix.zet.engine.util.ZetFormatter;

public enum ZetShellCode {
    CIPHER(0x201), IO(0x202), EXECUTOR(0x203), UNKNOWN(0x299);

    public final int value;

    ZetShellCode(int code) {
        this.value = code;
    }

    @Override
    public String toString() {
        return ZetFormatter.hex03x(value);
    }

}
