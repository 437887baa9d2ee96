/*
 * Represents one unit on the board: its team, position, experience, hit and movement points and
 * turn flags, and converts between experience and level. The copy constructor and clone give a
 * copy that shares no Position with the source. read and write stream every stored field in one
 * fixed order. read then derives _level from experience through toLevel, which compares against
 * thresholds from toExperience.
 */
package net.albetix.zet.engine.game;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.system.Position;

public class ZetUnit implements VesSerializable {

    public int index;
    public int team;

    public Position position;

    /**
     * Points of unit's experience.
     */
    public int experience;

    public int hitPoint;
    public int movPoint;
    public String code;
    public int status;
    public int head;

    public boolean standby;

    /**
     * Flag indicating if the amount of hit point recovered in
     * current turn has included support modifiers.
     */
    public boolean supported;

    /**
     * Level value of unit. Not written to VES format data;
     * recomputed from experience when read.
     */
    public int _level;
    public boolean commander;
    public boolean stacked;

    public ZetUnit() {
        // read fills this Position in place through set, so it must exist before read is called.
        this.position = new Position();
    }

    public ZetUnit(ZetUnit u) {
        // A new Position is built so the copy never shares its position object with u.
        this.position = new Position();
        this.index = u.index;
        this.team = u.team;
        this.position.set(u.position.x, u.position.y);
        this.experience = u.experience;
        this.hitPoint = u.hitPoint;
        this.movPoint = u.movPoint;
        this.status = u.status;
        this.head = u.head;
        this.standby = u.standby;
        this.supported = u.supported;
        this.commander = u.commander;
        this.stacked = u.stacked;
        this.code = u.code;
        this._level = u._level;
    }

    public static ZetUnit clone(ZetUnit u) {
        // Returns null for a null argument instead of throwing.
        return u == null ? null : new ZetUnit(u);
    }

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        index = ves_in.readInt();
        team = ves_in.readInt();
        // Java evaluates arguments left to right, so x is read before y, matching the order in
        // write.
        position.set(ves_in.readInt(), ves_in.readInt());
        experience = ves_in.readInt();
        hitPoint = ves_in.readInt();
        movPoint = ves_in.readInt();
        status = ves_in.readInt();
        head = ves_in.readInt();
        standby = ves_in.readBoolean();
        supported = ves_in.readBoolean();
        commander = ves_in.readBoolean();
        stacked = ves_in.readBoolean();
        // The string is the last field both here and in write, and any new field must sit at the
        // same place in both.
        code = ves_in.readString();
        // sync up level
        _level = toLevel(experience);
    }

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        ves_out.writeInt(index);
        ves_out.writeInt(team);
        ves_out.writeInt(position.x);
        ves_out.writeInt(position.y);
        ves_out.writeInt(experience);
        ves_out.writeInt(hitPoint);
        ves_out.writeInt(movPoint);
        ves_out.writeInt(status);
        ves_out.writeInt(head);
        ves_out.writeBoolean(standby);
        ves_out.writeBoolean(supported);
        ves_out.writeBoolean(commander);
        ves_out.writeBoolean(stacked);
        ves_out.writeString(code);
    }

    /**
     * Returns the highest level from EngineGlobalConst.MAX_LEVEL down to 1 whose threshold exp
     * reaches, else 0. For example, 450 is below toExperience(3)=600 but reaches
     * toExperience(2)=300, giving 2, while 1 to 99 give 0.
     */
    public static int toLevel(final int exp) {
        // bypass static algorithm
        if (exp == 0) {
            return 0;
        }
        // search from level 9 downwards
        for (int level = EngineGlobalConst.MAX_LEVEL; level > 0; level--) {
            if (exp >= toExperience(level)) {
                return level;
            }
        }
        return 0;
    }

    public static int toExperience(final int level) {
        // bypass for well known value
        if (level == 0) {
            return 0;
        }
        // Triangular thresholds: level 1 needs 100, level 2 needs 300, level 3 needs 600 and level
        // 4 needs 1000.
        return level * (level + 1) * 100 / 2;
    }

}
