/*
 * Holds a campaign scenario's difficulty, an expanded flag and its ordered stages, and moves them
 * through a Ves stream. read consumes the fields in exactly the order write emits them, so the two
 * methods must change together or the stream falls out of step.
 */
package net.albetix.zet.shared.mod;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class CampaignScenario implements VesSerializable {

    public int difficulty;
    public boolean expanded;

    public CampaignStage[] stages;

    /**
     * Neither id nor code is written or read by the stream methods, so after read they keep
     * whatever was set beforehand.
     */
    public transient String id;
    public transient String code;

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.difficulty = stream.readInt();
        this.expanded = stream.readBoolean();
        this.stages = stream.readSerializableArray(CampaignStage.class);
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeInt(difficulty);
        stream.writeBoolean(expanded);
        stream.writeArray(stages);
    }

}
