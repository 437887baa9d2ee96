/*
 * Lists walkthroughs that players have submitted to the server for one campaign stage, one page at
 * a time. show() resets to the first page, and jump() fetches a page but replaces the shown
 * entries only when the server returns at least one. Each entry shows rank, username, score and
 * turns, plus buttons to view the user, to replay the run when it is recommended or admin mode is
 * on, and, in admin mode, to toggle the recommendation. Every request shows the owner's loading
 * indicator and reports failures through onNetworkError. stageCode and stageNumber must be set
 * before show() runs.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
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
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.IndexedClickListener;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.network.Walkthrough;
import net.albetix.zet.shared.network.WalkthroughSnapshot;

public class CampaignWalkthroughDialog extends ZetDialog<ZetScreen> {

    private final Label title;

    private final Table content;
    private final CircleButton buttonPreviousPage;
    private final Label labelPage;
    private final CircleButton buttonNextPage;

    /**
     * Zero-based index of the page currently shown; the label displays it plus one.
     */
    private int page;
    /**
     * Entries of the last non-empty page received; null until the first successful load.
     */
    private WalkthroughSnapshot[] snapshots;
    String stageCode;
    int stageNumber;

    public CampaignWalkthroughDialog(ZetScreen owner) {
        super(owner);
        pad(ts / 4f);

        title = new Label("", skin());
        title.setAlignment(Align.center);
        add(title).width(ts * 8f).row();

        content = new Table().top();
        WrapperScrollPane wrapper = new WrapperScrollPane(context, content);
        // Horizontal scrolling is off and vertical scrolling is on, so long lists scroll down
        // inside the fixed 8 by 7 tile area.
        wrapper.setScrollingDisabled(true, false);
        add(wrapper).size(ts * 8f, ts * 7f).padTop(ts / 4f).row();

        Table pager = new Table().center();

        buttonPreviousPage = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[0]);
        buttonPreviousPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                jump(page - 1);
            }
        });
        pager.add(buttonPreviousPage).size(ts * 20f / 24f, ts * 21f / 24f).padLeft(ts / 4f);

        labelPage = new Label("", skin());
        labelPage.setAlignment(Align.center);
        // The label width subtracts both arrow buttons of 20/24 tile each, so label and arrows
        // together take exactly 3 tiles.
        pager.add(labelPage).width(ts * 3f - ts * 40f / 24f);

        buttonNextPage = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[1]);
        buttonNextPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                jump(page + 1);
            }
        });
        pager.add(buttonNextPage).size(ts * 20f / 24f, ts * 21f / 24f).padRight(ts / 4f);

        add(pager).width(ts * 8f).padTop(ts / 4f);
        pack();
    }

    private void jump(int targetPage) {
        // targetPage is stored in page only once the server returns a non-empty list. Pressing
        // Next past the last page therefore leaves the current page and entries unchanged.
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiWalkthroughList(stageCode, stageNumber, targetPage)
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet packet) {
                        owner.stopLoading();
                        WalkthroughSnapshot[] loadedSnapshots = packet.getObject(
                                "s2", WalkthroughSnapshot[].class);
                        if (loadedSnapshots.length > 0) {
                            snapshots = loadedSnapshots;
                            page = targetPage;
                            updatePage();
                            updateContent();
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        owner.stopLoading();
                        // On failure, the pager is refreshed from the unchanged page and snapshots
                        // before the error is reported.
                        updatePage();
                        owner.onNetworkError(code, new AppendableMap());
                    }
                });
    }

    private void recommend(final TextButton button, final WalkthroughSnapshot snapshot) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        // Sends the opposite of the current flag; the local flag and the button text are flipped
        // only after the server accepts the change.
        network().apiWalkthroughRecommend(snapshot.id, !snapshot.recommended)
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet packet) {
                        owner.stopLoading();
                        snapshot.recommended = !snapshot.recommended;
                        updateRecommendButton(button, snapshot);
                    }

                    @Override
                    public void onFail(int code) {
                        owner.stopLoading();
                        owner.onNetworkError(code, new AppendableMap());
                    }
                });
    }

    private void replay(WalkthroughSnapshot snapshot) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        // The full walkthrough with seed, runtime and actions is downloaded by id and started as a
        // replay of this stage.
        network().apiWalkthroughGet(snapshot.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                owner.stopLoading();
                Walkthrough data = packet.getObject("w", Walkthrough.class);
                GameUtility.startCampaignRecord(owner, stageCode, stageNumber, data.seed, data.runtime, data.actions);
            }

            @Override
            public void onFail(int code) {
                owner.stopLoading();
                owner.onNetworkError(code, new AppendableMap());
            }
        });
    }

    private void updateContent() {
        // Rebuilds every row from snapshots. Each entry is a title table followed by a
        // right-aligned button row. The title's label widths of 5 and 3 tiles, each minus 1/8
        // tile, plus the 1/8 pad on each side add up to the 8-tile scroll width.
        content.clear();
        for (WalkthroughSnapshot snapshot : snapshots) {
            Table entryTitle = new Table().pad(ts / 8f);

            Label labelUsernameRank = new Label(
                    "#" + snapshot.rank + " " + snapshot.username, skin());
            labelUsernameRank.setAlignment(Align.left);
            entryTitle.add(labelUsernameRank).width(ts * 5f - ts / 8f);
            Label labelScoreTurns = new Label(snapshot.score + " - " + snapshot.turns + "T", skin());
            labelScoreTurns.setAlignment(Align.right);
            entryTitle.add(labelScoreTurns).width(ts * 3f - ts / 8f);
            entryTitle.pack();

            content.add(entryTitle).row();

            Table entryMenu = new Table().padLeft(ts / 8f).padRight(ts / 8f).right();

            if (context.isAdminMode()) {
                TextButton buttonRecommend = new TextButton("★", skin());
                // The listener carries this entry's snapshot, which getIndex() returns, so the
                // shared handler acts on the right entry. The clicked button is passed on so its
                // text can be updated after the request.
                buttonRecommend.addListener(new IndexedClickListener<WalkthroughSnapshot>(snapshot) {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Actor actor = event.getListenerActor();
                        if (actor instanceof TextButton) {
                            recommend((TextButton) actor, getIndex());
                        }
                    }
                });
                entryMenu.add(buttonRecommend).size(ts, ts / 2f);
                updateRecommendButton(buttonRecommend, snapshot);
            }
            // Outside admin mode, Replay appears only on recommended entries, while View user is
            // added for every entry.
            if (context.isAdminMode() || snapshot.recommended) {
                TextButton buttonReplay = new TextButton(Lang.getText("L_REPLAY"), skin());
                buttonReplay.addListener(new IndexedClickListener<WalkthroughSnapshot>(snapshot) {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        replay(getIndex());
                    }
                });
                entryMenu.add(buttonReplay).size(ts * 2f, ts / 2f).padLeft(ts / 8f);
            }
            TextButton buttonViewUser = new TextButton(Lang.getText("L_VIEW_USER"), skin());
            buttonViewUser.addListener(new IndexedClickListener<WalkthroughSnapshot>(snapshot) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    owner.showAccount(getIndex().uid);
                }
            });
            entryMenu.add(buttonViewUser).size(ts * 2f, ts / 2f).padLeft(ts / 8f);
            content.add(entryMenu).width(ts * 8f).row();
        }
        content.pack();
    }

    private void updatePage() {
        // Page 0 is displayed as 1.
        labelPage.setText(Integer.toString(page + 1));
        buttonPreviousPage.setEnabled(page > 0);
        // Next is enabled only when the last loaded page held 20 or more entries; a shorter page
        // disables it.
        buttonNextPage.setEnabled(snapshots != null && snapshots.length >= 20);
    }

    private void updateRecommendButton(TextButton button, WalkthroughSnapshot snapshot) {
        // Shows × while the snapshot is recommended and ★ otherwise, matching the flag the next
        // click will send.
        button.setText(snapshot.recommended ? "×" : "★");
    }

    @Override
    protected void update() {
        // This dialog has no confirm action, so the owner's confirm button is hidden.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void confirm() {

    }

    @Override
    protected void cancel() {

    }

    @Override
    protected void show() {
        title.setText(Lang.getText(ZetFormatter.stageNameKey(stageCode, stageNumber)));
        // Each opening starts from the first page, and the pager is updated before the request so
        // its label shows 1 immediately.
        page = 0;
        updatePage();
        jump(page);
    }

}
