/*
 * Asks for the width and height of a new map using two spinners bounded by the engine's minimum
 * and maximum map size. On confirm, the screen's editor creates a map of that size. Confirm also
 * sets the screen's map file to null, so the new map is not tied to a file, refreshes the button
 * pane and focuses the viewport on 0, 0.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MapEditorScreen;
import net.albetix.zet.gui.widget.NumberSpinner;

public class MapEditorNewMapDialog extends ZetDialog<MapEditorScreen> {

    private final NumberSpinner spinnerWidth;
    private final NumberSpinner spinnerHeight;

    public MapEditorNewMapDialog(MapEditorScreen screen) {
        super(screen);
        pad(ts / 4.0F);

        Label labelWidth = new Label((Lang.getText("L_WIDTH")), getSkin());
        labelWidth.setAlignment(Align.center);
        add(labelWidth).width(ts * 2).padBottom(ts / 8.0F);
        spinnerWidth = new NumberSpinner(context, EngineGlobalConst.MIN_MAP_SIZE, EngineGlobalConst.MAX_MAP_SIZE);
        add(spinnerWidth).width(ts * 3).padBottom(ts / 8.0F).row();
        Label labelHeight = new Label(Lang.getText("L_HEIGHT"), getSkin());
        labelHeight.setAlignment(Align.center);
        add(labelHeight).width(ts * 2);
        spinnerHeight = new NumberSpinner(context, EngineGlobalConst.MIN_MAP_SIZE, EngineGlobalConst.MAX_MAP_SIZE);
        add(spinnerHeight).width(ts * 3);

        pack();
    }

    @Override
    public void confirm() {
        int width = spinnerWidth.getSelectedItem();
        int height = spinnerHeight.getSelectedItem();
        owner.getEditor().createNewMap(width, height);
        owner.setMapFile(null);
        owner.updateButtonPane();
        owner.gameViewport.focus(0, 0);
    }

    @Override
    protected void cancel() {

    }

    @Override
    public void show() {
        // Both spinners are reset to 10 each time the dialog opens, rather than keeping the
        // previous choice.
        spinnerWidth.select(10);
        spinnerHeight.select(10);
    }

    @Override
    public void update() {

    }

}
