/*
 * Wraps one libGDX Preferences store, named by the application's prefKey argument, holding account
 * data, settings and campaign progress under fixed or composed keys. Getters return a default when
 * a key is absent. Setters only stage values, while login, logout, password change, progress and
 * walkthrough writes also flush through save(). Campaign progress is kept per scenario code,
 * walkthrough records per scenario, stage and stored UID.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Objects;

import net.albetix.zet.gui.util.preset.DamageReduction;
import net.albetix.zet.gui.util.preset.ServerRegion;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.ZetModIndex;

public class ZetApplicationPref {

    /**
     * Key names are the stored format; renaming one leaves values saved earlier unread.
     */
    private static final String PK_UID = "uid";
    private static final String PK_AUTH = "auth";
    private static final String PK_USERNAME = "username";
    private static final String PK_EMAIL = "email";
    private static final String PK_PASSWORD = "password";

    private static final String PK_ACTIVE_TRANSLATION = "active_translation";

    private static final String PK_VOLUME_MUSIC = "volume_music";

    private static final String PK_SERVER_REGION = "server_region";
    private static final String PK_DAMAGE_REDUCTION = "damage_reduction";
    private static final String PK_LEFT_HAND = "left_hander_mode";

    private static final String PK_SKIP_AI_ANIME = "skip_ai_animation";

    private final ZetApplication context;
    private final Preferences preferences;

    ZetApplicationPref(ZetApplication context) {
        this.context = context;
        this.preferences = Gdx.app.getPreferences(context.args.prefKey);
    }

    /**
     * Keeps the new token; the password itself is not stored, and one stored before is removed.
     */
    public void changePassword(String authToken) {
        preferences.putString(PK_AUTH, authToken);
        preferences.remove(PK_PASSWORD);
        save();
    }

    public boolean checkActiveTranslation(String code) {
        // An absent key reads as an empty string, so a null code never matches.
        String activeTranslationCode = preferences.getString(PK_ACTIVE_TRANSLATION, "");
        return activeTranslationCode.equals(code);
    }

    public ZetModIndex getActiveTranslation() {
        String activeTranslationCode = preferences.getString(PK_ACTIVE_TRANSLATION, "");
        return context.registry.modGet(activeTranslationCode);
    }

    public String getAuthToken() {
        return preferences.getString(PK_AUTH, "");
    }

    public DamageReduction getDamageReduction() {
        // Stored as the percentage string from setDamageReduction; "0" is what gets parsed when
        // none was set.
        String value = preferences.getString(PK_DAMAGE_REDUCTION, "0");
        return DamageReduction.parse(value);
    }

    public String getEmail() {
        return preferences.getString(PK_EMAIL, "");
    }

    public float getMusicVolume() {
        return preferences.getFloat(PK_VOLUME_MUSIC, 1.0f);
    }

    public String getPassword() {
        return preferences.getString(PK_PASSWORD, "");
    }

    public int getScenarioProgress(CampaignScenario scenario) {
        // Value is the highest stage unlocked, 0 when the scenario was never advanced; see
        // increaseScenarioProgress.
        return preferences.getInteger("CP_" + scenario.code, 0);
    }

    public ServerRegion getServerRegion() {
        String value = preferences.getString(PK_SERVER_REGION, "");
        return ServerRegion.parse(value);
    }

    public String getUID() {
        return preferences.getString(PK_UID, "");
    }

    public String getUsername() {
        return preferences.getString(PK_USERNAME, "Undefined");
    }

    public int getWalkthroughScore(String scenario, int stage) {
        // Key is per scenario, stage and current UID, e.g. scenario "a", stage 2, UID "u1" gives
        // "WT_a_2_S-u1"; with no UID stored the key ends in "-".
        return preferences.getInteger("WT_" + scenario + "_" + stage + "_S-" + getUID(), 0);
    }

    public int getWalkthroughTurns(String scenario, int stage) {
        // Integer.MAX_VALUE when no record exists, so any real turn count compares as fewer.
        return preferences.getInteger("WT_" + scenario + "_" + stage + "_T-" + getUID(), Integer.MAX_VALUE);
    }

    public void increaseScenarioProgress(String scenarioCode, int stage) {
        CampaignScenario scenario = context.registry.scenarioGet(scenarioCode);
        // Expanded scenarios are never tracked. Otherwise progress advances only when the finished
        // stage is not the last and progress has not passed it. For example, with 4 stages and
        // progress 1, finishing stage 1 stores 2, finishing stage 0 changes nothing, and finishing
        // stage 3 never stores 4.
        if (!scenario.expanded && stage < scenario.stages.length - 1 && getScenarioProgress(scenario) <= stage) {
            preferences.putInteger("CP_" + scenarioCode, stage + 1);
            save();
        }
    }

    public boolean isActiveTranslation(String code) {
        return Objects.equals(preferences.getString(PK_ACTIVE_TRANSLATION, ""), code);
    }

    public boolean isLeftHand() {
        return preferences.getBoolean(PK_LEFT_HAND, false);
    }

    public boolean isLoggedIn() {
        // A token of only whitespace counts as logged out.
        return getAuthToken().trim().length() > 0;
    }

    public boolean isSkippingRobotAnimation() {
        return preferences.getBoolean(PK_SKIP_AI_ANIME, false);
    }

    public void login(String uid, String authToken, String email, String username) {
        preferences
                .putString(PK_UID, uid)
                .putString(PK_AUTH, authToken)
                .putString(PK_EMAIL, email)
                .putString(PK_USERNAME, username);
        // The token keeps the user logged in, so the password is not stored.
        preferences.remove(PK_PASSWORD);
        save();
    }

    public void logout() {
        // Email and settings stay stored, and once the UID is removed, walkthrough keys are built
        // with an empty UID.
        preferences.remove(PK_UID);
        preferences.remove(PK_AUTH);
        preferences.remove(PK_USERNAME);
        save();
    }

    public void save() {
        // Flush failures are reported through the application and not rethrown, so callers go on
        // even when nothing reached storage.
        try {
            preferences.flush();
        } catch (Exception e) {
            context.printException(e);
        }
    }

    public void saveWalkthrough(String scenario, int stage, int score, int turns) {
        // Overwrites both score and turns for the stage without comparing them to the earlier
        // record.
        preferences
                .putInteger("WT_" + scenario + "_" + stage + "_S-" + getUID(), score)
                .putInteger("WT_" + scenario + "_" + stage + "_T-" + getUID(), turns);
        save();
    }

    public void setActiveTranslation(String code) {
        // Setters only stage the value; it reaches storage at the next save() call made by any
        // method.
        preferences.putString(PK_ACTIVE_TRANSLATION, code);
    }

    public void setDamageReduction(DamageReduction reduction) {
        String value = reduction.getPercentageAsString();
        preferences.putString(PK_DAMAGE_REDUCTION, value);
    }

    public void setLeftHand(boolean leftHand) {
        preferences.putBoolean(PK_LEFT_HAND, leftHand);
    }

    public void setMusicVolume(float volume) {
        preferences.putFloat(PK_VOLUME_MUSIC, volume);
    }

    public void setServerRegion(ServerRegion region) {
        preferences.putString(PK_SERVER_REGION, region.getID());
    }

    public void setSkipRobotAnimation(boolean skipRobotAnimation) {
        preferences.putBoolean(PK_SKIP_AI_ANIME, skipRobotAnimation);
    }
}
