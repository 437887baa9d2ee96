/*
 * Stores the base values of one unit kind: value, occupancy, element, affinity, attack values and
 * growths, defence, hit point and movement point values with growths, a minimum and maximum range,
 * an ability code list and two flags. It streams them to and from VES data in an order that partly
 * differs from declaration order.
 */
package net.albetix.zet.engine.runtime;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class ZetUnitDef implements VesSerializable {

    public int value;
    public int occupancy;
    public int element;
    public int attack;
    public int attack_type;
    public int attack_growth;
    public int defence;
    public int defence_growth;
    public int hit_point;
    public int hit_point_growth;
    public int movement_point;
    public int movement_point_growth;
    public boolean headless;
    public boolean regular;
    public int minimum_range;
    public int maximum_range;
    public int affinity;
    public int[] abilities;

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        ves_out.writeInt(value);
        ves_out.writeInt(occupancy);
        ves_out.writeInt(element);
        // affinity is streamed fourth, right after element, although it is declared after the
        // range fields, and read must keep the same position.
        ves_out.writeInt(affinity);
        ves_out.writeInt(attack);
        ves_out.writeInt(attack_type);
        ves_out.writeInt(attack_growth);
        ves_out.writeInt(defence);
        ves_out.writeInt(defence_growth);
        ves_out.writeInt(hit_point);
        ves_out.writeInt(hit_point_growth);
        ves_out.writeInt(movement_point);
        ves_out.writeInt(movement_point_growth);
        // maximum_range comes before minimum_range in the stream, the reverse of declaration
        // order.
        ves_out.writeInt(maximum_range);
        ves_out.writeInt(minimum_range);
        ves_out.writeArray(abilities);
        // regular is written before headless, again the reverse of declaration order, and read
        // mirrors this.
        ves_out.writeBoolean(regular);
        ves_out.writeBoolean(headless);
    }

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        value = ves_in.readInt();
        occupancy = ves_in.readInt();
        element = ves_in.readInt();
        affinity = ves_in.readInt();
        attack = ves_in.readInt();
        attack_type = ves_in.readInt();
        attack_growth = ves_in.readInt();
        defence = ves_in.readInt();
        defence_growth = ves_in.readInt();
        hit_point = ves_in.readInt();
        hit_point_growth = ves_in.readInt();
        movement_point = ves_in.readInt();
        movement_point_growth = ves_in.readInt();
        maximum_range = ves_in.readInt();
        minimum_range = ves_in.readInt();
        abilities = ves_in.readIntArray();
        regular = ves_in.readBoolean();
        headless = ves_in.readBoolean();
    }
}
