/*
 * Checks text lookup on a windowless application: base game texts and the texts of a registered
 * system mod, with and without format arguments.
 */
package net.albetix.zet.gui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;

/**
 * The game's base texts, and default.lang of the test's system mod tsk (skirmish).
 */
public class LangTest {

    private static ZetApplication app;

    @BeforeClass
    public static void setUp() {
        app = TestApplication.create("zet-test");
        // Registering the mod with code tsk makes its keys available once Lang is initialized.
        app.registry.modRegister(Arrays.asList(mod("tsk", ZetModType.SKIRMISH)));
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
        // An empty active translation keeps the base texts.
        app.preferences.setActiveTranslation("");
        Lang.initialize(app);
        assertEquals("Accept", Lang.getText("L_ACCEPT"));
        // An unknown key comes back unchanged.
        assertEquals("L_MISSING", Lang.getText("L_MISSING"));
        assertEquals("Turn 3", Lang.getText("M_INFO_CURRENT_TURN", 3));
        // With no arguments, braces come back as written.
        assertEquals("It's {0}, isn't it", Lang.getText("tsk_QUOTE"));
    }

}
