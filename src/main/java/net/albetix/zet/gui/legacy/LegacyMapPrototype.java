/*
 * Fields parsed by Gson from 3.0 map JSON; gold defaults to -1 and the preset arrays to six zeros.
 */
package net.albetix.zet.gui.legacy;

public class LegacyMapPrototype {

    public int width;

    public int height;

    public String author;

    public int[] teams;

    public int[] tiles;

    public int[] units;

    public int recommended_gold = -1;

    public int[] player_preset = new int[6];

    public int[] alliance_preset = new int[6];

}
