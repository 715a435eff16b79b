/*
 * A string-keyed HashMap whose addObject returns the map, so puts chain.
 */
package games.my.mrgs;

import java.util.HashMap;

public class MRGSMap extends HashMap<String, Object> {
    public MRGSMap addObject(String key, Object value) {
        put(key, value);
        return this;
    }
}
