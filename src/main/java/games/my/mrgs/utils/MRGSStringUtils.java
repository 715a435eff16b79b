/*
 * Treats a null string and a zero-length string alike as empty.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
