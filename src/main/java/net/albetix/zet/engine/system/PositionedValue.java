package net.albetix.zet.engine.system;

/**
 * A value bound to a map cell, such as a hit point change. Equality is by identity.
 */
public class PositionedValue {

    public final int x;
    public final int y;
    public final int value;

    public PositionedValue(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

}
