/*
 * Serialises a string-keyed map to JSON text through org.json's JSONObject.
 */
package games.my.mrgs.utils;

import java.util.Map;

import org.json.JSONObject;

public final class MRGSJson {
    public static String stringWithMap(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
