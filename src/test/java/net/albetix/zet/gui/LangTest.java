package net.albetix.zet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;

/**
 * The game's base texts, and default.lang of the test's system mods tsk (skirmish) and ttr
 * (translation).
 */
public class LangTest {

    private static ZetApplication app;
    private static ZetModIndex skirmish;

    @BeforeClass
    public static void setUp() {
        app = TestApplication.create("zet-test");
        skirmish = mod("tsk", ZetModType.SKIRMISH);
        app.registry.modRegister(Arrays.asList(skirmish, mod("ttr", ZetModType.TRANSLATION)));
    }

    private static ZetModIndex mod(String code, ZetModType type) {
        ZetModIndex index = new ZetModIndex();
        index.id = index.code = code;
        index.type = type;
        index.system = true;
        return index;
    }

    @Test
    public void looksUpTextsAndFormatsOnlyWithArguments() throws Exception {
        app.preferences.setActiveTranslation("");
        Lang.initialize(app);
        assertEquals("Accept", Lang.getText("L_ACCEPT"));
        assertEquals("L_MISSING", Lang.getText("L_MISSING"));
        assertEquals("Turn 3", Lang.getText("M_INFO_CURRENT_TURN", 3));
        assertEquals("It's {0}, isn't it", Lang.getText("tsk_QUOTE"));
    }

    @Test
    public void laysModTextsAndTheActiveTranslationOverTheBase() throws Exception {
        app.preferences.setActiveTranslation("ttr");
        Lang.initialize(app);
        assertEquals("Bien s\u00fbr", Lang.getText("L_ACCEPT"));
        assertEquals("Test skirmish", Lang.getText("tsk_NAME"));
        assertTrue(Lang.createCharset().contains("\u00fb"));

        Lang.removeMod(skirmish);
        assertEquals("tsk_NAME", Lang.getText("tsk_NAME"));
        assertEquals("Bien s\u00fbr", Lang.getText("L_ACCEPT"));
    }

}
