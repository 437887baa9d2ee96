/*
 * String-keyed ObjectMap, initially sized for four entries, whose append returns the map so puts
 * can be chained.
 */
package net.albetix.zet.gui.util;

import com.badlogic.gdx.utils.ObjectMap;

public class AppendableMap extends ObjectMap<String, Object> {

    public AppendableMap() {
        super(4);
    }

    public AppendableMap append(String key, Object value) {
        put(key, value);
        return this;
    }

}
