/*
 * Gives the engine a MeaBot for each controller it passes in, with a new instance on every call.
 */
package net.albetix.zet.gui;

import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.ZetRobot;
import net.albetix.zet.engine.ZetRobotProvider;
import net.albetix.zet.shared.robot.MeaBot;

public class GuiRobotProvider implements ZetRobotProvider {

    @Override
    public ZetRobot provide(Zet controller) {
        return new MeaBot(controller);
    }

}
