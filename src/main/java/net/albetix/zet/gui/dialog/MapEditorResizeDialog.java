/*
 * Lets the user grow or shrink the current map at each of its four sides, with each spinner
 * ranging from -5 to 5. Every spinner change calls update, which adds the offsets to the current
 * size and shows the screen's confirm button only while both resulting dimensions stay within the
 * engine's map size limits. Confirm passes the offsets to the editor's resize in top, bottom,
 * left, right order, then recenters the viewport on the resized map and refreshes the button pane.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MapEditorScreen;
import net.albetix.zet.gui.widget.NumberSpinner;
import net.albetix.zet.gui.widget.Spinner;

public class MapEditorResizeDialog extends ZetDialog<MapEditorScreen> {

    private final NumberSpinner spinnerTop;
    private final NumberSpinner spinnerBottom;
    private final NumberSpinner spinnerLeft;
    private final NumberSpinner spinnerRight;

    public MapEditorResizeDialog(MapEditorScreen screen) {
        super(screen);
        pad(ts / 4.0F);

        Label labelTop = new Label((Lang.getText("L_TOP")), getSkin());
        labelTop.setAlignment(Align.center);
        // One listener is shared by all four spinners, so a change to any side revalidates the
        // whole resulting size.
        Spinner.Listener listener = new Spinner.Listener<Integer>() {
            @Override
            public void onValueChanged(Integer object) {
                update();
            }
        };
        add(labelTop).width(ts * 2).padBottom(ts / 8.0F);
        spinnerTop = new NumberSpinner(context, -5, 5);
        spinnerTop.setListener(listener);
        add(spinnerTop).width(ts * 3).padBottom(ts / 8.0F).row();

        Label labelBottom = new Label(Lang.getText("L_BOTTOM"), getSkin());
        labelBottom.setAlignment(Align.center);
        add(labelBottom).width(ts * 2).padBottom(ts / 8.0F);
        spinnerBottom = new NumberSpinner(context, -5, 5);
        spinnerBottom.setListener(listener);
        add(spinnerBottom).width(ts * 3).padBottom(ts / 8.0F).row();

        Label labelLeft = new Label((Lang.getText("L_LEFT")), getSkin());
        labelLeft.setAlignment(Align.center);
        add(labelLeft).width(ts * 2).padBottom(ts / 8.0F);
        spinnerLeft = new NumberSpinner(context, -5, 5);
        spinnerLeft.setListener(listener);
        add(spinnerLeft).width(ts * 3).padBottom(ts / 8.0F).row();

        Label labelRight = new Label((Lang.getText("L_RIGHT")), getSkin());
        labelRight.setAlignment(Align.center);
        add(labelRight).width(ts * 2);
        spinnerRight = new NumberSpinner(context, -5, 5);
        spinnerRight.setListener(listener);
        add(spinnerRight).width(ts * 3);

        pack();
    }

    private ZetMap getMap() {
        return owner.getMap();
    }

    @Override
    public void confirm() {
        owner.getEditor().resize(
                spinnerTop.getSelectedItem(),
                spinnerBottom.getSelectedItem(),
                spinnerLeft.getSelectedItem(),
                spinnerRight.getSelectedItem());
        // The map is read again after resize, so the focus uses the new width and height.
        owner.gameViewport.focus(getMap().width / 2, getMap().height / 2);
        owner.updateButtonPane();
    }

    @Override
    protected void cancel() {

    }

    @Override
    public void show() {
        // Offsets start at zero, meaning the current size, every time the dialog opens.
        spinnerTop.select(0);
        spinnerBottom.select(0);
        spinnerLeft.select(0);
        spinnerRight.select(0);
    }

    @Override
    public void update() {
        // Example: a 20 by 15 map with left 2, right -3, top 0 and bottom 5 gives 19 wide and 20
        // high; confirm is shown only if both numbers lie within MIN_MAP_SIZE to MAX_MAP_SIZE
        // inclusive.
        int result_width = getMap().width + spinnerLeft.getSelectedItem() + spinnerRight.getSelectedItem();
        int result_height = getMap().height + spinnerTop.getSelectedItem() + spinnerBottom.getSelectedItem();
        boolean validSize = EngineGlobalConst.MIN_MAP_SIZE <= result_width && result_width <= EngineGlobalConst.MAX_MAP_SIZE && EngineGlobalConst.MIN_MAP_SIZE <= result_height && result_height <= EngineGlobalConst.MAX_MAP_SIZE;
        owner.setDialogConfirmButtonVisible(validSize);
    }
}
