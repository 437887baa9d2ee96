/*
 * Factory that creates a robot for a given game.
 */
package net.albetix.zet.engine;

public interface ZetRobotProvider {

    ZetRobot provide(Zet zet);

}
