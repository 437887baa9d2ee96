/*
 * Shows the current game's objectives as wrapped labels under a header row. The labels are filled
 * from the app's objective keys each time the dialog is shown. A white line drawn along the
 * header's lower edge separates the header from the list.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.GameScreen;

public class ObjectivesDialog extends ZetDialog<GameScreen> {

    private final Table paneObjectives;

    public ObjectivesDialog(GameScreen owner) {
        super(owner);
        usingSideBorder = false;

        Label labelObjectives = new Label(Lang.getText("L_OBJECTIVES"), getSkin());
        labelObjectives.setAlignment(Align.center);
        // The header spans the full viewport world width and is ts high.
        add(labelObjectives).size(context.viewport.getWorldWidth(), ts).row();

        paneObjectives = new Table(getSkin());
        // Left and right padding of ts / 2 each add up to ts. Labels of world width minus ts
        // therefore fill exactly the header's width.
        paneObjectives.pad(ts / 2.0F).padBottom(ts / 4.0F);
        add(paneObjectives);
    }

    private void addObjective(String text) {
        Label labelObjective = new Label(text, getSkin());
        labelObjective.setWrap(true);
        paneObjectives.add(labelObjective).width(context.viewport.getWorldWidth() - ts).padBottom(ts / 4.0F).row();
    }

    @Override
    protected void drawCustom(Batch batch, float parentAlpha) {
        // Draws the line ts below the dialog's top edge, which is the bottom of the header row.
        renderer().drawHorizontalLine(0, getY() + getHeight() - ts, getWidth(), Color.WHITE);
    }

    @Override
    public void show() {
        // Clearing first keeps objectives from being appended again on each opening. Each key is
        // localized through Lang before its label is added.
        paneObjectives.clear();
        String[] objectives = zet().app.getObjectiveKeys();
        for (String objective : objectives) {
            addObjective(Lang.getText(objective));
        }
        pack();
    }

    @Override
    public void update() {
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void cancel() {

    }

    @Override
    protected void confirm() {

    }

}
