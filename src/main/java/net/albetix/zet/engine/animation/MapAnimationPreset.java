/*
 * Effect styles passed with map unit and map tile animation requests.
 */
package net.albetix.zet.engine.animation;

public enum MapAnimationPreset {

    NONE, SPARK, DUST, SUMMON

}
