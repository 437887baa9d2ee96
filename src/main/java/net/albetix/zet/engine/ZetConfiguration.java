/*
 * Carries the settings a game is started from: replay flag, runtime, map prototype, rule, random
 * seed, stage code and number, and four per-team int arrays, and writes and reads them as one unit
 * through the Ves streams. create builds a fresh configuration with a time-based seed and zeroed
 * team arrays, leaving map and the stage fields at their defaults. initPresets only allocates the
 * team arrays, for instances built some other way.
 */
package net.albetix.zet.engine;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;

public class ZetConfiguration implements VesSerializable {

    public boolean replay;

    public ZetRuntime runtime;

    public ZetMapPrototype map;

    public ZetRule rule;

    public long seed;

    public String stageCode;

    public int stageNumber;

    /**
     * One slot per team, sized EngineGlobalConst.MAX_TEAMS by create and initPresets, and the same
     * holds for the three arrays below.
     */
    public int[] teamGolds;

    public int[] teamAssigns;

    public int[] teamAlliances;

    public int[] teamOccupancyCaps;

    /**
     * Replaces any existing team arrays with new zero-filled ones and returns this, so it can be
     * chained after the constructor.
     */
    public ZetConfiguration initPresets() {
        teamGolds = new int[EngineGlobalConst.MAX_TEAMS];
        teamAssigns = new int[EngineGlobalConst.MAX_TEAMS];
        teamAlliances = new int[EngineGlobalConst.MAX_TEAMS];
        teamOccupancyCaps = new int[EngineGlobalConst.MAX_TEAMS];
        return this;
    }

    public static ZetConfiguration create(ZetRuntime runtime, ZetRule rule, boolean replay) {
        ZetConfiguration configuration = new ZetConfiguration();
        configuration.replay = replay;
        configuration.runtime = runtime;
        configuration.rule = rule;
        // System.nanoTime gives a different seed on each call, so a caller that needs a known seed
        // must overwrite this field.
        configuration.seed = System.nanoTime();
        configuration.teamGolds = new int[EngineGlobalConst.MAX_TEAMS];
        configuration.teamAssigns = new int[EngineGlobalConst.MAX_TEAMS];
        configuration.teamAlliances = new int[EngineGlobalConst.MAX_TEAMS];
        configuration.teamOccupancyCaps = new int[EngineGlobalConst.MAX_TEAMS];
        return configuration;
    }

    @Override
    public void read(VesInputStream internal_input_stream) throws IOException {
        // Fields are read in exactly the order write emits them. Adding or reordering a field in
        // one method without the other misaligns every later value.
        replay = internal_input_stream.readBoolean();
        runtime = internal_input_stream.readSerializable(ZetRuntime.class);
        map = internal_input_stream.readSerializable(ZetMapPrototype.class);
        rule = internal_input_stream.readSerializable(ZetRule.class);
        seed = internal_input_stream.readLong();
        stageCode = internal_input_stream.readString();
        stageNumber = internal_input_stream.readInt();
        // The team arrays come from the stream as written and replace any allocated by create or
        // initPresets.
        teamGolds = internal_input_stream.readIntArray();
        teamAssigns = internal_input_stream.readIntArray();
        teamAlliances = internal_input_stream.readIntArray();
        teamOccupancyCaps = internal_input_stream.readIntArray();
    }

    @Override
    public void write(VesOutputStream internal_output_stream) throws IOException {
        internal_output_stream.writeBoolean(replay);
        internal_output_stream.writeSerializable(runtime);
        internal_output_stream.writeSerializable(map);
        internal_output_stream.writeSerializable(rule);
        internal_output_stream.writeLong(seed);
        internal_output_stream.writeString(stageCode);
        internal_output_stream.writeInt(stageNumber);
        internal_output_stream.writeArray(teamGolds);
        internal_output_stream.writeArray(teamAssigns);
        internal_output_stream.writeArray(teamAlliances);
        internal_output_stream.writeArray(teamOccupancyCaps);
    }
}
