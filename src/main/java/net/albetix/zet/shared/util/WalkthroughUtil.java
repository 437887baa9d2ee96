/*
 * Computes a walkthrough score from a game, or -1 when the game is ineligible: robot damage
 * reduction is set, it ran more than 200 rounds, or no team is assigned to a human.
 */
package net.albetix.zet.shared.util;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.Zet;

public class WalkthroughUtil {

    public static int getScore(Zet zet) {
        if (zet.system.game.rule.reductionRobotDamage != 0) {
            return -1;
        } else if (zet.system.game.round > 200) {
            return -1;
        } else {
            boolean found = false;
            int totalKills = 0;
            int totalLoses = 0;
            for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
                if (zet.system.game.teamAssigns[i] == EngineGlobalConst.PLAYER_HUMAN) {
                    totalKills += zet.system.game.teamKills[i];
                    totalLoses += zet.system.game.teamLoses[i];
                    found = true;
                }
            }
            if (!found) {
                return -1;
            } else {
                // Example: 500 kills and 100 losses over 10 rounds give 50-10=40, scaled to
                // 40*2500/2000=50; at turn 20 the score is (100-20)*75+50=6050.
                int killLoseValue = Math.min(2000, totalKills / zet.system.game.round - totalLoses / zet.system.game.round) * 2500 / 2000;
                return Math.max((100 - zet.system.game.turn) * 75, 0) + killLoseValue;
            }
        }
    }

}
