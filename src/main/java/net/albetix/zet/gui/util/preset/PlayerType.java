package net.albetix.zet.gui.util.preset;

import net.albetix.zet.gui.Lang;

public class PlayerType {

    private final boolean editor;
    public final int type;

    public PlayerType(int type, boolean editor) {
        this.type = type;
        this.editor = editor;
    }

    @Override
    public String toString() {
        // Type 0 reads L_ALL in the editor and L_PLAYER_NONE elsewhere. Any other unknown type
        // gives an empty label.
        switch (type) {
            case 0:
                return Lang.getText(editor ? "L_ALL" : "L_PLAYER_NONE");
            case 1:
                return Lang.getText("L_PLAYER_HUMAN");
            case 2:
                return Lang.getText("L_PLAYER_ROBOT");
            default:
                return "";
        }
    }
}
