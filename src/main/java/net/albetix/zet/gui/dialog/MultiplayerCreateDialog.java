/*
 * Collects the settings for a new multiplayer game, which are a name plus a type, mode and turn
 * timeout each picked from a spinner over its enum's values. Tapping the name field opens the
 * platform's native text input, and the returned text is cut to fit before it is shown. Each time
 * the dialog is shown the name is reset to a greeting built from the stored username. Confirm
 * hands the name and the three selections to the owner screen's showCreatingDialog.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MultiplayerHomeScreen;
import net.albetix.zet.gui.widget.Spinner;
import net.albetix.zet.shared.network.GameMode;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;

public class MultiplayerCreateDialog extends ZetDialog<MultiplayerHomeScreen> {

    private final Spinner<GameType> spinnerGameType;
    private final Spinner<GameMode> spinnerGameMode;
    private final Spinner<GameTimeout> spinnerTimeout;
    private final TextField inputGameName;

    public MultiplayerCreateDialog(MultiplayerHomeScreen owner) {
        super(owner);
        pad(ts / 4);

        // Three label and spinner rows; each label cell is its text width plus ts, and the rows
        // after the first get a small top gap.
        Table settings = new Table(getSkin());
        Label labelGameType = new Label(Lang.getText("L_GAME_TYPE"), getSkin());
        labelGameType.setAlignment(Align.center);
        settings.add(labelGameType).width(labelGameType.getPrefWidth() + ts);
        spinnerGameType = new Spinner<GameType>(context);
        spinnerGameType.setItems(GameType.values());
        settings.add(spinnerGameType).width(ts * 4).row();

        Label labelGameMode = new Label(Lang.getText("L_GAME_MODE"), getSkin());
        labelGameMode.setAlignment(Align.center);
        settings.add(labelGameMode).width(labelGameMode.getPrefWidth() + ts);
        spinnerGameMode = new Spinner<GameMode>(context);
        spinnerGameMode.setItems(GameMode.values());
        settings.add(spinnerGameMode).width(ts * 4).padTop(ts / 8).row();

        Label labelTimeout = new Label(Lang.getText("L_TURN_TIMEOUT"), getSkin());
        labelTimeout.setAlignment(Align.center);
        settings.add(labelTimeout).width(labelTimeout.getPrefWidth() + ts);
        spinnerTimeout = new Spinner<GameTimeout>(context);
        spinnerTimeout.setItems(GameTimeout.values());
        settings.add(spinnerTimeout).width(ts * 4).padTop(ts / 8);
        // Packed here so its preferred width is final before the name field above is sized to
        // match it.
        settings.pack();

        inputGameName = new TextField("", getSkin());
        inputGameName.setAlignment(Align.center);
        // A click opens native input instead of relying on on-screen typing in the field.
        inputGameName.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onInput();
            }
        });

        add(inputGameName).size(settings.getPrefWidth(), ts / 3 * 2).padBottom(ts / 8).row();
        add(settings);
        pack();
    }

    private void onInput() {
        context.getNativeTextInput(new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // trim the name until it fits the input field
                while (context.renderer.getTextLayout(text).width > ts * 6) {
                    text = text.substring(0, text.length() - 1);
                }
                inputGameName.setText(text);
            }

            @Override
            public void canceled() {

            }
        }, Lang.getText("L_GAME_NAME"), inputGameName.getText(), "");
    }

    @Override
    protected void cancel() {

    }

    /**
     * Reads the spinners' current selections at confirm time, so any change made while the dialog
     * is open is included.
     */
    @Override
    public void confirm() {
        GameType gameType = spinnerGameType.getSelectedItem();
        GameMode gameMode = spinnerGameMode.getSelectedItem();
        GameTimeout timeout = spinnerTimeout.getSelectedItem();
        owner.showCreatingDialog(inputGameName.getText(), gameType, gameMode, timeout);
    }

    @Override
    public void show() {
        // Overwrites whatever name was entered during an earlier showing with the greeting text.
        String username = preferences().getUsername();
        inputGameName.setText(Lang.getText("M_INFO_MULTIPLAYER_GAME_GREETINGS", username));
    }

    @Override
    public void update() {

    }
}
