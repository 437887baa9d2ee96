/*
 * Shows the player's locally saved record for one campaign stage and compares it with the server
 * ranking. show() reads the stored score and turns from preferences and updateUI() rebuilds the
 * layout. When a local record exists, updateRank() asks the server for the rank, and its result
 * decides whether an Upload or a Delete button sits beside Replay. When the server record beats
 * the local one, it is downloaded, saved over the local record and shown instead. stageCode and
 * stageNumber must be set before show() runs, since every file, preference and network call here
 * is keyed by them.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.network.Walkthrough;
import net.albetix.zet.shared.network.WalkthroughRank;

public class CampaignRecordDialog extends ZetDialog<ZetScreen> {

    private final Label title;

    private final Table dataContainer;
    private final Label textRank;
    private final Label textScore;

    private final Table buttonContainer;
    private final TextButton buttonReplay;
    private final TextButton buttonUpload;
    private final TextButton buttonDelete;

    /**
     * True while a rank request is in flight, so onCustomConfirm does not start overlapping
     * requests; both network callbacks reset it.
     */
    private boolean updating = false;

    /**
     * Local record values loaded in show(). A score of 0 is treated as no local record: it hides
     * Replay and skips the rank request.
     */
    private int score;
    private int turns;
    String stageCode;
    int stageNumber;

    public CampaignRecordDialog(ZetScreen owner) {
        super(owner);
        pad(ts / 4f);
        closingOnConfirm = false;

        title = new Label("", skin());
        title.setAlignment(Align.center);

        dataContainer = new Table(skin());

        Label labelKeyRank = new Label(Lang.getText("L_RANK"), skin());
        labelKeyRank.setAlignment(Align.left);
        labelKeyRank.setColor(Color.CYAN);
        dataContainer.add(labelKeyRank).width(ts * 3f);
        textRank = new Label("-", skin());
        textRank.setAlignment(Align.right);
        // Each key label and its value share a row of two 3-tile columns; row() ends the rank row
        // so the score pair starts below it.
        dataContainer.add(textRank).width(ts * 3f).padLeft(ts / 4f).row();

        Label labelKeyScore = new Label(Lang.getText("L_SCORE"), skin());
        labelKeyScore.setAlignment(Align.left);
        labelKeyScore.setColor(Color.CYAN);
        dataContainer.add(labelKeyScore).width(ts * 3f).padTop(ts / 4f);
        textScore = new Label("-", skin());
        textScore.setAlignment(Align.right);
        dataContainer.add(textScore).width(ts * 3f).padTop(ts / 4f).padLeft(ts / 4f);
        dataContainer.pack();

        buttonContainer = new Table(skin());
        buttonReplay = new TextButton(Lang.getText("L_REPLAY"), skin());
        buttonReplay.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                replayRecord();
            }
        });
        buttonUpload = new TextButton(Lang.getText("L_UPLOAD"), skin());
        buttonUpload.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                uploadRecord();
            }
        });
        buttonDelete = new TextButton(Lang.getText("L_DELETE"), skin());
        buttonDelete.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                deleteRecord();
            }
        });
        // The buttons are not placed here; updateUI() and updateRank(WalkthroughRank) fill this
        // container depending on the record and rank state.
        buttonContainer.pack();
    }

    /**
     * Fewer turns is better, and on equal turns the higher score wins. For example, local 10 turns
     * against server 12 turns returns true, while local score 400 at 12 turns against server 450
     * at 12 turns returns false.
     */
    private boolean canUpload(int score, int turns, WalkthroughRank rank) {
        return turns < rank.turns || (turns == rank.turns && score > rank.score);
    }

    private void deleteRecord() {
        owner.showConfirm(Lang.getText("M_CONFIRM_DELETE", Lang.getText("L_LOCAL_RECORD")))
                .setConfirmAction(new Callback() {
                    @Override
                    public void call() {
                        // Runs only when the user confirms in the confirmation dialog; this dialog
                        // is then closed right away rather than refreshed.
                        files().deleteWalkthrough(stageCode, stageNumber);
                        owner.closeCurrentDialog();
                    }
                });
    }

    private void replayRecord() {
        // Any failure while loading the stored walkthrough or starting the replay is logged and
        // shown as an error instead of propagating out of the click handler.
        try {
            Walkthrough walkthrough = files().loadWalkthrough(stageCode, stageNumber);
            GameUtility.startCampaignRecord(owner, stageCode, stageNumber,
                    walkthrough.seed, walkthrough.runtime, walkthrough.actions);
        } catch (Exception cause) {
            context.printException(cause);
            owner.showError(cause);
        }
    }

    private void updateRank() {
        // The rank label shows a connecting text until one of the callbacks replaces it with the
        // result or an error text.
        updating = true;
        textRank.setText(Lang.getText("L_CONNECTING"));
        network().apiWalkthroughRank(stageCode, stageNumber)
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet packet) {
                        CampaignRecordDialog.this.updating = false;
                        // The ranking arrives under the key r2 and is applied by the overload
                        // below.
                        WalkthroughRank rank = packet.getObject("r2", WalkthroughRank.class);
                        updateRank(rank);
                    }

                    @Override
                    public void onFail(int code) {
                        CampaignRecordDialog.this.updating = false;
                        textRank.setText("ERROR");
                    }
                });
    }

    private void updateRank(WalkthroughRank rank) {
        // Rebuilt from scratch on each call: Replay always comes first, followed by at most one of
        // Upload or Delete depending on the rank state.
        buttonContainer.clear();
        buttonContainer.add(buttonReplay).size(ts * 3f, ts / 3f * 2f);
        if (rank.rank > 0) {
            // valid rank
            textRank.setText("#" + rank.rank + "|" + rank.score + " - " + rank.turns + "T");
            // Upload is offered only when the local record beats the server one; otherwise Delete
            // is offered.
            if (canUpload(score, turns, rank)) {
                buttonContainer.add(buttonUpload).size(ts * 3f, ts / 3f * 2f).padLeft(ts / 4f);
            } else {
                buttonContainer.add(buttonDelete).size(ts * 3f, ts / 3f * 2f).padLeft(ts / 4f);
            }
            // fetch the server record when it beats the local one
            if (score == 0 || rank.turns < turns || (rank.turns == turns && rank.score > score)) {
                // When updateRecord calls back into this method, score and turns already equal the
                // rank's values, so the turns and score clauses are false and only score == 0
                // could trigger another fetch.
                updateRecord(rank);
            }
        } else if (rank.rank == 0) {
            textRank.setText("?|?");
            buttonContainer.add(buttonDelete).size(ts * 3f, ts / 3f * 2f).padLeft(ts / 4f);
        } else {
            textRank.setText("-");
            if (preferences().isLoggedIn()) {
                buttonContainer.add(buttonUpload).size(ts * 3f, ts / 3f * 2f).padLeft(ts / 4f);
            }
        }
    }

    private void updateRecord(WalkthroughRank rank) {
        // Blocks the screen with a loading indicator until either callback calls stopLoading.
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiWalkthroughGet(rank.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                owner.stopLoading();
                Walkthrough data = packet.getObject("w", Walkthrough.class);
                try {
                    // The downloaded seed and actions are stored with the server's score and
                    // turns, so the local record becomes the server one. Any failure while saving
                    // is logged and shown.
                    files().saveWalkthrough(stageCode, stageNumber, data.seed, rank.score, rank.turns,
                            data.actions);
                    preferences().increaseScenarioProgress(stageCode, stageNumber);
                    score = rank.score;
                    turns = rank.turns;
                    // updateUI() resets the button row to Replay alone, so updateRank(rank) runs
                    // afterwards to add Upload or Delete back. With equal values canUpload is
                    // false, so Delete is shown.
                    updateUI();
                    updateRank(rank);
                } catch (Exception cause) {
                    context.printException(cause);
                    owner.showError(cause);
                }
            }

            @Override
            public void onFail(int code) {
                owner.stopLoading();
                owner.onNetworkError(code, new AppendableMap());
            }
        });
    }

    private void updateUI() {
        // Removes every child of the dialog, then re-adds the title, the data table and, only when
        // a local record exists, the button row. It packs at the end so the dialog takes its new
        // size.
        clear();
        title.setText(Lang.getText(ZetFormatter.stageNameKey(stageCode, stageNumber)));
        add(title).row();
        add(dataContainer).padTop(ts / 4f).row();
        buttonReplay.setVisible(score > 0);
        if (score > 0) {
            textScore.setText(score + " - " + turns + "T");
            buttonContainer.clear();
            buttonContainer.add(buttonReplay).size(ts * 3f, ts / 3f * 2f);
            add(buttonContainer).padTop(ts / 4f);
        } else {
            // With no local record, both values are reset to a dash and no button row is added.
            textRank.setText("-");
            textScore.setText("-");
        }
        pack();
    }

    private void uploadRecord() {
        try {
            // The walkthrough is read before the loading indicator starts, so a read failure goes
            // straight to the catch block with no loading state left to stop.
            Walkthrough data = files().loadWalkthrough(stageCode, stageNumber);
            owner.startLoading(Lang.getText("L_CONNECTING"));
            network().apiWalkthroughAdd(stageCode, stageNumber, data.seed, data.actions)
                    .make(new ResultHandler<Packet>() {
                        @Override
                        public void onSuccess(Packet packet) {
                            owner.stopLoading();
                            // After a successful upload, the rank is queried again so the label
                            // and buttons reflect the new server state.
                            updateRank();
                        }

                        @Override
                        public void onFail(int code) {
                            owner.stopLoading();
                            owner.onNetworkError(code, new AppendableMap());
                        }
                    });
        } catch (Exception cause) {
            context.printException(cause);
            owner.showError(cause);
        }
    }

    @Override
    protected TextureRegion getCustomConfirmIcon() {
        return assets().iconsCustom[6];
    }

    @Override
    protected void onCustomConfirm() {
        // The custom confirm button refreshes the rank, and presses are ignored while a request is
        // pending.
        if (!updating) updateRank();
    }

    @Override
    protected void confirm() {

    }

    @Override
    protected void cancel() {

    }

    @Override
    protected void show() {
        // Reloaded on every opening, so values from a previous opening are not reused.
        score = preferences().getWalkthroughScore(stageCode, stageNumber);
        turns = preferences().getWalkthroughTurns(stageCode, stageNumber);
        updateUI();
        if (score > 0) updateRank();
    }

    @Override
    protected void update() {

    }

}
