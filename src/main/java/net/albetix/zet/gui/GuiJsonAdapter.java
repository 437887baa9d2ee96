/*
 * Bridges the shared JSON interface to libGDX Json, reading typed objects from a Reader and
 * writing pretty-printed text.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.Reader;

import net.albetix.zet.gui.legacy.LegacyJsonUtil;
import net.albetix.zet.shared.ZetJsonAdapter;

public class GuiJsonAdapter implements ZetJsonAdapter {

    private final Json json;
    private final JsonValue.PrettyPrintSettings settings;

    public GuiJsonAdapter() {
        json = LegacyJsonUtil.json();
        // Skips JSON keys that have no matching field instead of failing.
        json.setIgnoreUnknownFields(true);
        settings = new JsonValue.PrettyPrintSettings();
        // Selects the standard JSON output type for written names and strings.
        settings.outputType = JsonWriter.OutputType.json;
    }

    @Override
    public <T> T fromJson(Reader reader, Class<T> type) {
        return json.fromJson(type, reader);
    }

    @Override
    public String toJson(Object object) {
        return json.prettyPrint(object, settings);
    }

}
