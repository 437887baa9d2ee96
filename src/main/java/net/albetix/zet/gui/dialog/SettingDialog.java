/*
 * Edits the player's preferences: server region, damage reduction, music volume, left-hand mode,
 * skipping the AI animation and, on some devices, landscape mode. show loads the stored values
 * into the widgets, and confirm writes them back, saves and applies them. cancel re-applies the
 * stored preferences, which undoes the volume change that the music spinner applies while it
 * moves. A change of orientation is passed to the native context, and a notification asks for a
 * restart.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.Objects;

import net.albetix.zet.gui.Audio;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.NativeContext;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.preset.DamageReduction;
import net.albetix.zet.gui.util.preset.ServerRegion;
import net.albetix.zet.gui.widget.CheckBox;
import net.albetix.zet.gui.widget.NumberSpinner;
import net.albetix.zet.gui.widget.Spinner;

public class SettingDialog extends ZetDialog<ZetScreen> {

    /**
     * The orientation at show time. confirm compares against it, so setPortrait is only called
     * when the choice actually changed.
     */
    private boolean startingPortraitMode;

    /**
     * May be null; every use of it in this class checks for null first.
     */
    private final NativeContext nativeCtx;
    private final Spinner<ServerRegion> spinnerServer;
    private final Spinner<DamageReduction> spinnerDamageReduction;
    private final NumberSpinner spinnerMusicVolume;
    private final CheckBox cbLeftHandMode, cbSkipAiAnimation, cbLandscapeMode;

    public SettingDialog(ZetScreen owner) {
        super(owner);
        this.pad(ts / 4F);
        nativeCtx = context.nativeCtx;
        float sw = 6 * ts;

        Label labelServerRegion = new Label(Lang.getText("L_SERVER_REGION"), getSkin());
        labelServerRegion.setAlignment(Align.center);
        add(labelServerRegion).width(sw).row();
        spinnerServer = new Spinner<>(context);
        add(spinnerServer).width(sw).padTop(ts / 4F).row();

        Label labelDamageReduction = new Label(Lang.getText("L_PLAYER_DAMAGE_REDUCTION"), getSkin());
        labelDamageReduction.setAlignment(Align.center);
        labelDamageReduction.setWrap(true);
        add(labelDamageReduction).width(sw).padTop(ts / 4F).row();
        spinnerDamageReduction = new Spinner<>(context);
        spinnerDamageReduction.setItems(DamageReduction.values());
        add(spinnerDamageReduction).width(sw).padTop(ts / 4F).row();

        Label labelMusicVolume = new Label(Lang.getText("L_MUSIC_VOLUME"), getSkin());
        labelMusicVolume.setAlignment(Align.center);
        add(labelMusicVolume).width(sw).padTop(ts / 4F).row();
        // The spinner holds a percentage from 0 to 100 in steps of 10. The listener turns it into
        // a fraction right away, so 70 sets the music volume to 0.7 before anything is saved.
        spinnerMusicVolume = new NumberSpinner(context, 0, 100, 10);
        spinnerMusicVolume.setListener(new Spinner.Listener<Integer>() {
            @Override
            public void onValueChanged(Integer obj) {
                Audio.setMusicVolume(obj / 100F);
            }
        });
        add(spinnerMusicVolume).width(sw).padTop(ts / 4F).row();

        cbLeftHandMode = new CheckBox(context, Lang.getText("L_LEFT_HAND_MODE"));
        cbLeftHandMode.setWrap(true);
        add(cbLeftHandMode).width(sw).padTop(ts / 4F).row();

        cbSkipAiAnimation = new CheckBox(context, Lang.getText("L_SKIP_AI_ANIMATION"));
        cbSkipAiAnimation.setWrap(true);
        add(cbSkipAiAnimation).width(sw).padTop(ts / 4F).row();

        cbLandscapeMode = new CheckBox(context, Lang.getText("L_LANDSCAPE_MODE"));
        cbLandscapeMode.setWrap(true);
        // The landscape check box is always constructed, so show and confirm can read it even when
        // it is not added to the layout.
        if (nativeCtx != null && !nativeCtx.isTablet() && nativeCtx.isLandscapeSupported()) {
            add(cbLandscapeMode).width(sw).padTop(ts / 4F);
        }

        pack();
    }

    @Override
    public void cancel() {
        // Re-applying the saved preferences discards the music volume that was changed live and
        // not saved.
        context.applyPreferences();
    }

    @Override
    public void confirm() {
        preferences().setServerRegion(spinnerServer.getSelectedItem());
        preferences().setDamageReduction(spinnerDamageReduction.getSelectedItem());
        // The same percent-to-fraction conversion is used here as in the spinner listener, for
        // example 30 becomes 0.3.
        preferences().setMusicVolume(spinnerMusicVolume.getSelectedItem() / 100F);
        preferences().setLeftHand(cbLeftHandMode.isChecked());
        preferences().setSkipRobotAnimation(cbSkipAiAnimation.isChecked());
        preferences().save();
        context.applyPreferences();
        owner.closeCurrentDialog();
        // Portrait is the opposite of the check box. The restart notice appears only when this
        // differs from the mode recorded in show.
        if (nativeCtx != null && nativeCtx.isLandscapeSupported()) {
            boolean portrait = !cbLandscapeMode.isChecked();
            if (startingPortraitMode != portrait) {
                nativeCtx.setPortrait(portrait);
                owner.showNotification(false, Lang.getText("M_INFO_SETTING_RESTART"));
            }
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void show() {
        ServerRegion server = preferences().getServerRegion();
        // Debug runs, or a stored TEST region, list every region; otherwise only NA and CN are
        // offered.
        if (context.args.debug || server == ServerRegion.TEST) {
            spinnerServer.setItems(ServerRegion.values());
        } else {
            spinnerServer.setItems(new ServerRegion[]{ServerRegion.NA, ServerRegion.CN});
        }
        // Items are matched by ID. If none matches, setSelectedIndex is not called and the spinner
        // keeps its current index.
        for (int i = 0; i < spinnerServer.getItems().length; i++) {
            if (Objects.equals(spinnerServer.getItems()[i].getID(), server.getID())) {
                spinnerServer.setSelectedIndex(i);
                break;
            }
        }
        DamageReduction damageReduction = preferences().getDamageReduction();
        // Damage reduction items are matched by percentage rather than by identity.
        for (int i = 0; i < spinnerDamageReduction.getItems().length; i++) {
            if (spinnerDamageReduction.getItems()[i].getPercentage() == damageReduction.getPercentage()) {
                spinnerDamageReduction.setSelectedIndex(i);
                break;
            }
        }
        float musicVolume = preferences().getMusicVolume();
        // The stored fraction is converted back to a percentage, for example 0.7 becomes 70; the
        // int cast truncates rather than rounds.
        spinnerMusicVolume.select((int) (musicVolume * 100));

        boolean leftHand = preferences().isLeftHand();
        cbLeftHandMode.setChecked(leftHand);

        boolean skipAiAnim = preferences().isSkippingRobotAnimation();
        cbSkipAiAnimation.setChecked(skipAiAnim);

        // The starting mode comes from the native context, while the check box is set from
        // context.portrait.
        startingPortraitMode = nativeCtx != null && nativeCtx.isPortrait();
        cbLandscapeMode.setChecked(!context.portrait);
    }

}
