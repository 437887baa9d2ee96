/*
 * Serializable description of one player or robot move: the unit's cell, the first and second move
 * cells, the target cell, a recruit index and an operation. Coordinates and the index default to
 * -1 to mean unset. A non-negative index marks the action as a recruit whatever the operation. The
 * factories fill only the fields their kind uses.
 */
package net.albetix.zet.engine;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.system.Position;

public class ZetAction implements VesSerializable {

    public int unitX = -1, unitY = -1;
    public int moveX = -1, moveY = -1;
    public int secondMoveX = -1, secondMoveY = -1;
    public int targetX = -1, targetY = -1;
    public int index = -1;
    public ZetEvent.Op event = ZetEvent.Op.NONE;

    @Override
    public String toString() {
        switch (event) {
            case SURRENDER:
                return "surrender";
            case NEXT_TURN:
                return "next turn";
            default:
                String from = Position.toString(unitX, unitY);
                // A recruit is recognized by its index alone, ahead of the operation.
                if (index >= 0) {
                    return "recruit [" + index + "] at " + from;
                }
                String to = Position.toString(moveX, moveY);
                String target = Position.toString(targetX, targetY);
                String after = Position.toString(secondMoveX, secondMoveY);
                return "unit at " + from + " move to " + to + " event [" + event + "] target " + target
                        + " 2nd move to " + after;
        }
    }

    /**
     * Reads nine ints and then the enum, in exactly the order write emits them; changing either
     * side alone corrupts stored actions.
     */
    @Override
    public void read(VesInputStream stream) throws IOException {
        unitX = stream.readInt();
        unitY = stream.readInt();
        moveX = stream.readInt();
        moveY = stream.readInt();
        secondMoveX = stream.readInt();
        secondMoveY = stream.readInt();
        targetX = stream.readInt();
        targetY = stream.readInt();
        index = stream.readInt();
        //noinspection unchecked
        event = stream.readEnum(ZetEvent.Op.class);
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeInt(unitX);
        stream.writeInt(unitY);
        stream.writeInt(moveX);
        stream.writeInt(moveY);
        stream.writeInt(secondMoveX);
        stream.writeInt(secondMoveY);
        stream.writeInt(targetX);
        stream.writeInt(targetY);
        stream.writeInt(index);
        stream.writeEnum(event);
    }

    public static ZetAction createEndTurn() {
        ZetAction e = new ZetAction();
        e.event = ZetEvent.Op.NEXT_TURN;
        return e;
    }

    public static ZetAction createRecruit(Position p, int i) {
        ZetAction a = new ZetAction();
        a.unitX = p.x;
        a.unitY = p.y;
        a.index = i;
        return a;
    }

    public static ZetAction createSurrender() {
        ZetAction e = new ZetAction();
        e.event = ZetEvent.Op.SURRENDER;
        return e;
    }

    /**
     * A null position leaves its coordinates at -1. The second move is never set here, so
     * submitAction stops after the operation.
     */
    public static ZetAction createRegular(Position f, Position m, Position t, ZetEvent.Op op) {
        ZetAction a = new ZetAction();
        if (f != null) {
            a.unitX = f.x;
            a.unitY = f.y;
        }
        if (m != null) {
            a.moveX = m.x;
            a.moveY = m.y;
        }
        if (t != null) {
            a.targetX = t.x;
            a.targetY = t.y;
        }
        a.event = op;
        return a;
    }

}
