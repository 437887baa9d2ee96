/*
 * Pairs an engine player type constant with a flag that chooses editor wording for display in
 * selectors.
 */
package net.albetix.zet.gui.util.preset;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.gui.Lang;

public class PlayerType {

    private final boolean editor;
    public final int type;

    public PlayerType(int type, boolean editor) {
        this.type = type;
        this.editor = editor;
    }

    /**
     * In the editor, PLAYER_NONE reads as the L_ALL text instead of L_PLAYER_NONE. Human and robot
     * ignore the flag, and any other type shows as an empty string.
     */
    @Override
    public String toString() {
        switch (type) {
            case EngineGlobalConst.PLAYER_NONE:
                return Lang.getText(editor ? "L_ALL" : "L_PLAYER_NONE");
            case EngineGlobalConst.PLAYER_HUMAN:
                return Lang.getText("L_PLAYER_HUMAN");
            case EngineGlobalConst.PLAYER_ROBOT:
                return Lang.getText("L_PLAYER_ROBOT");
            default:
                return "";
        }
    }
}
