/*
 * Error categories carried by ZetCoreException, each holding a numeric value that toString formats
 * with ZetFormatter.hex03x.
 */
package net.albetix.zet.engine;

import net.albetix.zet.engine.util.ZetFormatter;

public enum ZetCoreCode {
    SCRIPT(0x101),
    COMMAND(0x102),
    EVENT(0x103),
    ASSERT(0x104),
    VERIFY(0x105),
    VERSION(0x106);

    public final int value;

    ZetCoreCode(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return ZetFormatter.hex03x(value);
    }
}
