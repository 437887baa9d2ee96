/*
 * Holds the in-progress turn state of a game: an int code and action, two board positions and an
 * OperableArea, with named int values for the code (0 to 3) and for the action (0 to 4). init
 * builds a fresh OperableArea sized to the given width and height. read replaces every field, OPA
 * included, from a VES stream, and write emits the same five values in the same order, so the two
 * must be changed together.
 */
package net.albetix.zet.engine.game;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.system.OperableArea;
import net.albetix.zet.engine.system.Position;

public class ZetState implements VesSerializable {

    public static final int STATE_SELECT = 0;
    public static final int STATE_1ST_MOVE = 1;
    public static final int STATE_ACTION = 2;
    public static final int STATE_2ND_MOVE = 3;

    public static final int ACTION_NONE = 0;
    public static final int ACTION_ATTACK = 1;
    public static final int ACTION_SUMMON = 2;
    public static final int ACTION_HEAL = 3;
    public static final int ACTION_SUPPORT = 4;

    public int code;

    public int action;
    public Position positionSelected;
    public Position positionStarting;
    public OperableArea OPA;

    /**
     * Replaces any existing OPA rather than resizing it in place, so earlier area contents are
     * dropped.
     */
    public void init(int w, int h) {
        this.OPA = new OperableArea();
        this.OPA.resize(w, h);
    }

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        code = ves_in.readInt();
        action = ves_in.readInt();
        positionSelected = ves_in.readSerializable(Position.class);
        positionStarting = ves_in.readSerializable(Position.class);
        OPA = ves_in.readSerializable(OperableArea.class);
    }

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        ves_out.writeInt(code);
        ves_out.writeInt(action);
        ves_out.writeSerializable(positionSelected);
        ves_out.writeSerializable(positionStarting);
        ves_out.writeSerializable(OPA);
    }

}
