/*
 * Holds the per-match state: turn counters, the winner, the rule set, a random generator, and
 * per-team arrays indexed by team number. A new game is built with the constructor and then init,
 * which allocates each per-team array at MAX_TEAMS length. A loaded game instead gets its arrays
 * from read, which replaces them with whatever lengths the stream holds. write and read handle the
 * same fields in the same order. The generator is stored as its current seed, so a reloaded game
 * continues the same number sequence.
 */
package net.albetix.zet.engine.game;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.system.ZetBundle;

public class ZetGame implements VesSerializable {

    /**
     * Allocated in the constructor and not part of the serialized form, so read leaves it
     * untouched and write does not save it.
     */
    public final int[] _occupancies;

    public ZetBundle variables;

    public ZetRandom random;
    public ZetRule rule;

    public ZetUnit stackedUnit;

    public int currentTeam;
    public int turn;
    public int round;

    public int winner;

    public int[] teamTypes;
    public int[] teamAssigns;
    public int[] teamAlliances;
    public int[] teamGolds;
    public int[] teamOccupancyCaps;
    public int[][] teamUnits;
    public int[] teamIncomes;

    public int[] teamKills;
    public int[] teamLoses;

    public ZetUnit[] commanders;
    public int[] commanderValues;

    public ZetGame() {
        this._occupancies = new int[EngineGlobalConst.MAX_TEAMS];
    }

    public ZetGame init() {
        teamTypes = new int[EngineGlobalConst.MAX_TEAMS];
        teamAssigns = new int[EngineGlobalConst.MAX_TEAMS];
        teamAlliances = new int[EngineGlobalConst.MAX_TEAMS];
        teamGolds = new int[EngineGlobalConst.MAX_TEAMS];
        teamOccupancyCaps = new int[EngineGlobalConst.MAX_TEAMS];
        // Only the outer array is allocated here; each team's inner array stays null until
        // something assigns it.
        teamUnits = new int[EngineGlobalConst.MAX_TEAMS][];
        teamIncomes = new int[EngineGlobalConst.MAX_TEAMS];
        teamKills = new int[EngineGlobalConst.MAX_TEAMS];
        teamLoses = new int[EngineGlobalConst.MAX_TEAMS];

        commanders = new ZetUnit[EngineGlobalConst.MAX_TEAMS];
        commanderValues = new int[EngineGlobalConst.MAX_TEAMS];

        return this;
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        // Must consume values in exactly the order write emits them; a field added to one method
        // has to be added at the same position in the other, or every later value lands on the
        // wrong field.
        variables = stream.readSerializable(ZetBundle.class);
        // The stored seed is the generator state after every draw made before saving, so the next
        // draw after loading matches what the saved game would have drawn.
        random = new ZetRandom(stream.readLong());
        rule = stream.readSerializable(ZetRule.class);

        stackedUnit = stream.readSerializable(ZetUnit.class);

        currentTeam = stream.readInt();
        turn = stream.readInt();
        round = stream.readInt();

        winner = stream.readInt();

        teamTypes = stream.readIntArray();
        teamAssigns = stream.readIntArray();
        teamAlliances = stream.readIntArray();
        teamGolds = stream.readIntArray();
        teamOccupancyCaps = stream.readIntArray();
        teamUnits = stream.readObject(int[][].class);
        teamIncomes = stream.readIntArray();
        teamKills = stream.readIntArray();
        teamLoses = stream.readIntArray();

        commanders = stream.readSerializableArray(ZetUnit.class);
        commanderValues = stream.readIntArray();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeSerializable(variables);
        stream.writeLong(random.getSeed());
        stream.writeSerializable(rule);

        stream.writeSerializable(stackedUnit);

        stream.writeInt(currentTeam);
        stream.writeInt(turn);
        stream.writeInt(round);

        stream.writeInt(winner);

        stream.writeArray(teamTypes);
        stream.writeArray(teamAssigns);
        stream.writeArray(teamAlliances);
        stream.writeArray(teamGolds);
        stream.writeArray(teamOccupancyCaps);
        stream.writeObject(teamUnits);
        stream.writeArray(teamIncomes);
        stream.writeArray(teamKills);
        stream.writeArray(teamLoses);

        stream.writeArray(commanders);
        stream.writeArray(commanderValues);
    }

}
