package net.albetix.zet.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Json;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Properties;

import javax.crypto.CipherInputStream;

import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.runtime.ZetUnitDef;
import net.albetix.zet.engine.script.EmbeddedScript;
import net.albetix.zet.engine.util.DataVerifier;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.util.MapUtil;
import net.albetix.zet.shared.util.ModUtil;
import net.albetix.zet.shared.util.WrapperScriptReader;

import org.junit.Test;
import org.mozilla.javascript.Context;

/**
 * The generated game data on the class path loads the way the game loads it at start
 * (ZetApplication.executeBeforeLoadingTask), and every map, script and text it refers to is there.
 */
public class GameDataTest {

    @Test
    public void gameDataLoadsThroughTheGameReaders() throws Exception {
        InputStream data = resource("/data.bin");
        EncKey.set(ZetVes.INSTANCE.fromStream(data, byte[].class));
        CipherInputStream decrypted = EncryptedIO.getInputStream(EncKey.get(), data);
        ZetRuntime runtime = new ZetRuntime();
        runtime.tiles = ZetVes.INSTANCE.fromStream(decrypted, ZetTileDef[].class);
        runtime.units = ZetVes.INSTANCE.fromStream(decrypted, ZetUnitDef[].class);
        Collection<ZetModIndex> mods = ModUtil.listSystemMods(decrypted);
        DataVerifier verifier = new DataVerifier(runtime);
        Properties lang = lang("/languages/en_US.lang");
        // MeaBot uses unit indices up to 20; the shore tiles TileValidator writes go up to 71.
        assertEquals(21, runtime.units.length);
        assertTrue(runtime.tiles.length >= 72);
        for (int i = 0; i < runtime.units.length; i++) {
            assertTrue(lang.containsKey("L_UNIT_NAME_" + i) && lang.containsKey("P_UNIT3_DESCRIPTION_" + i));
        }
        for (ZetUnitAbility ability : ZetUnitAbility.values()) {
            assertTrue(lang.containsKey("P_ABILITY3_DESCRIPTION_" + ability.ordinal()));
        }
        for (ZetUnitStatus status : ZetUnitStatus.values()) {
            assertTrue(lang.containsKey("P_STATUS3_DESCRIPTION_" + status.ordinal()));
        }

        int skirmishes = 0;
        int campaigns = 0;
        Context cx = EmbeddedScript.enter(false);
        try {
            for (ZetModIndex mod : mods) {
                Properties modLang = lang("/mods/" + mod.code + "/default.lang");
                if (mod.type == ZetModType.SKIRMISH) {
                    skirmishes++;
                    assertTrue(modLang.containsKey(ZetFormatter.skirmishModeNameKey(mod.code)));
                    checkScript(cx, mod.code, "controller.js", -1, modLang);
                } else if (mod.type == ZetModType.CAMPAIGN) {
                    campaigns++;
                    assertTrue(modLang.containsKey(ZetFormatter.scenarioNameKey(mod.code)));
                    CampaignScenario scenario = ZetVes.INSTANCE.fromEncryptedStream(EncKey.get(),
                            resource("/mods/" + mod.code + "/scenario.json"), CampaignScenario.class);
                    for (int stage = 0; stage < scenario.stages.length; stage++) {
                        verifier.verifyMapPrototype(MapUtil.read(resource("/mods/" + mod.code + "/s" + (stage + 1) + ".aem")));
                        assertTrue(modLang.containsKey(ZetFormatter.stageNameKey(mod.code, stage)));
                        checkScript(cx, mod.code, "s" + (stage + 1) + ".js", stage, modLang);
                    }
                }
            }
        } finally {
            EmbeddedScript.exit();
        }
        assertTrue(skirmishes >= 1 && campaigns >= 1);

        String[] maps = new Json().fromJson(String[].class, resource("/maps/_list.json"));
        assertTrue(maps.length >= 2);
        for (String name : maps) {
            ZetMapPrototype map = verifier.verifyMapPrototype(MapUtil.read(resource("/maps/" + name)));
            assertTrue(name, map.teams.length >= 2);
        }
    }

    /**
     * The script evaluates, and each objective it reports has a text.
     */
    private void checkScript(Context cx, String code, String name, int stage, Properties modLang) throws Exception {
        EmbeddedScript script = new EmbeddedScript();
        script.evaluate(new WrapperScriptReader(name,
                EncryptedIO.getInputStream(EncKey.get(), resource("/mods/" + code + "/" + name))), cx.initStandardObjects());
        int[] objectives = script.invokeFunction("GetObjectives").get(int[].class, null);
        assertNotNull(name, objectives);
        for (int objective : objectives) {
            assertTrue(name, modLang.containsKey(ZetFormatter.stageObjectiveKey(code, stage, objective)));
        }
    }

    private Properties lang(String path) throws Exception {
        Properties properties = new Properties();
        properties.load(new InputStreamReader(resource(path), StandardCharsets.UTF_8));
        return properties;
    }

    private InputStream resource(String path) {
        InputStream is = GameDataTest.class.getResourceAsStream(path);
        assertNotNull(path, is);
        return is;
    }

}
