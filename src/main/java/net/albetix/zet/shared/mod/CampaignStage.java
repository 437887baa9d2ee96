/*
 * Describes one campaign stage: whether it is ranked and which team indices belong to the human
 * player and which to robots. initTeams applies that split to a ZetConfiguration, and read and
 * write mirror each other field by field.
 */
package net.albetix.zet.shared.mod;

import java.io.IOException;
import java.util.Arrays;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetConfiguration;

public class CampaignStage implements VesSerializable {

    /**
     * Defaults to true, but read always overwrites it with the streamed value.
     */
    public boolean ranked = true;

    public int[] teamsPlayer;
    private int[] teamsRobot;

    /**
     * Team numbers index teamAssigns directly, so each must be below that array's length, and both
     * arrays must be non-null, as they are after read. A team listed in both arrays ends up as
     * robot because the robot loop runs second.
     */
    public void initTeams(ZetConfiguration configuration) {
        // reset team golds
        Arrays.fill(configuration.teamGolds, 0);
        // player teams
        for (int team : teamsPlayer) {
            configuration.teamAssigns[team] = EngineGlobalConst.PLAYER_HUMAN;
        }
        // robot teams
        for (int team : teamsRobot) {
            configuration.teamAssigns[team] = EngineGlobalConst.PLAYER_ROBOT;
        }
        // team alliances
        configuration.teamAlliances = new int[EngineGlobalConst.MAX_TEAMS];
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            configuration.teamAlliances[i] = i + 1;
        }
        // allow units up to 30
        Arrays.fill(configuration.teamOccupancyCaps, 30);
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.ranked = stream.readBoolean();
        this.teamsPlayer = stream.readIntArray();
        this.teamsRobot = stream.readIntArray();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeBoolean(ranked);
        stream.writeArray(teamsPlayer);
        stream.writeArray(teamsRobot);
    }
}
