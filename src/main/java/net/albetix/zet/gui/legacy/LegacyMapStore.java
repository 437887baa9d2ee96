/*
 * Holds a 1.0 or 2.0 map as libGDX arrays. The constructor pre-fills four player presets with 0
 * and four alliances with -1, so a store whose presets are never set still gives toPrototype four
 * entries each.
 */
package net.albetix.zet.gui.legacy;

import com.badlogic.gdx.utils.Array;

public class LegacyMapStore {

    public int width;

    public int height;

    public String author;

    public Array<Integer> teams = new Array<>(4);

    public Array<Short> map_data = new Array<>(4);

    public Array<Integer> units = new Array<>(4);

    public int recommended_gold = -1;

    public Array<Integer> player_preset = new Array<>(4);

    public Array<Integer> alliance_preset = new Array<>(4);

    public LegacyMapStore() {
        for (int i = 0; i < 4; i++) {
            player_preset.add(0);
            alliance_preset.add(-1);
        }
    }

}
