/*
 * Offers setters that change the current game rule's income values and level cap. Each one checks
 * its argument first. When the argument is out of range, it logs through the stage and does not
 * throw.
 */
package net.albetix.zet.engine.stage;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.Zet;

public class ScriptableRule {

    private final Zet zet;

    public ScriptableRule(Zet zet) {
        this.zet = zet;
    }

    /**
     * Zero is accepted. A negative value leaves the rule unchanged: SetIncomeCastle(-5) only
     * writes the log message.
     */
    public void SetIncomeCastle(int income) {
        if (income >= 0) zet.system.game.rule.incomeCastle = income;
        else zet.stage.Log("[Rule.SetIncomeCastle] Invalid income: " + income);
    }

    public void SetIncomeCommanderBase(int income) {
        if (income >= 0) zet.system.game.rule.incomeCommanderBase = income;
        else zet.stage.Log("[Rule.SetIncomeCommanderBase] Invalid income: " + income);
    }

    public void SetIncomeCommanderGrowth(int growth) {
        if (growth >= 0) zet.system.game.rule.incomeCommanderGrowth = growth;
        else zet.stage.Log("[Rule.SetIncomeCommanderGrowth] Invalid growth: " + growth);
    }

    public void SetIncomeVillage(int income) {
        if (income >= 0) zet.system.game.rule.incomeVillage = income;
        else zet.stage.Log("[Rule.SetIncomeVillage] Invalid income: " + income);
    }

    /**
     * Both bounds are inclusive, so 0 and EngineGlobalConst.MAX_LEVEL are both accepted.
     */
    public void SetLevelCap(int cap) {
        if (cap >= 0 && cap <= EngineGlobalConst.MAX_LEVEL) zet.system.game.rule.capLevel = cap;
        else zet.stage.Log("[Rule.SetLevelCap] Invalid cap: " + cap);
    }

}
