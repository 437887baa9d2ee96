/*
 * Presents the help index on the main screen as a titled column of buttons, one per help topic.
 * Each button asks the owner screen for the help dialog through showHelp() and calls the matching
 * goto method on the result. The topic therefore opens as a new page in that dialog's history. All
 * layout is built once in the constructor. The dialog has no confirm, cancel or show behaviour of
 * its own and keeps the owner's confirm button hidden.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MainScreen;

public class HelpIndexDialog extends ZetDialog<MainScreen> {

    public HelpIndexDialog(MainScreen screen) {
        super(screen);
        this.pad(ts / 4f);

        Label title = new Label(Lang.getText("L_HELP"), skin());
        title.setAlignment(Align.center);
        // The title cell sets the column width to ts*4, the same width as every button below it.
        add(title).width(ts * 4).row();

        TextButton buttonIncomeRecruit = new TextButton(Lang.getText("L_WIKI_INCOME_RECRUIT"), skin());
        buttonIncomeRecruit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The chain runs on every click: the page is selected only after showHelp()
                // returns, and selecting clears that dialog's forward history.
                owner.showHelp().gotoIncomeRecruitPage();
            }
        });
        // Each button is ts*4 wide and two thirds of ts tall, with ts/4 of spacing above; with ts
        // 48 that is 192 by 32 with 12 above.
        add(buttonIncomeRecruit).size(ts * 4, ts / 3f * 2).padTop(ts / 4f).row();

        TextButton buttonBattle = new TextButton(Lang.getText("L_WIKI_BATTLE_BASICS"), skin());
        buttonBattle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showHelp().gotoBattleBasicsPage();
            }
        });
        add(buttonBattle).size(ts * 4, ts / 3f * 2).padTop(ts / 4f).row();

        TextButton buttonUnits = new TextButton(Lang.getText("L_WIKI_UNITS"), skin());
        buttonUnits.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Units, terrains and status open list pages rather than a single item page, so
                // they take no index.
                owner.showHelp().gotoUnitListPage();
            }
        });
        add(buttonUnits).size(ts * 4, ts / 3f * 2).padTop(ts / 4f).row();

        TextButton buttonTiles = new TextButton(Lang.getText("L_WIKI_TERRAINS"), skin());
        buttonTiles.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showHelp().gotoTileListPage();
            }
        });
        add(buttonTiles).size(ts * 4, ts / 3f * 2).padTop(ts / 4f).row();

        TextButton buttonStatus = new TextButton(Lang.getText("L_WIKI_STATUS"), skin());
        buttonStatus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showHelp().gotoStatusListPage();
            }
        });
        add(buttonStatus).size(ts * 4, ts / 3f * 2).padTop(ts / 4f).row();

        TextButton buttonCredits = new TextButton(Lang.getText("L_CREDITS"), skin());
        buttonCredits.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showHelp().gotoCreditsPage();
            }
        });
        add(buttonCredits).size(ts * 4, ts / 3f * 2).padTop(ts / 4f).row();

        TextButton buttonAbout = new TextButton(Lang.getText("L_WIKI_ABOUT"), skin());
        buttonAbout.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showHelp().gotoAboutPage();
            }
        });
        add(buttonAbout).size(ts * 4, ts / 3f * 2).padTop(ts / 4f).row();

        // pack() sizes the dialog once to the title and its seven buttons; nothing here changes
        // the layout afterwards.
        pack();
    }

    @Override
    protected void update() {
        // Only hides the owner's confirm button; topics are chosen through the buttons instead.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void cancel() {
        // do nothing
    }

    @Override
    protected void confirm() {
        // do nothing
    }

    @Override
    protected void show() {
        // do nothing
    }

}
