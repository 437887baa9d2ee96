/*
 * Holds the tunable numbers of a match, each starting at the default in its field declaration. The
 * rules are serialized as a flat run of values with no field names or count. read therefore
 * assigns values by position alone, and it must list the fields in the same order that write emits
 * them.
 */
package net.albetix.zet.engine.game;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class ZetRule implements VesSerializable {

    /**
     * Defaults hold only for a rule set built with the constructor; after read runs, each field it
     * reads holds the stored value instead.
     */
    public int bonusAttackDestroyer = 10;
    public int bonusAttackDive = 10;
    public int bonusAttackGrimReaper = 20;
    public int bonusAttackInspire = 10;
    public int bonusAttackMarksman = 10;
    public int bonusAttackSons = 10;
    public int bonusDefenceSons = 10;
    public int capLevel = 3;
    public int damageCastle = 50;
    public int damagePoison = 10;
    public int damageTomb = 10;
    public int expAttack = 30;
    public int expCounter = 10;
    public int expKill = 60;
    public int expHeal = 30;
    public int expSummon = 10;
    public int expSupport = 10;
    public int incomeCastle = 100;
    public int incomeCommanderBase = 50;
    public int incomeCommanderGrowth = 25;
    public int incomeVillage = 50;
    public int indexCommander = 9;
    public int indexSummoned = 10;
    public int healHealerBase = 40;
    public int healHealerGrowth = 10;
    public int healRefreshBase = 10;
    public int healRefreshGrowth = 5;
    public int healSonsBase = 10;
    public int healSonsGrowth = 0;
    public float healPercentSelfRepair = 0.25f;
    public int penaltyDefenceWeaken = 10;
    public int reductionRobotDamage = 0;
    public int roundsBlind = 1;
    public int roundsInspire = 0;
    public int roundsPoison = 2;
    public int roundsWeaken = 1;

    @Override
    public void read(VesInputStream stream) throws IOException {
        // Adding, removing or reordering a field here without the same change in write shifts
        // every later value onto the wrong field, since the stream carries no markers.
        bonusAttackDestroyer = stream.readInt();
        bonusAttackGrimReaper = stream.readInt();
        bonusAttackInspire = stream.readInt();
        bonusAttackMarksman = stream.readInt();
        bonusAttackSons = stream.readInt();
        bonusDefenceSons = stream.readInt();
        capLevel = stream.readInt();
        damageCastle = stream.readInt();
        damagePoison = stream.readInt();
        damageTomb = stream.readInt();
        expAttack = stream.readInt();
        expCounter = stream.readInt();
        expKill = stream.readInt();
        expHeal = stream.readInt();
        expSummon = stream.readInt();
        expSupport = stream.readInt();
        incomeCastle = stream.readInt();
        incomeCommanderBase = stream.readInt();
        incomeCommanderGrowth = stream.readInt();
        incomeVillage = stream.readInt();
        indexCommander = stream.readInt();
        indexSummoned = stream.readInt();
        healHealerBase = stream.readInt();
        healHealerGrowth = stream.readInt();
        healRefreshBase = stream.readInt();
        healRefreshGrowth = stream.readInt();
        healSonsBase = stream.readInt();
        healSonsGrowth = stream.readInt();
        penaltyDefenceWeaken = stream.readInt();
        reductionRobotDamage = stream.readInt();
        roundsBlind = stream.readInt();
        roundsInspire = stream.readInt();
        roundsPoison = stream.readInt();
        roundsWeaken = stream.readInt();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        // This emission order is the saved format; changing it breaks the pairing with read and
        // the loading of data written in the old order.
        stream.writeInt(bonusAttackDestroyer);
        stream.writeInt(bonusAttackGrimReaper);
        stream.writeInt(bonusAttackInspire);
        stream.writeInt(bonusAttackMarksman);
        stream.writeInt(bonusAttackSons);
        stream.writeInt(bonusDefenceSons);
        stream.writeInt(capLevel);
        stream.writeInt(damageCastle);
        stream.writeInt(damagePoison);
        stream.writeInt(damageTomb);
        stream.writeInt(expAttack);
        stream.writeInt(expCounter);
        stream.writeInt(expKill);
        stream.writeInt(expHeal);
        stream.writeInt(expSummon);
        stream.writeInt(expSupport);
        stream.writeInt(incomeCastle);
        stream.writeInt(incomeCommanderBase);
        stream.writeInt(incomeCommanderGrowth);
        stream.writeInt(incomeVillage);
        stream.writeInt(indexCommander);
        stream.writeInt(indexSummoned);
        stream.writeInt(healHealerBase);
        stream.writeInt(healHealerGrowth);
        stream.writeInt(healRefreshBase);
        stream.writeInt(healRefreshGrowth);
        stream.writeInt(healSonsBase);
        stream.writeInt(healSonsGrowth);
        stream.writeInt(penaltyDefenceWeaken);
        stream.writeInt(reductionRobotDamage);
        stream.writeInt(roundsBlind);
        stream.writeInt(roundsInspire);
        stream.writeInt(roundsPoison);
        stream.writeInt(roundsWeaken);
    }

}
