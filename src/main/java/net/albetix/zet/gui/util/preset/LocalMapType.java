/*
 * Names the three local map categories, each shown through its Lang text key.
 */
package net.albetix.zet.gui.util.preset;

import net.albetix.zet.gui.Lang;

public enum LocalMapType {

    SYSTEM("L_SYSTEM_MAPS"),
    MINE("L_MY_MAPS"),
    DOWNLOADED("L_DOWNLOADED_MAPS");

    private final String name_key;

    LocalMapType(String name_key) {
        this.name_key = name_key;
    }

    @Override
    public String toString() {
        return Lang.getText(name_key);
    }
}
