/*
 * One queued animation: advanced by update until finished returns true.
 */
package net.albetix.zet.engine.animation;

public interface ZetAnimation {

    boolean finished();

    void update(float delta);

}
