/*
 * Builds the main menu screen: a centred column of buttons for campaign, skirmish, multiplayer,
 * loading, tools, account and help, an action pane in the bottom-left corner, and a title image
 * drawn above the menu. The multiplayer and account entries and the notification action check
 * isLoggedIn(). When no one is logged in, they open an authentication dialog whose callback
 * continues to the same destination. The mod manager, tools and notification dialogs are built
 * once and reused, while help, settings and authentication dialogs are created anew on each click.
 * Every frame, act() flags the pane's confirm button while cached notifications exist.
 */
package net.albetix.zet.gui.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.Audio;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.dialog.AuthenticationDialog;
import net.albetix.zet.gui.dialog.HelpIndexDialog;
import net.albetix.zet.gui.dialog.ModManagerDialog;
import net.albetix.zet.gui.dialog.NotificationDialog;
import net.albetix.zet.gui.dialog.SettingDialog;
import net.albetix.zet.gui.dialog.ToolsMenuDialog;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.widget.Panel;
import net.albetix.zet.gui.widget.ScreenActionPane;

public class MainScreen extends ZetScreen {

    private final TextureRegion title;
    private final Table menu;

    private final ScreenActionPane actionPane;

    private final ModManagerDialog dialogMods;
    private final ToolsMenuDialog dialogTools;
    private final NotificationDialog dialogNotifications;

    public MainScreen(ZetApplication context) {
        super(context);
        colorBg = Color.DARK_GRAY;
        title = assets().getTexture("title");
        // All menu sizes derive from ts: each button is 4 ts wide and two thirds of ts tall, with
        // ts/4 gaps and ts/4 panel padding.
        menu = new Panel(context).pad(ts /4f);
        TextButton buttonCampaign = new TextButton(Lang.getText("L_CAMPAIGN"), skin());
        buttonCampaign.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showCampaignCreate(null, null, null);
            }
        });
        menu.add(buttonCampaign).size(4* ts, ts /3f *2).row();
        TextButton buttonSkirmish = new TextButton(Lang.getText("L_SKIRMISH"), skin());
        buttonSkirmish.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showSkirmishCreate(null, null, null);
            }
        });
        menu.add(buttonSkirmish).size(4* ts, ts /3f *2).padTop(ts /4f).row();
        TextButton buttonMulti = new TextButton(Lang.getText("L_MULTIPLAYER"), skin());
        buttonMulti.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isLoggedIn()) {
                    context.gotoMultiplayerHomeScreen();
                } else {
                    // The callback continues to the multiplayer home screen, the same target as
                    // the logged-in branch.
                    showAuthentication(new Callback() {
                        @Override
                        public void call() {
                            context.gotoMultiplayerHomeScreen();
                        }
                    });
                }
            }
        });
        menu.add(buttonMulti).size(4* ts, ts /3f *2).padTop(ts /4f).row();
        TextButton buttonLoad = new TextButton(Lang.getText("L_LOAD_GAME"), skin());
        buttonLoad.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showGameLoading();
            }
        });
        menu.add(buttonLoad).size(4* ts, ts /3f *2).padTop(ts /4f).row();
        TextButton buttonTools = new TextButton(Lang.getText("L_TOOLS"), skin());
        buttonTools.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // dialogTools is only assigned at the end of the constructor, but this listener
                // reads it only on a click, by which time it is set.
                showDialog(dialogTools);
            }
        });
        menu.add(buttonTools).size(4* ts, ts /3f *2).padTop(ts /4f).row();
        TextButton buttonAccount = new TextButton(Lang.getText("L_ACCOUNT"), skin());
        buttonAccount.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isLoggedIn()) {
                    showAccount(preferences().getUID());
                } else {
                    showAuthentication(new Callback() {
                        @Override
                        public void call() {
                            showAccount(preferences().getUID());
                        }
                    });
                }
            }
        });
        menu.add(buttonAccount).size(4* ts, ts /3f *2).padTop(ts /4f).row();
        TextButton buttonHelp = new TextButton(Lang.getText("L_HELP"), skin());
        buttonHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog(new HelpIndexDialog(MainScreen.this));
            }
        });
        menu.add(buttonHelp).size(4* ts, ts /3f *2).padTop(ts /4f).row();
        // Packing fixes the panel's size, which both the centring below and the title placement in
        // draw() read.
        menu.pack();
        menu.setPosition((getWidth() - menu.getWidth()) / 2, (getHeight() - menu.getHeight()) /2);
        addActor(menu);

        // The first icon's listener opens notifications; the second creates a fresh settings
        // dialog on every click.
        actionPane = new ScreenActionPane(context, context.assets.iconsMenu[7], new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNotification();
            }
        }, context.assets.iconsMenu[4], new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog(new SettingDialog(MainScreen.this));
            }
        });
        actionPane.setPosition(0f, 0f);
        actionPane.label.setText("4.2.5.1");
        addActor(actionPane);

        dialogMods = new ModManagerDialog(this);
        dialogTools = new ToolsMenuDialog(this);
        dialogNotifications = new NotificationDialog(this);
    }

    public void showAuthentication(Callback callback) {
        showDialog(new AuthenticationDialog(this, callback));
    }

    public void showModManager() {
        showDialog(dialogMods);
    }

    private void showNotification() {
        if (isLoggedIn()) {
            showDialog(dialogNotifications);
        } else {
            showAuthentication(new Callback() {
                @Override
                public void call() {
                    // Re-entering this method after authentication checks the login state again
                    // before showing the reused notification dialog.
                    showNotification();
                }
            });
        }
    }

    @Override
    public void draw() {
        getBatch().begin();
        // The title is scaled so that 48 texture pixels span one ts.
        float width = title.getRegionWidth() * ts / 48f;
        float height = title.getRegionHeight() * ts / 48f;
        // c is the free height above the centred menu, and the title is centred within that gap.
        // Example: screen 720, menu 400, title 100 give c 160 and y = 720 - 160 + 30 = 590, so the
        // title fills 590..690 of the 560..720 gap.
        float c = (getHeight() - menu.getHeight()) / 2;
        getBatch().draw(title,
                (getWidth() - width) / 2,
                getHeight() - ((getHeight() - menu.getHeight()) / 2) + (c - height) / 2,
                width, height
        );
        // The batch is ended before super.draw(), which begins it again to draw the actors, so the
        // menu paints over the title.
        getBatch().end();
        super.draw();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Recomputed every frame: the flag is set only when the notification cache is non-null and
        // holds at least one entry.
        actionPane.buttonConfirm.attention = context.notificationCache != null && context.notificationCache.length > 0;
    }

    @Override
    public void show() {
        super.show();
        // Asks the application to update notifications each time the menu is shown, not only on
        // first display.
        context.updateNotifications();
        Audio.playMusic("main_theme.mp3", true);
    }

    @Override
    public void onHandChanged() {
        super.onHandChanged();
        // The action pane is reinitialized after the superclass has handled the change.
        actionPane.initialize();
    }
}
