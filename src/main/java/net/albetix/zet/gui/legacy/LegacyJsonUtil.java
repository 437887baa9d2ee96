package net.albetix.zet.gui.legacy;

import com.badlogic.gdx.utils.Json;
import com.google.gson.Gson;

/**
 * JSON readers of the older stores: libGDX Json for 2.0 maps and workspace files, Gson for 3.0
 * maps.
 */
public class LegacyJsonUtil {

    /**
     * A new instance each call, because callers change its settings.
     */
    public static Json json() {
        return new Json();
    }

    public static Gson gson() {
        return new Gson();
    }

}
