package net.albetix.zet.gui.util;

import net.albetix.zet.gui.ZetApplication;

/**
 * A unit of work that runs once the game is set up; it may throw any exception to its caller.
 */
public interface PostGameInitializeTask {

    /**
     * Runs this task with the given context instance.
     */
    void run(ZetApplication context) throws Exception;

}
